/*
 * Shows a panel that downloads the update package through an UpdateManager and displays its
 * progress. AnimationShow scales the panel in and starts the download, and ReDownLoad turns each
 * progress event into size text, a percentage and a progress-bar value. Outcomes reach the owner's
 * listener in two ways: as messages through a Handler for cancel (0), download error (-2) and
 * completion (1), or from the end of the slide-out animation (-1). While the panel is shown it
 * consumes touches and the back key.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UpdateDownloadLayout extends RelativeLayout  {
    private OnCommandListener m_Command=null;
    private String		m_strTitle=null;
    private Animation scaleAnimation = null;
    private Animation translateAnimation = null;
    /**
     * Set on ACTION_DOWN so that the following MOVE and UP events of the same gesture are also
     * consumed.
     */
    private boolean  m_bTouch=false;
    private android.os.Handler handler;
    private int beforeX; //触屏时的X和Y坐标
    private int beforeY;
    private int afterX;
    private int afterY;
    /**
     * The view passed to AnimationShow; it is handed back unchanged in every listener call.
     */
    private View m_view;
    private Context nowcontext;
    private UpdateManager m_updatemanager;

    public UpdateDownloadLayout(final Context context,UpdateManager manage) {
        super(context);
        // The context must be an Activity, because the cast needs its LayoutInflater to inflate
        // the layout into this panel.
        LayoutInflater mInflater = ((Activity)getContext()).getLayoutInflater();
        mInflater.inflate(R.layout.updatedownload_layout,this);
        nowcontext=context;
        m_strTitle="升级下载";  //命名标题
        m_updatemanager=manage;

        // Maps the message codes to listener commands: 512 to 0 (cancel pressed), 513 to -2
        // (download error), 514 to 1 (download finished).
        handler=new Handler() {// Handler就自然和主线程的MessageQueue联系起来了
            @Override
            public void handleMessage(Message msg) { // 覆写这个方法，根据消息类型通知监听者
                super.handleMessage(msg);
                if(msg.what==512) {
                    m_Command.OnCommand(0,m_view,0);
                } else if(msg.what==513) {
                    m_Command.OnCommand(-2,m_view,0);
                }else if(msg.what==514) {
                    m_Command.OnCommand(1,m_view,0);
                }
            }
        };
        // Pressing cancel only notifies the listener with command 0; stopping the transfer is left
        // to whoever handles it, through AbortDownLoad.
        ButtonView btn= (ButtonView)findViewById(R.id.cancel_btn);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int iCommand, int nParam) {
                if(iCommand==1){
                    Message msg = new Message();
                    msg.what=512;
                    handler.sendMessage(msg);
                }
            }
        });

    }
    public void setOnCommandListener(OnCommandListener listener){
        m_Command =listener;
    }

    public void ReDownLoad(){
        m_updatemanager.StartDownLoadFile();
        m_updatemanager.setOnCommandListener(new UpdateManager.OnCommandListener() {
            @Override
            public void OnCommand(int iCommand, int size,int  totalsize) {
                if(iCommand==-2) {
                    Message msg = new Message();
                    msg.what=513;
                    handler.sendMessage(msg);
                }else if(iCommand==-1) {
                    CloseView();
                    Toast.makeText(nowcontext, "升级文件下载已中断!",Toast.LENGTH_LONG).show();
                }else if(iCommand==1) {
                    Message msg = new Message();
                    msg.what=514;
                    handler.sendMessage(msg);
                    CloseView();
                }else if(iCommand==0) {
                  String strLoad,strTotal,strRatio,sinfomation;
                  int nPos=0;
                  float fLoadSize,fTotalSize;
                  fTotalSize=totalsize;
                  fLoadSize=size;
                  // The unit and precision are chosen from the size. For example, 5,242,880 bytes
                  // is at least 1,024,000, so it shows "5.00MB", and 512,000 bytes is at least
                  // 102,400, so it rounds to "500KB". Sizes from 1000 to 1023 bytes already appear
                  // in KB, so 1000 shows "0.98KB".
                  if(fTotalSize >=1024*1024*100) {
                      nPos=(int) (fTotalSize / 1024 / 1024 + 0.5);
                      strTotal = String.format("%3dMB", nPos);
                  } else if(fTotalSize>=1024*1024*10) {
                      strTotal = String.format("%4.1fMB", fTotalSize /1024/ 1024);
                  } else if(fTotalSize>=1024*1000) {
                      strTotal = String.format("%4.2fMB", fTotalSize /1024/ 1024);
                  } else if(fTotalSize>=1024*100) {
                      nPos=(int) (fTotalSize / 1024 + 0.5);
                      strTotal = String.format("%3dKB", nPos);
                  } else if(fTotalSize>=1024*10) {
                      strTotal = String.format("%4.1fKB", fTotalSize /1024);
                  } else if(fTotalSize>=1000) {
                      strTotal = String.format("%4.2fKB", fTotalSize /1024);
                  }else {
                      nPos=(int) (fTotalSize + 0.5);
                      strTotal = String.format("%3dB", nPos);
                  }
                  // The same ladder applies to the received size, so both halves of the
                  // "loaded/total" text use matching rules.
                  if(fLoadSize >=1024*1024*100) {
                      nPos=(int) (fLoadSize /1024 / 1024 + 0.5);
                      strLoad = String.format("%3dMB", nPos);
                  } else if(fLoadSize>=1024*1024*10) {
                      strLoad = String.format("%4.1fMB", fLoadSize /1024/ 1024);
                  } else if(fLoadSize>=1024*1000) {
                      strLoad = String.format("%4.2fMB", fLoadSize /1024/ 1024);
                  } else if(fLoadSize>=1024*100) {
                      nPos=(int) (fLoadSize / 1024 + 0.5);
                      strLoad = String.format("%3dKB", nPos);
                  } else if(fLoadSize>=1024*10) {
                      strLoad = String.format("%4.1fKB", fLoadSize /1024);
                  } else if(fLoadSize>=1000) {
                      strLoad = String.format("%4.2fKB", fLoadSize /1024);
                  }else {
                      nPos=(int) (fLoadSize + 0.5);
                      strLoad = String.format("%3dB", nPos);
                  }
                  strLoad+="/";
                  strLoad+=strTotal;

                  TextView text2 = (TextView) findViewById(R.id.TextInfo2);
                  text2.setText(strLoad);

                  // The percentage is rounded to the nearest whole number; for example, 1,048,576
                  // of 4,194,304 gives 25.0 + 0.5, which truncates to 25 and shows " 25%". A zero
                  // total shows 0 instead of dividing by zero.
                  if(fTotalSize>0)
                      nPos=(int)(100.0*fLoadSize/fTotalSize+0.5);
                  else
                      nPos=0;
                  strRatio = String.format("%3d",nPos);
                  strRatio+="%";
                  TextView text3 = (TextView) findViewById(R.id.TextInfo3);
                  text3.setText(strRatio);
                  ProgressBar progressBar=(ProgressBar) findViewById(R.id.progressBar);
                  // The rounded 0–100 percentage is used directly as the progress value.
                  progressBar.setProgress(nPos);
              }
            }
        });
    }

    public void AbortDownLoad(){
        m_updatemanager.AbortDownLoad();
    }
    public void AnimationShow(int width,int height,View view){
        m_view=view;
        DlgBackgroundView bkgrview=(DlgBackgroundView)findViewById(R.id.WorkView);
        bkgrview.SetTitle(m_strTitle);
        ButtonView btn= (ButtonView)findViewById(R.id.cancel_btn);
        btn.SetTitle("中断下载");

        // Grows from zero to full size around the panel's centre over 300 ms.
        scaleAnimation =  new ScaleAnimation(0, 1, 0, 1,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        startAnimation(scaleAnimation);
        setVisibility(View.VISIBLE);
        // The panel takes focus so that onKeyUp receives the back key while it is shown.
        this.setFocusableInTouchMode(true);
        requestFocus();
        // The download starts only after the panel becomes visible, so progress events always have
        // their text views on screen.
        ReDownLoad();
    }
    public void CloseView()
    {
        DoCancelMoveWnd(true);
    }
    /**
     * true slides the panel right by its right edge, false slides it left. When the animation ends
     * the listener gets -1 and the panel is hidden, not removed.
     */
    private  void  DoCancelMoveWnd(boolean bDirect)
    {
        if(bDirect)
            translateAnimation=new TranslateAnimation(0,this.getRight(), 0, 0);
        else
            translateAnimation=new TranslateAnimation(0,-this.getRight(), 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                 m_Command.OnCommand(-1,m_view,0);
                 setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event){
        // Consumes every touch gesture that starts on the panel, so touches do not reach views
        // beneath it.
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            beforeX = (int) event.getX();
            beforeY = (int) event.getY();
            m_bTouch=true;
            return true;
        } else if(event.getAction()==MotionEvent.ACTION_MOVE) {
            if(m_bTouch)
                return true;
        }else if(event.getAction()==MotionEvent.ACTION_UP) {
            if(m_bTouch){
                m_bTouch=false;
                return true;
            }
        }
        return  false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the panel cannot be dismissed with back during a download.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyUp(keyCode, event);
    }
    /**
     * iCommand is 0 for cancel pressed, -2 for a download error, 1 for download finished, and -1
     * for the panel closed.
     */
    public interface OnCommandListener {
        void OnCommand(int iCommand,View view,int nParam);
    }
}
