/*
 * Runs the device registration and phone-number verification screens. It shows overlay layouts on
 * the shared view group, sends form fields to a server through UpLoad2WebClass, and turns the XML
 * in each reply into a small long array whose first slot is a status code. Register-code flows
 * pair a RegisterCodeLayout with the chart surface, which derives the machine code from the device
 * ID and validates typed codes. The open layout is published on the activity so that upload
 * callbacks can refill and re-enable it. The phone flow keeps the returned verification code and
 * its send time in fields and checks both when the user confirms.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every method casts the stored Context to ChartActivity, so an instance must be built with that
 * activity as its context.
 */
public class WorkRegisterCode 
{
	
	private MyViewGroup myGroup;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	private CoverView coverview;
	private Context nowcontext;
	/**
	 * This path is passed both to each UpLoad2WebClass constructor and to its upload call.
	 */
	private String sInterChangeFilePath;
	/**
	 * The caller supplies the editor; only the AdvanceSet_bTestFlag and PNumberSerialID keys are
	 * written through it here.
	 */
	private SharedPreferences.Editor m_editor;
	private SharedPreferences mySharedPreferences;
	/**
	 * Holds the verification code from the last State 12 phone reply; it is compared with the code
	 * typed into the phone layout.
	 */
	private long m_PNumberMsgCode=0;
	/**
	 * Holds the time in milliseconds of that reply, and is -1 until one arrives. The -1 makes the
	 * elapsed time enormous, so confirming before any code was sent counts as expired.
	 */
	private long m_PNumberMsgCodeTime=-1;
	
	
	public WorkRegisterCode(Context context,SharedPreferences sharedpreferences,SharedPreferences.Editor editor,MyViewGroup mygroup, CoverView  coverview, StartButtonView startbuttonview, ChartSurfaceView chartsurface,String store_ImagePath)
	{
		nowcontext=context;
		myGroup=mygroup;
		this.startbuttonview=startbuttonview;
		this.chartsurface=chartsurface;
		this.coverview=coverview;
		mySharedPreferences=sharedpreferences;
		m_editor=editor;
		this.sInterChangeFilePath=store_ImagePath;
	}
	
	/**
	 * Entry flow for registration. It waits through a modal notice until Wi-Fi or mobile data is
	 * up, then shows the register-code layout prefilled with the machine code and stored confirm
	 * codes. It also starts a download at once with auto-close on.
	 */
	void StartDownRegisterCode()
	{
		ChartActivity activity=(ChartActivity)nowcontext;
        // Each pass adds a new DlgRegisterCodeInfo and blocks on DoModal; the loop ends only when
        // one of the two connection checks is true.
        while((activity.phonebasicvalue.CheckWifiConnect() || activity.phonebasicvalue.CheckNetConnect())==false)
        {
        	DlgRegisterCodeInfo dlgregistercodeinfo=new DlgRegisterCodeInfo(nowcontext);
        	myGroup.addView(dlgregistercodeinfo);
        	dlgregistercodeinfo.DoModal();
        }
        
        String registercode_key="";
        // The device ID is the key for both the machine code and later code validation, so each
        // step must use the same value.
        registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
        
        // The cover is raised before the layout is added, and addView places the new child last,
        // so the layout draws above the cover.
        coverview.setVisibility(View.VISIBLE);
        myGroup.bringChildToFront(coverview);
        startbuttonview.setVisibility(View.INVISIBLE );
        long[] regconfirmcode= this.chartsurface.GetRegisterCode();
        long[] machinecode=this.chartsurface.GetMachineCode(registercode_key);
        
        RegisterCodeLayout registercodelayout=new RegisterCodeLayout(nowcontext, "注册码", R.layout.registercode_layout);
        registercodelayout.SetImageID(R.drawable.ic_menu_key);
        registercodelayout.SetRegisterCode(machinecode[0], machinecode[1], regconfirmcode[0],regconfirmcode[1],regconfirmcode[2]);
        // Published on the activity so that StartDownLoadRegisterCode's callback can disable,
        // refill and auto-close this same layout.
        activity.p_registercodelayout=registercodelayout;
        myGroup.addView(registercodelayout);
        // The layout starts hidden, and AnimationShow brings it in using the group's current size.
        registercodelayout.setVisibility(View.INVISIBLE);
        registercodelayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(), registercodelayout);
        // An empty note with auto-close true means a successful download fills in the codes and
        // calls AutoCloase on this layout.
        this.StartDownLoadRegisterCode("",true);
        
