/*
 * Runs a slide-in panel of color settings: it enters from below, moves between four vertical
 * positions on title-bar commands or vertical flings, and leaves sideways on a horizontal fling,
 * the back key or a command, after which it reports to the registered OnCommandListener and hides
 * itself. The vertical position is kept in WndType and applied by SetMoveWnd, which shifts every
 * registered ViewItem by an offset measured from the title bar's starting rectangle; each
 * TranslateAnimation only shows the move visually before or after that shift. MakeViewRect records
 * that rectangle and sets WndType from -1 to 1, so it must run before any move; AnimationShow runs
 * it when the entry slide ends. The class also keeps a list of NetShipColorSet entries that it
 * checks for ordering and pushes into the NetShipColorScrollView rows.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class NetShipColorLayout extends RelativeLayout
{
    /**
     * Reports results: command -1 after a sideways dismissal, or a row command passed on from the
     * scroll view. Each call carries the view given to AnimationShow and the current WndType.
     */
    public interface OnCommandListener
    {
        void OnCommand(int nCommand, View view, int nCommandValue, int WndType);
    }

    /**
     * Dereferenced without a null check by DoCancelMoveWnd, DoSetMenuWork and the scroll-view
     * listener, so setOnCommandListener must be called before the panel can be dismissed or a row
     * command arrives.
     */
    private OnCommandListener mCommand = null;

    public void setOnCommandListener(OnCommandListener WorksheetCommand)
    {
        mCommand = WorksheetCommand;
    }

    private boolean m_bScreen_portrait = true;
    private Animation translateAnimation = null;
    /**
     * AnimationShow replaces this with 300/windheight, so a move across the full window height
     * lasts 300 ms. Each vertical move's duration is this value times its offset in pixels.
     */
    private float fAnimaSpeed = (0.1f);//每个象素所用的毫秒数
    /**
     * Set by AnimationShow and only handed back unchanged in each OnCommand call.
     */
    private View m_view;
    private int m_nCommand = -1;
    private int m_nCommandValue = 0;
    /**
     * Target vertical state read when the entry slide ends; any value other than 2 or 3 leaves the
     * panel at state 1.
     */
    private int last_windtype;

    /**
     * Casts the context to Activity to get its inflater, so it must be built with an Activity. The
     * orientation flag picks the layout resource, decides whether LineView is registered, and
     * decides whether tap cycling uses the one-step moves or the fast moves.
     */
    public NetShipColorLayout(Context context, boolean bScreen_portrait)
    {
        super(context);
        m_bScreen_portrait = bScreen_portrait;
        if (m_bScreen_portrait)
        {
            (((Activity) getContext()).getLayoutInflater()).inflate(
                    R.layout.netshipcolor_layout, this);
        }
        else
        {
            (((Activity) getContext()).getLayoutInflater()).inflate(
                    R.layout.netshipcolor_layout_land, this);
        }
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        ((TitleBarView) findViewById(R.id.WorkTitleView))
                .SetTitleString(R.drawable.ic_netshipcolor, "船位颜色设置");

        ((TitleBarView) findViewById(R.id.WorkTitleView))
                .setOnCommandListener(new TitleBarView.OnCommandListener()
                {
                    @Override
                    public void OnCommand(int nCommand, int nCommandValue)
                    {
                        // Command -1 dismisses sideways, to the right for a positive value and to
                        // the left otherwise. It is not gated on WndType, so it works even before
                        // MakeViewRect has run.
                        if (nCommand == -1)
                        {
                            if (nCommandValue > 0)
                                DoCancelMoveWnd(true);
                            else
                                DoCancelMoveWnd(false);

                        }
                        else if (nCommand == 0)
                        {
                            // Moves are ignored while WndType is -1, because m_StartTitleRect is
                            // still null then.
                            if (WndType >= 0)
                            {
                                if (nCommandValue > 0)
                                    fastDoMoveWnd(true);
                                else
                                    fastDoMoveWnd(false);
                            }
                        }
                        else if (nCommand == 1)
                        {
                            // Command 1 cycles through the states, and m_bLoopFlag true means
                            // heading up. In portrait from state 1: up to 2, up to 3, then at 3
                            // down to 1 with the flag cleared, down to 0, then at 0 up to 1 with
                            // the flag set again. Landscape uses the fast moves, so its cycle is
                            // 1, 3, 1, 0, 1. WndType is read at tap time, and the move methods
                            // change it at once, before their animation runs.
                            if (m_bScreen_portrait)
                            {
                                if (WndType >= 0)
                                {
                                    if (m_bLoopFlag)
                                    {
                                        if (WndType == 3)
                                        {
                                            DoMoveWnd(true);
                                            m_bLoopFlag = false;
                                        }
                                        else
                                        {
                                            DoMoveWnd(false);
                                        }
                                    }
                                    else
                                    {
                                        if (WndType == 0)
                                        {
                                            DoMoveWnd(false);
                                            m_bLoopFlag = true;
                                        }
                                        else
                                        {
                                            DoMoveWnd(true);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                if (WndType >= 0)
                                {
                                    if (m_bLoopFlag)
                                    {
                                        if (WndType == 3)
                                        {
                                            fastDoMoveWnd(true);
                                            m_bLoopFlag = false;
                                        }
                                        else
                                        {
                                            fastDoMoveWnd(false);
                                        }
                                    }
                                    else
                                    {
                                        if (WndType == 0)
                                        {
                                            fastDoMoveWnd(false);
                                            m_bLoopFlag = true;
                                        }
                                        else
                                        {
                                            fastDoMoveWnd(true);
                                        }
                                    }
                                }
                            }
                        }
                        else if (nCommand == 2)
                        {
                            // Command 2 acts only from state 0, lifting the panel back to state 1.
                            if (WndType == 0)
                                DoMoveWnd(false);
                        }
                    }

                    ;
                });
    }

    /**
     * Element-type codes handed to ViewItem.SetViewID; of these, only VIEW_TYPE and
     * SCROLLVIEW_TYPE are used in this class.
     */
    final private int VIEW_TYPE = 0;
    final private int TEXTVIEW_TYPE = 1;
    final private int IMAGEVIEW_TYPE = 2;
    final private int EDITTEXT_TYPE = 3;
    final private int BUTTON_TYPE = 4;
    final private int IMAGEBUTTON_TYPE = 5;
    final private int LISTVIEW_TYPE = 6;
    final private int RLAYOUT_TYPE = 7;
    final private int SEEKBAR_TYPE = 8;
    final private int RADIOBUTTON_TYPE = 9;
    final private int CHECKBOX_TYPE = 10;
    final private int SCROLLVIEW_TYPE = 11;
    /**
     * Vertical state: 0 leaves only the title bar showing at the bottom edge, 1 is the inflated
     * layout position, 2 puts the work-area top at one third of the height, and 3 puts it at the
     * top edge. In every state from 0 up, the title is also shifted so that its left edge sits at
     * x 0.
     */
    private int WndType = -1;// -1 until the view rects are made
    /**
     * Move modes handed to ViewItem.SetViewID. The title bar is registered with MOVEUP_MOVEDOWN
     * and the other views with MOVEUP_KEEPDOWN.
     */
    final private int MOVEUP_MOVEDOWN = 0;
    final private int MOVEUP_KEEPDOWN = 1;
    final private int KEEPUP_KEEPDOWN = 2;

    private ArrayList<ViewItem> m_ViewItemArray;
    /**
     * Title bar bounds relative to this layout before any shift, with top replaced by WorkView's
     * top. Every offset in SetMoveWnd and in the move methods is measured from it.
     */
    private Rect m_StartTitleRect = null;

    /**
     * Fills xy with the position in the window, which callers subtract from global rects.
     */
    private void getCurrentLeftTopOnScreen(int[] xy)
    {
        Point ptWindow = new Point();
        getGlobalVisibleRect(new Rect(), ptWindow);
        xy[0] = ptWindow.x;
        xy[1] = ptWindow.y;
    }

    /**
     * Records only the view id and the two codes; the view's rectangle is taken later by
     * ViewItem.MakeViewRect.
     */
    private void AppendViewItem(int _ViewID, int viewType, int _iMoveUpDown)
    {
        ViewItem tmpViewItem = new ViewItem();
        tmpViewItem.SetViewID(_ViewID, viewType, _iMoveUpDown);
        m_ViewItemArray.add(tmpViewItem);
    }

    /**
     * The body runs only while WndType is -1, that is, before any offset has been applied. Later
     * calls just compute the origin and return, so the recorded rectangles keep describing the
     * unshifted layout.
     */
    private void MakeViewRect()
    {
        int[] curentXY = new int[2];
        getCurrentLeftTopOnScreen(curentXY);
        if (WndType < 0)
        {
            WndType = 1;
            m_ViewItemArray = new ArrayList<ViewItem>();
            AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);

            AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);

            AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE, MOVEUP_KEEPDOWN);
            // LineView is registered only in landscape, matching the landscape layout resource.
            if (!m_bScreen_portrait)
            {
                AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
            }

            m_StartTitleRect = new Rect();
            for (int i = 0; i < m_ViewItemArray.size(); i++)
            {
                ViewItem tmpViewItem = m_ViewItemArray.get(i);
                tmpViewItem.MakeViewRect(this, curentXY[0], curentXY[1]);
            }
            (
                    (TitleBarView) findViewById(R.id.WorkTitleView))
                    .getGlobalVisibleRect(m_StartTitleRect);
            // Global rects are shifted by the layout's own origin to make them relative to this
            // layout.
            m_StartTitleRect.offset(-curentXY[0], -curentXY[1]);
            Rect rectWorksheetRoot = new Rect();
            findViewById(R.id.WorkView).getGlobalVisibleRect(
                    rectWorksheetRoot);
            rectWorksheetRoot.offset(-curentXY[0], -curentXY[1]);
            // Because the top is taken from WorkView, state 3 brings WorkView's top, not only the
            // title's, to the top edge.
            m_StartTitleRect.top = rectWorksheetRoot.top;

        }
    }

    /**
     * Sets the state and shifts every registered view to match it; it needs m_StartTitleRect to be
     * filled already. Example with height 1200 and title rect top 600, bottom 680: state 0 gives
     * offset 520, state 1 gives 0, state 2 gives 400 − 600 = −200, and state 3 gives −600.
     */
    private void SetMoveWnd(int _WndType)
    {
        WndType = _WndType;
        int offsettop = 0;
        if (WndType == 0)
        {
            offsettop = getHeight() - m_StartTitleRect.bottom;
        }
        else if (WndType == 1)
        {
            offsettop = 0;
        }
        else if (WndType == 2)
        {
            offsettop = getHeight() * 1 / 3 - m_StartTitleRect.top;
        }
        else
        {
            offsettop = 0 - m_StartTitleRect.top;
        }
        int offsetleft = -m_StartTitleRect.left;

        int i;
        for (i = 0; i < m_ViewItemArray.size(); i++)
        {
            ViewItem tmpViewItem = m_ViewItemArray.get(i);
            tmpViewItem.MoveViewRect(this, offsetleft, offsettop, offsetleft,
                    offsettop);
        }
    }

    /**
     * Called only from the end of the entry slide. Offsets are measured from state 1: the views
     * are shifted first, and the animation starts displaced by the distance back and slides to 0,
     * so the panel appears to rise. Example: height 1200, top 600, target 2 gives offset 200,
     * which at 0.25 ms per pixel lasts 50 ms.
     */
    private void DoMoveToWnd(int _toWndType)
    {
        int offset = 0;
        if (_toWndType == 2)
        {
            WndType = 2;
            offset = m_StartTitleRect.top - getHeight() * 1 / 3;
        }
        else if (_toWndType == 3)
        {
            WndType = 3;
            offset = m_StartTitleRect.top + 0;
        }
        else
            return;

        SetMoveWnd(WndType);

        translateAnimation = new TranslateAnimation(0, 0, offset, 0);
        translateAnimation
                .setDuration((long) (fAnimaSpeed * Math.abs(offset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Re-applies the offsets after clearAnimation, so the views keep their final
                // position once the translation is gone.
                clearAnimation();
                SetMoveWnd(WndType);

                setVisibility(View.VISIBLE);
            }
        });
        startAnimation(translateAnimation);

    }

    private boolean m_bLoopFlag = true;
    private boolean m_bDownUpFlag;

    /**
     * Moves one state. True goes down (3 and 2 to 1, 1 to 0), so going down from 3 skips state 2;
     * false goes up (0 to 1, 1 to 2, 2 to 3). At either end of the range, and at -1, it returns
     * without animating.
     */
    private void DoMoveWnd(boolean bDownUpFlag)
    {
        m_bDownUpFlag = bDownUpFlag;
        int offset = 0;
        if (bDownUpFlag)
        {
            if (WndType == 3)
            {
                WndType = 1;
                offset = m_StartTitleRect.top;
            }
            else if (WndType == 2)
            {
                WndType = 1;
                offset = m_StartTitleRect.top - getHeight() * 1 / 3;
            }
            else if (WndType == 1)
            {
                WndType = 0;
                offset = getHeight() - m_StartTitleRect.bottom;
            }
            else
                return;
        }
        else
        {
            if (WndType == 0)
            {
                WndType++;
                offset = getHeight() - m_StartTitleRect.bottom;
            }
            else if (WndType == 1)
            {
                WndType++;
                offset = m_StartTitleRect.top - getHeight() * 1 / 3;
            }
            else if (WndType == 2)
            {
                WndType++;
                offset = getHeight() * 1 / 3;
            }
            else
                return;
        }
        // A downward move animates in the old position and applies the new offsets when the
        // animation ends. An upward move applies the new offsets first and animates from the old
        // position back to 0. Either way, offset is the distance between the two positions; with
        // height 1200 and top 600, going from 2 to 1 gives 600 − 400 = 200 pixels.
        if (bDownUpFlag)
            translateAnimation = new TranslateAnimation(0, 0, 0, offset);
        else
        {
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, offset, 0);
        }
        translateAnimation
                .setDuration((long) (fAnimaSpeed * Math.abs(offset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                clearAnimation();
                // Reads the direction from the field, because the listener runs after the method
                // has returned.
                if (m_bDownUpFlag)
                    SetMoveWnd(WndType);

                setVisibility(View.VISIBLE);
            }
        });
        startAnimation(translateAnimation);

    }

    /**
     * Works like DoMoveWnd, except that going up from state 1 jumps straight to state 3, with
     * offset equal to the title's starting top.
     */
    private void fastDoMoveWnd(boolean bDownUpFlag)
    {
        m_bDownUpFlag = bDownUpFlag;
        int offset = 0;
        if (bDownUpFlag)
        {
            if (WndType == 3)
            {
                WndType = 1;
                offset = m_StartTitleRect.top;
            }
            else if (WndType == 2)
            {
                WndType = 1;
                offset = m_StartTitleRect.top - getHeight() * 1 / 3;
            }
            else if (WndType == 1)
            {
                WndType = 0;
                offset = getHeight() - m_StartTitleRect.bottom;
            }
            else
                return;
        }
        else
        {
            if (WndType == 0)
            {
                WndType++;
                offset = getHeight() - m_StartTitleRect.bottom;
            }
            else if (WndType == 1)
            {
                WndType += 2;
                offset = m_StartTitleRect.top;
            }
            else if (WndType == 2)
            {
                WndType++;
                offset = getHeight() * 1 / 3;
            }
            else
                return;
        }
        if (bDownUpFlag)
            translateAnimation = new TranslateAnimation(0, 0, 0, offset);
        else
        {
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, offset, 0);
        }
        translateAnimation
                .setDuration((long) (fAnimaSpeed * Math.abs(offset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                clearAnimation();
                if (m_bDownUpFlag)
                    SetMoveWnd(WndType);

                setVisibility(View.VISIBLE);
            }
        });
        startAnimation(translateAnimation);

    }

    /**
     * Slides the panel sideways by its right coordinate over a fixed 300 ms, to the right when
     * true and to the left otherwise. It then reports command -1 and makes the panel invisible,
     * leaving it in the hierarchy.
     */
    private void DoCancelMoveWnd(boolean leftright)
    {
        if (leftright)
            translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
        else
            translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);

        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mCommand.OnCommand(-1, m_view, 0, WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }

    /**
     * Settings indexed by row; CheckSort and SetColorSetToList accept only indices 0–11.
     */
    ArrayList<NetShipColorSet> m_NetShipColorSetList = new ArrayList<NetShipColorSet>();

    /**
     * Returns the stored object itself, so changing it changes the list entry. An out-of-range
     * index throws IndexOutOfBoundsException.
     */
    NetShipColorSet GetColorItemByIndex(int nIndex)
    {
        return m_NetShipColorSetList.get(nIndex);
    }

    /**
     * Passes the values to the row at nIndex in the scroll view; the list is not updated here.
     */
    void SetColorSetToShow(int nIndex, boolean nbShow, int nBeforeHours,
                           int nSetColor)
    {
        NetShipColorScrollView scrollView = (NetShipColorScrollView) findViewById(R.id.ScrollView);
        scrollView.SetColorSetToShow(nIndex, nbShow, nBeforeHours, nSetColor);
    }

    /**
     * Needs exactly 12 entries and an index in 0–11. It checks that hours do not decrease across
     * the pairs (0,1) through (9,10), so entry 11 is never compared. The candidate hours take
     * the place of the stored entry's hours in the comparison; the list itself is not changed.
     */
    boolean CheckSort(NetShipColorSet ColorSet)
    {
        if (ColorSet.m_nIndex < 0 || ColorSet.m_nIndex >= 12)
            return false;
        int nSize = m_NetShipColorSetList.size();
        if (nSize != 12)
            return false;

        for (int i = 0; i < nSize - 2; i++)
        {
            NetShipColorSet tmp1 = m_NetShipColorSetList.get(i);
            NetShipColorSet tmp2 = m_NetShipColorSetList.get(i + 1);
            // Example: with stored hours 1, 2, 3, 4 and a candidate for index 2 with 5 hours, the
            // pair (2,3) compares 5 with 4 and the check fails; a candidate with 4 hours would
            // pass.
            int nHours1 = (i == ColorSet.m_nIndex) ? ColorSet.m_nBeforeHours : tmp1.m_nBeforeHours;
            int nHours2 = (i + 1 == ColorSet.m_nIndex) ? ColorSet.m_nBeforeHours : tmp2.m_nBeforeHours;
            if (nHours1 > nHours2)
                return false;
        }
        return true;
    }

    /**
     * Indices outside 0–11 are ignored without notice. Otherwise the entry must already exist,
     * since ArrayList.set throws when the index is at or past the size. Stores the given object
     * itself and refreshes its row, without calling CheckSort.
     */
    void SetColorSetToList(NetShipColorSet ColorSet)
    {
        if (ColorSet.m_nIndex < 0 || ColorSet.m_nIndex >= 12)
            return;
        m_NetShipColorSetList.set(ColorSet.m_nIndex, ColorSet);
        SetColorSetToShow(ColorSet.m_nIndex, ColorSet.m_bShowCheck,
                ColorSet.m_nBeforeHours, ColorSet.m_nColor);
    }

    /**
     * Copies the references into its own list, so later additions or removals in the caller's list
     * have no effect here, while the entries themselves stay shared.
     */
    void SetNetShipColorSetList(
            ArrayList<NetShipColorSet> NetShipColorSetList)
    {
        m_NetShipColorSetList.clear();
        for (int i = 0; i < NetShipColorSetList.size(); i++)
        {
            NetShipColorSet tmp = NetShipColorSetList.get(i);
            m_NetShipColorSetList.add(tmp);
        }
    }

    /**
     * Pushes each stored entry to the row with the same index; the entry slide runs this when it
     * ends.
     */
    void SetListToShow()
    {
        for (int i = 0; i < m_NetShipColorSetList.size(); i++)
        {
            NetShipColorSet tmp = m_NetShipColorSetList.get(i);
            SetColorSetToShow(i, tmp.m_bShowCheck, tmp.m_nBeforeHours,
                    tmp.m_nColor);
        }
    }

    public void SetItemColor(int nItem, boolean bSet, int nColor, int BGprimeval)
    {
        NetShipColorScrollView scrollView = (NetShipColorScrollView) findViewById(R.id.ScrollView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Re-applies the stored offset after each layout pass for states 0 and above. At -1
        // m_StartTitleRect is still null.
        if (WndType >= 0)
        {
            SetMoveWnd(WndType);
        }

    }

    /**
     * Slides the panel in from windheight pixels below over 300 ms, and takes focus so that
     * onKeyUp receives the back key. windheight also sets the speed of all later vertical moves.
     * When the slide ends, the layout is recorded unshifted, the panel moves to the requested
     * state, the scroll view is positioned and the stored settings are shown.
     */
    public void AnimationShow(int direction, int windheight, View view,
                              int _last_windtype)
    {
        fAnimaSpeed = (float) (300.0 / (windheight));// 300ms
        m_view = view;
        last_windtype = _last_windtype;
        // Landscape always opens at state 3.
        if (!m_bScreen_portrait)
            last_windtype = 3;

        translateAnimation = new TranslateAnimation(0, 0, windheight, 0);
        translateAnimation
                .setDuration((long) (fAnimaSpeed * windheight));
        startAnimation(translateAnimation);
        setFocusableInTouchMode(true);
        requestFocus();
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setVisibility(View.VISIBLE);
                MakeViewRect();
                // DoMoveToWnd handles only 2 and 3 and returns for any other value.
                if (last_windtype != 0 && last_windtype != 1)
                    DoMoveToWnd(last_windtype);

                NetShipColorScrollView scrollView = (NetShipColorScrollView) findViewById(R.id.ScrollView);
                int temp = scrollView.GetItemYpos(0);
                Rect sv = new Rect();
                scrollView.getGlobalVisibleRect(sv);

                scrollView.scrollTo(0, temp - sv.top);
                SetListToShow();
            }
        });

        ((NetShipColorScrollView) findViewById(R.id.ScrollView))
                .setOnCommandListener(new NetShipColorScrollView.OnCommandListener()
                {
                    @Override
                    public void OnCommand(int nCommand, int nCommandValue, boolean bApplyAction)
                    {
                        // Command -1 from a row dismisses the panel, to the right for value 1 and
                        // to the left for anything else.
                        if (nCommand == -1)
                        {
                            if (nCommandValue == 1)
                                DoCancelMoveWnd(true);
                            else
                                DoCancelMoveWnd(false);
                        }
                        else
                        {
                            // With bApplyAction, the panel slides out before the command is
                            // reported. Without it, the command is reported at once and the panel
                            // stays open.
                            if (bApplyAction)
                            {
                                DoSetMenuWork(nCommand, nCommandValue);
                            }
                            else
                            {
                                mCommand.OnCommand(nCommand, m_view,
                                        nCommandValue, WndType);
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the command in fields for the listener, slides right over 300 ms, then reports the
     * command with the state at that time and hides the panel.
     */
    private void DoSetMenuWork(int nCommand, int nCommandValue)
    {
        m_nCommand = nCommand;
        m_nCommandValue = nCommandValue;
        translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mCommand.OnCommand(m_nCommand, m_view, m_nCommandValue,
                        WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }

    /**
     * Minimum fling speed in pixels per second, compared with VelocityTracker values computed over
     * 1000 ms.
     */
    private final float MIN_MOUSEMOVE_SPEED = (float) 1000.0;
    private int mTouchSlop;
    private int beforeX;
    private int beforeY;
    private int afterX;
    private int afterY;
    private boolean bTouchDown = false;
    private VelocityTracker vTracker = null;

    /**
     * Tracks one-finger gestures that start inside WorkView's visible rect. On release, a move
     * within the touch slop on both axes is a tap and does nothing; a fast, mostly horizontal
     * fling dismisses the panel sideways; a fast, mostly vertical fling moves it one state.
     * Multi-finger events and events outside a tracked gesture return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Rect rectWorksheetRoot = new Rect();
        findViewById(R.id.WorkView)
                .getGlobalVisibleRect(rectWorksheetRoot);// 操作工作表的有效区域

        int[] curentXY = new int[2];
        getCurrentLeftTopOnScreen(curentXY);
        int iPosX;
        int iPosY;
        // Rounds the local coordinates and adds the layout's origin, so they share a space with
        // rectWorksheetRoot.
        iPosX = (int) (event.getX() + 0.5) + curentXY[0];
        iPosY = (int) (event.getY() + 0.5) + curentXY[1];

        if (event.getPointerCount() == 1)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (rectWorksheetRoot.contains(iPosX, iPosY))// 只有在有效区域内才能产生该动作
                {

                    beforeX = iPosX;
                    beforeY = iPosY;
                    if (vTracker == null)
                    {
                        vTracker = VelocityTracker.obtain();
                    }
                    else
                    {
                        // 回收vTracker以重用
                        vTracker.clear();
                    }

                    vTracker.addMovement(event);
                    bTouchDown = true;
                    return true;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (bTouchDown)
                {
                    vTracker.addMovement(event);
                    return true;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (bTouchDown)
                {
                    vTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second.
                    vTracker.computeCurrentVelocity(1000);

                    afterX = iPosX;
                    afterY = iPosY;
                    bTouchDown = false;

                    if (Math.abs(afterX - beforeX) < mTouchSlop
                            && Math.abs(afterY - beforeY) < mTouchSlop)
                    {
                        return true;
                    }
                    // 1.7321 is about the square root of 3, so the motion must lie within 30
                    // degrees of horizontal, be longer than three slops and be faster than 1000
                    // pixels per second. Example: slop 16, dx −150, dy 40, x velocity −1800: 150 >
                    // 69.3, 150 > 48 and 1800 > 1000, so it dismisses to the left.
                    if (Math.abs(afterX - beforeX) > Math.abs(afterY - beforeY)
                            * 1.7321
                            && Math.abs(afterX - beforeX) > mTouchSlop * 3
                            && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)
                    {
                        if (afterX > beforeX)
                        {
                            DoCancelMoveWnd(true);
                            return true;
                        }
                        else
                        {
                            DoCancelMoveWnd(false);
                            return true;
                        }
                    }
                    // The same test on the vertical axis. A downward fling (afterY larger) calls
                    // DoMoveWnd(true) and lowers the panel; an upward fling raises it.
                    if (Math.abs(afterY - beforeY) > Math.abs(afterX - beforeX)
                            * 1.7321
                            && Math.abs(afterY - beforeY) > mTouchSlop * 3
                            && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)
                    {
                        if (afterY > beforeY)
                        {
                            DoMoveWnd(true);
                            return true;
                        }
                        else
                        {
                            DoMoveWnd(false);
                            return true;
                        }
                    }
                    // A tracked release that is neither a tap nor a fling is still consumed.
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Releasing the back key dismisses the panel to the left and consumes the key; the focus it
     * needs comes from AnimationShow.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            DoCancelMoveWnd(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
