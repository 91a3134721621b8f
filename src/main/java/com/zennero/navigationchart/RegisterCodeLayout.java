/*
 * Shows a registration panel with an ID pair, three numeric code fields and a note field, and
 * reports user actions as integer commands to one OnCommandListener. The host sets the title,
 * image, labels and button states, then calls AnimationShow, which scales the panel in and takes
 * focus so the back key reaches onKeyUp. OK checks the three codes and sends 1 or -2, and download
 * sends 3. Cancel, back, an exit tap or a fast sideways swipe hide the keyboard and slide the
 * panel out, sending -1 once the slide ends; CloseView shrinks it and sends 0.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

/**
 * setOnCommandListener must be called before any button press, gesture, back key or finished close
 * animation, because every one of those paths calls mCommand without a null check.
 */
public class RegisterCodeLayout extends RelativeLayout {
    private OnCommandListener mCommand = null;
    /**
     * Filled from EditText4 only when processOKbtn accepts all three codes, so a rejected OK
     * leaves the previous value in place.
     */
    public String m_sNoteString;
    public boolean m_bAutoClose = false;
    private String m_strTitle = null;
    private String m_CancelButtonText = null;
    private String m_OKButtonText = null;
    private boolean m_bEnableCancelButton = true;
    private boolean m_bEnableOKButton = true;
    private boolean m_bEnableDownloadButton = true;
    /**
     * Stays -1 until SetImageID is called; the value is handed to DlgBackgroundView.SetImageView
     * on each AnimationShow.
     */
    private int m_nImageID = -1;

    public interface OnCommandListener {
        /**
         * nCmd carries the action code; this class sends 1, -2, 3, 4, -1 and 0. cView is the view
         * given to AnimationShow, and nResult is always 0 from this class.
         */
        public void OnCommand(int nCmd, View cView, int nResult);
    }

