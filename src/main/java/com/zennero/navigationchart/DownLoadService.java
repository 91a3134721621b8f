/*
 * Android service that either cancels running chart downloads or starts a background job that
 * downloads one chart area's zip into a destination directory. The job unzips it, passes the
 * resulting ".004" file to Unzip004File, and then deletes the zip and the ".004" file. Running
 * jobs are tracked in m_HtmlThreadList, guarded by rwl. Each job registers itself before
 * downloading and removes its entry when finished, while abort requests and onDestroy walk the
 * same list under the lock and call AbortWork.
 */
package com.zennero.navigationchart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DownLoadService extends Service 
{
	/**
	 * Set to this in onStart so the anonymous Runnable can hand the service to Init.
	 */
	private DownLoadService downloadservice = null;
	private String chartIndex  ;
	private String urlDownloadPath ;
	private String newFilename ;
	/**
	 * Created in onCreate; onDestroy returns early if it is still null.
	 */
	private ReentrantLock rwl = null;
	/**
	 * One entry per running download; entries with the same area number can coexist, and single
	 * aborts and removals act on the first match.
	 */
	public ArrayList<HtmlThread> m_HtmlThreadList;
	  @Override
	  public void onCreate() 
	  {
	      super.onCreate();
	      rwl = new ReentrantLock();
	      m_HtmlThreadList = new ArrayList<HtmlThread>();
	   }
	  
	//每次通过startService()方法启动Service时都会被回调, 
	  @Override
	  public void onStart(Intent intent, int startid) 
	  {
		  downloadservice = this;
		  final String chartIndex = intent.getStringExtra("chartareano");	    		
		  final String urlDownloadPath = intent.getStringExtra("url");
          final String newDestDir = intent.getStringExtra("destdir");	
          // Any "dowork" value other than "abort" or "abortall" starts a download.
          final String strWork = intent.getStringExtra("dowork");
          if(strWork.equals("abort"))
          {
        	  abortDownWork(chartIndex);
              return;
          }
          else if(strWork.equals("abortall"))
          {
        	  abortAllDownWork();
              return;
          }
          // The entry is added under the lock before downloading starts, so abort requests can
          // reach it while the download is in progress.
          new Thread(new Runnable() 
	        {
		            public void run() {
		            	
		            	rwl.lock();
		            	
		            	HtmlThread hThread = new HtmlThread();
		            	hThread.m_sAreaNo = chartIndex;
		            	hThread.m_HtmlDown = new HtmlDown();
		            	m_HtmlThreadList.add(hThread);
		            	
		            	rwl.unlock();
		            	
		            	hThread.m_HtmlDown.Init(downloadservice , chartIndex);
		            	// Paths are joined by plain concatenation, so newDestDir must end with a
		            	// separator: "/sdcard/charts/" and "C1" give "/sdcard/charts/C1.zip".
		            	String strZipFileName = newDestDir+chartIndex+".zip";
		            	boolean ret = hThread.m_HtmlDown.StartdownloadFile(urlDownloadPath, new File(strZipFileName));
		            	// The unzip runs only if the download returned true, because &&
		            	// short-circuits.
		            	if(ret && hThread.m_HtmlDown.procUnzipFile(strZipFileName,newDestDir))
		            	{
		            	       String strExtractChartFile = newDestDir+chartIndex+".004";
		            	       hThread.m_HtmlDown.Unzip004File(strExtractChartFile,chartIndex,newDestDir);
		            	        File fZip = new File(strZipFileName);
	                 		    if(fZip.exists() && fZip.isFile())
	                        		 fZip.delete();
	                  		    File fFile = new File(strExtractChartFile);
	                  		    if(fFile.exists() && fFile.isFile())
	                         		fFile.delete();
		            	}
		            	
		            	// Removes by area number rather than by identity, so with duplicates the
		            	// earliest matching entry is removed.
		            	rwl.lock();
		            	int n = m_HtmlThreadList.size();
		            	for(int i=0;i<n;i++)
		            	{
		            		HtmlThread ht1 = m_HtmlThreadList.get(i);
		            		if(ht1.m_sAreaNo.equals(hThread.m_sAreaNo))
		            		{
		            			m_HtmlThreadList.remove(i);
		            			break;
		            		}
		            	}
		            	rwl.unlock();
		            }
	            }).start();
	    }
	  /**
	   * Signals only the first job with this area number; if none match, nothing is aborted.
	   */
	  private void abortDownWork(String sAreaNo)
      {
          rwl.lock();
          int n = m_HtmlThreadList.size();
          for(int i=0;i<n;i++)
          {
        	  HtmlThread ht1 = m_HtmlThreadList.get(i);
        	  if(ht1.m_sAreaNo.equals(sAreaNo))
        	  {
        		  ht1.m_HtmlDown.AbortWork();
        		  break;
        	  }
          }
          rwl.unlock();
		  super.onDestroy();
      }
	/**
	 * Entries stay listed after the signal until their own threads remove them.
	 */
	private void abortAllDownWork()
    {
        rwl.lock();
        int n = m_HtmlThreadList.size();
        for(int i=0;i<n;i++)
        {
      	  HtmlThread ht1 = m_HtmlThreadList.get(i);
      	  ht1.m_HtmlDown.AbortWork();
        }
        rwl.unlock();
		  super.onDestroy();
    }
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) 
	  {
		  // The default onStartCommand calls onStart, which does the actual dispatch.
		  super.onStartCommand(intent, flags, startId);
	      // The system will not recreate the service on its own after killing it.
	      return Service.START_NOT_STICKY;
	  }
	  @Override
	  public void onDestroy()
	  {
		if(rwl == null) return;
		rwl.lock();
        int n = m_HtmlThreadList.size();
        for(int i=0;i<n;i++)
        {
      	  HtmlThread ht1 = m_HtmlThreadList.get(i);
      	  ht1.m_HtmlDown.AbortWork();
        }
        rwl.unlock();
		super.onDestroy();
	  }
	  @Override
	  public IBinder onBind(Intent intent) 
	  {
	      // Binding is not supported.
	      return null;
	  }

}
