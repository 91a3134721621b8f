/*
 * Shows a landscape menu panel of five image buttons that slides in horizontally and slides back
 * out to report a choice. AnimationShow remembers the caller's view, plays a 100 ms slide to rest,
 * then lays the buttons out and makes the panel visible. A button press, a touch released outside
 * WorkView or key code 4 starts a slide-out. When that slide ends, mCommand receives -1 (cancel)
 * or a menu index from 0 to 4 along with the remembered view. So setOnCommandListener must be
 * called first, and AnimationShow should precede any dismissal so m_view is set.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class FunctionLayoutLand extends RelativeLayout {

    public interface OnCommandListener {
        void OnCommand(int nCommand, View view);
    }

    /**
     * Called at the end of every slide-out, so it must be non-null by then or the callback throws.
     */
    private OnCommandListener mCommand = null;

    public void setOnCommandListener(OnCommandListener command) {
        mCommand = command;
    }

    private float m_fDensity = 1.0f;

    /**
     * Holds whichever slide animation was started last; each show or hide replaces it.
     */
    private Animation translateAnimation = null;

    /**
     * View handed in by AnimationShow and passed back unchanged with every command.
     */
    private View m_view;

    public FunctionLayoutLand(Context context) {
        super(context);

        LayoutInflater inflator = ((Activity) getContext()).getLayoutInflater();
        inflator.inflate(R.layout.function_layout_land, this);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        m_fDensity = metric.density;

        // menu image
        ImageButtonView buttonView1 = (ImageButtonView) findViewById(R.id.FunButton1);
        ImageButtonView buttonView2 = (ImageButtonView) findViewById(R.id.FunButton2);
        ImageButtonView buttonView3 = (ImageButtonView) findViewById(R.id.FunButton3);
        ImageButtonView buttonView4 = (ImageButtonView) findViewById(R.id.FunButton4);
        ImageButtonView buttonView5 = (ImageButtonView) findViewById(R.id.FunButton5);

        buttonView1.SetButtonTitle(R.id.FunButton1, "航迹", -16777024, R.drawable.ic_menu_track, 2);
        buttonView2.SetButtonTitle(R.id.FunButton2, "航线", -16777024, R.drawable.ic_menu_course1, 2);
        buttonView3.SetButtonTitle(R.id.FunButton3, "标注", -16777024, R.drawable.ic_menu_addmark, 2);
        buttonView4.SetButtonTitle(R.id.FunButton4, "工具", -16777024, R.drawable.ic_fun_tool2, 2);
        buttonView5.SetButtonTitle(R.id.FunButton5, "设置", Color.BLACK, R.drawable.ic_fun_setup, 2);

        ImageButtonView.OnCommandListener listener = new ImageButtonView.OnCommandListener() {

            @Override
            public void OnCommand(int nCommand, int nViewId, boolean IsFocus) {
                // Command -1 from any of the five buttons dismisses without a choice; any other
                // command maps the button to its menu index, FunButton1 to 0 through FunButton5 to
                // 4.
                if (nCommand == -1) {
                    if (nViewId == R.id.FunButton1) DoCancelMoveWnd();
                    if (nViewId == R.id.FunButton2) DoCancelMoveWnd();
                    if (nViewId == R.id.FunButton3) DoCancelMoveWnd();
                    if (nViewId == R.id.FunButton4) DoCancelMoveWnd();
                    if (nViewId == R.id.FunButton5) DoCancelMoveWnd();
                } else {
                    if (nViewId == R.id.FunButton1) DoSetMenuWork(0);
                    if (nViewId == R.id.FunButton2) DoSetMenuWork(1);
                    if (nViewId == R.id.FunButton3) DoSetMenuWork(2);
                    if (nViewId == R.id.FunButton4) DoSetMenuWork(3);
                    if (nViewId == R.id.FunButton5) DoSetMenuWork(4);
                }
            }

        };

        buttonView1.setOnCommandListener(listener);
        buttonView2.setOnCommandListener(listener);
        buttonView3.setOnCommandListener(listener);
        buttonView4.setOnCommandListener(listener);
        buttonView5.setOnCommandListener(listener);
    }

    /**
     * Starts nFromX pixels off its final place and slides to rest; focus is requested so onKeyUp
     * receives key events while the panel is shown.
     */
    public void AnimationShow(int nFromX, int nSecond, View view) {
        m_view = view;

        translateAnimation = new TranslateAnimation(
                nFromX, 0, 0, 0);
        translateAnimation.setDuration(100);

        this.startAnimation(translateAnimation);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        translateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Button placement runs only after the slide ends, so the sizes use the final
                // on-screen WorkView rectangle.
                layoutForButton();
                FunctionLayoutLand.this.setVisibility(VISIBLE);
            }
        });
    }

    private int dip2px(int dip) {
        // Adds 0.5 before truncating to round to the nearest pixel; at density 1.5, 6 dip gives
        // 9.5, which becomes 9.
        return (int) (dip * m_fDensity + 0.5);
    }

    private void layoutForButton() {
        Rect rWorkView = new Rect();
        View viewWork = findViewById(R.id.WorkView);
        viewWork.getGlobalVisibleRect(rWorkView);
        int nScrWidth = rWorkView.height();
        // The WorkView height (named nScrWidth) is compared with 448 dip; if it is at least that
        // tall the XML layout is kept, otherwise the buttons are squeezed into a column to fit.
        if (dip2px(448) <= nScrWidth) return;

        // Leaves 28 dip for the two 6 dip margins and four 4 dip gaps. At density 2 with an 800 px
        // height: (800 - 56) / 5 = 148 px per button, 160 px wide, starting at (12, 12).
        int nHeight = (nScrWidth - dip2px(28)) / 5;
        int nWidth = dip2px(80);
        Point pStart = new Point(dip2px(6), dip2px(6));

        ImageButtonView buttonView1 = (ImageButtonView) findViewById(R.id.FunButton1);
        buttonView1.layout(pStart.x, pStart.y, pStart.x + nWidth, pStart.y + nHeight);
        pStart.y += nHeight + dip2px(4);
        ImageButtonView buttonView2 = (ImageButtonView) findViewById(R.id.FunButton2);
        buttonView2.layout(pStart.x, pStart.y, pStart.x + nWidth, pStart.y + nHeight);
        pStart.y += nHeight + dip2px(4);
        ImageButtonView buttonView3 = (ImageButtonView) findViewById(R.id.FunButton3);
        buttonView3.layout(pStart.x, pStart.y, pStart.x + nWidth, pStart.y + nHeight);
        pStart.y += nHeight + dip2px(4);
        ImageButtonView buttonView4 = (ImageButtonView) findViewById(R.id.FunButton4);
        buttonView4.layout(pStart.x, pStart.y, pStart.x + nWidth, pStart.y + nHeight);
        pStart.y += nHeight + dip2px(4);
        // The last button takes whatever height remains, absorbing the division remainder; in the
        // example y reaches 636, so its height is 800 - 12 - 636 = 152.
        nHeight = nScrWidth - dip2px(6) - pStart.y;
        ImageButtonView buttonView5 = (ImageButtonView) findViewById(R.id.FunButton5);
        buttonView5.layout(pStart.x, pStart.y, pStart.x + nWidth, pStart.y + nHeight);
    }

    private void DoCancelMoveWnd() {
        // Slides right by the panel's right edge over 300 ms; only when the animation ends is the
        // listener told -1 and the panel hidden.
        translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
        translateAnimation.setDuration(300);
        this.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(-1, m_view);
                FunctionLayoutLand.this.setVisibility(INVISIBLE);
            }
        });

    }

    /**
     * Stores the chosen menu index so the slide-out's end callback can report it; each
     * DoSetMenuWork call replaces it first.
     */
    private int m_nDoMenuNo = 5;

    private void DoSetMenuWork(int nDoMenuNo) {
        m_nDoMenuNo = nDoMenuNo;
        // Same rightward slide as a cancel but shorter (200 ms), and the stored index is reported
        // instead of -1.
        translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(m_nDoMenuNo, m_view);
                FunctionLayoutLand.this.setVisibility(INVISIBLE);
            }
        });

        this.startAnimation(translateAnimation);
    }

    private void getCurrentLeftTopOnScreen(int[] location) {
        Point ptWindow = new Point();
        // The global offset point gives this view's top-left on screen, which is then copied into
        // location.
        getGlobalVisibleRect(new Rect(), ptWindow);
        location[0] = ptWindow.x;
        location[1] = ptWindow.y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        Rect rWorkView = new Rect();
        View viewWork = findViewById(R.id.WorkView);
        viewWork.getGlobalVisibleRect(rWorkView);
        getCurrentLeftTopOnScreen(location);
        // Local touch coordinates are rounded and shifted by the panel's screen offset so they can
        // be tested against WorkView's global rectangle.
        int nPosX = (int) (event.getX() + 0.5) + location[0];
        int nPosY = (int) (event.getY() + 0.5) + location[1];

        if (event.getPointerCount() != 1)
            return false; // 多手指按下监视
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Accepting the down event is what makes the matching up event reach this view.
            return true;
        }

        // Only releases outside WorkView dismiss the panel; touches inside it fall through to
        // false.
        if (event.getAction() == MotionEvent.ACTION_UP && rWorkView.contains(nPosX, nPosY) == false) {
            DoCancelMoveWnd();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is handled here as a cancel; all other keys go to the default handling.
        if (keyCode == 4) {
            DoCancelMoveWnd();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