    public RegisterCodeLayout(Context context, String strTitle, int nResourceID) {
        super(context);

        // 加载视图
        Activity activity;
        // The context must be an Activity, or this cast throws ClassCastException; inflating with
        // this view as root attaches the layout's children here, which every findViewById call
        // below relies on.
        activity = (Activity) getContext();
        activity.getLayoutInflater().inflate(nResourceID, this);

        this.m_strTitle = strTitle;
        this.nowcontext = context;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Touch slop is the device-scaled distance below which a movement still counts as a tap;
        // onTouchEvent uses it for both the tap test and the minimum swipe length.
        mTouchSlop = configuration.getScaledTouchSlop();

        ButtonView btn = (ButtonView) findViewById(R.id.cancel_btn);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmd, int nIndex) {
                // Only command 1 from the ButtonView acts, and other values are ignored; cancel
                // hides the keyboard, then slides the panel left, and -1 reaches the listener only
                // after the 300 ms slide ends.
                if (nCmd == 1) {
                    processCancelbtn();
                    DoCancelMoveWnd(false);
                }
            }
        });

        btn = (ButtonView) findViewById(R.id.ok_btn);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmd, int nIndex) {
                if (nCmd == 1) {
                    // A false result means some code was 4294967296 or more, and it is reported as
                    // -2 with the panel still shown; success sends 1 and leaves closing to the
                    // host, for example through CloseView.
                    boolean bSaved = processOKbtn();
                    if (bSaved) {
                        mCommand.OnCommand(1, m_view, 0);
                    } else {
                        mCommand.OnCommand(-2, m_view, 0);
                    }
                }
            }
        });

        btn = (ButtonView) findViewById(R.id.download_btn);
        // The download title and text size are set once here, while the OK and cancel titles are
        // applied on every AnimationShow.
        btn.SetTitle("服务器下载注册码");
        btn.SetTextSize(20);
        btn.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmd, int nIndex) {
                if (nCmd == 1) {
                    mCommand.OnCommand(3, m_view, 0);
                }
            }
        });
    }

    public void setOnCommandListener(OnCommandListener listeners) {
        mCommand = listeners;
    }

    /**
     * Only forwards command 4; the panel's visibility is not changed here.
     */
    void AutoCloase() {
        mCommand.OnCommand(4, m_view, 0);
    }

    /**
     * Writes the two IDs joined by a dash into TextInfo2, so 1380 and 77 give "1380-77", and each
     * code as a plain decimal into EditText1 to EditText3, the same fields GetRegisterCode reads
     * back.
     */
    void SetRegisterCode(long lPNumber, long lSoftCode, long lRegisterCode1, long lRegisterCode2, long lRegisterCode3) {
        String strTemp = "";

        strTemp = String.format("%d-%d", lPNumber, lSoftCode);
        TextView m_txtQueryID;
        m_txtQueryID = (TextView) findViewById(R.id.TextInfo2);
        m_txtQueryID.setText(strTemp);

        strTemp = String.format("%d", lRegisterCode1);
        EditText m_EditEnter1 = (EditText) findViewById(R.id.EditText1);
        m_EditEnter1.setText(strTemp);
        strTemp = String.format("%d", lRegisterCode2);
        m_EditEnter1 = (EditText) findViewById(R.id.EditText2);
        m_EditEnter1.setText(strTemp);
        strTemp = String.format("%d", lRegisterCode3);
        m_EditEnter1 = (EditText) findViewById(R.id.EditText3);
        m_EditEnter1.setText(strTemp);
    }

    /**
     * Returns the three fields in order as longs; an empty field gives 0, and text that is not a
     * decimal long makes new Long throw NumberFormatException. Unlike processOKbtn, no upper bound
     * is checked here.
     */
    long[] GetRegisterCode() {
        long[] nRegisterCode = new long[3];

        EditText m_EditEnter1 = (EditText) findViewById(R.id.EditText1);
        Editable editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            nRegisterCode[0] = 0;
        } else {
            nRegisterCode[0] = new Long(editText.toString());
        }

        m_EditEnter1 = (EditText) findViewById(R.id.EditText2);
        editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            nRegisterCode[1] = 0;
        } else {
            nRegisterCode[1] = new Long(editText.toString());
        }

        m_EditEnter1 = (EditText) findViewById(R.id.EditText3);
        editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            nRegisterCode[2] = 0;
        } else {
            nRegisterCode[2] = new Long(editText.toString());
        }

        return nRegisterCode;
    }

    /**
     * Returns the note text as typed, possibly empty, without touching m_sNoteString.
     */
    String GetRegisterNote() {
        String strNote = "";

        EditText m_EditEnter1 = (EditText) findViewById(R.id.EditText4);
        Editable editText = m_EditEnter1.getText();
        strNote = editText.toString();

        return strNote;
    }

    /**
     * Checks the fields in order and returns false at the first code of 0x100000000 (4294967296)
     * or more, so 4294967295 passes and 4294967296 fails. On that early return, neither
     * m_sNoteString nor the keyboard changes. Empty fields count as 0, and non-numeric text throws
     * NumberFormatException.
     */
    boolean processOKbtn() {
        long lRegisterCode1 = 0;
        EditText m_EditEnter1 = (EditText) findViewById(R.id.EditText1);
        Editable editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            lRegisterCode1 = 0;
        } else {
            lRegisterCode1 = new Long(editText.toString());
        }
        if (lRegisterCode1 >= 0x100000000L) {
            return false;
        }

        long lRegisterCode2 = 0;
        m_EditEnter1 = (EditText) findViewById(R.id.EditText2);
        editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            lRegisterCode2 = 0;
        } else {
            lRegisterCode2 = new Long(editText.toString());
        }
        if (lRegisterCode2 >= 0x100000000L) {
            return false;
        }

        long lRegisterCode3 = 0;
        m_EditEnter1 = (EditText) findViewById(R.id.EditText3);
        editText = m_EditEnter1.getText();
        if (editText.toString().isEmpty()) {
            lRegisterCode3 = 0;
        } else {
            lRegisterCode3 = new Long(editText.toString());
        }
        if (lRegisterCode3 >= 0x100000000L) {
            return false;
        }

        // Captured only after all three codes pass, so the listener handling command 1 can read
        // the note from m_sNoteString.
        m_sNoteString = ((EditText) findViewById(R.id.EditText4)).getText().toString();

        // 隐藏输入法键盘
        EditText m_EditPNumber = (EditText) findViewById(R.id.EditText1);
        EditText m_EditCheckCode = (EditText) findViewById(R.id.EditText2);
        EditText m_EditEnterDes = (EditText) findViewById(R.id.EditText3);
        // Hiding through each code field's window token closes the soft keyboard whichever of them
        // had focus; HIDE_NOT_ALWAYS keeps it open if it was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_EditPNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EditCheckCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EditEnterDes.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return true;
    }

    /**
     * Always returns true; it only hides the keyboard and keeps the field contents, so the next
     * AnimationShow still displays them.
     */
    boolean processCancelbtn() {
        // 隐藏输入法键盘
        EditText m_EditPNumber = (EditText) findViewById(R.id.EditText1);
        EditText m_EditCheckCode = (EditText) findViewById(R.id.EditText2);
        EditText m_EditEnterDes = (EditText) findViewById(R.id.EditText3);
        InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_EditPNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EditCheckCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(m_EditEnterDes.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return true;
    }

    /**
     * Only stored; the label takes effect on the next AnimationShow, where null falls back to the
     * default cancel title.
     */
    void SetCancelButtonText(String strText) {
        m_CancelButtonText = strText;
    }

    /**
     * Only stored; applied on the next AnimationShow, where null falls back to the default OK
     * title.
     */
    void SetOKButtonText(String strText) {
        m_OKButtonText = strText;
    }

    /**
     * Records the flag and changes the ButtonView at once, unlike the label setters.
     */
    void EnableCancelButton(boolean bEnable) {
        m_bEnableCancelButton = bEnable;
        ((ButtonView) findViewById(R.id.cancel_btn)).SetEnable(bEnable);
    }

    void EnableOKButton(boolean bEnable) {
        m_bEnableOKButton = bEnable;
        ((ButtonView) findViewById(R.id.ok_btn)).SetEnable(bEnable);
    }

    void EnableDownloadButton(boolean bEnable) {
        m_bEnableDownloadButton = bEnable;
        ((ButtonView) findViewById(R.id.download_btn)).SetEnable(bEnable);
    }

    void SetImageID(int nID) {
        m_nImageID = nID;
    }

    /**
     * Set by AnimationShow and passed back in every listener call; it is null until the first
     * show.
     */
    public View m_view;

    /**
     * Applies the title, image and button labels, then scales the panel from zero to full size
     * about its centre over 300 ms and makes it visible. Taking focus in touch mode lets onKeyUp
     * receive the back key.
     */
    public void AnimationShow(int x, int y, View view) {
        m_view = view;
        DlgBackgroundView m_DlgBackground = (DlgBackgroundView) findViewById(R.id.WorkView);
        m_DlgBackground.SetTitle(m_strTitle);
        m_DlgBackground.SetImageView(m_nImageID);

        ButtonView btn = (ButtonView) findViewById(R.id.cancel_btn);
        if (m_CancelButtonText == null) {
            btn.SetTitle("取消");
        } else {
            btn.SetTitle(m_CancelButtonText);
        }

        btn = (ButtonView) findViewById(R.id.ok_btn);
        if (m_OKButtonText == null) {
            btn.SetTitle("确定");
        } else {
            btn.SetTitle(m_OKButtonText);
        }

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
     * Slides the panel horizontally by its right coordinate, which equals its width when its left
     * edge is at 0, moving right when bToRight is true. The listener gets -1, and the view turns
     * invisible, only in onAnimationEnd, 300 ms after the call.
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
     * Closes with the shrink animation rather than the slide; this path does not hide the
     * keyboard.
     */
    public void CloseView() {
        DoOkMoveWnd(true);
    }

    /**
     * Shrinks from full size to zero about the centre over 300 ms; only when the animation ends
     * does the listener get 0 and the view turn invisible.
     */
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
     * Horizontal speed limit in pixels per second, because onTouchEvent computes velocity with a
     * 1000 ms unit.
     */
    private final float MIN_MOUSEMOVE_SPEED = 1000;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down records the start point and restarts velocity tracking with one reused tracker;
        // returning true here is what makes the later MOVE and UP events arrive at this view.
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
                m_bTouch = false;
                vTracker.addMovement(event);
                vTracker.computeCurrentVelocity(1000);
                afterX = (int) event.getX();
                afterY = (int) event.getY();
                // Both deltas under the slop count as a tap, and a tap cancels only when it lands
                // inside the exit rectangle of the background view, sliding the panel right.
                if ((Math.abs(afterX - beforeX) < mTouchSlop) && (Math.abs(afterY - beforeY) < mTouchSlop)) {
                    //点击
                    DlgBackgroundView m_DlgBackground = (DlgBackgroundView) findViewById(R.id.WorkView);
                    if (m_DlgBackground.GetExitButtonect().contains(afterX, afterY)) {
                        processCancelbtn();
                        DoCancelMoveWnd(true);
                        return true;
                    }
                } else if (Math.abs(afterX - beforeX) > 1.7321 * (Math.abs(afterY - beforeY))
                        && (Math.abs(afterX - beforeX) > 3 * mTouchSlop)
                        && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
                    //滑动
                    processCancelbtn();
                    // Reached only when the swipe test passes: |dx| > 1.7321·|dy| (√3, so within
                    // about 30° of horizontal), |dx| over three slops, and x speed above 1000
                    // px/s. For example, with a slop of 24, dx 150 and dy 50 pass the first two
                    // checks, since 150 > 86.6 and 150 > 72. The panel slides the way the finger
                    // moved.
                    if (afterX > beforeX) {
                        DoCancelMoveWnd(true);
                    } else {
                        DoCancelMoveWnd(false);
                    }
                    return true;
                }
                // Taps outside the exit area and slow or steep drags are still consumed, without
                // any action.
                return true;
            }
        }

        // Moves without a preceding down, and actions other than down, move and up, are left
        // unhandled.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the pooled tracker when the view leaves its window, and clears the gesture flag
        // so the next down obtains a fresh tracker.
        super.onDetachedFromWindow();
        m_bTouch = false;
        if (vTracker != null) {
            vTracker.recycle();
            vTracker = null;
        }
    }

    //--------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Works only while the view holds the focus taken in AnimationShow; back hides the
        // keyboard and slides right, and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            processCancelbtn();
            DoCancelMoveWnd(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
