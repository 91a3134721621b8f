/*
 * Drives in-app updating of the program itself and of downloaded chart areas, using overlays added
 * to myGroup with coverview shown behind them. UpdateAPP asks an UpdateManager for the server
 * version and compares it with m_CurrentVersion. It then either forces the APK download panel or
 * first shows an info dialog. The finished APK must match this app's package name and signature
 * before the system installer is opened. UpdateChartData fetches the server's area time list, then
 * StartCheckAndUpdateChartArea offers to re-download areas whose server make time is newer,
 * deleting their local files first.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class WorkUpdateApp {
    private Context nowcontext; 
    private ChartActivity activity;
    private MyViewGroup myGroup;
    private CoverView coverview;
    private StartButtonView startbuttonview;
    private ChartSurfaceView chartsurface;
    /**
     * Holds the download panel while it is on screen; it is set in StartUpdateDownload and cleared
     * to null when the panel is removed on close or after the install step.
     */
    private UpdateDownloadLayout p_updatedownloadlayout = null;
    
    private VersionClass m_CurrentVersion; 
    private boolean m_bForTestFlag;
    private String m_strWorkDirectory;
    private String m_strWebUrl_WorkDir;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor m_editor;
    private ArrayList<ChartAreaIndex> m_UpdateAreaIndexList;	//	需要更新的海图区域
    private ArrayList<String> m_sTempAreaNoList;        //海图号（临时使用）
    
    public WorkUpdateApp(Context main_context,SharedPreferences mySPrfs,SharedPreferences.Editor myEditor,MyViewGroup mygroup,CoverView cvrV,ChartSurfaceView chartsurfcV,StartButtonView stbv,VersionClass CurrentVersion,String WebUrl_WorkDir,String WorkDirectory,boolean ForTestFlag){
        nowcontext = main_context;
        activity = (ChartActivity)nowcontext;
        myGroup = mygroup;
        coverview = cvrV;
        chartsurface = chartsurfcV;
        startbuttonview = stbv;
        mySharedPreferences = mySPrfs;
        m_editor = myEditor;
        m_strWebUrl_WorkDir = WebUrl_WorkDir;
        m_strWorkDirectory = WorkDirectory;
        m_bForTestFlag = ForTestFlag;
        m_CurrentVersion = CurrentVersion;
    }
    
    /**
     * Only command 1 from the manager is handled; the listener then reads the server manifest from
     * ChartGIS/AndroidManifest.xml under the work directory and compares its vercode with
     * m_CurrentVersion.
     */
    public void UpdateAPP(){
		UpdateManager uplmangr = new UpdateManager(nowcontext,m_strWebUrl_WorkDir,m_strWorkDirectory);
		uplmangr.StratCheckVersionFtp();
		uplmangr.setOnCommandListener(new UpdateManager.OnCommandListener(){
			@Override
			public void OnCommand(int command, int extra,int extra2) {
				if ( command == 1 ) {	//获取到新版本信息，判断服务器版本是否大于当前软件版本
					String sVersionClss = m_strWorkDirectory+"/ChartGIS/AndroidManifest.xml";
		            VersionClass NewVersion = new VersionClass(null);
		            NewVersion.GetXMLVersion(sVersionClss,m_bForTestFlag);
		            // The major part is vercode divided by 1000 and truncated: a server vercode of
		            // 2105 against a current 1309 gives 2 and 1, so the download starts without
		            // asking.
		            int newV1 = (int)( (float)NewVersion.vercode/1000.0 );
		            int oldV1 = (int)( (float)m_CurrentVersion.vercode/1000.0 );
		            if ( newV1 > oldV1 ) {	//	大版本升级必须强制更新
		            	StartUpdateDownload();
		            } else {
		            	// The major parts are equal here, so vercode/100 is compared: 1305 against
		            	// 1209 gives 13 and 12 and leads to the prompt, while 1305 against 1301
		            	// gives 13 and 13 and nothing happens.
		            	newV1 = (int)( (float)NewVersion.vercode/100.0 );
			            oldV1 = (int)( (float)m_CurrentVersion.vercode/100.0 );
			            if ( newV1 > oldV1 ) {	//中.小版本升级提示是否更新
			            	// The prompt appears only while the "bAutoUpdate" preference is true,
			            	// which is the default when it was never set.
			            	boolean bAutoUpdateFlag = mySharedPreferences.getBoolean("bAutoUpdate", true);
			            	if ( bAutoUpdateFlag ) {
			            		//当前为降低升级次数，当中.小版本升级时提示是否要进行自动升级操作
			            		StartUpdateInfoDlg(NewVersion);
			            	}
			            }
		            }
				}
			}
			
		});
	}
    
    //启动APP升级软件下载
    void StartUpdateDownload(){
    	// 0 is View.VISIBLE; the cover is raised before the panel is added, so the panel, added
    	// last, sits above it.
    	coverview.setVisibility(0);
    	myGroup.bringChildToFront(coverview);
    	UpdateManager uplmangr = new UpdateManager(nowcontext,m_strWebUrl_WorkDir,m_strWorkDirectory);
    	final UpdateDownloadLayout updatedownloadlayout = new UpdateDownloadLayout(nowcontext, uplmangr);
    	p_updatedownloadlayout = updatedownloadlayout;
    	myGroup.addView(updatedownloadlayout);
    	// The panel is added invisible and AnimationShow, given the group's current size, brings
    	// it on screen.
    	updatedownloadlayout.setVisibility(View.INVISIBLE);
    	updatedownloadlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), updatedownloadlayout);
		updatedownloadlayout.setOnCommandListener(new UpdateDownloadLayout.OnCommandListener(){
			@Override
			public void OnCommand(int command, View v,int state) {
				// Without the view the panel can't be identified or removed, so only a toast is
				// shown.
				if ( v == null ){
					Toast.makeText(nowcontext,"关闭窗口错误，请检查...",Toast.LENGTH_SHORT).show();
					return;
				}
				UpdateDownloadLayout updateinfoview = (UpdateDownloadLayout)v;
				// Command -1 closes the panel without installing and brings back the start button.
				if ( command == -1 ){
					myGroup.removeView(updateinfoview);
					p_updatedownloadlayout = null;
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else	if ( command == 0 ) {	//	终止更新文件下载
					DlgMessageBox1 myMessageBox = new DlgMessageBox1(nowcontext,"操作确认","确定要中断文件下载吗？");
					myGroup.addView(myMessageBox);
					// DoModal waits for the user's choice; only 1 aborts the download, any other
					// value just closes the message box.
					int ModalResult = myMessageBox.DoModal();
					if ( ModalResult != 1 ){
						myGroup.removeView(myMessageBox);
					}
					else{
						myGroup.removeView(myMessageBox);
						updateinfoview.AbortDownLoad();
					}
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( command == 1 ) {	//	下载完毕，调用操作。
					String packageFileName = m_strWorkDirectory + "/ChartGIS/NavigationChart.apk";
					// From API 26 opening an APK needs the install-unknown-apps permission;
					// without it the user is sent to that settings screen and installApk is not
					// called.
					if (Build.VERSION.SDK_INT >= 26) {  //8.0新特性
						if ( !nowcontext.getPackageManager().canRequestPackageInstalls() ) {
								StartAttentionInstallPermission();
						}
						else { 
							installApk(packageFileName);
						}
					} else {
						installApk(packageFileName);
					}
			    	// The panel is removed whether or not the installer was started.
			    	myGroup.removeView(updateinfoview);
			    	p_updatedownloadlayout = null;
			    	coverview.setVisibility(View.INVISIBLE);
			    	startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( command == -2 ){		//	下载过程中出错
					// Command -2 signals a download error; confirming restarts the same panel's
					// download, declining closes it and brings back the start button.
					DlgMessageBox1 myMessageBox = new DlgMessageBox1(nowcontext,"下载出错","文件下载出错，重新下载？");
					myGroup.addView(myMessageBox);
					int ModalResult = myMessageBox.DoModal();
					if ( ModalResult != 1 ) {
						myGroup.removeView(myMessageBox);
						updateinfoview.CloseView();
						coverview.setVisibility(View.INVISIBLE);
						startbuttonview.setVisibility(View.VISIBLE);
					} else {
						myGroup.removeView(myMessageBox);
						updateinfoview.ReDownLoad();
					}
				}
			}
		});
	}
	
    /**
     * Builds a non-modal dialog from the current and server versions; command 1 removes it and
     * hands over to StartUpdateDownload, which keeps the cover up, while -1 closes everything.
     */
    void StartUpdateInfoDlg(VersionClass newVersion){
    	coverview.setVisibility(View.VISIBLE);
    	myGroup.bringChildToFront(coverview);
    	final DlgUpdateInfor ppXuanZeLiuChengFD = new DlgUpdateInfor(nowcontext, m_CurrentVersion,newVersion);
		myGroup.addView(ppXuanZeLiuChengFD);
		ppXuanZeLiuChengFD.setVisibility(View.INVISIBLE);
		ppXuanZeLiuChengFD.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),ppXuanZeLiuChengFD);
		ppXuanZeLiuChengFD.setOnCommandListener(new DlgNoModalView.OnCommandListener(){

			@Override
			public void OnCommand(int command, View v, int state) {
				if ( v == null ){
					Toast.makeText(nowcontext,"关闭窗口错误，请检查...",Toast.LENGTH_SHORT).show();
					return;
				}
				DlgUpdateInfor tempdlg = (DlgUpdateInfor)v;
				if ( command == -1 ){
					myGroup.removeView(tempdlg);
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( command == 1 ) {	//	开始下载
					myGroup.removeView(tempdlg);
					StartUpdateDownload();
				}
			}
			
			
		});
    }
    
    
    /**
     * Blocks in DoModal until the notice is dismissed, then removes it and opens the system page
     * for unknown app sources; the outcome is delivered to ChartActivity under request code 10086.
     */
    protected void StartAttentionInstallPermission() {
		coverview.setVisibility(View.VISIBLE);
    	myGroup.bringChildToFront(coverview);
		DlgAttentionInstallPermission dialog = new DlgAttentionInstallPermission(nowcontext);
		dialog.SetImageID(R.drawable.ic_chart2);
		dialog.SetButton1Text("继续");
		myGroup.addView(dialog);
		dialog.DoModal();

		//启动设置界面：“安装未知应用” 权限，直接跳转到安装未知应用界面
    	myGroup.removeView(dialog);
    	coverview.setVisibility(View.INVISIBLE);
    	startbuttonview.setVisibility(View.VISIBLE);
		Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");  
		activity.startActivityForResult(intent,10086); 
		
	}
    
    
	/**
	 * Returns silently when the file is missing, and shows a long toast and returns when
	 * hasMatchingSignature rejects it.
	 */
	public void installApk(String path){
		File file = new File(path);  
        if(!file.exists()){
        	return;
        }
        if (!hasMatchingSignature(path)) {
        	Toast.makeText(nowcontext, "升级文件与本软件的包名或签名不一致，不能安装.", Toast.LENGTH_LONG).show();
        	return;
        }
        // From API 24 a file URI can't be handed to another app, so a content URI from the app's
        // FileProvider authority is used with read permission granted; older versions pass the
        // plain file URI.
        if (Build.VERSION.SDK_INT >= 24) { 
            Uri apkUri = FileProvider.getUriForFile(nowcontext, "com.zennero.navigationchart.fileprovider", file);  
            Intent install = new Intent(Intent.ACTION_VIEW);  
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");  
            activity.startActivity(install); 
        } else {
	        Intent intent = new Intent(Intent.ACTION_VIEW); 
	        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        activity.startActivity(intent);
        }
	}

	//下载的安装包须与当前软件包名一致且签名相同
	private boolean hasMatchingSignature(String path) {
		// Fails when the archive can't be parsed or has no signatures, or when its package name
		// differs, then compares both signature arrays element by element in order;
		// NameNotFoundException also yields false.
		try {
			PackageManager pm = nowcontext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			if (!nowcontext.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo ownInfo = pm.getPackageInfo(nowcontext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * The network step starts only when at least one chart area already has its .002 file;
	 * otherwise nothing is fetched.
	 */
	public void UpdateChartData(){
     int i;
     m_sTempAreaNoList = new ArrayList<>();
     //收集已下载（存在.002文件）的海图号
     int iChartArea = chartsurface.GetChartAreaIndexCount();
     for(i = 0 ; i < iChartArea ; i++){
         String sTempAreaNo = chartsurface.GetChartAreaNoByIndex(i);
         File myfile;
         // An area counts as downloaded when <work directory>/ChartGIS/Export/<area number>.002
         // exists.
         String filePath = String.format("%s/ChartGIS/Export/%s.002",m_strWorkDirectory,sTempAreaNo);
         myfile = new File(filePath);
         if (myfile.exists()){
        	 m_sTempAreaNoList.add(sTempAreaNo);
         }
     }
     if(m_sTempAreaNoList.size() > 0){
    	//读取服务器分区版本时间信息
	    	UpdateManager uplmangr = new UpdateManager(nowcontext,m_strWebUrl_WorkDir,m_strWorkDirectory);
	    	uplmangr.DownLoadChartAreaTimeList();
	    	// Only command 2 is acted on, by running StartCheckAndUpdateChartArea, which rebuilds
	    	// the downloaded-area list from disk itself.
	    	uplmangr.setOnCommandListener(new UpdateManager.OnCommandListener(){
				@Override
				public void OnCommand(int command, int extra,int extra2) {
					if ( command == 2 ) {	//检查海图是否需要更新
						StartCheckAndUpdateChartArea();
					}
				}
			});
     }
	}
    
  //检查海图版本，进行海图升级
    void StartCheckAndUpdateChartArea(){
    	// The .002 scan is repeated here because this runs from the callback and does not read
    	// m_sTempAreaNoList.
    	ArrayList<String> sTempAreaNoList = new ArrayList<>();
        //收集已下载（存在.002文件）的海图号
        int iChartArea = chartsurface.GetChartAreaIndexCount();
        for(int i = 0 ; i < iChartArea ; i++){
            String sTempAreaNo = chartsurface.GetChartAreaNoByIndex(i);
            File myfile;
            String filePath = String.format("%s/ChartGIS/Export/%s.002",m_strWorkDirectory,sTempAreaNo);
            myfile = new File(filePath);
            if (myfile.exists()){
           	 sTempAreaNoList.add(sTempAreaNo);
            }
        }
        if ( sTempAreaNoList.size() <= 0 ) return;		//	没有满足条件的海图文件需要升级
        m_UpdateAreaIndexList = new ArrayList<ChartAreaIndex>();
        String sListItem = new String();
        int iListItemCount = 0;
        for (int i = 0; i < sTempAreaNoList.size(); i++) {
        	String ItemPath = (String) sTempAreaNoList.get(i);
        	ChartAreaIndex areaidx_frfile = chartsurface.GetAreaIndexFrFile(ItemPath);
        	ChartAreaIndex areaidx_frUploadList = chartsurface.GetAreaIndexFrUpdateList(ItemPath);
        	// An area qualifies only when both make times are positive and the server's is
        	// strictly newer; a zero time on either side skips it.
        	if ( areaidx_frfile.maketime > 0 && areaidx_frUploadList.maketime > 0 ) {
        		if ( areaidx_frUploadList.maketime > areaidx_frfile.maketime ) {
        			//	网络文件的制作时间大于本地文件
        			m_UpdateAreaIndexList.add(areaidx_frUploadList);
        			iListItemCount ++;
        			// Every qualifying area goes into m_UpdateAreaIndexList, but only the first
        			// eight are written into the dialog text.
        			if ( iListItemCount <= 8 ) {
        				Calendar cld = Calendar.getInstance();
                        // maketime is in seconds, so it is multiplied by 1000L in long arithmetic;
                        // Calendar months start at 0, so a MONTH of 2 is printed as 03.
                        cld.setTimeInMillis(areaidx_frUploadList.maketime*1000L);
                        int year = cld.get(Calendar.YEAR);  //获取年     
                        int month = cld.get(Calendar.MONTH);   // 获取月 
                        int day = cld.get(Calendar.DAY_OF_MONTH);   // 获取日
                        
                        String sAreaTime = String.format("%d-%02d-%02d", year,(month+1),day);
                        sListItem += String.format("%d. %s  %s %s\n", iListItemCount,sAreaTime,areaidx_frUploadList.m_sAreaNo,areaidx_frUploadList.m_sAreaName);
        			}
        		}
        	}
		}
        // Nothing is shown when no area is newer on the server.
        if ( m_UpdateAreaIndexList.size() <= 0 ) return;	//	没有发现需要更新的海图,不需要提示海图升级了
        coverview.setVisibility(View.VISIBLE);
    	myGroup.bringChildToFront(coverview);
    	final DlgUpdateAreaInfo ppXuanZeLiuChengFD = new DlgUpdateAreaInfo(nowcontext, sListItem);
		myGroup.addView(ppXuanZeLiuChengFD);
		ppXuanZeLiuChengFD.setVisibility(View.INVISIBLE);
		ppXuanZeLiuChengFD.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),ppXuanZeLiuChengFD);
		ppXuanZeLiuChengFD.setOnCommandListener(new DlgNoModalView.OnCommandListener(){
			@Override
			public void OnCommand(int command, View v, int state) {
				if ( v == null ){
					Toast.makeText(nowcontext,"关闭窗口错误，请检查...",Toast.LENGTH_SHORT).show();
					return;
				}
				DlgUpdateAreaInfo tempdlg = (DlgUpdateAreaInfo)v;
				if ( command == -1 ){
					myGroup.removeView(tempdlg);
					coverview.setVisibility(View.INVISIBLE);
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( command == 1 ) {		//	点下载海图按钮
					myGroup.removeView(tempdlg);
					// For every listed area its .zip, .004, .002 and .003 files are deleted and
					// its status set to 1 before the download-mode dialog opens.
					for (int i = 0; i < m_UpdateAreaIndexList.size(); i++) {
	                	ChartAreaIndex areaidx_frfile = m_UpdateAreaIndexList.get(i);
				        removeZipfile(areaidx_frfile.m_sAreaNo);
				    	//更新ChartSurfaceView的AreaIndex数据库至未下载
				    	chartsurface.SetChartAreaStatus(areaidx_frfile.m_sAreaNo, 1);		//	Display_Undownloaded,未下载
					}
					
					//直接进入海图下载模式界面
					activity.StartDownloadAreaModeDlg();
				}
			}
		});
    }
    
    /**
     * Deletes only paths that exist and are regular files, then sets "bCheckRemovedFiles", which
     * RemoveOldChartData clears after its sweep.
     */
    void removeZipfile(String sChartAreaNo){
		String filePath = String.format("%s/ChartGIS/Export/%s.zip",this.m_strWorkDirectory,sChartAreaNo);
		File fdel = new File(filePath);
		if (fdel.exists() && fdel.isFile()) {
			fdel.delete();
		}
		filePath = String.format("%s/ChartGIS/Export/%s.004",this.m_strWorkDirectory,sChartAreaNo);
		fdel = new File(filePath);
		if (fdel.exists() && fdel.isFile()) {
			fdel.delete();
		}
		filePath = String.format("%s/ChartGIS/Export/%s.002",this.m_strWorkDirectory,sChartAreaNo);
		fdel = new File(filePath);
		if (fdel.exists() && fdel.isFile()) {
			fdel.delete();
		}
		filePath = String.format("%s/ChartGIS/Export/%s.003",this.m_strWorkDirectory,sChartAreaNo);
		fdel = new File(filePath);
		if (fdel.exists() && fdel.isFile()) {
			fdel.delete();
		}
		this.m_editor.putBoolean("bCheckRemovedFiles", true);
		this.m_editor.commit();
	}
    
    /**
     * Deletes .000 files in ChartGIS/Export whose upper-cased name matches no entry of
     * GetMapNoFromChartIndexList, then clears "bCheckRemovedFiles"; a null listing skips the sweep
     * but still clears the flag.
     */
    void RemoveOldChartData(){
    	String[] MapNoBuf = chartsurface.GetMapNoFromChartIndexList();
    	int bufsize = MapNoBuf.length;
	    String sExportPath = String.format("%s/ChartGIS/Export",this.m_strWorkDirectory);
	    File fChartDir = new File(sExportPath);
	    File[] files = fChartDir.listFiles();
	    if (files != null && files.length > 0){
		    for(File f : files ) {
		    	//	查找所有*.000文件是否在MapNoBuf中不存在,若不存在，则删除该文件
		    	if ( f.isDirectory() ) continue;
		    	String sName = f.getName();
		    	// The extension is taken before upper-casing, so only a lower-case ".000" matches,
		    	// while the name compared with MapNoBuf is upper-cased and still includes its
		    	// extension.
		    	String sExtName = sName.substring(sName.length()-4);
		    	sName = sName.toUpperCase();
		    	if ( sExtName.equals(".000") ) {
		    		boolean bHad = false;
		    		for (int i = 0; i < bufsize; i++) {
		    			String sMapNo = MapNoBuf[i];
		    			if ( sName.equals(sMapNo) ) {bHad = true;break;}
		    		}
		    		if ( !bHad ) {
		    			//不存在应该要删除
		    			f.delete();
		    		}
		    	}
		    }
	    }
	    m_editor.putBoolean("bCheckRemovedFiles", false);
		m_editor.commit();
    }
}
