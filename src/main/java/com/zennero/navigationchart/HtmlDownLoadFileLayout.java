/*
 * Shows a download dialog that runs a DownLoadHtml worker on its own thread, turns the worker's
 * progress callbacks into size text, a percentage and a progress bar, and passes outcomes to the
 * owner through OnCommandListener. Callers set the URL and target path with SetValue;
 * AnimationShow then scales the panel in and starts the transfer through ReDownLoad. Outcomes pass
 * through the handler as message codes 511 to 514, which map to listener kinds -1, 0, 1 and -2, so
 * setOnCommandListener must be called before any message is handled. The cancel button only sends
 * kind 0, while AbortDownLoad tells the worker to stop.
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

import java.io.File;

public class HtmlDownLoadFileLayout extends RelativeLayout {
	private String m_sURLPath;		//下载的文件地址
	private String m_sFilePath; //存储的地址
	private String m_strTitle;
	private Context nowcontext;
	private int beforeX;
	private int afterX;
	private int beforeY;
	private int afterY;
	private View m_view;
	/**
	 * Must be set before any handler message arrives, because the handler calls it without a null
	 * check.
	 */
	private OnCommandListener m_Command = null;
	private Animation scaleAnimation = null;
	/**
	 * Worker for the current attempt; each ReDownLoad call replaces it.
	 */
	DownLoadHtml m_downloadHtml = null;
	private Animation translateAnimation = null;
	/**
	 * True between a press and its release, so moves and the release are consumed only after a
	 * press on this panel.
	 */
	private boolean	 m_bTouch = false;

	/**
	 * Inflates the given layout into this view. For the two download layouts, bEliminate swaps the
	 * phone wording in TextInfo0 for tablet wording. The Handler is built without a Looper
	 * argument, so it runs its messages on the thread that constructs this view.
	 */
	public HtmlDownLoadFileLayout(Context context,int resLayoutID,boolean bEliminate){
		super(context);
		((Activity)getContext()).getLayoutInflater().inflate(resLayoutID, this);
		if(resLayoutID == R.layout.downloadbasic_layout){
    		TextView editTextIP =(TextView)findViewById(R.id.TextInfo0);
    		String m_str = editTextIP.getText().toString();
    		m_str = m_str.replace("手机", "平板");
    		if(bEliminate)
    			editTextIP.setText(m_str);	
		}else if(resLayoutID == R.layout.downloadfile_layout){
    		TextView editTextIP =(TextView)findViewById(R.id.TextInfo0);
    		String m_str = editTextIP.getText().toString();
    		m_str = m_str.replace("手机", "平板");
    		if(bEliminate)
    			editTextIP.setText(m_str);	
		}
		nowcontext = context;
		m_strTitle = "文件下载";
		handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what == 511){
					m_Command.OnCommand(-1, m_view, 0);
				}else if(msg.what == 512){
					m_Command.OnCommand(0, m_view, 0);
				}else if(msg.what == 513){
					m_Command.OnCommand(1, m_view, 0);
				}else if(msg.what == 514){
					m_Command.OnCommand(-2, m_view, 0);
				}
			}
		};
		ButtonView cancelBtn = (ButtonView)findViewById(R.id.cancel_btn);
		cancelBtn.setOnCommandListener(new ButtonView.OnCommandListener(){
			public void OnCommand(int nButtonStatus, int nflag) {
				// Only status 1 from the button sends a message; other statuses are ignored.
				if(nButtonStatus == 1){
					Message msg = new Message();
					msg.what = 512;
					handler.sendMessage(msg);
				}
			}
		});	
    }
    public void setOnCommandListener(OnCommandListener Command) {
        this.m_Command = Command;
    }
	/**
	 * m_ViewParent is stored and passed back with every listener call. The panel scales in from
	 * its centre over 300 ms and takes focus so that onKeyUp receives the back key; the download
	 * starts at once.
	 */
	public void AnimationShow(int dx,int dy,View m_ViewParent)
	{
		m_view = m_ViewParent;
		DlgBackgroundView vt = (DlgBackgroundView)findViewById(R.id.WorkView);
		vt.SetTitle(m_strTitle);
		
	    ButtonView btn;
	    btn = (ButtonView)findViewById(R.id.cancel_btn);
		btn.SetTitle("中断下载");	
		
		this.scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  
		           0.5f); 
		scaleAnimation.setDuration(300);
		startAnimation(scaleAnimation);		
		setVisibility(View.VISIBLE);
		this.setFocusableInTouchMode(true);
		this.requestFocus();	
		
		//数据文件下载
		ReDownLoad();
	}
	
	void ReDownLoad()
	{
		// Each call makes a fresh worker and deletes any file already at the target, so a retry
		// starts from an empty file.
		m_downloadHtml = new DownLoadHtml();
		m_downloadHtml.m_sURLpath = m_sURLPath;
	    File m_File = new File(m_sFilePath);
	    if (m_File.exists())
	    {
	    	m_File.delete();
	    }
	    m_downloadHtml.m_localfilename = m_sFilePath;
		new Thread(m_downloadHtml).start();  
		m_downloadHtml.setOnCommandListener(new DownLoadHtml.OnCommandListener(){
			@Override
			public void OnCommand(int nProgress,int nReadlength,int ntotalLength) {
				// Code 1 is forwarded as kind 1. Code -1 closes the panel, shows the interrupted
				// toast and deletes the partial file. Code -2 deletes the file without closing the
				// panel. Code 0 updates the progress display.
				if (nProgress == 1)
				{
					Message msg = new Message();
					msg.what = 513;
					handler.sendMessage(msg);
				}
				else if (nProgress == -1)
				{
					CloseView();
					Toast.makeText(nowcontext,"数据文件下载已中断!", Toast.LENGTH_LONG).show();
				    File m_File = new File(m_sFilePath);
				    if (m_File.exists())
				    {
				    	m_File.delete();
				    }
					Message msg = new Message();
					msg.what = 511;
					handler.sendMessage(msg);
				}
				else if (nProgress == -2)
				{
				    File m_File = new File(m_sFilePath);
				    if (m_File.exists())
				    {
				    	m_File.delete();
				    }
					Message msg = new Message();
					msg.what = 514;
					handler.sendMessage(msg);
				}
				else if (nProgress == 0)
				{
					float fprogress;
					String strLeng,strLengTotal,str2;
					// Each length is written with about three significant digits, and the unit
					// changes at 100 MB, 10 MB, 1000 KB, 100 KB, 10 KB and 1000 B. Example:
					// 5000000 bytes is at least 1024*1000, and 5000000/1048576 gives 4.77MB; 50000
					// bytes gives 48.8KB; the line then reads 48.8KB/4.77MB.
					if(ntotalLength >= 1024*1024*100){
						fprogress = (float) ntotalLength/1024/1024;
						strLengTotal = String.format("%3dMB",(int)(fprogress + 0.5f));
					}
					else if(ntotalLength >= 1024*1024*10){
						fprogress = (float) ntotalLength/1024/1024;
						strLengTotal = String.format("%4.1fMB",(float)(fprogress + 0));
					}
					else if(ntotalLength >= 1024*1000){
						fprogress = (float) ntotalLength/1024/1024;
						strLengTotal = String.format("%4.2fMB",(float)(fprogress + 0));
					}
					else if(ntotalLength >= 1024*100){
						fprogress = (float) ntotalLength/1024;
						strLengTotal = String.format("%3dKB",(int)(fprogress + 0.5f));
					}
					else if(ntotalLength >= 1024*10){
						fprogress = (float) ntotalLength/1024;
						strLengTotal = String.format("%4.1fKB",(float)(fprogress + 0));
					}
					else if(ntotalLength >= 1000){
						fprogress = (float) ntotalLength/1024;
						strLengTotal = String.format("%4.2fKB",(float)(fprogress + 0));
					}
					else{
						fprogress = (float) ntotalLength;
						strLengTotal = String.format("%3dB",(int)(fprogress + 0.5f));
					}
					if(nReadlength >= 1024*1024*100){
						fprogress = (float) nReadlength/1024/1024;
						strLeng = String.format("%3dMB",(int)(fprogress + 0.5f));
					}
					else if(nReadlength >= 1024*1024*10){
						fprogress = (float) nReadlength/1024/1024;
						strLeng = String.format("%4.1fMB",(float)(fprogress + 0));
					}
					else if(nReadlength >= 1024*1000){
						fprogress = (float) nReadlength/1024/1024;
						strLeng = String.format("%4.2fMB",(float)(fprogress + 0));
					}
					else if(nReadlength >= 1024*100){
						fprogress = (float) nReadlength/1024;
						strLeng = String.format("%3dKB",(int)(fprogress + 0.5f));
					}
					else if(nReadlength >= 1024*10){
						fprogress = (float) nReadlength/1024;
						strLeng = String.format("%4.1fKB",(float)(fprogress + 0));
					}
					else if(nReadlength >= 1000){
						fprogress = (float) nReadlength/1024;
						strLeng = String.format("%4.2fKB",(float)(fprogress + 0));
					}
					else{
						fprogress = (float) nReadlength;
						strLeng = String.format("%3dB",(int)(fprogress + 0.5f));
					}
					
					str2 = strLeng + "/" + strLengTotal;
					
					TextView m_textview = (TextView)findViewById(R.id.TextInfo2);
					m_textview.setText(str2);
					// The percentage is rounded: with the numbers above, 50000/5000000 is 0.01 and
					// shows as 1%. A total of zero or less shows 0% instead of dividing by it.
					if (ntotalLength > 0)
					{
						fprogress = (float) nReadlength/ntotalLength;
						nReadlength = (int) (fprogress * 100+0.5);
					}
					else
					{
						nReadlength = 0;
					}
					str2 = String.format("%3d",nReadlength) + "%";
					m_textview = (TextView)findViewById(R.id.TextInfo3);
					m_textview.setText(str2);
					ProgressBar m_ProgressBar = (ProgressBar)findViewById(R.id.progressBar);
					m_ProgressBar.setProgress(nReadlength);
				}
			}
		});
	}
	/**
	 * Must run before AnimationShow, because ReDownLoad reads both paths. An empty sTitle keeps
	 * the layout's own TextInfo0 text.
	 */
	void SetValue(String sURLPath, String sFilePath,String sTitle)
	{
		m_sURLPath = sURLPath;
		m_sFilePath = sFilePath;
		if (!sTitle.isEmpty())
		{
			TextView m_txttitle = (TextView)findViewById(R.id.TextInfo0);
			m_txttitle.setText(sTitle);
		}
		TextView m_textview = (TextView)findViewById(R.id.TextInfo1);
		int i;
		int nlen = 0;
		// TextInfo1 shows the text after the last '/'. For /sdcard/a.zip the last slash is at
		// index 7, so a.zip is shown; with no '/', nlen goes from 0 to 1 and the name starts at
		// the second character.
		for (i = 0;i < m_sFilePath.length();i++ )
		{
			if (m_sFilePath.charAt(i) == '/')
			{
				nlen = i;
			}
		}
		nlen ++;
		String str = "下载文件：" + m_sFilePath.substring(nlen);
		m_textview.setText(str);
	}
	/**
	 * Only valid after ReDownLoad has created m_downloadHtml; the worker's later callback decides
	 * how the panel reacts.
	 */
	public void AbortDownLoad(){
		Toast.makeText(nowcontext,"正中断下载文件，请稍等...", Toast.LENGTH_LONG).show();
		m_downloadHtml.AbortWork();
	}
	public void CloseView(){
		DoCancelMoveWnd(true);
	}
	
	private Handler handler;
	/**
	 * Slides the panel out by the distance to its right edge over 300 ms, then hides it and sends
	 * 511, which reaches the listener as kind -1.
	 */
	private void DoCancelMoveWnd(boolean isSlideRight){
		if (isSlideRight) {
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				HtmlDownLoadFileLayout.this.setVisibility(View.INVISIBLE);
				Message msg = new Message();
				msg.what = 511;
				handler.sendMessage(msg);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}		
		});
		startAnimation(translateAnimation);
	}
/**
 * Consumes a press and the moves and release that follow it, so touches on the panel never reach
 * the views beneath it.
 */
@Override
public boolean onTouchEvent(MotionEvent event) {
    if(event.getAction()==MotionEvent.ACTION_DOWN){
        beforeX =(int) event.getX();
        beforeY = (int) event.getY();
		m_bTouch = true;
   	return true;
   }else if(event.getAction()==MotionEvent.ACTION_MOVE){
		if(m_bTouch)
		{
			return true;
		}
   }else if(event.getAction()==MotionEvent.ACTION_UP){
		if(m_bTouch)
		{
			m_bTouch = false;
			return true;
		}
   }
  return false;
}
	/**
	 * Consumes the back key while the panel has focus; other keys get the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Kind -1 follows the panel closing, kind 0 comes from the cancel button, and kinds 1 and -2
	 * follow the worker's matching codes.
	 */
	public interface OnCommandListener {
		/**
		 * 退出对话框的回调函数
		 * @param nKind 退出对话框的类型
		 */
		void OnCommand(int nKind,View nView,int nSchemeID);    
    }
}
