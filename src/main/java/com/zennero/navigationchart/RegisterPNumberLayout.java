/*
 * Shows a panel whose EditText1 number is sent with a send-message request and whose EditText2
 * holds a check code. The send-message button stores EditText1 in m_sPNumber and reports 3 through
 * a RegisterCodeLayout listener. The host may then call StartSendButtomTimer to lock that button
 * for 60 seconds, and ReSendMessageAgain reports 2. OK stays disabled until EnableOKButton(true);
 * it then fills m_sPNumber and m_nCheckCode and reports 1. CloseView shrinks the panel and reports
 * 0; back, an exit tap or a fast sideways swipe slide it out and report -1.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * setOnCommandListener must run before any button, gesture, back key or finished animation,
 * because mCommand is called without a null check.
 */
public class RegisterPNumberLayout extends RelativeLayout {
    /**
     * Typed as RegisterCodeLayout's listener, so one implementation can serve both panels.
     */
    private RegisterCodeLayout.OnCommandListener mCommand = null;
    /**
     * Refreshed from EditText1 by the send-message button, ReSendMessageAgain and processOKbtn, so
     * it holds the text as of the latest of those calls.
     */
    public String m_sPNumber;
    /**
     * Set only by processOKbtn; it is 0 when EditText2 is empty.
     */
    public int m_nCheckCode;

    public boolean m_bAutoClose = false;
    private String m_strTitle = null;
    private boolean m_bEnableOKButton = false;
    private boolean m_bEnableSendMessageButton = true;
    private String m_SendMessageButtonText = null;

    public interface OnCommandListener {
        public void OnCommand(int nCmd, View cView, int nResult);
    }

