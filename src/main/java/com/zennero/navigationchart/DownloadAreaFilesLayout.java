/*
 * Shows a dialog view that downloads a list of chart area zip archives one after another, unpacks
 * each one and reports progress and results to a listener. SetAreaFileNames stores the URL base,
 * the work directory and the names, and it must run before AnimationShow, which starts the first
 * download through ReDownLoad. Each download runs a DownLoadHtml on a new thread. Its callback
 * unzips the archive into a .004 file, splits that file with Unzip004File into .002, .000 and .003
 * files, and then posts a message to the handler. The handler reports to m_Command and advances
 * m_CurWorkFileNo, the shared index into m_AreaNolist, and starts the next download until the list
 * runs out.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAreaFilesLayout extends RelativeLayout {
	/**
	 * Must be set through setOnCommandListener before any handler message arrives, because every
	 * handler branch calls it without a null check.
	 */
	private OnCommandListener m_Command = null;
	private String m_strWebUrl_DataDir="";			//全球海图数据web服务
	private String m_strWorkDirectory="";			//工作目录
	private String m_sFilePath="";					//当前文件名称
	private String m_AreaNolist[];						//区域编号及AreaNo
	private int m_AreaNoCount;						//区域编号数量
	/**
	 * Index of the name being downloaded. The callbacks and the handler both read it, and only the
	 * 513 branch of the handler advances it.
	 */
	private int m_CurWorkFileNo=0;					//当前编号
	private Animation scaleAnimation = null;		//缩放动画
	DownLoadHtml m_downloadHtml = null;				//下载功能
	private String m_strTitle;						//标题
	/**
	 * The view passed to AnimationShow, handed back to the listener in every report.
	 */
	private View m_view;							//父视图
	private Context nowcontext;						//当前上下文
	/*--------------------------------------------------------------------------------*/
	public interface OnCommandListener {
		void OnCommand(int ncmd, View view,String strFileName);
		//command=1:所有文件下载结束, command=-1:关闭, command=-2:下载失败, command=0:中断下载
		//command=2:一个文件下载完毕, command=3:一个文件下载失败
	};
	public void setOnCommandListener(OnCommandListener listener) {
		m_Command = listener;
	}

	private Handler handler;
	public DownloadAreaFilesLayout(Context context) {
		super(context);//定义父类
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.downloadareafiles_layout, this);
		nowcontext=context;
		m_strTitle = "海图数据下载";
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 511 is posted when the slide-out animation of CloseView ends, and it reports -1.
				if(msg.what == 511){
						m_Command.OnCommand(-1, m_view,"");
				}else if(msg.what == 512){
					String name=m_AreaNolist[m_CurWorkFileNo];
					m_Command.OnCommand(0, m_view,name);
				}else if(msg.what == 513){
					// Success and failure both report the file and advance the index; with 3
					// names, finishing the third makes the index 3, so 1 is reported instead of
					// starting another download.
					if(msg.arg1==0){	//下载解压失败
						String name=m_AreaNolist[m_CurWorkFileNo];
						m_Command.OnCommand(3, m_view,name);		//下载某一个文件失败
						m_CurWorkFileNo++;
						if(m_CurWorkFileNo>=m_AreaNolist.length){
							m_Command.OnCommand(1, m_view,"");		//所有文件下载结束，关闭
						}else{
							ReDownLoad();
						}
					}else{//下载解压成功
						String name=m_AreaNolist[m_CurWorkFileNo];
						m_Command.OnCommand(2, m_view,name);		//下载完毕某一个文件
						m_CurWorkFileNo++;
						if(m_CurWorkFileNo>=m_AreaNolist.length){
							m_Command.OnCommand(1, m_view,"");		//所有文件下载结束，关闭
						}else{
							ReDownLoad();
						}
					}
				}else if(msg.what == 514){
					// 514 reports a failed download with the current name and does not advance the
					// index, so no further file is started.
					String name=m_AreaNolist[m_CurWorkFileNo];
					m_Command.OnCommand(-2, m_view,name);		//下载失败
				}
			}
		};

		ButtonView cmdView = (ButtonView) findViewById(R.id.cancel_btn);
		cmdView.setOnCommandListener(new ButtonView.OnCommandListener(){
			@Override
			public void OnCommand(int command,int xPos) {
				// The button's command 1 goes through the handler as 512, the same path the
				// handler uses for the other reports.
				if(command==1){
					Message msg = new Message();
					msg.what = 512;
					handler.sendMessage(msg);
				}
			}
		});
	}
	/*--------------------------------------------------------------------------------*/
	public void SetAreaFileNames(String strWebUrl_DataDir, String strWorkDirectory,String strs[]){
		m_strWebUrl_DataDir = strWebUrl_DataDir;
		m_strWorkDirectory = strWorkDirectory;
		//分解字符串
		m_AreaNoCount = strs.length;
		m_AreaNolist = new String[m_AreaNoCount];
		for(int i=0;i < m_AreaNoCount;i++){
			m_AreaNolist[i] = strs[i]; 
		}
		//设置infomation&progress内容
		String strInformation=String.format("    正在下载用户选择的海图区域，包括区域内详细海区和港口图数据。" +
				"共%d个文件，大约需要花费数分钟时间。海图数据下载不另收费。",m_AreaNoCount);
		TextView textinfo0 = (TextView)findViewById(R.id.TextInfo0);
		textinfo0.setText(strInformation);	
		
		String strInformation2=String.format("    共%d个文件，正下载第1个文件....",m_AreaNoCount);
		TextView textinfo4 = (TextView)findViewById(R.id.TextInfo4);
		textinfo4.setText(strInformation2);	
		
		// Resets the index so the next AnimationShow starts from the first name.
		m_CurWorkFileNo = 0;
	}
	
	/**
	 * Needs SetAreaFileNames first with at least one name, because ReDownLoad reads m_AreaNolist
	 * at m_CurWorkFileNo.
	 */
	public void AnimationShow(int nwidth, int nheight,View v){
		m_view=v;
		/* Set Background Title */
		DlgBackgroundView DlgView = (DlgBackgroundView) findViewById(R.id.WorkView);
		DlgView.SetTitle(m_strTitle);

		ButtonView cmdView = (ButtonView) findViewById(R.id.cancel_btn);
		cmdView.SetTitle("中断下载");

		// Grows the view from zero to full size around its centre over 300 ms.
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setDuration(300);
		startAnimation(scaleAnimation);
		setVisibility(View.VISIBLE);
		// Taking focus in touch mode lets onKeyUp receive the Back key.
		setFocusableInTouchMode(true);
		requestFocus();
		//开始下载每一个文件并解压缩
		ReDownLoad();
	}
	
	/**
	 * Builds the URL as base + "/" + name + ".zip" and the local path as
	 * <work>/ChartGIS/Export/<name>.zip, deletes any old copy and runs the download on a new
	 * thread.
	 */
	public void ReDownLoad(){
		//开始下载每一个文件并解压缩
		String name=m_AreaNolist[m_CurWorkFileNo];
		String strUrlName = name+".zip";
		String strUrl = "";
		strUrl = m_strWebUrl_DataDir + "/";
		strUrl += strUrlName;
		m_downloadHtml = new DownLoadHtml();
		m_downloadHtml.m_sURLpath = strUrl;
		m_sFilePath=String.format("%s/ChartGIS/Export/%s", m_strWorkDirectory,strUrlName);
		TextView txt = (TextView)findViewById(R.id.TextInfo1);
		int iSeprator=0;
		// Finds the last '/' so that only the file name is shown; for example,
		// "w/ChartGIS/Export/A1.zip" gives "A1.zip".
		for(int i=0;i<m_sFilePath.length();i++){
			if(m_sFilePath.charAt(i)=='/'){
				iSeprator=i;
			}
		}
		String strLocalFilePath=m_sFilePath.substring(iSeprator+1);
		txt.setText("下载文件："+strLocalFilePath); 
		// Deleting a leftover file with the same name makes the download write a fresh copy.
		File f = new File(m_sFilePath);
		if(f.exists())
			f.delete();
		m_downloadHtml.m_localfilename = m_sFilePath;
		new Thread(m_downloadHtml).start();
		/* Set Command Listener */
		m_downloadHtml.setOnCommandListener(new DownLoadHtml.OnCommandListener() {
			public void OnCommand(int command, int nDownloadFilesize,int nFileSize) {
				// Rebuilds the zip path from the current index, unzips it into Export/ and then
				// splits <name>.004. The zip and the .004 file are deleted only when both steps
				// succeed, and the result goes to the handler as 513 with arg1 set to 1 or 0.
				if(command==1){//下载完毕
					 boolean bsuccess=false;
					 String name=m_AreaNolist[m_CurWorkFileNo];
					 String strUrlName = name+".zip";
					 String strUnzipFilePath=String.format("%s/ChartGIS/Export/%s",m_strWorkDirectory,strUrlName);
					 String strUnzipFileDir=String.format("%s/ChartGIS/Export/",m_strWorkDirectory);
					 if(procUnzipFile(strUnzipFilePath,strUnzipFileDir)){//解压成功
						 String str004File=strUnzipFileDir+name+".004";
						 if(Unzip004File(str004File,name,strUnzipFileDir)){//解开.004
							 File f = new File(strUnzipFilePath);
							 if (f.exists() && f.isFile())
								 f.delete();		//删除下载文件.zip
							 File f004 = new File(str004File);
							 if (f004.exists() && f004.isFile())
								 f004.delete();		//删除.004文件
							 bsuccess=true;
						 }
					 }
					Message msg = new Message();
					msg.what = 513;
					msg.arg1 =(bsuccess==true? 1: 0);
					handler.sendMessage(msg);
				}else if(command==-1){//用户取消下载
					// CloseView posts 511 when its slide-out animation ends.
					CloseView();
					Toast.makeText(nowcontext, "数据文件下载已中断!", Toast.LENGTH_LONG).show();
					File f = new File(m_sFilePath);
					if (f.exists())
						f.delete();
				}else if(command==-2){//下载失败
					// The partial zip is removed before 514 is posted, so a later run finds no
					// stale archive.
					File f = new File(m_sFilePath);//删除已下载未解开的文件.zip
					if (f.exists())
						f.delete();
					Message msg = new Message();
					msg.what = 514;
					handler.sendMessage(msg);
				}else if(command==0){//正在下载
					float nDownLoadFileSize = nDownloadFilesize;	//已下载文件长度
					float nTotalFileSize = nFileSize;				//本文件总长度
					String strTotalFileSize;
					// Chooses the unit by size: 1572864 bytes is at least 1024000, so it shows
					// "1.50MB"; 2048 bytes shows "2.00KB"; anything below 1000 shows whole bytes.
					if(nTotalFileSize >= 1024*1024*100)
						strTotalFileSize = String.format("%3dMB",(int)(nTotalFileSize/1024.0f/1024.0f+0.5));	//本文件总长度
					else if(nTotalFileSize >= 1024*1024*10)
						strTotalFileSize = String.format("%4.1fMB",(nTotalFileSize/1024.0f/1024.0f));	//本文件总长度
					else if(nTotalFileSize >= 1024*1000)
						strTotalFileSize = String.format("%4.2fMB",(nTotalFileSize/1024.0f/1024.0f));	//本文件总长度
					else if(nTotalFileSize >= 1024*100)
						strTotalFileSize = String.format("%3dKB",(int)(nTotalFileSize/1024.0f+0.5));	//本文件总长度
					else if(nTotalFileSize >= 1024*10)
						strTotalFileSize = String.format("%4.1fKB",(nTotalFileSize/1024.0f));	//本文件总长度
					else if(nTotalFileSize >= 1000)
						strTotalFileSize = String.format("%4.2fKB",(nTotalFileSize/1024.0f));	//本文件总长度
					else 
						strTotalFileSize = String.format("%3dB",(int)(nTotalFileSize+0.5));	//本文件总长度
					////////////////////////////////////////////////////////////////////////
					TextView txt2 = (TextView)findViewById(R.id.TextInfo2);
					String strDownloaded;
					if(nDownLoadFileSize >= 1024*1024*100)
						strDownloaded = String.format("%3dMB",(int)(nDownLoadFileSize/1024.0f/1024.0f+0.5));
					else if(nDownLoadFileSize >= 1024*1024*10)
						strDownloaded = String.format("%4.1fMB",(nDownLoadFileSize/1024.0f/1024.0f));
					else if(nDownLoadFileSize >= 1024*1000)
						strDownloaded = String.format("%4.2fMB",(nDownLoadFileSize/1024.0f/1024.0f));
					else if(nDownLoadFileSize >= 1024*100)
						strDownloaded = String.format("%3dKB",(int)(nDownLoadFileSize/1024.0f+0.5));
					else if(nDownLoadFileSize >= 1024*10)
						strDownloaded = String.format("%4.1fKB",(nDownLoadFileSize/1024.0f));
					else if(nDownLoadFileSize >= 1000)
						strDownloaded = String.format("%4.2fKB",(nDownLoadFileSize/1024.0f));
					else 
						strDownloaded = String.format("%3dB",(int)(nDownLoadFileSize+0.5));
					String strFileSize=strDownloaded+"/";
					strFileSize += strTotalFileSize;
					txt2.setText(strFileSize);
					////////////////////////////////////////////////////////////////////////
					int nPercent = 0;
					// The percentage is rounded, so 512 of 2048 bytes gives 25. A zero total
					// leaves it at 0 and avoids dividing by zero.
					if(nTotalFileSize > 0){
						nPercent = (int) ((nDownLoadFileSize * 100.0)/nTotalFileSize+0.5);	
					}
					txt2 = (TextView)findViewById(R.id.TextInfo3);
					String strPercentDown = String.format("%3d",nPercent);	
					strPercentDown += "%";
					txt2.setText(strPercentDown);
					////////////////////////////////////////////////////////////////////////
					txt2 = (TextView)findViewById(R.id.TextInfo4);
					String strInformation=String.format("    共%d个文件，正下载第%d个文件....",m_AreaNoCount,m_CurWorkFileNo+1);
					txt2.setText(strInformation);
					////////////////////////////////////////////////////////////////////////
					ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
					progressBar.setProgress(nPercent);
				}
			}
		});
	}
	
	/**
	 * m_downloadHtml is set only by ReDownLoad, so a download must have been started before this
	 * is called.
	 */
	public void AbortDownLoad(){
		Toast.makeText(nowcontext, "正中断下载文件，请稍等...", Toast.LENGTH_LONG).show();
		m_downloadHtml.AbortWork();
	}
	
	/**
	 * Always slides out to the right, and 511 is posted when the animation ends.
	 */
	public void CloseView(){
		DoCancelMoveWnd(true);//逐渐消除窗口
	}
	//将zip文件解压，生成.004文件==========================================================
	boolean procUnzipFile(String strInputZipFilePath,String strOutputFileDir) {
		try {
			FileInputStream fis;
			fis = new FileInputStream(strInputZipFilePath);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
		    ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null){
				int nTotalSize=(int) ze.getSize();
				int nWriteSize=0;			//当前写文件大小
				int nLastSize=0;			//上次写文件大小
				BufferedOutputStream fout2 = null;
				try {
					byte[] buf = new byte[4096];
					String strOutputFilePath = strOutputFileDir + ze.getName();
					File file = new File(strOutputFilePath);
					if(!file.getCanonicalPath().startsWith(new File(strOutputFileDir).getCanonicalPath()+File.separator)){//条目路径不得越出解压目录
						zin.close();
						return false;
					}
					// Directory entries only create folders, so no output stream is opened for
					// them.
					if (ze.isDirectory()) {
						file.mkdirs();
						continue;
					}
					File parent = new File(file.getParent()); 

					if (!parent.exists()) { 
					parent.mkdirs(); 
					} 
					FileOutputStream fout = new FileOutputStream(file);
						
					fout2 = new BufferedOutputStream(fout,4096);
					int num=0;
					while ((num = zin.read(buf,0,4096)) != -1) {
						fout2.write(buf, 0, num);
						nWriteSize+=num;
						if(((float)(nWriteSize-nLastSize)/(float)nTotalSize)>0.01f){//写1%更新percent
							nLastSize=nWriteSize;
						}
					}
					fout2.flush();
					fout2.close();
					fout.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					zin.close();
					if(fout2!=null)
						fout2.close();
					return false;
				}
			}
			zin.close();
			fis.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Reads little-endian ints: a 9-byte header (size in bytes 0-3, area count in bytes 5-8), or,
	 * when both are zero, an 18-byte header with a marker, version 9000, size and count. Then come
	 * count records of 176 bytes, copied to <area>.002, then each area's data, written to
	 * <sAreaNo>.000, then an optional length-prefixed remark, written to <area>.003.
	 */
	boolean Unzip004File(String strInputMapIndexPath,String strAreaNo,String strOutputFileDir){
		ArrayList<ChartAreaIndex> lstMapIndex=new ArrayList<ChartAreaIndex>();
		byte[] bArray = new byte[4096];	
		try {
			//=============第1区域数据缓存====================================================
			FileInputStream fisAreaIndexFile = new FileInputStream(strInputMapIndexPath);
			byte[] buf= new byte[4096];
			if(fisAreaIndexFile.read(buf, 0, 9)!=9){
				fisAreaIndexFile.close();
				return false;
			}
			// Byte 4 of the header is skipped.
			int nTotalSize=byteToint(buf[0],buf[1],buf[2],buf[3]);
			int nWriteSize=9;			//当前写文件大小
			int nLastSize=0;			//上次写文件大小
			int nAreaCount=byteToint(buf[5],buf[6],buf[7],buf[8]);			//区域数量
			if(nTotalSize==0&&nAreaCount==0){//如果是第二代文本，则需要先读入guid+version+nTotalSize+nAreaCount=18字节
				if(fisAreaIndexFile.read(buf, 0, 18)!=18){
					fisAreaIndexFile.close();
					return false;
				}
				int nGetGuid1=byteToint(buf[0],buf[1],buf[2],buf[3]);
				if(nGetGuid1!=-336860181){//不是正确的.004文件
					fisAreaIndexFile.close();
					return false;
				}
				int nVersion=byteToint(buf[5],buf[6],buf[7],buf[8]);
				if(nVersion!=9000){//版本号高版本不认识
					fisAreaIndexFile.close();
					return false;
				}
				// nWriteSize counts the bytes consumed so far: the 9 bytes of the first header
				// plus the 18 bytes of the second give 27.
				nWriteSize=27;		//guid+version+nTotalSize+nAreaCount
				nTotalSize=byteToint(buf[9],buf[10],buf[11],buf[12]);
				nAreaCount=byteToint(buf[14],buf[15],buf[16],buf[17]);			//区域数量
			}
			try {
				FileOutputStream MapIndexFileOut = new FileOutputStream(strOutputFileDir+ strAreaNo +".002");
				// With two areas after a 9-byte header, the consumed count reaches 9 + 2*176 =
				// 361.
				for (int i = 0; i < nAreaCount;i++) {//将Index区域数据写入本地
					int nsize = 176;
					if (fisAreaIndexFile.read(buf, 0, nsize)!=nsize) {
						MapIndexFileOut.close();
						fisAreaIndexFile.close();
						return false;
					}
					MapIndexFileOut.write(buf, 0, nsize);
					nWriteSize+=nsize;
					if(((float)(nWriteSize-nLastSize)/(float)nTotalSize)>0.01f){//写1%更新percent
						nLastSize=nWriteSize;
					}
					ChartAreaIndex index=byteToMapIndex(buf);
					lstMapIndex.add(index);
				}
				MapIndexFileOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				fisAreaIndexFile.close();
				return false;
			}
			//=============第3区域海图数据缓存===================================================
			for(int n=0;n<lstMapIndex.size();n++){
				ChartAreaIndex curindex=lstMapIndex.get(n);
				int nMapFileSize = curindex.m_FileSize;	
				try {
					File mapFile = new File(strOutputFileDir + curindex.m_sAreaNo + ".000");
					if(!mapFile.getCanonicalPath().startsWith(new File(strOutputFileDir).getCanonicalPath()+File.separator)){//海区编号不得越出解压目录
						fisAreaIndexFile.close();
						return false;
					}
					FileOutputStream mapOut = new FileOutputStream(mapFile);
					// Copies in chunks of at most 4096 bytes, so 10000 bytes are read as 4096,
					// 4096 and 1808. A size of zero makes one zero-length read and leaves an empty
					// file.
					do {
						int nsize = 4096;
						if (nMapFileSize < nsize) {
							nsize = nMapFileSize;
						}
						if (fisAreaIndexFile.read(bArray, 0, nsize)!=nsize) {
							mapOut.close();
							fisAreaIndexFile.close();
							return false;
						}
						mapOut.write(bArray, 0, nsize);
						nWriteSize+=nsize;
						if(((float)(nWriteSize-nLastSize)/(float)nTotalSize)>0.01f){//写1%更新percent
							nLastSize=nWriteSize;
						}
						nMapFileSize -= nsize;
					} while (nMapFileSize > 0);
					mapOut.close();
				}catch(Exception e){
					e.printStackTrace();
					fisAreaIndexFile.close();
					return false;
				}
			}
			// The remark exists only when the header's total size exceeds the bytes consumed so
			// far.
			if(nTotalSize>nWriteSize){//最后一项是海区说明文件
				try{
					if(fisAreaIndexFile.read(buf, 0, 4)!=4){
						fisAreaIndexFile.close();
						return false;
					}
					int nRemarkFileSize=byteToint(buf[0],buf[1],buf[2],buf[3]);
					if(fisAreaIndexFile.read(buf, 0, nRemarkFileSize)!=nRemarkFileSize){
						fisAreaIndexFile.close();
						return false;
					}
					FileOutputStream RemarkOut=new FileOutputStream(strOutputFileDir+strAreaNo+".003");
					RemarkOut.write(buf, 0, nRemarkFileSize);
					RemarkOut.close();
				}catch(Exception e){
					e.printStackTrace();
					fisAreaIndexFile.close();
					return false;
				}
			}
			fisAreaIndexFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * The area number is taken from the first 30 bytes up to the first zero, each byte cast to a
	 * char. The file size is the little-endian int at bytes 156-159. No other field is parsed, and
	 * m_sAreaName stays empty.
	 */
	ChartAreaIndex byteToMapIndex(byte[] buf){
		ChartAreaIndex index=new ChartAreaIndex();
		index.m_sAreaName=new String();
		index.m_sAreaNo=new String();
		for(int n=0;n<30;n++){//获得海区编号
			if(buf[n]==0)
				break;
			index.m_sAreaNo+=(char)buf[n];
		}
		index.m_FileSize = byteToint(buf[156],buf[157],buf[158],buf[159]);		//文件大小
		return index;
	}
	//==============普通公用==============================================================
	private void DoCancelMoveWnd(boolean bOutScreen) {
		// true slides the view off to the right and false to the left, each by its right edge
		// coordinate.
		if (bOutScreen)
			translateAnimation = new TranslateAnimation(0.0f, getRight(),0.0f, 0.0f);
		else
			translateAnimation = new TranslateAnimation(0.0f, -getRight(),0.0f, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.INVISIBLE);
					Message msg = new Message();
					msg.what = 511;
					handler.sendMessage(msg);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		});
		this.startAnimation(translateAnimation);
    }	
	private Animation translateAnimation = null;
    private boolean m_bTouch = false;	
	private int beforeX, beforeY;
	private int afterX, afterY;
	/**
	 * Consumes the down event, and any move or up event that follows a consumed down, so touches
	 * do not reach the views behind the dialog.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();
			m_bTouch = true;
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (m_bTouch) {
				return true;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_bTouch) {
				m_bTouch = false;
				return true;
			}
		}
		return false;
	}
    /**
     * Swallows the Back key so it cannot dismiss the dialog while files download.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}else
			return super.onKeyUp(keyCode, event);
	}
	/**
	 * Builds a little-endian int and masks each byte to stop sign extension: 0x10,0,0,0 gives 16,
	 * and 0xFF,0xFF,0xFF,0xFF gives -1.
	 */
	int byteToint(byte b1,byte b2, byte b3,byte b4){
	    return b1 & 0xFF | (b2 << 8) & 0xFF00 | (b3 << 16) & 0xFF0000 | (b4 << 24) & 0xFF000000;
	}
}
