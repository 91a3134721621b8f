/*
 * Fetches files from a remote work directory into a ChartGIS folder under the given storage
 * directory. Each file is fetched by a DownLoadHtml runnable on its own thread, and results are
 * reported through one shared listener. Before each download the old local copy is deleted.
 * StartDownLoadFile keeps its runnable so AbortDownLoad can reach it, and on success moves the
 * manifest copy into Graphics. installApk hands a downloaded package to the system installer.
 * Because all methods share one listener and the codes overlap, callers must know which request
 * they started.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UpdateManager {
    private Context nowcontext;
    private String m_sWebURL_WorkDir;
    private String m_sSDDir;
    private String m_XMLfilepath;
    private  OnCommandListener mCommand=null;
    /**
     * Assigned only by StartDownLoadFile, so AbortDownLoad requires StartDownLoadFile to have run
     * first.
     */
    DownLoadHtml m_updateHtml=null;

    public UpdateManager(Context context,String workdir,String sddir){
        nowcontext=context;
        m_sSDDir=sddir;
        m_sWebURL_WorkDir = workdir;
        m_XMLfilepath=m_sSDDir+"/ChartGIS/AndroidManifest.xml";
    }
    public void setOnCommandListener(OnCommandListener listener){
        mCommand =listener;
    }
    /**
     * Reports 1 when bResult is 1 and -1 for any other non-zero result; a result of 0 is not
     * forwarded.
     */
    public void StratCheckVersionFtp(){
        final DownLoadHtml downhtml=new DownLoadHtml();
        downhtml.m_sURLpath=m_sWebURL_WorkDir +"/AndroidManifest.xml";
        // The old copy is deleted first, so after a failure no manifest from an earlier check is
        // left at this path.
        File file = new File(m_XMLfilepath);
        if(file.exists()) {
           if(file.exists())
               file.delete();
        }
        downhtml.m_localfilename=m_XMLfilepath;
        new Thread(downhtml).start();
        downhtml.setOnCommandListener(new DownLoadHtml.OnCommandListener(){
            @Override
            public void OnCommand(int bResult, int size, int pos) {
                if(bResult==1){
                    mCommand.OnCommand(1,0,0);
                } else if(bResult!=0) {
                    mCommand.OnCommand(-1,0,0);
                }
            }
        });
    }
    public void DownLoadChartAreaTimeList() {
        final DownLoadHtml downhtml=new DownLoadHtml();
        downhtml.m_sURLpath=m_sWebURL_WorkDir +"/ChartAreaTimeList.xml";
        String filepath=m_sSDDir+"/ChartGIS/ChartAreaTimeList.xml";
        File file = new File(filepath);
        if(file.exists())
            file.delete();
        downhtml.m_localfilename=filepath;
        new Thread(downhtml).start();
        downhtml.setOnCommandListener(new DownLoadHtml.OnCommandListener(){
            @Override
            public void OnCommand(int bResult, int size, int pos) {
                if(bResult==1){
                    // Reports 2 rather than 1, so a listener shared with the manifest check can
                    // tell the two apart.
                    mCommand.OnCommand(2,0,0);
                } else if(bResult!=0) {
                    mCommand.OnCommand(-1,0,0);
                }
            }
        });
    }
    public void  AbortDownLoad(){
        m_updateHtml.AbortWork();
    }
    /**
     * Forwards every result: 1 after copy_XMLfile, 0 and -1 with the two size values, and -2 with
     * zeros.
     */
    public void StartDownLoadFile(){
        m_updateHtml=new DownLoadHtml();
        m_updateHtml.m_sURLpath=m_sWebURL_WorkDir+"/NavigationChart.apk";
        String filepath=m_sSDDir+"/ChartGIS/NavigationChart.apk";
        File file = new File(filepath);
        if(file.exists()) {
            if(file.exists())
                file.delete();
        }
        m_updateHtml.m_localfilename=filepath;

        new Thread(m_updateHtml).start();
        m_updateHtml.setOnCommandListener(new DownLoadHtml.OnCommandListener(){
            @Override
            public void OnCommand(int bResult, int size, int pos) {
                if(bResult==1){
                    // The copy runs before success is reported, so the listener already sees the
                    // manifest in Graphics.
                    copy_XMLfile();
                    mCommand.OnCommand(1,0,0);
                } else if(bResult==0) {
                    mCommand.OnCommand(0,size,pos);
                } else if(bResult==-1) {
                    mCommand.OnCommand(-1,size,pos);
                } else if(bResult==-2) {
                    mCommand.OnCommand(-2,0,0);
                }
            }
        });
    }
    /**
     * Returns without doing anything when the file is missing.
     */
    public void installApk(String filepath){
        File file = new File(filepath);
        if (!file.exists())
            return;
        // From API 24, file Uris shared with other apps raise FileUriExposedException. A content
        // Uri from FileProvider is used instead; its authority string must match the provider
        // declared in the app manifest, and read permission is granted to the installer.
        if(Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(nowcontext, "com.zennero.navigationchart.fileprovider",file);
            Intent install = new Intent();
            install.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the stored Context may not be an Activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            nowcontext.startActivity(install);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nowcontext.startActivity(intent);
        }
    }
    /**
     * The source is deleted only when the copy succeeds; a failed copy leaves both files as they
     * were.
     */
    public void copy_XMLfile(){
        String sorfilepath=m_sSDDir+"/ChartGIS/AndroidManifest.xml";
        String desfilepath=m_sSDDir+"/ChartGIS/Graphics/AndroidManifest.xml";
        if(!copyFile(sorfilepath,desfilepath))
            return;
        File file = new File(sorfilepath);
        if(file.exists())
            file.delete();
    }
    /**
     * Returns false when the source is missing or on any exception, and true once every byte has
     * been written and both streams closed. An existing destination is overwritten. The nested
     * finally blocks close the input even if closing the output throws.
     */
    public boolean copyFile(String oldPath, String newPath) {
        boolean bResult=false;
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists())
                bResult=false;
            else {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024];
                    int bytesum;
                    while((bytesum = inStream.read(buffer))!= -1)
                        fs.write(buffer, 0, bytesum);
                    fs.flush();
                } finally {
                    try {
                        if (fs != null)
                            fs.close();
                    } finally {
                        inStream.close();
                    }
                }
                bResult=true;
            }
        } catch (Exception e) {bResult=false;}
        return bResult;
    }
    public void StratCheckNewMessage() {
        DownLoadHtml downhtml=new DownLoadHtml();
        downhtml.m_sURLpath=m_sWebURL_WorkDir +"/NewMessageList.xml";
        String filepath=m_sSDDir+"/ChartGIS/NewMessageList.xml";
        File file = new File(filepath);
        if(file.exists())
            file.delete();
        downhtml.m_localfilename=filepath;
        new Thread(downhtml).start();
        downhtml.setOnCommandListener(new DownLoadHtml.OnCommandListener(){
            @Override
            public void OnCommand(int bResult, int size, int pos) {
                if(bResult==1){
                    // Uses the same codes as StratCheckVersionFtp, so a shared listener cannot
                    // tell which check finished.
                    mCommand.OnCommand(1,0,0);
                } else if(bResult!=0) {
                    mCommand.OnCommand(-1,0,0);
                }
            }
        });
    }
    public interface OnCommandListener {
        /**
         * iCommand carries the result code; size and totalsize are non-zero only on the progress
         * and interruption events of StartDownLoadFile.
         */
        void OnCommand(int iCommand,int size,int totalsize);
    }
}
