/*
 * Runs the startup data checks for the chart activity: an Android version prompt, a check of the
 * working data directory, installing the basic chart package from bundled assets or by download,
 * downloading a resource package, and unpacking chart-area zip files on a background thread. Each
 * step makes the cover view visible, adds a dialog or layout to the shared view group, and later
 * removes it and hides the cover again. Each outcome ends in activity.Init, activity.Init2 or
 * activity.finish. The download and unzip paths are built from m_strWorkDirectory, so
 * CheckDirAndFile or StartInstallData must set it first.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class WorkChartBasic
{
	/**
	 * The constructor casts this context to ChartActivity, so it must be that activity or
	 * construction throws ClassCastException.
	 */
	private Context nowcontext;
	private ChartActivity activity;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private ChartSurfaceView chartsurface;
	private PhoneBasicValue phonebasicvalue;
	private ChartDataFile chartdatafile;
	
	private String m_strWebUrl_DataDir;
	/**
	 * Read once from CheckIsPad in the constructor and handed to both download layouts.
	 */
	private boolean m_bIsPadFlag;
	
	/**
	 * Set by CheckDirAndFile or StartInstallData; every later path, such as
	 * ChartGIS/ChartBasic.zip or ChartGIS/Export/<area>.zip, is built under it.
	 */
	private String m_strWorkDirectory;
	
	private UnzipAreaFileLayout p_unzipareafile_layout;
	/**
	 * Area numbers whose export zip passed CheckZipFileOK. The list is rebuilt on each scan, and
	 * the handler reads its size as the total file count.
	 */
	private ArrayList<String> m_sTempAreaNoList;
	
	public WorkChartBasic(Context context, MyViewGroup group, 
			CoverView cover, ChartSurfaceView view,
			PhoneBasicValue value,
			ChartDataFile chartdatafile,
			String m_strWebUrl_DataDir)
	{
		nowcontext = context;
		activity = (ChartActivity)nowcontext;
		myGroup = group;
		coverview = cover;
		chartsurface = view;
		phonebasicvalue = value;
		this.chartdatafile = chartdatafile;
		this.m_strWebUrl_DataDir = m_strWebUrl_DataDir;
		
		// phonebasicvalue must be non-null here.
		m_bIsPadFlag = phonebasicvalue.CheckIsPad();
	}
	
	/**
	 * Returns true on API 26 or higher without showing anything. Below that, a dialog shows the
	 * release string, and only a result of 1 lets startup continue.
	 */
	public boolean CheckAndroidVersion()
	{
		String strAndroid_Ver = android.os.Build.VERSION.RELEASE;
		int sdk = Build.VERSION.SDK_INT; 
		// For example, SDK_INT 24 shows the dialog, while 26 skips it.
		if(sdk<26)
		{
			DlgQuestionAndroidVer pdlg = new DlgQuestionAndroidVer(nowcontext, "版本提示");
			pdlg.SetVersitonString(strAndroid_Ver);
			myGroup.addView(pdlg);
			coverview.setVisibility(View.VISIBLE);
			int nRet = pdlg.DoModal();
			myGroup.removeView(pdlg);
			coverview.setVisibility(View.INVISIBLE);
	        if(nRet!=1)
	        {
	        	return false;
	        }			
		}

		return true;		
	}
	
	/**
	 * Has three outcomes: valid data with current resources goes to Init, valid data whose
	 * resource check fails starts the NewResource.zip download, and invalid data offers a
	 * reinstall.
	 */
	public void CheckDirAndFile(String strWorkDirectory)
	{
		m_strWorkDirectory = strWorkDirectory;
		boolean bCheck = chartdatafile.CheckWorkDataFile(m_strWorkDirectory);
		if(bCheck)
		{
			//检查是否要更新资源
		    bCheck = chartdatafile.CheckNewResourceFile(m_strWorkDirectory);
			if(bCheck)
			{
				activity.Init();
			}
			else
			{
			    StartDownResourceFile(m_strWorkDirectory);
			}
		}
		else
		{
			// The cover is shown and raised before the dialog is added, so the dialog ends up
			// above the cover.
			coverview.setVisibility(View.VISIBLE);
			myGroup.bringChildToFront(coverview);
			DlgMessageBox1 pdlg = new DlgMessageBox1(nowcontext, "运行失败", "数据错误,需要重新安装吗？");
			myGroup.addView(pdlg);
			int nRet = pdlg.DoModal();
	        // A result of 1 reinstalls into the same directory; any other value closes the
	        // activity.
	        if(nRet==1)
	        {
	        	myGroup.removeView(pdlg);
	        	coverview.setVisibility(View.INVISIBLE);
	        	StartInstallData(m_strWorkDirectory);
	        }
	        else
	        {
	        	myGroup.removeView(pdlg);
	        	coverview.setVisibility(View.INVISIBLE);
	        	activity.finish();
	        }
		}		
	}
	
	/**
	 * Tries the bundled ChartBasic.zip asset first. Only if that fails does it fall back to a
	 * network download, asking first when Wi-Fi is not connected.
	 */
	public void StartInstallData(String strWorkDirectory)
	{
		m_strWorkDirectory = strWorkDirectory;
		if(this.getFromAssets("ChartBasic.zip"))
		{
			activity.Init();//进入
		}
		else
		{
		    boolean bCheck = phonebasicvalue.CheckWifiConnect();
			if(!bCheck)
			{
				coverview.setVisibility(View.VISIBLE);
				myGroup.bringChildToFront(coverview);
				String strInfo = "    “手机海图”将下载基本数据包，文件较大，但当前设备没有在wifi联网状态，需要消耗通信流量，是否继续下载？";
				// Calls CheckIsPad again rather than using m_bIsPadFlag, and on tablets swaps the
				// phone wording in the prompt for tablet wording.
				if(phonebasicvalue.CheckIsPad())
				{
					strInfo = strInfo.replace("手机", "平板");
				}
				DlgMessageBox2 pdlg = new DlgMessageBox2(nowcontext, "流量提示", strInfo);
				pdlg.SetButton1Text("放弃");
				pdlg.SetButton2Text("下载");
				myGroup.addView(pdlg);
				int nRet = pdlg.DoModal();
				myGroup.removeView(pdlg);
				coverview.setVisibility(View.INVISIBLE);
		        // Only a result of 1 goes on to the download; any other value ends the activity.
		        if(nRet!=1)
		        {
                	activity.finish();
                	return;
                }
			}
			startDownLoadBasicData();//下载
		}
	}
	
	/**
	 * Returns true only when the asset opens and InstallDataFile accepts the stream. A missing
	 * asset throws, the exception is caught, and false is returned. The stream is closed on every
	 * path where it was opened.
	 */
	private boolean getFromAssets(String fileName)
	{
		InputStream is = null;
		boolean bRet = false;
        try
        {
            is = nowcontext.getResources().getAssets().open(fileName);
            // This overload installs from the stream. After a download, the directory-only
            // overload is used instead.
            bRet = chartdatafile.InstallDataFile(is, m_strWorkDirectory);
            if(!bRet)
            {
            	is.close();
            	return false;
            }
            is.close();
            return true;
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
        	bRet = false;
        	if(is!=null)
        	{
        		try
        		{
        			is.close();
        		}
        		catch (Exception e2)
        		{
        			e2.printStackTrace();
        		}
        	}
        }
        return bRet;
	}

	/**
	 * Downloads m_strWebUrl_DataDir + "/ChartBasic.zip" to the work directory; for work directory
	 * "/w" the target is "/w/ChartGIS/ChartBasic.zip". The listener handles command codes -1
	 * (close), 0 (abort request), 1 (finished) and -2 (error). Any other code is ignored.
	 */
	private void startDownLoadBasicData()
	{
        coverview.setVisibility(View.VISIBLE);
        myGroup.bringChildToFront(coverview);
        HtmlDownLoadFileLayout pdlg = new HtmlDownLoadFileLayout(nowcontext, R.layout.downloadbasic_layout, m_bIsPadFlag);
        pdlg.SetValue(m_strWebUrl_DataDir+"/ChartBasic.zip", m_strWorkDirectory+"/ChartGIS/ChartBasic.zip", "");
        myGroup.addView(pdlg);
        // The layout is hidden before AnimationShow, which is given the group's width and height.
        pdlg.setVisibility(View.INVISIBLE);
        pdlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), pdlg);

        pdlg.setOnCommandListener(new HtmlDownLoadFileLayout.OnCommandListener() 
        {
            @Override
            public void OnCommand(int command, View pview, int param) 
            {
        		// A null view only shows a toast; the cover and the layout stay on screen.
        		if(pview==null)
        		{
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
                	return;
        		}
        		
        		HtmlDownLoadFileLayout pdlg = (HtmlDownLoadFileLayout)pview;
        		if(command==-1)
        		{
        			myGroup.removeView(pdlg);
        			coverview.setVisibility(View.INVISIBLE);
        			activity.finish();
        			return;
        		}
        		if(command==0)//中断下载
        		{
        			// Both answers bring the download layout back to the front and give it focus,
        			// but only a result of 1 aborts the download.
        			myGroup.bringChildToFront(coverview);
        			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "操作确认", "确定要中断文件下载吗？");
        			myGroup.addView(dlg);
        	        int nRet = dlg.DoModal();
        	        if(nRet==1)
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	pdlg.AbortDownLoad();
        	        }
        	        else
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        }
        		}
        		else if(command==1)//下载完毕
        		{
        			// The help photo install runs whatever bOk is, and its own result is ignored.
        			// Only bOk decides between finish and Init.
        			boolean bOk = chartdatafile.InstallDataFile(m_strWorkDirectory);
        			chartdatafile.InstallHelpPhotoFile(m_strWorkDirectory);	//帮助图片和视频
        			myGroup.removeView(pdlg);
                	coverview.setVisibility(View.INVISIBLE);
                    if(!bOk)
                    {
                    	Toast.makeText(nowcontext, "安装错误，请检查或重新下载", Toast.LENGTH_LONG).show();
                    	activity.finish();
                    	return;
                    }
                    activity.Init();                    
        		}
        		else if(command==-2)//下载出错
        		{
        			myGroup.bringChildToFront(coverview);
        			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "下载出错", "文件下载出错，重新下载？");
        			myGroup.addView(dlg);
        	        int nRet = dlg.DoModal();
        	        // A result of 1 restarts the same download; any other value ends the activity.
        	        if(nRet==1)
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	pdlg.ReDownLoad();
        	        }
        	        else
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	activity.finish();
        	        }
        		}
            }
        });
	}
	
	/**
	 * Follows the same command handling as the basic download, but uses the resource layout and
	 * NewResource.zip, and calls InstallResourceFile on completion. Both paths come from the
	 * m_strWorkDirectory field.
	 */
	private void StartDownResourceFile(String strWorkDirectory)
	{
        coverview.setVisibility(View.VISIBLE);
        myGroup.bringChildToFront(coverview);
        HtmlDownLoadFileLayout pdlg = new HtmlDownLoadFileLayout(nowcontext, R.layout.downloadresource_layout, m_bIsPadFlag);
        pdlg.SetValue(m_strWebUrl_DataDir+"/NewResource.zip", m_strWorkDirectory+"/ChartGIS/NewResource.zip", "");
        myGroup.addView(pdlg);
        pdlg.setVisibility(View.INVISIBLE);
        pdlg.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), pdlg);

        pdlg.setOnCommandListener(new HtmlDownLoadFileLayout.OnCommandListener() 
        {
            @Override
            public void OnCommand(int command, View pview, int param) 
            {
        		if(pview==null)
        		{
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
                	return;
        		}
        		
        		HtmlDownLoadFileLayout pdlg = (HtmlDownLoadFileLayout)pview;
        		if(command==-1)
        		{
        			myGroup.removeView(pdlg);
        			coverview.setVisibility(View.INVISIBLE);
        			activity.finish();
        			return;
        		}
        		if(command==0)//中断下载
        		{
        			myGroup.bringChildToFront(coverview);
        			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "操作确认", "确定要中断文件下载吗？");
        			myGroup.addView(dlg);
        	        int nRet = dlg.DoModal();
        	        if(nRet==1)
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	pdlg.AbortDownLoad();
        	        }
        	        else
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        }
        		}
        		else if(command==1)//下载完毕
        		{
        			// Init runs only when the resource install reports success; otherwise a toast
        			// is shown and the activity finishes.
        			boolean bOk = chartdatafile.InstallResourceFile(m_strWorkDirectory);
        			myGroup.removeView(pdlg);
                	coverview.setVisibility(View.INVISIBLE);
                    if(!bOk)
                    {
                    	Toast.makeText(nowcontext, "安装错误，请检查或重新下载", Toast.LENGTH_LONG).show();
                    	activity.finish();
                    	return;
                    }
                    activity.Init();                    
        		}
        		else if(command==-2)//下载出错
        		{
        			myGroup.bringChildToFront(coverview);
        			DlgMessageBox1 dlg = new DlgMessageBox1(nowcontext, "下载出错", "文件下载出错，重新下载？");
        			myGroup.addView(dlg);
        	        int nRet = dlg.DoModal();
        	        if(nRet==1)
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	pdlg.ReDownLoad();
        	        }
        	        else
        	        {
        	        	myGroup.removeView(dlg);
        	        	myGroup.bringChildToFront(pdlg);
        	        	pdlg.requestFocus();
        	        	activity.finish();
        	        }
        		}
            }
        });
	}
	
	/**
	 * Scans every chart area whose first status value is above zero and queues those whose export
	 * zip passes CheckZipFileOK. If none qualify, it goes straight to Init2; otherwise it shows a
	 * progress layout and unpacks the queued zips on a worker thread.
	 */
	public void CheckAndUnZipChartAreaZipFile()
	{
		m_sTempAreaNoList = new ArrayList<String>();
		int nAreaCount = chartsurface.GetChartAreaIndexCount();
		for(int i=0; i<nAreaCount; i++)
		{
			int[] nStatusArray = chartsurface.GetChartAreaStatusByIndex(i);
			if(nStatusArray[0]>0)
			{
				String strAreaNo = chartsurface.GetChartAreaNoByIndex(i);
				// For work directory "/w" and area "A1", this gives "/w/ChartGIS/Export/A1.zip".
				String strFileName = String.format("%s/ChartGIS/Export/%s.zip", m_strWorkDirectory, strAreaNo);
				boolean bCheck = chartdatafile.CheckZipFileOK(strFileName);
				if(bCheck)
				{
					m_sTempAreaNoList.add(strAreaNo);
				}

				bCheck = chartdatafile.CheckZipFileOK(strFileName);
			}
		}
		int nACount = m_sTempAreaNoList.size();
		if(nACount<=0)
		{
			activity.Init2();
			return;
		}
		
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		p_unzipareafile_layout = new UnzipAreaFileLayout(nowcontext);
		myGroup.addView(p_unzipareafile_layout);
		p_unzipareafile_layout.setVisibility(View.INVISIBLE);
		// %d receives the number of queued zip files.
		String strName = String.format("    发现新的海图区域压缩文件，包括区域内详细海区和港口图数据。共%d个文件，正在解压安装，大约需要花费数分钟时间。", m_sTempAreaNoList.size());
		p_unzipareafile_layout.SetInfoString(strName);
		p_unzipareafile_layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), p_unzipareafile_layout);
		
		p_unzipareafile_layout.setOnCommandListener(new UnzipAreaFileLayout.OnCommandListener() 
        {
            @Override
            public void OnCommand(int command, View pview) 
            {
        		if(pview==null)
        		{
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
                	return;
        		}
        		
        		UnzipAreaFileLayout pdlg = (UnzipAreaFileLayout)pview;
        		// -1 ends the flow: the layout is removed and a restart dialog is shown. A result
        		// of 1 closes the app, and any other value continues with Init2.
        		if(command==-1)//流程结束
        		{
        			myGroup.removeView(pdlg);
        			coverview.setVisibility(View.INVISIBLE);
        			
        			myGroup.bringChildToFront(coverview);
        			DlgMessageBox2 pmbox = new DlgMessageBox2(nowcontext, "重新启动", "    新海图数据解压完成，你需要重启“航行通APP”才能使用新的海图，是否现在就关闭系统？");
        			pmbox.SetButton1Text("一会再说");
        			pmbox.SetButton2Text("关闭重启");
        			myGroup.addView(pmbox);
        			int nRet = pmbox.DoModal();
        			myGroup.removeView(pmbox);
        			if(nRet==1)
        			{
        				activity.finish();
        			}
        			else
        			{
        				activity.Init2();
        			}
            		return;
        		}
        		if(command==1)//关闭窗口
        		{
        			pdlg.CloseView();
        		}
            }
		});
		
		UnzipAreaFileThread thread = new UnzipAreaFileThread(nowcontext, m_strWorkDirectory);
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// the UI thread. The worker posts 256 when a zip starts (obj is the area number, arg2 its
		// position), 512 for progress percent in arg1, 768 when an area is done, and 1024 when all
		// are finished.
		thread.m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what==256)//开始
				{
					String strZipName = (String)msg.obj;
					strZipName = strZipName + ".zip";
					// The layout receives the zip name, its position from arg2, and the queued
					// total.
					p_unzipareafile_layout.SetValue(strZipName, msg.arg2, m_sTempAreaNoList.size());
				}
				else if(msg.what==512)//当前压缩包进度
				{
					int nPercent = msg.arg1;
					p_unzipareafile_layout.SetPercent(nPercent);
				}
				else if(msg.what==768)//解压OK
				{
					String strAreaNo = (String)msg.obj;
					// Marks the finished area with status 8 on the chart surface.
					chartsurface.SetChartAreaStatus(strAreaNo, 8);
				}
				else if(msg.what==1024)//全部解压完成
				{
					p_unzipareafile_layout.CloseView();
				}
			}
		};
		// All area numbers are appended before the thread starts, so the worker sees the full list
		// from the beginning.
		for(int i=0; i<nACount; i++)
		{
			String strAreaNo = m_sTempAreaNoList.get(i);
			thread.AppendStrNo(strAreaNo);
		}
		new Thread(thread).start();
		
	}

}