    public RegisterPNumberLayout(Context context, String strTitle, int nResourceID) {
        super(context);

        // 加载视图
        Activity activity;
        // The context must be an Activity, or this cast fails; inflating into this view is what
        // lets the findViewById calls below find the buttons and fields.
        activity = (Activity) getContext();
        activity.getLayoutInflater().inflate(nResourceID, this);

        this.m_strTitle = strTitle;
        this.nowcontext = context;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

        // The OK button starts disabled and stays so until the host calls EnableOKButton(true).
        EnableOKButton(false);
        ButtonView btn = (ButtonView) findViewById(R.id.ok_btn);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmd, int nIndex) {
                if (nCmd == 1) {
                    // Nothing is validated here: command 1 is sent after every OK press, and the
                    // panel stays up until the host closes it.
                    processOKbtn();
                    mCommand.OnCommand(1, m_view, 0);
                }
            }
        });

        SetSendMessageButtonText("向手机发送验证码");
        btn = (ButtonView) findViewById(R.id.sendmessage_btn);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmd, int nIndex) {
                if (nCmd == 1) {
                    // The number is read just before command 3, so the listener sees the current
                    // text in m_sPNumber.
                    EditText m_EditPNumber = (EditText) findViewById(R.id.EditText1);
                    m_sPNumber = m_EditPNumber.getText().toString();
                    mCommand.OnCommand(3, m_view, 0);
                }
            }
        });
    }

    public void setOnCommandListener(RegisterCodeLayout.OnCommandListener listeners) {
        mCommand = listeners;
    }

    void EnableOKButton(boolean bEnable) {
        m_bEnableOKButton = bEnable;
        ((ButtonView) findViewById(R.id.ok_btn)).SetEnable(bEnable);
    }

    void EnableSendMessageButton(boolean bEnable) {
        m_bEnableSendMessageButton = bEnable;
        ((ButtonView) findViewById(R.id.sendmessage_btn)).SetEnable(bEnable);
    }

    /**
     * Unlike the label setters of RegisterCodeLayout, this updates the button at once and resets
     * its text size to 20 on each call.
     */
    void SetSendMessageButtonText(String strText) {
        m_SendMessageButtonText = strText;

        ButtonView btn = (ButtonView) findViewById(R.id.sendmessage_btn);
        btn.SetTitle(m_SendMessageButtonText);
        btn.SetTextSize(20);
    }

    /**
     * Seconds left in the send-button countdown; while it is positive, StartSendButtomTimer
     * returns without starting another timer.
     */
    private int pnumber_ncount = 0;
    private Timer pnumber_timer;
    private Handler pnumber_handler;

    /**
     * Starts a countdown only when none is running: it disables the button, and the timer thread
     * posts message 512 every second, starting one second from now. The Handler uses the
     * no-argument constructor, so it runs on the calling thread's Looper; calling from the UI
     * thread keeps the button updates on that thread.
     */
    void StartSendButtomTimer() {
        if (pnumber_ncount > 0) return;

        EnableSendMessageButton(false);
        SetSendMessageButtonText("60秒后可重新发送");

        pnumber_timer = new Timer();
        pnumber_ncount = 60;
        pnumber_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each tick decrements first, so the first tick shows 59 and the 60th reaches 0,
                // which cancels the timer and re-enables the button with the resend title. Every
                // earlier tick leaves the button disabled.
                if (msg.what == 512) {
                    pnumber_ncount--;
                    if (pnumber_ncount <= 0) {
                        pnumber_ncount = 0;
                        pnumber_timer.cancel();
                        EnableSendMessageButton(true);
                        SetSendMessageButtonText("重新发送验证码");
                    } else {
                        EnableSendMessageButton(true);
                        String strTemp = String.format("%d秒后可重新发送", pnumber_ncount);
                        SetSendMessageButtonText(strTemp);
                        EnableSendMessageButton(false);
                    }
                }
            }
        };

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 512;
                // Runs on the Timer's own thread, so it only posts message 512 and leaves all view
                // changes to the handler.
                pnumber_handler.sendMessage(message);
            }
        };

        pnumber_timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    // 再次发送验证信息
    void ReSendMessageAgain() {
        // Reports 2 with the current EditText1 text in m_sPNumber; it neither checks nor starts
        // the countdown.
        EditText m_EditPNumber = (EditText) findViewById(R.id.EditText1);
        m_sPNumber = m_EditPNumber.getText().toString();
        mCommand.OnCommand(2, m_view, 0);
    }

    /**
     * Parses EditText2 as a long, then narrows it to int, keeping the low 32 bits, so "123456"
     * gives 123456 but "4294967297" gives 1. Empty text gives 0, and non-numeric text throws
     * NumberFormatException from new Long.
     */
    void processOKbtn() {
        EditText m_EditPNumber = (EditText) findViewById(R.id.EditText1);
        m_sPNumber = m_EditPNumber.getText().toString();

        EditText m_EditCheckCode = (EditText) findViewById(R.id.EditText2);
        Editable editText = m_EditCheckCode.getText();
        if (editText.toString().isEmpty()) {
            m_nCheckCode = 0;
        } else {
            m_nCheckCode = (int) new Long(editText.toString()).longValue();
        }
    }

    /**
     * Set by AnimationShow and passed back in every listener call; it is null before the first
     * show.
     */
    public View m_view;
    /**
     * Stays -1 until SetImageID; it is read only on the next AnimationShow.
     */
    private int m_nImageID = -1;

    void SetImageID(int nID) {
        m_nImageID = nID;
    }

    /**
     * Resets the OK title on every show but leaves the send-message title alone, so a running
     * countdown keeps its text. It then scales in over 300 ms and takes focus for the back key.
     */
    public void AnimationShow(int x, int y, View view) {
        m_view = view;
        DlgBackgroundView m_DlgBackground = (DlgBackgroundView) findViewById(R.id.WorkView);
        m_DlgBackground.SetTitle(m_strTitle);
        m_DlgBackground.SetImageView(m_nImageID);

        ButtonView btn = (ButtonView) findViewById(R.id.ok_btn);
        btn.SetTitle("注册");

        scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(300);

        startAnimation(scaleAnimation);
        setVisibility(View.VISIBLE);

        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Slides out by the right coordinate, rightwards when bToRight is true; -1 is sent and the
     * view is hidden only when the 300 ms animation ends.
     */
    private void DoCancelMoveWnd(boolean bToRight) {
        if (bToRight) {
            translateAnimation = new TranslateAnimation(0, this.getRight(), 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0, -this.getRight(), 0, 0);
        }
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(-1, m_view, 0);
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }

    /**
     * Hides the keyboard for both fields before the 300 ms shrink; the listener receives 0 when it
     * ends.
     */
    public void CloseView() {
        EditText m_EditCheckCode = (EditText) findViewById(R.id.EditText1);
        EditText m_EditEnterDes = (EditText) findViewById(R.id.EditText2);
        InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_EditCheckCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EditEnterDes.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        DoOkMoveWnd(true);
    }

    private void DoOkMoveWnd(boolean bToRight) {
        scaleAnimation = new ScaleAnimation(
                1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(0, m_view, 0);
                setVisibility(View.INVISIBLE);
            }
        });

        startAnimation(scaleAnimation);
    }

    private Animation scaleAnimation = null;
    private Animation translateAnimation = null;


    //--------------------------- Touch Move ----------------------------------
    private int beforeX;
    private int beforeY;
    private int afterX;
    private int afterY;
    private Context nowcontext;
    private boolean m_bTouch = false;
    private VelocityTracker vTracker = null;
    private int mTouchSlop;
    /**
     * Horizontal speed limit in pixels per second, matching the 1000 ms unit passed to
     * computeCurrentVelocity.
     */
    private final float MIN_MOUSEMOVE_SPEED = 1000;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down stores the start point and restarts the reused tracker; returning true makes the
        // later MOVE and UP events come here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //手指按下
            beforeX = (int) event.getX();
            beforeY = (int) event.getY();
            //速度跟踪监测
            if (vTracker == null) {
                vTracker = VelocityTracker.obtain();
            } else {
                vTracker.clear();
            }
            vTracker.addMovement(event);
            m_bTouch = true;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //move
            if (m_bTouch) {
                vTracker.addMovement(event);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //手指抬起
            if (m_bTouch) {
                // A tap on the close icon or a fast sideways swipe cancels; every gesture is
                // consumed so touches do not fall through.
                m_bTouch = false;
                vTracker.addMovement(event);
                vTracker.computeCurrentVelocity(1000);
                afterX = (int) event.getX();
                afterY = (int) event.getY();
                // A tap, with both deltas under the slop, cancels only inside the exit rectangle.
                // A swipe needs |dx| > 1.7321·|dy| (√3, within about 30° of horizontal), |dx| over
                // three slops and x speed above 1000 px/s; for example, with a slop of 24, dx −150
                // and dy 40 slide left when fast enough.
                if ((Math.abs(afterX - beforeX) < mTouchSlop) && (Math.abs(afterY - beforeY) < mTouchSlop)) {
                    //点击
                    DlgBackgroundView m_DlgBackground = (DlgBackgroundView) findViewById(R.id.WorkView);
                    if (m_DlgBackground.GetExitButtonect().contains(afterX, afterY)) {
                        DoCancelMoveWnd(true);
                    }
                } else if (Math.abs(afterX - beforeX) > 1.7321 * (Math.abs(afterY - beforeY))
                        && (Math.abs(afterX - beforeX) > 3 * mTouchSlop)
                        && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
                    //滑动
                    DoCancelMoveWnd(afterX > beforeX);
                }
                return true;
            }
        }

        return false;
    }

    //--------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Needs the focus taken in AnimationShow; back slides the panel right, and other keys get
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            DoCancelMoveWnd(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
