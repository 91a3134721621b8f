/*
 * Shows a pop-up radial menu: a round center button plus a fan of wedge buttons running clockwise
 * from its left side over the top, which can be dragged, pinch-zoomed and tapped.
 * AppendButtonString places each wedge after the last and grows the area's height, then
 * StartAnimationShow sets the scale, center and view to report back. Timer ticks posted to
 * Handlers widen or narrow a clip angle, and onDraw draws the wedges offscreen through that clip
 * until an end message switches to direct drawing. Taps, drags, zooms, the back key and finished
 * closings all reach OnCommandListener.OnCommand with the current scale and center.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CourseButtonView extends View {
    /**
     * Finger distance during a pinch move; divided by beforeLenght to get the zoom factor.
     */
    private float afterLenght;
    private int afterX;
    private int afterY;
    private float beforeLenght;
    /**
     * Menu center captured at touch-down; each drag move adds the total finger offset to this, so
     * offsets are not accumulated move by move.
     */
    private float beforeWndX;
    private float beforeWndY;
    /**
     * Touch-down point in view pixels; tap and slop checks measure from it.
     */
    private int beforeX;
    private int beforeY;
    /**
     * Midpoint of the two fingers when the pinch began, kept fixed as the zoom anchor.
     */
    private float m_centerX;
    private float m_centerY;
    /**
     * Fan center in view pixels; drawing, hit testing and the reported position are all relative
     * to it.
     */
    private float m_fCenterX;
    private float m_fCenterY;
    /**
     * Center and scale snapshotted at pinch start so every pinch move scales from the same base,
     * not from the previous move.
     */
    private float m_fOldCenterX;
    private float m_fOldCenterY;
    private float m_fOldScale;
    /**
     * Pixel radii recomputed from the dip radii on each onDraw; CheckInButtons uses whatever the
     * last draw stored.
     */
    private float m_fRadius1;
    private float m_fRadius2;
    /**
     * Opaque view handed back unchanged in every OnCommand call.
     */
    private View m_view;
    private OnCommandListener mCommand = null;
    /**
     * Created on the constructing thread, so OnCommand runs there via a posted message, after the
     * touch or key handler has returned.
     */
    private Handler button_handler = null;
    private Handler animationEnd_handler = null;
    /**
     * Angle taken by all wedges including each trailing gap; drives the area height and the
     * animation end angle.
     */
    private int m_nTotalWidthDegree = 0;
    /**
     * Base wedge width in degrees before scaling; m_nSpaceDegree is the gap added after every
     * wedge.
     */
    private int m_nDegreeWidth = 32;
    private int m_nSpaceDegree = 3;
    private int m_nButtonCount = 0;
    /**
     * Only one of these is scheduled at a time; the animation handler cancels whichever matches
     * the message it receives.
     */
    private TimerTask animationopen_task = null;
    private TimerTask animationclose_task = null;
    private Handler animation_handler = null;
    private Timer animation_timer = null;
    /**
     * Extra multiplier applied inside dip2px; onDraw's fit-to-view step and pinch zoom both
     * overwrite it.
     */
    private float m_fScale = 1.25F;
    /**
     * Offscreen target for the wedges while animating, sized to the area plus 10 dip at the scale
     * current when it was created.
     */
    private Bitmap m_CanvasBmp = null;
    private int m_nBmpType = 0; // 决定中间按钮的颜色
    /**
     * onDraw draws nothing until StartAnimationShow sets this.
     */
    private boolean m_bDraw = false;
    /**
     * Distances in dip from the center to the area's top and left edges; 250 equals the outer
     * radius, so the ring just fits at the top-left.
     */
    private float m_fTopHeightDip = 250.0F;
    private float m_fLeftWidthDip = 250.0F;
    /**
     * Area width in dip, twice the outer radius; the height is recomputed by AppendButtonString.
     */
    private float m_fWidthDip = 500.0F;
    private float m_fHeightDip = 375.0F;
    private int m_fRadiusDip1 = 84; // 中间按钮的半径
    private int m_fRadiusDip2 = 250; // 外圈按钮的半径
    private int m_selectNo = -1; // 若选中中间的 “关闭”按钮, 则m_selectNo为0; 若选中第一个圆弧位置的按钮, 则m_selectNo为1;以此类推
    private boolean m_bAnimationShow = false; // 是否正在显示动画
    /**
     * Current clip sweep in degrees, moved by 10 per tick between 0 and m_nMaxAnimationDegree.
     */
    private int m_nAnimationDegree = 0;
    private int m_nMaxAnimationDegree = 240;
    /**
     * Degrees-to-radians and radians-to-degrees factors, pi/180 and 180/pi.
     */
    private final double DtoR = 0.0174532925199433D;
    private final double RtoD = 57.2957795130823D;
    /**
     * Set only when a single-finger press starts inside the area; move, release and pinch start
     * all require it.
     */
    private boolean bTouchDown = false;
    private boolean bTouchZoomDown = false;
    private VelocityTracker vTracker = null;
    private final float MIN_MOUSEMOVE_SPEED = 1600.0F;
    /**
     * True during a pinch so onDraw skips fitting and edge clamping and keeps the scale and center
     * set by the pinch.
     */
    private boolean m_bTestForZoom = false;
    private int mTouchSlop;
    private float m_fDensity;
    private ArrayList<ButtonTitleClass> m_sTitleArray;

    public CourseButtonView(Context context, int nBmpType)
    {
        super(context);
        m_nBmpType = nBmpType;
        // Distance a finger may move and still count as a tap rather than a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        m_fDensity = context.getResources().getDisplayMetrics().density;
        // Software layer so the shadow layers and emboss mask filter used when drawing render;
        // hardware acceleration does not support them on all API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        button_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Message 512 carries the button number in arg1 (0 for the center); it is
                // forwarded as command 1 with that number as the last argument.
                if (msg.what == 512)
                  mCommand.OnCommand(1, CourseButtonView.this.m_view, CourseButtonView.this.m_fScale, CourseButtonView.this.m_fCenterX, CourseButtonView.this.m_fCenterY, msg.arg1);
            }
        };
        m_sTitleArray = new ArrayList<ButtonTitleClass>();
    }

    public void setOnCommandListener(OnCommandListener onCommand){
        mCommand = onCommand;
    }

    /**
     * The m_fScale parameter hides the field, so only the passed value widens the new wedge.
     * Example at scale 1: the first title gets start 0 and width 32, total 35; the second starts
     * at 35, total 70.
     */
    public void AppendButtonString(String s, float m_fScale){
        int del_degree = (int)((float)m_nDegreeWidth * m_fScale);
        int nSumDegreeWidth = 0;
        // The start angle is the sum of all earlier widths plus one 3-degree gap after each.
        for(int i = 0; i < m_sTitleArray.size(); i++){
            ButtonTitleClass buttontitleclass = (ButtonTitleClass)m_sTitleArray.get(i);
            nSumDegreeWidth += buttontitleclass.m_nDegreeWidth + m_nSpaceDegree;
        }
        ButtonTitleClass bc = new ButtonTitleClass();
        bc.m_sButtonTitle = s;
        bc.m_nStartDegree = nSumDegreeWidth;
        bc.m_nDegreeWidth = del_degree;
        m_sTitleArray.add(bc);
        // Height is the top offset plus 10 minus the ring's sine at the total angle; for totals
        // under 180 the sine is positive and the result falls under the 334-dip floor, e.g. 70
        // degrees gives 260 - 234.9 = 25.1, raised to 334. Past 180 degrees the sine turns
        // negative and the area grows, e.g. 210 gives 260 + 125 = 385.
        m_nTotalWidthDegree = nSumDegreeWidth + del_degree + m_nSpaceDegree;
        m_nButtonCount = m_sTitleArray.size();
        // 视图高度随所有按钮圆弧的总角度变化
        m_fHeightDip = (m_fTopHeightDip + 10F) -
                (float)m_fRadiusDip2 * (float)Math.sin(0.0174532925199433D * (double)m_nTotalWidthDegree);
        if(m_fHeightDip < (float)(m_fRadiusDip1 + m_fRadiusDip2)){
            // 高度不小于两个半径之和
            m_fHeightDip = m_fRadiusDip1 + m_fRadiusDip2;
        }
    }

    /**
     * Sets enable flags by list position for the first seven wedges; later wedges keep their
     * current flag. Disabled wedges draw grey text and ignore taps.
     */
    public void Set7ButtonStatus(boolean m_bEnable, boolean m_bEnable1, boolean m_bEnable2, boolean m_bEnable3, boolean m_bEnable4, boolean m_bEnable5, boolean m_bEnable6){
        for(int i = 0 ;i < m_sTitleArray.size(); i++){
            ButtonTitleClass tmp = m_sTitleArray.get(i);
            if(i == 0)
              tmp.m_bEnable = m_bEnable;
            else
            if(i == 1)
              tmp.m_bEnable = m_bEnable1;
            else
            if(i == 2)
              tmp.m_bEnable = m_bEnable2;
            else
            if(i == 3)
              tmp.m_bEnable = m_bEnable3;
            else
            if(i == 4)
              tmp.m_bEnable = m_bEnable4;
            else
            if(i == 5)
              tmp.m_bEnable = m_bEnable5;
            else
            if(i == 6)
              tmp.m_bEnable = m_bEnable6;
            // Stores the same object back; the flag was already changed through tmp.
            m_sTitleArray.set(i, tmp);
        }
        invalidate();
    }

    /**
     * i is a zero-based list index, unlike CheckButtonEnable, which takes a button number where
     * wedges start at 1.
     */
    public void SetSingleButtonStatus(int i, boolean flag){
        ButtonTitleClass tmp = m_sTitleArray.get(i);
        tmp.m_bEnable = flag;
        m_sTitleArray.set(i, tmp);
        invalidate();
    }

    /**
     * nview is a hit-test result: 0, the center, is always enabled; n maps to list entry n-1, and
     * numbers past the list count as disabled.
     */
    boolean CheckButtonEnable(int nview){
        if(nview == 0)
            return true;
        int pos = nview - 1;
        if(pos < m_sTitleArray.size()){
            ButtonTitleClass tmp = m_sTitleArray.get(pos);
            return tmp.m_bEnable;
        }else{
            return false;
        }
    }

    /**
     * Entry point for showing the menu; sets up state, focus and the opening animation. The end
     * handler is assigned after AnimationShow because the first tick comes only after a 100 ms
     * delay.
     */
    public void StartAnimationShow(float fScale, int nCenterX, int nCenterY, View view){
        m_view = view;
        setVisibility(View.VISIBLE);
        // Focus lets onKeyUp receive the back key.
        setFocusableInTouchMode(true);
        requestFocus();
        m_fScale = fScale;
        m_fCenterX = (float)nCenterX;
        m_fCenterY = (float)nCenterY;
        m_bDraw = true;
        if(m_CanvasBmp != null)
        {
            m_CanvasBmp.recycle();
            m_CanvasBmp = null;
        }
        // Replaced again at once inside AnimationShow.
        m_CanvasBmp = Bitmap.createBitmap(dip2px(m_fWidthDip + 10F), dip2px(m_fHeightDip + 10F), android.graphics.Bitmap.Config.ARGB_8888);
        AnimationShow(true);
        // When opening finishes, clearing m_bAnimationShow makes onDraw draw wedges directly, with
        // no bitmap or clip.
        animationEnd_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what == 1280)
                {
                    m_bAnimationShow = false;
                    invalidate();
                }
            }
        };
    }

    /**
     * flag true opens (sweep 0 up to max), false closes (max down to 0). Any earlier timer and
     * pending ticks are dropped first, so a new animation never mixes with an old one.
     */
    private void AnimationShow(boolean flag){
        if(m_CanvasBmp != null)
        {
            m_CanvasBmp.recycle();
            m_CanvasBmp = null;
        }
        m_CanvasBmp = Bitmap.createBitmap(dip2px(m_fWidthDip + 10F), dip2px(m_fHeightDip + 10F), android.graphics.Bitmap.Config.ARGB_8888);
        m_bAnimationShow = true;
        m_nAnimationDegree = 0;
        // 动画的最大角度向上取整到10的倍数
        m_nMaxAnimationDegree = m_nTotalWidthDegree + 20 + 10;
        // Integer division truncates, then 10 is added: total 70 gives 100, then 110; total 105
        // gives 135, then 130, then 140. The step of 10 then hits the end value exactly.
        m_nMaxAnimationDegree = 10 *(int)(m_nMaxAnimationDegree / 10);
        m_nMaxAnimationDegree += 10;
        if(animation_timer != null)
            animation_timer.cancel();
        if(animation_handler != null)
            animation_handler.removeCallbacksAndMessages(null);
        animation_timer = new Timer();
        // TimerTask runs on the timer thread, so each tick is posted here to reach the handler's
        // thread, where invalidate and animation state are touched.
        animation_handler = new Handler()
        {
            // Per-handler flag so the end message goes out once even if ticks already queued
            // arrive after the timer is cancelled.
            boolean bSendHandleFlag = false;

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what == 512){
                    m_nAnimationDegree += 10;
                    // At the end value no redraw is asked here; the end handler decides what
                    // follows.
                    if(m_nAnimationDegree >= m_nMaxAnimationDegree){
                        animation_timer.cancel();
                        animationopen_task.cancel();
                        if(!bSendHandleFlag){
                            bSendHandleFlag = true;
                            Message msg6 = new Message();
                            msg6.what= 1280;
                            animationEnd_handler.sendMessage(msg6);
                        }
                    }else{
                        invalidate();
                    }
                } else if (msg.what == 768){
                    // Closing counts down from the max; reaching 0 sends the same end message as
                    // opening.
                    m_nAnimationDegree -= 10;
                    if(m_nAnimationDegree <= 0){
                        animation_timer.cancel();
                        animationclose_task.cancel();
                        if(!bSendHandleFlag){
                            bSendHandleFlag = true;
                            Message msg6 = new Message();
                            msg6.what= 1280;
                            animationEnd_handler.sendMessage(msg6);
                        }
                    }else{
                        invalidate();
                    }
                }
            }
        };
        // 当flag为true时， 说明需要开启动画
        if(flag){
            // 先归零
            m_nAnimationDegree = 0;
            animationopen_task = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = 512;
                    animation_handler.sendMessage(msg);
                }
            };
            // First tick after 100 ms, then every 30 ms; a max of 110 takes 11 ticks, about 430
            // ms.
            animation_timer.schedule(animationopen_task, 100L, 30L);
        } else{
            // Closing starts from the fully open sweep.
            m_nAnimationDegree = m_nMaxAnimationDegree;
            animationclose_task = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = 768;
                    animation_handler.sendMessage(msg);
                }
            };
            animation_timer.schedule(animationclose_task, 100L, 30L);
        }
    }

    private int dip2px(float f){
        // Converts dip to pixels including m_fScale, rounding by adding 0.5 before truncation; at
        // density 2 and scale 1.25, 250 dip gives 625.5, so 625.
        return (int)(f * m_fDensity * m_fScale + 0.5D);
    }

    /**
     * Runs the closing animation, then reports command -1 with parameter 0 once it ends.
     */
    void CloseView(){
        if(m_CanvasBmp != null)
        {
            m_CanvasBmp.recycle();
            m_CanvasBmp = null;
        }
        m_CanvasBmp = Bitmap.createBitmap(dip2px(m_fWidthDip + 10F), dip2px(m_fHeightDip + 10F), android.graphics.Bitmap.Config.ARGB_8888);
        AnimationShow(false);
        // Replaces the opening end handler, so m_bAnimationShow stays true after closing and
        // onDraw keeps the clipped path.
        animationEnd_handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what == 1280)
                {
                    mCommand.OnCommand(-1, CourseButtonView.this.m_view, CourseButtonView.this.m_fScale, CourseButtonView.this.m_fCenterX, CourseButtonView.this.m_fCenterY, 0);
                }
            }
        };
    }

    /**
     * Same closing animation as CloseView, but the end reports command 1 with parameter 12.
     */
    void CloseButtonView(){
        if(m_CanvasBmp != null)
        {
            m_CanvasBmp.recycle();
            m_CanvasBmp = null;
        }
        m_CanvasBmp = Bitmap.createBitmap(dip2px(m_fWidthDip + 10F), dip2px(m_fHeightDip + 10F), android.graphics.Bitmap.Config.ARGB_8888);
        AnimationShow(false);
        animationEnd_handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what == 1280)
                {
                    mCommand.OnCommand(1, CourseButtonView.this.m_view, CourseButtonView.this.m_fScale, CourseButtonView.this.m_fCenterX, CourseButtonView.this.m_fCenterY, 12);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn before StartAnimationShow.
        if(!m_bDraw)
            return;
        if(!m_bTestForZoom)
        {
            // 缩小比例, 使按钮区域能放进视图
            if(dip2px(m_fWidthDip) > getWidth())
            {
                // Shrinks the scale so the area fits, taking the smaller factor when both sides
                // overflow. Example: density 2, view 800 px wide, scale 1.25 gives 1250 px, too
                // wide, so scale becomes 800/2/500 = 0.8.
                float tmpfscale = getWidth() / m_fDensity / m_fWidthDip;
                if(dip2px(m_fHeightDip) > getHeight()){
                    float tmpfscale2 = getHeight() / m_fDensity / m_fHeightDip;
                    if(tmpfscale < tmpfscale2)
                       m_fScale = tmpfscale;
                    else
                       m_fScale = tmpfscale2;
                }else{
                   m_fScale = tmpfscale;
                }
            }else{
               if(dip2px(m_fHeightDip) > getHeight())
                   m_fScale = getHeight() / m_fDensity / m_fHeightDip;
            }
            // These edges are computed once, before clamping, so when the area is wider or taller
            // than the view the right or bottom correction is the one that stays.
            float left = m_fCenterX - (float)dip2px(m_fLeftWidthDip);
            float top = m_fCenterY - (float)dip2px(m_fTopHeightDip);

            // 按钮区域不能超出视图的左边缘和上边缘
            if( left < 0.0F)
                m_fCenterX = (float)dip2px(m_fLeftWidthDip);
            if( top < 0.0F)
                m_fCenterY = (float)dip2px(m_fTopHeightDip);

            // 按钮区域不能超出视图的右边缘和下边缘
            if(left + (float)dip2px(m_fWidthDip) > (float)getRight())
                m_fCenterX = (float)getWidth() - (float)dip2px(m_fWidthDip) + (float)dip2px(m_fLeftWidthDip);
            if(top + (float)dip2px(m_fHeightDip) > (float)getBottom())
                m_fCenterY = (float)getHeight() - (float)dip2px(m_fHeightDip) + (float)dip2px(m_fTopHeightDip);
        }
        // Radii are refreshed here because the scale may have just changed; hit testing relies on
        // them.
        m_fRadius1 = dip2px(m_fRadiusDip1);
        m_fRadius2 = dip2px(m_fRadiusDip2);
        int color; // 中间按钮的颜色
        if(m_nBmpType != 0){
            color = 0xf000a54f;
        } else{
            color = 0xf0bf3500;
        }
        // m_selectNo等于 0 时， 说明点中中间的 “关闭”按钮
        if(m_selectNo == 0){
            color = 0xff63bfe2;
        }
        // While animating, wedges are drawn offscreen with the center at (left offset, top offset)
        // in bitmap space, then drawn back through a clip.
        if(m_bAnimationShow){
            Canvas canvas1 = new Canvas(m_CanvasBmp);
            Paint paint = new Paint();
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setColor(0xffffff);
            canvas1.drawRect(new Rect(0, 0, dip2px(m_fWidthDip + 10F), dip2px(m_fHeightDip + 10F)), paint);

            // Bitmap-local center; the same offsets are subtracted below when placing the bitmap,
            // so wedges land at m_fCenterX/Y.
            float wx = dip2px(m_fLeftWidthDip);
            float wy = dip2px(m_fTopHeightDip);
            for(int i = 0 ;i < m_nButtonCount; i++){
                int arcColor;
                ButtonTitleClass btc = m_sTitleArray.get(i);
                if(m_selectNo == i + 1){
                    arcColor = 0xff63bfe2;
                }
                else{
                    arcColor = -1;
                }
                DrawArcButton(canvas1, wx, wy, arcColor, btc);
            }
            // 设置剪切路径, 使得圆弧延伸到指定位置
            canvas.save();
            Path path = new Path();
            // The clip starts 20 degrees below the left horizontal. Sweeps past 180 are split into
            // two parts, since each DrawClipPath polygon runs through only three rim points.
            // Example: 240 gives 130; parts cover -20..110 and 110..220.
            if(m_nAnimationDegree + 20 <= 180){
                DrawClipPath(path, m_fCenterX, m_fCenterY, (float)m_fRadius2 + dip2px(10F), -20, m_nAnimationDegree);
            } else {
                int nradius = (m_nAnimationDegree + 20) / 2;
                DrawClipPath(path, m_fCenterX, m_fCenterY, (float)m_fRadius2 + dip2px(10F), -20, nradius);
                DrawClipPath(path, m_fCenterX, m_fCenterY, (float)m_fRadius2 + dip2px(10F), nradius - 20, m_nAnimationDegree - nradius);
            }
            // Only the part of the bitmap inside the growing sector shows; the clip radius is 10
            // dip past the ring so shadows are not cut.
            canvas.clipPath(path, android.graphics.Region.Op.INTERSECT);
            paint.setColor(-1);
            float f2 = m_fCenterX - (float)dip2px(m_fLeftWidthDip);
            float f3 = m_fCenterY - (float)dip2px(m_fTopHeightDip);
            canvas.drawBitmap(m_CanvasBmp, f2, f3, paint);
            canvas.restore();
        }else{
            // After the animation, wedges go straight onto the view canvas at the current center.
            for(int i = 0 ;i < m_nButtonCount; i++){
                int arcColor;
                ButtonTitleClass btc1 = m_sTitleArray.get(i);
                if(m_selectNo == i + 1){
                    arcColor = 0xff63bfe2;
                }
                else{
                    arcColor = -1;
                }
                // 画出“二级按钮”
                DrawArcButton(canvas, m_fCenterX, m_fCenterY, arcColor, btc1);
            }
        }
        // 画出"中间的关闭按钮"
        DrawCircleButton(canvas, m_fCenterX, m_fCenterY, color);
    }

    /**
     * Builds a sector with its apex at the center, starting nStart degrees past 180 on the
     * screen's clockwise scale and sweeping clockwise. The polygon through start, middle and end
     * rim points plus the arc contour together cover the slice.
     */
    void DrawClipPath(Path path, float cx, float cy, float radius, int nStart, int nSweep){
        path.moveTo(cx, cy);
        // nDegree is the same start angle measured counterclockwise with y up, hence the minus
        // sign on the sine terms.
        int nArcStart = 180 + nStart;
        int nDegree = 360 - nArcStart;
        double d1 = (double)nDegree * 0.0174532925199433D;
        path.lineTo(cx + (int)((double)radius * Math.cos(d1) + 0.5D), cy - (int)((double)radius * Math.sin(d1) + 0.5D));
        // Subtracting from the y-up angle moves clockwise on screen, matching addArc's positive
        // sweep.
        double d2 = (double)(nDegree - nSweep / 2) * 0.0174532925199433D;
        path.lineTo(cx + (int)((double)radius * Math.cos(d2) + 0.5D), cy - (int)((double)radius * Math.sin(d2) + 0.5D));
        double d3 = (double)(nDegree - nSweep) * 0.0174532925199433D;
        path.lineTo(cx + (int)((double)radius * Math.cos(d3) + 0.5D), cy - (int)((double)radius * Math.sin(d3) + 0.5D));
        path.lineTo(cx, cy);
        path.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), nArcStart, nSweep);
    }

    // 画"中间的关闭按钮"
    void DrawCircleButton(Canvas canvas, float cx, float cy, int color){
        // Draws the center circle twice: first with a drop shadow offset 7 dip, then embossed in
        // the same color on top.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setShadowLayer(dip2px(5F), dip2px(7F), dip2px(7F), 0xc0828282);
        canvas.drawCircle(cx, cy, m_fRadius1, paint);
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(color);
        // 涉及到 按钮的凸出
        float afloat[] = new float[3];
        afloat[0] = 1.0F;
        afloat[1] = 1.0F;
        afloat[2] = 0.707F;
        // Light direction {1, 1, 0.707}, ambient 0.3, specular 0.8, blur 5 dip give the raised
        // look.
        paint1.setMaskFilter(new EmbossMaskFilter(afloat, 0.3F, 0.8F, dip2px(5F)));
        canvas.drawCircle(cx, cy, m_fRadius1, paint1);
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(-1);
        int textSize = dip2px(55F);
        paint2.setTextSize(textSize);
        // Text starts one text size left of center and is lowered by half the size minus 4 dip to
        // sit near the middle.
        canvas.drawText("退出", cx - (float)textSize, (cy + (float)(textSize / 2)) - (float)dip2px(4F), paint2);
    }

    // 画出"二级按钮"
    private void DrawArcButton(Canvas canvas, float cir_cen_x, float cir_cen_y, int color, ButtonTitleClass btc){
        // Screen-clockwise start angle; a wedge with start 0 begins at the center's left and later
        // ones step clockwise over the top.
        int nArcStart = (180 + btc.m_nStartDegree) % 360;
        int nWidth = btc.m_nDegreeWidth;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(cir_cen_x, cir_cen_y);
        // Y-up equivalent of the start angle. Example: start 0, width 32 gives 180 here and a
        // midline of 164, so the wedge rises from the left horizontal.
        int nDegree = 360 - nArcStart;
        double d1 = (double)nDegree * 0.0174532925199433D;
        path.lineTo((int)((double)m_fRadius2 * Math.cos(d1) + 0.5D) + cir_cen_x, -(int)((double)m_fRadius2 * Math.sin(d1) + 0.5D) + cir_cen_y);
        // The midline angle also orients the title below.
        int nMidDegree = nDegree - nWidth / 2;
        double d2 = (double)nMidDegree * 0.0174532925199433D;
        path.lineTo((int)((double)m_fRadius2 * Math.cos(d2) + 0.5D) + cir_cen_x, -(int)((double)m_fRadius2 * Math.sin(d2) + 0.5D) + cir_cen_y);
        double d3 = (double)(nDegree - nWidth) * 0.0174532925199433D;
        path.lineTo((int)((double)m_fRadius2 * Math.cos(d3) + 0.5D) + cir_cen_x, -(int)((double)m_fRadius2 * Math.sin(d3) + 0.5D) + cir_cen_y);
        path.lineTo(cir_cen_x, cir_cen_y);
        // The arc sweeps the wedge width clockwise from its start, matching the polygon's end
        // point.
        path.addArc(new RectF(cir_cen_x - (float)m_fRadius2, cir_cen_y - (float)m_fRadius2, (float)m_fRadius2 + cir_cen_x, (float)m_fRadius2 + cir_cen_y), nArcStart, nWidth);

        // Fill color is white, or the highlight color when this wedge is the one pressed.
        paint.setShadowLayer(dip2px(5F), dip2px(7F), dip2px(7F), 0xc0828282);
        canvas.drawPath(path, paint);
        // 画"二级按钮"上的字体
        if(!btc.m_sButtonTitle.isEmpty()){
            Paint paint1 = new Paint();
            paint1.setStyle(Paint.Style.FILL);
            if(btc.m_bEnable)
                paint1.setColor(0xff202020);
            else
                paint1.setColor(0xffa0a0a0);
            // Enabled titles are dark and disabled ones grey; the size scales with the menu.
            int j1 = dip2px(50F);
            paint1.setTextSize(j1);
            // 沿按钮中线方向旋转画布
            canvas.rotate(-nMidDegree, cir_cen_x, cir_cen_y);
            // After rotating by the negative midline angle, the x axis points along the wedge's
            // middle, so the text begins 124 dip out, beyond the 84-dip center circle.
            float f2 = cir_cen_x + (float)dip2px(124F);
            float f3 = (cir_cen_y + (float)(j1 / 2)) - (float)dip2px(4F);
            canvas.drawText(btc.m_sButtonTitle, f2, f3, paint1);
            // Undoes the rotation so later drawing uses the unrotated canvas.
            canvas.rotate(nMidDegree, cir_cen_x, cir_cen_y);
        }
    }

    // 传入屏幕坐标点， 判断触摸点处在哪个按钮上
    private int CheckInButtons(int x, int y){
        float xx = (float)x;
        float yy = (float)y;
        // 触摸点与圆心的距离
        float touch2this_dis = (float)Math.sqrt((xx - m_fCenterX) * (xx - m_fCenterX) + (yy - m_fCenterY) * (yy - m_fCenterY));
        // Inside the inner radius means the center button (0); beyond the outer radius means
        // nothing (-1). Points exactly on a radius fall through to the next test.
        if(touch2this_dis < m_fRadius1){
            // 若触摸点在中间的"退出"按钮上
            return 0;
        }
        if(touch2this_dis > m_fRadius2){
            // 若触摸点在"二级按钮"半径之外
            return -1;
        }
        for(int i = 0 ;i < m_nButtonCount; i++){
            ButtonTitleClass tmpButton = m_sTitleArray.get(i);
            // j is the screen-clockwise start, and l to i1 is the same wedge as a y-up range, with
            // l = 180 - start - width and i1 = 180 - start. Example: start 35, width 32 gives
            // 113..145; a touch at 120 degrees returns button 2.
            int j = 180 + tmpButton.m_nStartDegree;
            int k = tmpButton.m_nDegreeWidth;
            int l = 360 - (j + k);
            int i1 = l + k;
            // 换算到 -180 ~ 180 的范围
            if(i1 > 180)
                i1 -= 360;
            // Touches in the 3-degree gaps, or below the horizontal outside every range, fall
            // through to -1.
            if(l > 180)
                l -= 360;
            // 触摸点相对圆心的角度(y轴向上)
            float f3 = (float)(57.2957795130823D * Math.atan2(m_fCenterY - yy, xx - m_fCenterX));
            // 若触摸点落在该按钮的角度范围内
            if(f3 >= (float)l && f3 <= (float)i1){
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 左上角顶点坐标
        float left = m_fCenterX - (float)dip2px(m_fLeftWidthDip);
        // Menu area in view pixels; single-finger presses outside it are not consumed, so they
        // reach views behind.
        float mTop = m_fCenterY - (float)dip2px(m_fTopHeightDip);
        Rect r = new Rect();
        // Width is rounded by adding 0.5 while height is truncated.
        r.set((int)left, (int)mTop, (int)(left + (float)dip2px(m_fWidthDip) + 0.5D), (int)(mTop + (float)dip2px(m_fHeightDip)));
        int x = (int)(event.getX() + 0.5D);
        int y = (int)(event.getY() + 0.5D);
        // Single-pointer path: press selects, move drags, release taps or ends the drag.
        if(event.getPointerCount() == 1)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN){ // 第一个点被按下
                // 点击在rect上面或里面
                if(r.contains(x, y))
                {
                    // Start point and center are saved so every later move is measured from the
                    // press.
                    beforeX = x;
                    beforeY = y;
                    beforeWndX = m_fCenterX;
                    beforeWndY = m_fCenterY;
                    if(vTracker == null)
                        vTracker = VelocityTracker.obtain();
                    else
                        vTracker.clear();
                    vTracker.addMovement(event);
                    bTouchDown = true;
                    m_selectNo = -1;
                    // Only enabled buttons get the pressed highlight; the action itself fires on
                    // release.
                    int i = CheckInButtons(beforeX, beforeY);
                    // 仅当按钮可用时才选中
                    if(i >= 0) {
                        if(CheckButtonEnable(i)){
                            m_selectNo = i;
                        }
                    }
                    invalidate();
                    return true;
                }
            } else if(event.getAction() == MotionEvent.ACTION_MOVE){ // 第一个点的点击移动
                if(bTouchDown)
                {
                    afterX = x;
                    afterY = y;
                    vTracker.addMovement(event);
                    // Total finger offset since the press, applied to the center saved at
                    // touch-down.
                    float fdeljx = afterX - beforeX;
                    float fdelwhy = afterY - beforeY;
                    // 把屏幕移动距离(fdeljx、fdelwhy)传送给 新中心点(m_fCenterX、m_fCenterY)
                    m_fCenterX = beforeWndX + fdeljx;
                    m_fCenterY = beforeWndY + fdelwhy;

                    float f6 = m_fCenterX - (float)dip2px(m_fLeftWidthDip);
                    float f7 = m_fCenterY - (float)dip2px(m_fTopHeightDip);
                    // 按钮区域不能超出视图的左边缘和上边缘
                    if( f6 < 0.0F)
                        m_fCenterX = dip2px(m_fLeftWidthDip);
                    if( f7 < 0.0F)
                        m_fCenterY = dip2px(m_fTopHeightDip);

                    // 按钮区域不能超出视图的右边缘和下边缘
                    if(f6 + (float)dip2px(m_fWidthDip) > (float)getRight())
                        m_fCenterX = (float)getWidth() - (float)dip2px(m_fWidthDip) + (float)dip2px(m_fLeftWidthDip);
                    if(f7 + (float)dip2px(m_fHeightDip) > (float)getBottom())
                        m_fCenterY = (float)getHeight() - (float)dip2px(m_fHeightDip) + (float)dip2px(m_fTopHeightDip);
                    // Once movement reaches the slop, the gesture is a drag and the highlight is
                    // cleared.
                    if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop)
                        m_selectNo = -1;
                    invalidate();
                    return true;
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP){ // 最后一个点离开屏幕
                if(bTouchDown){
                    vTracker.addMovement(event);
                    vTracker.computeCurrentVelocity(1000);
                    bTouchDown = false;
                    afterX = x;
                    afterY = y;
                    float fdelx = afterX - beforeX;
                    // Both offsets below the slop make this a tap; the button under the release
                    // point, not the press point, is the one reported.
                    float fdely = afterY - beforeY;

                    // 位移小于触摸阈值时视为点击
                    if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
                    {
                        // 返回选中的button_No
                        int i = CheckInButtons(afterX, afterY);
                        // 若选中了按钮, 将选择信息告诉button_handler
                        if(i >= 0 && CheckButtonEnable(i)){
                            Message msg = new Message();
                            msg.what = 512;
                            msg.arg1 = i;
                            // Posted to button_handler, which calls OnCommand(1, ..., button
                            // number).
                            button_handler.sendMessage(msg);
                        }
                        // 取消按钮颜色变化(由选中带来的变化)
                        m_selectNo = -1;
                        // 由选中带来的变化(按钮颜色改变了), 有必要进行重绘
                        invalidate();
                        return true;
                    }
                    // 拖动结束, 更新位置
                    m_fCenterX = beforeWndX + fdelx;
                    m_fCenterY = beforeWndY + fdely;
                    // Same clamping as in moves, repeated for the release point before reporting.
                    float f9 = m_fCenterX - (float)dip2px(m_fLeftWidthDip);
                    float f10 = m_fCenterY - (float)dip2px(m_fTopHeightDip);

                    // 按钮区域不能超出视图的左边缘和上边缘
                    if( f9 < 0.0F)
                        m_fCenterX = dip2px(m_fLeftWidthDip);
                    if( f10 < 0.0F)
                        m_fCenterY = dip2px(m_fTopHeightDip);
                    // 按钮区域不能超出视图的右边缘和下边缘
                    if(f9 + (float)dip2px(m_fWidthDip) > (float)getRight())
                        m_fCenterX = (float)getWidth() - (float)dip2px(m_fWidthDip) + (float)dip2px(m_fLeftWidthDip);
                    if(f10 + (float)dip2px(m_fHeightDip) > (float)getBottom())
                        m_fCenterY = (float)getHeight() - (float)dip2px(m_fHeightDip) + (float)dip2px(m_fTopHeightDip);
                    // Command 0 reports the new center after a drag; the scale is unchanged.
                    mCommand.OnCommand(0, m_view, m_fScale, m_fCenterX, m_fCenterY, 0);
                    invalidate();
                    return true;
                }
            }
            // Other single-pointer actions, or moves without a valid press, are not consumed.
            return false;
        }else if(event.getPointerCount() == 2){ // 两个手指同时在屏幕上
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            float fdelx = x1 - x0;
            float fdely = y1 - y0;
            m_selectNo = -1;
            switch(event.getAction()){
                case MotionEvent.ACTION_POINTER_UP : // 第一根手指离开屏幕
                // 262 is ACTION_POINTER_UP with pointer index 1 packed in; either finger lifting
                // ends the pinch and reports command 0 with the new scale and center.
                case 262: // 第二根手指离开屏幕
                    if(bTouchZoomDown){
                        bTouchZoomDown = false;
                        mCommand.OnCommand(0, m_view, m_fScale, m_fCenterX, m_fCenterY, 0);
                        m_bTestForZoom = false;
                        invalidate();
                        return true;
                    }
                    break;
                // 261 is ACTION_POINTER_DOWN for pointer index 1; a pinch starts only if the first
                // finger's press began inside the area.
                case 261: // 第二根手指按下
                    if(bTouchDown)
                    {
                        bTouchZoomDown = true;
                        bTouchDown = false;
                        // 缩放前的长度
                        beforeLenght = (float)Math.sqrt(fdelx * fdelx + fdely * fdely);
                        // The finger midpoint and a snapshot of scale and center become the fixed
                        // base for this pinch.
                        m_centerX = (x0 + x1) / 2.0F;
                        m_centerY = (y0 + y1) / 2.0F;
                        m_fOldScale = m_fScale;
                        m_fOldCenterX = m_fCenterX;
                        m_fOldCenterY = m_fCenterY;
                        m_bTestForZoom = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: // 两指移动, 进行缩放
                    if(bTouchZoomDown)
                    {
                        afterLenght = (float)Math.sqrt(fdelx * fdelx + fdely * fdely);
                        // New scale is the start scale times the distance ratio, at least 0.2,
                        // then capped so the area fits the view, as in onDraw.
                        float f7 = afterLenght / beforeLenght;
                        float f8 = m_fOldScale * f7;
                        // Also keeps the scale above zero if the fingers meet.
                        if(f8 < 0.2D)
                            f8 = 0.2F;
                        if((double)(m_fWidthDip * f8 * m_fDensity) > (double)getWidth())
                        {
                            float f9 = (float)getWidth() / m_fWidthDip / m_fDensity;
                            if((double)(m_fHeightDip * f8 * m_fDensity) > (double)getHeight()){
                                float f10 = (float)getHeight() / m_fHeightDip / m_fDensity;
                                if(f9 < f10)
                                   f8 = f9;
                                else
                                   f8 = f10;
                            }else{
                               f8 = f9;
                            }
                        }else if((double)(m_fHeightDip * f8 * m_fDensity) > (double)getHeight()){
                            f8 = (float)getHeight() / m_fHeightDip / m_fDensity;
                        }
                        // 以两指中点为基准缩放
                        m_fCenterX = m_centerX - (m_centerX - m_fOldCenterX) / m_fOldScale / m_fDensity * f8 * m_fDensity;
                        // Density cancels out: newCenter = mid - (mid - oldCenter) * newScale /
                        // oldScale. Example: mid 500, old center 300, scale 1 to 2 gives 100, so
                        // the point under the fingers stays put.
                        m_fCenterY = m_centerY - (m_centerY - m_fOldCenterY) / m_fOldScale / m_fDensity * f8 * m_fDensity;
                        m_fScale = f8;
                        invalidate();
                        return true;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

     @Override
     public boolean  onKeyUp(int keyCode, KeyEvent event){
         // Key code 4 is KEYCODE_BACK; it acts like tapping the center button, sending button
         // number 0.
         if(keyCode == 4)
         {
             Message msg = new Message();
             msg.what = 512;
             msg.arg1 = 0;
             button_handler.sendMessage(msg);
             return true;
         }
         return super.onKeyUp(keyCode, event);
     }

     public interface OnCommandListener {
        /**
         * nCommand values sent here: 1 for a button (nParam holds its number, or 12 from
         * CloseButtonView), 0 after a drag or zoom, -1 after CloseView finishes.
         */
        public abstract void OnCommand(int nCommand, View view, float fScale, float fCenterX, float fCenterY, int nParam);
    }
}