        registercodelayout.setOnCommandListener(new RegisterCodeLayout.OnCommandListener() 
        {
			@Override
			public void OnCommand(int command, View view,int param) 
			{
				
				ChartActivity activity=(ChartActivity)nowcontext;
				// A null view means the layout could not be resolved, so no command is acted on.
				if(view==null )
				{
					Toast toast = Toast.makeText(nowcontext,"关闭窗口错误，请检查...", Toast.LENGTH_SHORT); 
					toast.show(); 
					return;
				}
				
				RegisterCodeLayout registercodelayout=(RegisterCodeLayout)view;
				// Command codes are -2 for bad input, -1 for cancel, 0 for closed, 1 for confirm,
				// 3 for download and 4 for modify.
				if(command==-2)
				{
					Toast toast = Toast.makeText(nowcontext,"输入参数错误，请检查...", Toast.LENGTH_LONG); 
					toast.show(); 
					return;
				}
				// Cancelling here calls ExitAppWnd after removing the layout, because registration
				// is required on this path.
				if(command==-1)//取消
			    {
					myGroup.removeView(registercodelayout);
					activity.p_registercodelayout=null;
					coverview.setVisibility(View.INVISIBLE);
					activity.ExitAppWnd(false);
			    }
				else if(command==0)
			    {
					// The closed path differs from cancel: it restores the start button and runs
					// the validity-day check.
					myGroup.removeView(registercodelayout);
					activity.p_registercodelayout=null;
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE );
					activity.workpaymentweixin.StartCheckValidDays();
					
			    }
				else if(command==1)//确定
				{
					
					// A fixed note string switches on the AdvanceSet_bTestFlag preference, after
					// which the normal confirm steps still run.
					if(registercodelayout.m_sNoteString.equals("84753936"))
				    {
	           		   m_editor.putBoolean("AdvanceSet_bTestFlag", true);
					   m_editor.commit();
					   Toast toast = Toast.makeText(nowcontext,"设置TestFlag打开", Toast.LENGTH_SHORT); 
				       toast.show(); 	
				    }
				    
					String registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
					long[] regcode=registercodelayout.GetRegisterCode();
					// SetRegisterCode checks the three typed codes against the device key. A false
					// result keeps the layout open for another try.
					if(chartsurface.SetRegisterCode(registercode_key,regcode[0],regcode[1],regcode[2])==false)
				    {
						Toast toast = Toast.makeText(nowcontext,"注册码错误，请重新输入.", Toast.LENGTH_LONG); 
						toast.show(); 
						return; 
				    }

					// Testing comes before CloseView so the accepted code is exercised while the
					// layout still exists.
					chartsurface.TestRegisterCode(registercode_key);
					registercodelayout.CloseView();
				}
				else if(command==3)//下载注册码
				{
					// Auto-close is false here, so the layout stays open after a manual download
					// and the user can confirm the filled codes.
					String sNoteString=registercodelayout.GetRegisterNote();
					StartDownLoadRegisterCode(sNoteString,false);
				}
				else if(command==4)//修改注册码
				{
					// Same steps as confirm, but without the note check for the test flag.
					String registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
					long[] regcode=registercodelayout.GetRegisterCode();
					if(chartsurface.SetRegisterCode(registercode_key,regcode[0],regcode[1],regcode[2])==false)
				    {
						Toast toast = Toast.makeText(nowcontext,"注册码错误，请重新输入.", Toast.LENGTH_LONG); 
						toast.show(); 
						return; 
					}

					chartsurface.TestRegisterCode(registercode_key);
					registercodelayout.CloseView();
				}
			}	
        });
	}

	/**
	 * Opens the same layout with codes supplied by the caller. Unlike StartDownRegisterCode, it
	 * skips the network wait and start-button handling, and cancel only hides the overlay.
	 */
	void OpenRegisterCodeDlg(long machinecode1,long machinecode2,long regconfirmcode1,long regconfirmcode2,long regconfirmcode3)
	{
		ChartActivity activity=(ChartActivity)nowcontext;
			
        coverview.setVisibility(View.VISIBLE);
        myGroup.bringChildToFront(coverview);
        RegisterCodeLayout registercodelayout=new RegisterCodeLayout(nowcontext,"注册码",R.layout.registercode_layout);
        registercodelayout.SetImageID(R.drawable.ic_menu_key);
        registercodelayout.SetRegisterCode(machinecode1,machinecode2,regconfirmcode1,regconfirmcode2,regconfirmcode3);
        activity.p_registercodelayout=registercodelayout;
        myGroup.addView(registercodelayout);
        registercodelayout.setVisibility(View.INVISIBLE);
        registercodelayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(), registercodelayout);
        
        //注册码输入结果命令响应
        registercodelayout.setOnCommandListener(new RegisterCodeLayout.OnCommandListener() 
        {
			@Override
			public void OnCommand(int command, View view,int param) {
				ChartActivity activity=(ChartActivity)nowcontext;
				if(view==null )
				{
					Toast toast = Toast.makeText(nowcontext,"关闭窗口错误，请检查...", Toast.LENGTH_SHORT); 
					toast.show(); 
					return;
				}
				
				RegisterCodeLayout registercodelayout=(RegisterCodeLayout)view;
				if(command==-2)
				{
					Toast toast = Toast.makeText(nowcontext,"输入参数错误，请检查...", Toast.LENGTH_LONG); 
					toast.show(); 
					return;
				}
				
				if(command==-1)//取消
			    {
					myGroup.removeView(registercodelayout);
					activity.p_registercodelayout=null;
					coverview.setVisibility(View.INVISIBLE);
			    }
				else if(command==0)//确定
			    {
					myGroup.removeView(registercodelayout);
					activity.p_registercodelayout=null;
					coverview.setVisibility(View.INVISIBLE);
			    }
				else if(command==1)//测试
				{
					String registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
					long[] regcode=registercodelayout.GetRegisterCode();
					// On this path the layout is closed whether or not the codes validate; a
					// failure only adds a toast.
					if(chartsurface.SetRegisterCode(registercode_key,regcode[0],regcode[1],regcode[2]))
				    {
						chartsurface.TestRegisterCode(registercode_key);
				    }
					else
				    {
						Toast toast = Toast.makeText(nowcontext,"注册码错误，请检查.", Toast.LENGTH_LONG); 
						toast.show(); 
					}
					registercodelayout.CloseView();
				}
				else if(command==3)//下载注册码
				{
					String sNoteString=registercodelayout.GetRegisterNote();
					StartDownLoadRegisterCode(sNoteString,false);
				}
			}	
        });

        
	}
	

	/**
	 * Sends the device's machine code and an optional note to the server, then applies the reply
	 * to whichever layouts are open.
	 */
	void StartDownLoadRegisterCode(String sNoteString,boolean m_bAutoClose)
	{
		ChartActivity activity=(ChartActivity)nowcontext;
		// When offline, the method returns before touching the layout, so its buttons keep their
		// current state.
		if(activity.phonebasicvalue.CheckNetConnected()==false)
		{
			Toast.makeText(nowcontext,"当前没有网络连接，请检查...",Toast.LENGTH_LONG).show();	
			return;
		}
		// The buttons are disabled while the request is pending. The auto-close choice is stored
		// on the layout because the callback reads it from there.
		if(activity.p_registercodelayout!=null)
		{
			activity.p_registercodelayout.EnableOKButton(false);
			activity.p_registercodelayout.EnableCancelButton(false);
			activity.p_registercodelayout.EnableDownloadButton(false);
			activity.p_registercodelayout.m_bAutoClose=m_bAutoClose;
		}
		
		String registercode_key="";
		registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
		long[] machinecode=this.chartsurface.GetMachineCode(registercode_key);
		
		String sSystemID="";
		// Machine codes 123 and 456 give the system ID "123-456".
		sSystemID=String.format("%d-%d", machinecode[0],machinecode[1]);
		
		// Each call builds a fresh uploader, so listeners from earlier requests are not reused.
		UpLoad2WebClass uploadwebclass=new UpLoad2WebClass(sInterChangeFilePath);
		String sAndroidIMSI=activity.phonebasicvalue.GetAndroidIMSI();
		String sAndroidNumber=activity.phonebasicvalue.GetAndroidNumber();
		StartUpLoadRegisterCode2Web(uploadwebclass,sAndroidIMSI,sAndroidNumber,sSystemID,sNoteString);
		//上传结果命令响应
		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() 
		{
			@Override
			public void OnCommand(int command, String sRxData) {
				ChartActivity activity=(ChartActivity)nowcontext;
				if(command==1)//
			    {
		        	// A status below 0 means a bad or unparsable reply, 0 means the server
		        	// answered without codes, and anything higher carries three codes.
		        	long[] regconfirm=procRegisterPHPresult(sRxData);
		        	if(regconfirm[0]<0)
		        		Toast.makeText(nowcontext,"注册码下载错误，检查后重新操作...", Toast.LENGTH_LONG).show();
		        	else if(regconfirm[0]==0 )
				    {
						Toast.makeText(nowcontext,"注册信息未授权，请等待.", Toast.LENGTH_LONG).show();	
				    }
		        	else 
		        	{
		        		Toast.makeText(nowcontext,"注册码下载成功！！", Toast.LENGTH_LONG).show();	
		        		// The setup menu gets the codes joined by dashes; codes 11, 22 and 33 show
		        		// as "11-22-33".
		        		if(activity.p_setupmenulayout!=null)
		        		{
		        			String sMsg=String.format("%d-%d-%d", regconfirm[1],regconfirm[2],regconfirm[3]);
		        		    activity.p_setupmenulayout.SetRegisterCode(sMsg);
		        		}
		        		if(activity.p_registercodelayout!=null)
		        		{
		        			String registercode_key=activity.phonebasicvalue.GetUniquePsuedoID();
		        			// The machine code is computed again from the device ID because the
		        			// layout's SetRegisterCode needs all five values.
		        			long[] machinecode=chartsurface.GetMachineCode(registercode_key);
		        			activity.p_registercodelayout.SetRegisterCode(machinecode[0],machinecode[1],regconfirm[1],regconfirm[2],regconfirm[3]);
		        			if(activity.p_registercodelayout.m_bAutoClose)
		        			{
		        				activity.p_registercodelayout.AutoCloase();
		        			}
		        		}
				    }
		        }
				else 
				    Toast.makeText(nowcontext,"网络传输出现错误，检查后重新操作.", Toast.LENGTH_LONG).show();

				// No branch in this callback returns, so the three buttons are re-enabled after
				// every reply, whether it succeeded or not.
				if(activity.p_registercodelayout!=null)
				 {
				     activity.p_registercodelayout.EnableOKButton(true);
				     activity.p_registercodelayout.EnableCancelButton(true);
				     activity.p_registercodelayout.EnableDownloadButton(true);
				 }
				
			}	
        });
		
	}
	
     /**
      * Clears earlier items, then appends the request type and four fields before starting the
      * upload.
      */
     private void StartUpLoadRegisterCode2Web(UpLoad2WebClass uploadwebclass,String sAndroidIMSI,String sAndroidNumber,String sSystemID,String sNoteString)
     {
		uploadwebclass.RemoveItemList();
	    uploadwebclass.AppendUpLoad2WebItem("WorkType", "101");
		uploadwebclass.AppendUpLoad2WebItem("AndroidIMSI", sAndroidIMSI);
		uploadwebclass.AppendUpLoad2WebItem("AndroidNumber", sAndroidNumber);
		uploadwebclass.AppendUpLoad2WebItem("SystemID",sSystemID);
		uploadwebclass.AppendUpLoad2WebItem("Values", sNoteString);
         
		uploadwebclass.StartUpLoadShipPosList2Web(sInterChangeFilePath);
     }
     
 	
 	 /**
 	  * Parses a register reply into {status, code1, code2, code3}. Status is -1 on failure, 0 when
 	  * a WorkResult with Code 91 exists but no usable codes follow, and 1 when codes are returned.
 	  */
 	 private long[] procRegisterPHPresult(String sResult) 
 	 {	  
 		 String newsResult="";
         String verifyCode="";
	 	 long[] regconfirm = new long[4];
	 		 
	 	 regconfirm[0]=-1;
	 		 
 		// The prolog is accepted only at index 1 or later; if it is missing, or the reply starts
 		// with it, the result is -1.
 		int vv=sResult.indexOf("<?xml");
 		if(vv<=0)
	 		 return regconfirm;
 		 newsResult=sResult.substring(vv);//"<?xml"开始一直到最后为止的数据
         
        //处理实际内容
 		int bodyPos=newsResult.indexOf("</body>");
 		if(bodyPos<0)
 		     return regconfirm;
        // Only the text from the prolog up to the first "</body>" is parsed, so any markup around
        // it is ignored.
        verifyCode=newsResult.substring(0,bodyPos);//截止到"</body>"之前数据就是xml的实际内容
        
        try {
        	
        	StringReader sr = new StringReader(verifyCode);   
            InputSource is = new InputSource(sr); 
          	
           	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
           	DocumentBuilder builder = factory.newDocumentBuilder();
           	Document doc = builder.parse(is);

           	// 获得文件的根节点  
           	Element root = doc.getDocumentElement();
           	// 版本号不是数字时抛出异常，结果按错误处理
           	int nVersionCode=new Integer(root.getAttribute("versionCode")).intValue();
            String sVersionName=root.getAttribute("versionName");
           	//分析返回结果
           	NodeList resultnodes=root.getElementsByTagName("WorkResult");
        	boolean bFlag=false;
        	// Any WorkResult with Code 91 is enough. A non-numeric Code throws, reaches the catch,
        	// and returns -1.
        	for(int i=0;i<resultnodes.getLength();i++)
    		{
    			Element result=(Element)resultnodes.item(i);
    			int nCode=new Integer(result.getAttribute("Code")).intValue();
    			if(nCode==91)
    			{
    				bFlag=true;
    				break;
    			}
    		}
        	if(bFlag==false)
        		return regconfirm;
            // From here on, failures return status 0 rather than -1. For example, a non-numeric
            // RegisterCode1 throws after this point and the catch returns 0.
            regconfirm[0]=0;
            
			NodeList registercodeparentnodes=root.getElementsByTagName("RegisterItems");
        
			// Only the first RegisterItem of the first RegisterItems element that has one is read,
			// and the method returns there.
			for(int jj=0;jj<registercodeparentnodes.getLength();jj++)
			{
                Element registeritemparentnode=(Element)registercodeparentnodes.item(jj); 
				
				NodeList registercodenodes=registeritemparentnode.getElementsByTagName("RegisterItem");
				if(registercodenodes.getLength()>0)
				{
					Element registercodeelement=(Element)registercodenodes.item(0);
					long regcode1=Long.parseLong(registercodeelement.getAttribute("RegisterCode1"));
					long regcode2=Long.parseLong(registercodeelement.getAttribute("RegisterCode2"));
					long regcode3=Long.parseLong(registercodeelement.getAttribute("RegisterCode3"));
					// Three zero codes mean the server has not authorised the device yet, so the
					// status stays 0.
					if(regcode1==0 && regcode2==0 && regcode3==0)
				    {
						return regconfirm;
				    }
					regconfirm[0]=1;
					regconfirm[1]=regcode1;
					regconfirm[2]=regcode2;
					regconfirm[3]=regcode3;
					return regconfirm;
				}
			}
        	
       	}catch(Exception e) {
    		e.printStackTrace();  
        }		
        
        return regconfirm;
 	 }
 	 
 	 
 	//测试注册码 
 	boolean CheckPNumberRegisterCode()
 	{
 		// Passes only when a 16-character serial is stored and the chart surface accepts it. A
 		// rejected serial is erased, so later calls fail at the length test.
 		String sSerialID=mySharedPreferences.getString("PNumberSerialID", "");   
 		if(sSerialID.length()!=16)
 			return false;
 		if(this.chartsurface.CheckPNumberSerialID(sSerialID)==false)
 		{
 			m_editor.putString("PNumberSerialID", "");
 			m_editor.commit();
 			return false;
 		}
 		 return true;
 	}
 	 
 	 //测试手机号码
 	boolean CheckForPNumber(String sPNumber)
 	{
 		// Accepts exactly 11 ASCII digits that start with '1'. "13800000000" passes, while
 		// "23800000000" and "1380000000a" fail; a null argument throws.
 		if(sPNumber.length()!=11)
 			return false;
 		if(sPNumber.charAt(0)!='1')
 			 return false;
 		for(int ii=0;ii<sPNumber.length();ii++)
 		{
 			char tt=sPNumber.charAt(ii);
 			if(tt>='0' && tt<='9')
 				continue;
 			return false;
 		}
 		 return true;
 	}
 	
 	//输入手机号码
 	void StartInputPNumber()
 	{
 		// Phone registration flow. It waits for a network, then shows the phone layout; its
 		// commands send or resend a verification code and confirm it against the stored one.
 		ChartActivity activity=(ChartActivity)nowcontext;
         // Unlike the register-code loop, each notice dialog is removed after DoModal returns, so
         // dialogs do not pile up.
         while((activity.phonebasicvalue.CheckWifiConnect() || activity.phonebasicvalue.CheckNetConnect())==false)
         {
         	DlgRegisterPNumberInfo dlgregisterinfo=new DlgRegisterPNumberInfo(nowcontext);
         	myGroup.addView(dlgregisterinfo);
         	dlgregisterinfo.DoModal();
         	myGroup.removeView(dlgregisterinfo);
         }
         
         
         coverview.setVisibility(View.VISIBLE);
         myGroup.bringChildToFront(coverview);
         startbuttonview.setVisibility( View.INVISIBLE );
         RegisterPNumberLayout registerpnumberlayout=new RegisterPNumberLayout(nowcontext,"手机号注册",R.layout.registerpnumber_layout);
         registerpnumberlayout.SetImageID(R.drawable.ic_phone);
         
         activity.p_registerpnumberlayout=registerpnumberlayout;
         myGroup.addView(registerpnumberlayout);
         registerpnumberlayout.setVisibility(View.INVISIBLE);
         registerpnumberlayout.AnimationShow(myGroup.getWidth(),myGroup.getHeight(), registerpnumberlayout);
         
         //手机号码修改命令应答
         registerpnumberlayout.setOnCommandListener(new RegisterCodeLayout.OnCommandListener() 
         {
 			@Override
 			public void OnCommand(int command, View view,int param) {
 				ChartActivity activity=(ChartActivity)nowcontext;
 				if(view==null )
 				{
 					Toast toast = Toast.makeText(nowcontext,"关闭窗口错误，请检查...", Toast.LENGTH_SHORT); 
 					toast.show(); 
 					return;
 				}
 				
 				RegisterPNumberLayout registerpnumberlayout=(RegisterPNumberLayout)view;
 				if(command==-2)
 				{
 					Toast toast = Toast.makeText(nowcontext,"输入参数错误，请检查...", Toast.LENGTH_LONG); 
 					toast.show(); 
 					return;
 				}
 				
 				if(command==-1)//取消
 			    {
 					// Cancelling calls ExitAppWnd, so the phone number is required on this path.
 					myGroup.removeView(registerpnumberlayout);
 					activity.p_registerpnumberlayout=null;
 					coverview.setVisibility(View.INVISIBLE);
 					activity.ExitAppWnd(false);
 			    }
 				else if(command==0)//确定
 			    {
 					// On close the start button comes back and Init4 runs.
 					myGroup.removeView(registerpnumberlayout);
 					activity.p_registerpnumberlayout=null;
 					coverview.setVisibility(View.INVISIBLE);
 					startbuttonview.setVisibility( View.VISIBLE );
 					activity.Init4();
 			    }
 				else if(command==1)//测试
 				{
 					// Elapsed time is truncated to whole minutes. Confirming 5 min 59 s after the
 					// send gives 5 and is accepted, while 6 minutes gives 6 and is rejected.
 					long lTime=new Date().getTime();
 					lTime=(lTime-m_PNumberMsgCodeTime)/1000/60;
 					if(lTime>5)
 					{
 						Toast toast = Toast.makeText(nowcontext,"验证码已经失效，请重新获取.", Toast.LENGTH_LONG); 
 						toast.show(); 
 						return;
 					}
 					// The typed code must equal the one taken from the last State 12 reply.
 					if(registerpnumberlayout.m_nCheckCode!=m_PNumberMsgCode)
 					{
 						Toast toast = Toast.makeText(nowcontext,"验证码错误，请检查...", Toast.LENGTH_LONG); 
 						toast.show(); 
 						return;
 					}

 					activity.SetRegisterPNumber(registerpnumberlayout.m_sPNumber);
 					registerpnumberlayout.CloseView();
 				}
 				else if(command==2)//向手机发送验证码
 				{
 					// With a bad number, OK stays disabled and the send button is re-enabled so
 					// the user can correct it and retry.
 					if(CheckForPNumber(registerpnumberlayout.m_sPNumber)==false)
 					{
 						Toast toast = Toast.makeText(nowcontext,"手机号码输入格式错误，请检查.", Toast.LENGTH_LONG); 
 						toast.show(); 
 						registerpnumberlayout.EnableOKButton(false);
 		 				registerpnumberlayout.EnableSendMessageButton(true);
 						return;
 					}
 					registerpnumberlayout.EnableOKButton(false);
 	 				registerpnumberlayout.EnableSendMessageButton(false);
 					// Both buttons stay disabled until the upload callback decides which to
 					// re-enable.
 					StartUpLoadPNumberCheck(registerpnumberlayout.m_sPNumber,false);
 				}
 				else if(command==3)//重新发送验证码
 				{
 					if(CheckForPNumber(registerpnumberlayout.m_sPNumber)==false)
 					{
 						Toast toast = Toast.makeText(nowcontext,"手机号码输入格式错误，请检查.", Toast.LENGTH_LONG); 
 						toast.show(); 
 						registerpnumberlayout.EnableOKButton(false);
 		 				registerpnumberlayout.EnableSendMessageButton(true);
 						return;
 					}
 					registerpnumberlayout.EnableOKButton(false);
 	 				registerpnumberlayout.EnableSendMessageButton(false);
 					// Identical to command 2 except that the request asks for a resend.
 					StartUpLoadPNumberCheck(registerpnumberlayout.m_sPNumber,true);
 				}
 			}	
         });
 		
 	}
 	
 	
 	//上传手机号码到服务器
 	void StartUpLoadPNumberCheck(String sPNumber,boolean m_bReSendAgain)
 	{
 		// Uploads the phone number for a verification code and reacts to the reply state. When
 		// offline it shows a toast and leaves the buttons untouched.
 		ChartActivity activity=(ChartActivity)nowcontext;
 		if(activity.phonebasicvalue.CheckNetConnected()==false)
 		{
 			Toast.makeText(nowcontext,"当前没有网络连接，请检查...",Toast.LENGTH_LONG).show();	
 			return;
 		}
 		
 		UpLoad2WebClass uploadwebclass=new UpLoad2WebClass(sInterChangeFilePath);
 		uploadwebclass.RemoveItemList();
 	    uploadwebclass.AppendUpLoad2WebItem("WorkType", "103");
 		// The typed number fills both the AndroidIMSI and AndroidNumber fields of this request.
 		uploadwebclass.AppendUpLoad2WebItem("AndroidIMSI", sPNumber);
 		uploadwebclass.AppendUpLoad2WebItem("AndroidNumber", sPNumber);
 		uploadwebclass.AppendUpLoad2WebItem("CheckForPNumber", (m_bReSendAgain)?"true":"false");
 		uploadwebclass.StartUpLoadShipPosList2Web(sInterChangeFilePath);
        
 		//上传结果命令响应
 		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() 
 		{
 			@Override
 			public void OnCommand(int command, String sRxData) {
 				ChartActivity activity=(ChartActivity)nowcontext;
 				if(command==1)//上传成功
 			    {
 		        	// Status -1 means a bad reply, 0 already registered, 1 send failed, 5
 		        	// blacklisted and 12 code sent.
 		        	long[] regconfirm=procRegisterPNumberresult(sRxData);
 		        	if(regconfirm[0]<0)
 		        		Toast.makeText(nowcontext,"参数错误，无法发送验证码，检查后重新操作...", Toast.LENGTH_LONG).show();
 		        	else if(regconfirm[0]==0 )
 				    {
 						Toast.makeText(nowcontext,"该手机号已经注册", Toast.LENGTH_LONG).show();	
 						if(activity.p_registerpnumberlayout!=null)
 						{
 							String allNumb=activity.p_registerpnumberlayout.m_sPNumber;
 							// If the user confirms the dialog, the layout resends, and the early
 							// return skips the button reset below.
 							if(StartPNumberCheckInfoDlg(allNumb))
 							{
 								activity.p_registerpnumberlayout.ReSendMessageAgain();
 								return;
 							}
 								
 						}
 				    }
 		        	else if(regconfirm[0]==1)
 		        	{
 		        		Toast.makeText(nowcontext,"验证码发送失败，请检查手机工作状态...", Toast.LENGTH_LONG).show();
 				    }
 		        	else if(regconfirm[0]==5)
		        	{
		        		// A blacklisted number gets the modal notice and then ExitAppWnd, with no
		        		// button reset.
		        		StartPNumberBlackInfoDlg(activity.p_registerpnumberlayout.m_sPNumber);
		        		activity.ExitAppWnd(false);
		        		return;
				    }
 		        	else if(regconfirm[0]==12)
 		        	{
 		        		// The code and the current time are kept together; both are read when the
 		        		// user confirms.
 		        		m_PNumberMsgCode=regconfirm[2];
 		        		m_PNumberMsgCodeTime=new Date().getTime();
 		        		if(activity.p_registerpnumberlayout!=null)
 		        		{
 		        			activity.p_registerpnumberlayout.EnableOKButton(true);
 		        			activity.p_registerpnumberlayout.StartSendButtomTimer();
 		        			Toast.makeText(nowcontext,"验证码已发送给指定手机，5分钟内有效..", Toast.LENGTH_LONG).show();
 		        			// The early return happens only when the layout is open. Otherwise
 		        			// control falls through to the reset below.
 		        			return;
 		        		}
 		        	}
 				    
 		        }
 				else 
 				    Toast.makeText(nowcontext,"网络传输出现错误，检查后重新操作.", Toast.LENGTH_LONG).show();

 				// Reached on every other outcome: both buttons are re-enabled and the send label
 				// is restored.
 				if(activity.p_registerpnumberlayout!=null)
 				{
 					activity.p_registerpnumberlayout.EnableOKButton(true);
 					activity.p_registerpnumberlayout.EnableSendMessageButton(true);
 					activity.p_registerpnumberlayout.SetSendMessageButtonText("向手机发送验证码");
 				}
 				
 			}	
         });
 		
 	}
 	/**
 	 * Shows a modal notice over the cover and returns true only when DoModal returns 1. The cover
 	 * is hidden again in every case.
 	 */
 	private boolean StartPNumberCheckInfoDlg(String sAndroidNumber) {
		DlgRegisterPNumberCheckInfo dlgregisterpnumbercheckinfo=new DlgRegisterPNumberCheckInfo(nowcontext,sAndroidNumber);
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		myGroup.addView(dlgregisterpnumbercheckinfo);
		int nModalCode=dlgregisterpnumbercheckinfo.DoModal();
		myGroup.removeView(dlgregisterpnumbercheckinfo);
		coverview.setVisibility(View.INVISIBLE);
		if(nModalCode==1)
			return true;
		return false;
		
	}
	
 	 /**
 	  * Parses a phone reply into {status, unused, code}; slot 1 is never written and stays 0. A
 	  * WorkResult with Code 90 is required, or the status stays -1.
 	  */
 	 private long[] procRegisterPNumberresult(String sResult) 
 	 {	  
 		 String newsResult="";
         String verifyCode="";
	 	 long[] regconfirm = new long[3];
	 		 
	 	 regconfirm[0]=-1;
	 		 
 		int vv=sResult.indexOf("<?xml");
 		if(vv<=0)
	 		 return regconfirm;
 		 newsResult=sResult.substring(vv);//"<?xml"开始一直到最后为止的数据
         
        //处理实际内容
 		int bodyPos=newsResult.indexOf("</body>");
 		if(bodyPos<0)
 		     return regconfirm;
        verifyCode=newsResult.substring(0,bodyPos);//截止到"</body>"之前数据就是xml的实际内容
        
        try {
        	
        	StringReader sr = new StringReader(verifyCode);   
            InputSource is = new InputSource(sr); 
          	
           	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
           	DocumentBuilder builder = factory.newDocumentBuilder();
           	Document doc = builder.parse(is);

           	// 获得文件的根节点  
           	Element root = doc.getDocumentElement();
           	// 版本号不是数字时抛出异常，结果按错误处理
           	int nVersionCode=new Integer(root.getAttribute("versionCode")).intValue();
            String sVersionName=root.getAttribute("versionName");
           	//分析返回结果
           	NodeList resultnodes=root.getElementsByTagName("WorkResult");
        	boolean bFlag=false;
        	for(int i=0;i<resultnodes.getLength();i++)
    		{
    			Element result=(Element)resultnodes.item(i);
    			int nCode=new Integer(result.getAttribute("Code")).intValue();
    			if(nCode==90)
    			{
    				bFlag=true;
    				break;
    			}
    		}
        	if(bFlag==false)
        		return regconfirm;
        	
        	//手机号结果
        	NodeList pnumbernodes=root.getElementsByTagName("CheckForPNumber");
        	// States 10, -1 and 12 return at once. State 5 only sets the status and keeps
        	// scanning, so states 5 then 12 give 12; other states leave the status unchanged.
        	for(int i=0;i<pnumbernodes.getLength();i++)
    		{
    			Element site=(Element)pnumbernodes.item(i);
    			int nState=new Integer(site.getAttribute("State"));
    			if(nState==10)
    			{
					regconfirm[0]=0;
					return regconfirm;
    			}
    			if(nState==-1)
    			{
					regconfirm[0]=1;
					return regconfirm;
    			}
    			if(nState==12)
    			{
					regconfirm[0]=12;
					// The verification code goes in slot 2, which is where StartUpLoadPNumberCheck
					// reads it.
					regconfirm[2]=new Integer(site.getAttribute("VeriCode")).intValue();
					return regconfirm;
    			}
    			if(nState==5)
    			{
					regconfirm[0]=5;
    			}
    		}
			
        	
    		
       	}catch(Exception e) {
    		e.printStackTrace();  
        }		
        
        return regconfirm;
 	 }
 	
 	//检查手机号码名单
 	void StartUpLoadPNumberListCheck(String sAndroidNumber)
 	{
 		// Checks the device's number against the server's list. It does nothing at all when
 		// offline, with no toast.
 		ChartActivity activity=(ChartActivity)nowcontext;
 		if(activity.phonebasicvalue.CheckNetConnected()==false)
 		{
 			return;
 		}
 		UpLoad2WebClass uploadwebclass=new UpLoad2WebClass(sInterChangeFilePath);
 		String sAndroidIMSI=activity.phonebasicvalue.GetAndroidIMSI();
 		
 		uploadwebclass.RemoveItemList();
 	    uploadwebclass.AppendUpLoad2WebItem("WorkType", "104");
 		uploadwebclass.AppendUpLoad2WebItem("AndroidIMSI", sAndroidIMSI);
 		uploadwebclass.AppendUpLoad2WebItem("AndroidNumber", sAndroidNumber);
 		
 		uploadwebclass.StartUpLoadShipPosList2Web(sInterChangeFilePath);
 		
 		//上传结果命令响应
 		uploadwebclass.setOnCommandListener(new UpLoad2WebClass.OnCommandListener() 
 		{
 			@Override
 			public void OnCommand(int command, String sRxData) {
 				ChartActivity activity=(ChartActivity)nowcontext;
 				if(command==1)//
 			    {
 		        	// Only status 1 acts. SetPNumberCheckList gets the list ID, and a true result
 		        	// shows the blacklist notice and calls ExitAppWnd.
 		        	long[] regconfirm=procPNumberListCheckresult(sRxData);
 		        	if(regconfirm[0]==1)
 		        	{
 		        		int nCheckListID=(int)regconfirm[2];
 		        		if(chartsurface.SetPNumberCheckList(nCheckListID))
 		        		{
 		        			StartPNumberBlackInfoDlg(activity.phonebasicvalue.GetAndroidNumber());
 		        			activity.ExitAppWnd(false);
 		        		}
 		        	}
 		        }
 				else 
 				    Toast.makeText(nowcontext,"网络传输出现错误，检查后重新操作.", Toast.LENGTH_LONG).show();

 				
 			}	
         });
 	}
 	
 	 /**
 	  * Parses a list reply into {status, unused, listID}. It needs a WorkResult with Code 90 and
 	  * returns -1 otherwise.
 	  */
 	 private long[] procPNumberListCheckresult(String sResult) 
 	    {	  
 			 String newsResult="";
 	        String verifyCode="";
 		 	 long[] regconfirm = new long[3];
 		 		 
 		 	 regconfirm[0]=-1;
 		 		 
 			int vv=sResult.indexOf("<?xml");
 			if(vv<=0)
 		 		 return regconfirm;
 			 newsResult=sResult.substring(vv);//"<?xml"开始一直到最后为止的数据
 	        
 	       //处理实际内容
 			int bodyPos=newsResult.indexOf("</body>");
 			if(bodyPos<0)
 			     return regconfirm;
 	       verifyCode=newsResult.substring(0,bodyPos);//截止到"</body>"之前数据就是xml的实际内容
 	       
 	       try {
 	       	
 	       	StringReader sr = new StringReader(verifyCode);   
 	           InputSource is = new InputSource(sr); 
 	         	
 	         	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
 	         	DocumentBuilder builder = factory.newDocumentBuilder();
 	         	Document doc = builder.parse(is);

 	         	// 获得文件的根节点  
 	         	Element root = doc.getDocumentElement();
 	         	// 版本号不是数字时抛出异常，结果按错误处理
 	         	int nVersionCode=new Integer(root.getAttribute("versionCode")).intValue();
 	           String sVersionName=root.getAttribute("versionName");
 	         	//分析返回结果
 	         	NodeList resultnodes=root.getElementsByTagName("WorkResult");
 	       	boolean bFlag=false;
 	       	for(int i=0;i<resultnodes.getLength();i++)
 	   		{
 	   			Element result=(Element)resultnodes.item(i);
 	   			int nCode=new Integer(result.getAttribute("Code")).intValue();
 	   			if(nCode==90)
 	   			{
 	   				bFlag=true;
 	   				break;
 	   			}
 	   		}
 	       	if(bFlag==false)
 	       		return regconfirm;
 	       	
 	       	//手机一览，以最后一项为准
 	       	NodeList pnumbernodes=root.getElementsByTagName("CheckPNumberList");
 	       	for(int i=0;i<pnumbernodes.getLength();i++)
 	   		{
 	   			Element site=(Element)pnumbernodes.item(i);
 	   			// The last CheckPNumberList node wins, so States 3 then 7 give list ID 7. A
 	   			// non-numeric State ends in the catch with the values from earlier nodes.
 	   			int nListID=new Integer(site.getAttribute("State"));
				regconfirm[0]=1;
				regconfirm[2]=nListID;
 	   		}
 	   	    return regconfirm;
 	           } catch (Exception e2) {
					return regconfirm;
			   }
 	      
 	    }
 	
 	/**
 	 * Shows the blacklist notice modally over the cover and ignores its result. Callers then
 	 * decide whether to exit.
 	 */
 	void StartPNumberBlackInfoDlg(String sAndroidNumber) {
		DlgPNumberBlackListInfo dlgpnumberlistblackinfo=new DlgPNumberBlackListInfo(nowcontext,sAndroidNumber);
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		myGroup.addView(dlgpnumberlistblackinfo);
		dlgpnumberlistblackinfo.DoModal();
		myGroup.removeView(dlgpnumberlistblackinfo);
		coverview.setVisibility(View.INVISIBLE);
		
	}
}
