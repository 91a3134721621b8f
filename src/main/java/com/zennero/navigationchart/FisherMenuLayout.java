/*
 * Slide-in panel for the fishing-area and no-fishing-line menu: it inflates a portrait or
 * landscape layout into itself, slides in vertically in AnimationShow, and only when that
 * animation ends measures its children once into ViewItem records and a title rectangle. WndType
 * then tracks one of four vertical states (0 title at bottom, 1 original layout, 2 top at one
 * third of the height, 3 top at the top edge), changed by title-bar buttons, vertical flings or
 * DoMoveToWnd. Each change calls SetMoveWnd to offset the children and plays a TranslateAnimation
 * so the panel seems to glide between the two places. Closing slides it sideways, reports through
 * the OnCommandListener and hides the panel, so that listener must be set before any close or menu
 * command arrives.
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

// //////////////////////////////////////////////////////////////
// 渔区显示层
// //////////////////////////////////////////////////////////////

public class FisherMenuLayout extends RelativeLayout {
    /**
     * Set from the constructor argument; it picks the layout file, adds LineView to the measured
     * items only in landscape, and makes landscape open at state 3 and cycle with the fast moves.
     */
    private boolean m_bScreen_portrait = true; // 是否为竖屏状态
    private Animation translateAnimation = null;
    /**
     * Milliseconds per pixel of movement; AnimationShow sets it so the slide-in lasts 300 ms, and
     * every later move scales its duration by it, e.g. an offset of 600 gives 0.5, so a 200 px
     * move then lasts 100 ms.
     */
    private float fAnimaSpeed = 0.1f;

    /**
     * Command and value held by DoSetMenuWork until its slide-out ends and they are forwarded to
     * the listener.
     */
    private int m_nCommand = -1;
    private int m_nCommandValue = 0;
    /**
     * View given to AnimationShow and handed back with every listener callback.
     */
    private View m_view;

    // 动画展开结束后要自动移动到的窗口状态
    private int last_windtype;

    /**
     * Vertical panel state: -1 before the first measurement, then 0 to 3 as described at the top;
     * the step moves and title commands do nothing while it is -1.
     */
    private int WndType = -1;

    // 触屏移动函数
    private int afterX, afterY, beforeX, beforeY; // 记录移动坐标
    /**
     * Built once in MakeViewRect; SetMoveWnd walks it to reposition each child.
     */
    private ArrayList<ViewItem> m_ViewItemArray; // 操作面板的组成Item数组

    /**
     * Sub-class codes handed to ViewItem as the second argument of SetViewID.
     */
    private final int VIEW_TYPE = 0;
    private final int TEXTVIEW_TYPE = 1;
    private final int IMAGEVIEW_TYPE = 2;
    private final int EDITTEXT_TYPE = 3;
    private final int BUTTON_TYPE = 4;
    private final int IMAGEBUTTON_TYPE = 5;
    private final int LISTVIEW_TYPE = 6;
    private final int RLAYOUT_TYPE = 7;
    private final int SEEKBAR_TYPE = 8;
    private final int RADIOBUTTON_TYPE = 9;
    private final int CHECKBOX_TYPE = 10;
    private final int SCROLLVIEW_TYPE = 11;
    // 操作面板的原始位置
    private final int MOVEUP_MOVEDOWN = 0;
    private final int MOVEUP_KEEPDOWN = 1;
    private final int KEEPUP_KEEPDOWN = 2;

    /**
     * Its top is replaced by WorkView's top in MakeViewRect; it stays null until then, and every
     * offset in the move methods is derived from it.
     */
    private Rect m_StartTitleRect = null; // 标题条相对于操作面板的原始位置

    /**
     * Receives each outcome of the menu with the view from AnimationShow and the current WndType;
     * command -1 means the panel has closed.
     */
    public interface OnCommandListener {
        public void OnCommand(int command, View view, int value, int wndtype);
    }

    /**
     * This method is meant to be called from java code and not from the layout xml file.
     *
     * @param view_land Whether is portrait screen.
     */
    public FisherMenuLayout(Context context, boolean view_land) {
        super(context);
        // view_land is stored as the portrait flag, so true selects the portrait layout.
        m_bScreen_portrait = view_land;
        // 装入菜单布局文件
        if (m_bScreen_portrait) {
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.fishermenu_layout, this);
        } else {
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.fishermenu_layout_land, this);
        }

        // 获取屏幕移动最小距离
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 设置标题面板
        ((TitleBarView) findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_title_fisher, "渔区及禁渔线");

        // 在这里设置标题条内各按钮的触屏握手接口
        ((TitleBarView) findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {

            @Override
            public void OnCommand(int command, int value) {
                // Command -1 closes: a positive value slides the panel off to the right, otherwise
                // to the left.
                if (command == -1) // 关闭菜单
                {
                    if (value > 0) {
                        DoCancelMoveWnd(true);
                    } else {
                        DoCancelMoveWnd(false);
                    }
                } else if (command == 0) // 功能按钮
                {
                    // Command 0 steps one state down for a positive value, else up, always with
                    // the fast moves, and only once the panel has been measured.
                    if (WndType >= 0) {
                        if (value > 0) {
                            fastDoMoveWnd(true); // 下移
                        } else {
                            fastDoMoveWnd(false); // 上移
                        }
                    }
                } else if (command == 1) // 测线按钮
                {
                    // Command 1 cycles the panel: with m_bLoopFlag set it climbs until state 3,
                    // then drops to 1 and clears the flag; cleared, it descends to 0, then climbs
                    // and sets it again, so portrait starting at 1 runs 2, 3, 1, 0, 1, 2.
                    if (m_bScreen_portrait) {
                        if (WndType >= 0) {
                            if (m_bLoopFlag) {
                                if (WndType == 3) {
                                    DoMoveWnd(true); // 下移
                                    m_bLoopFlag = false;
                                } else {
                                    DoMoveWnd(false); // 上移
                                }
                            } else {
                                if (WndType == 0) {
                                    DoMoveWnd(false); // 上移
                                    m_bLoopFlag = true;
                                } else {
                                    DoMoveWnd(true); // 下移
                                }
                            }
                        }
                    } else {
                        // Landscape uses the fast moves, whose upward step from 1 skips 2, so from
                        // its opening state the cycle runs 3, 1, 0, 1, 3.
                        if (WndType >= 0) {
                            if (m_bLoopFlag) {
                                if (WndType == 3) {
                                    fastDoMoveWnd(true); // 下移
                                    m_bLoopFlag = false;
                                } else {
                                    fastDoMoveWnd(false); // 上移
                                }
                            } else {
                                if (WndType == 0) {
                                    fastDoMoveWnd(false); // 上移
                                    m_bLoopFlag = true;
                                } else {
                                    fastDoMoveWnd(true); // 下移
                                }
                            }
                        }
                    }
                } else if (command == 2) // 设置按钮
                {
                    // Command 2 only lifts the panel from the bottom state 0 to state 1.
                    if (WndType == 0) {
                        DoMoveWnd(false); // 向上移
                    }
                }
            }

        });

    }

    /**
     * 为菜单层清单装入向她发出指令的外部对象接口
     */
    private OnCommandListener mCommand = null;

    /**
     * Call before the panel can close or a menu item fires, since every callback uses mCommand
     * without a null check.
     */
    public void setOnCommandListener(OnCommandListener l) {
        mCommand = l;
    }

    /**
     * 以纵向平移动画展开菜单，并设置滚动条内各按钮的触屏握手接口
     */
    public void AnimationShow(int nCommand, int nOffsetYPos, View view, int nWndType) {
        // Makes the slide-in last 300 ms whatever the distance (300 / offset ms per pixel times
        // offset pixels); the same rate is kept for later moves.
        fAnimaSpeed = (float) (300.0 / nOffsetYPos);
        m_view = view;
        last_windtype = nWndType;

        // Landscape always opens at the top state, ignoring nWndType.
        if (!m_bScreen_portrait) {
            last_windtype = 3;
        }

        // Starts nOffsetYPos pixels below the final place and slides up to it.
        translateAnimation = new TranslateAnimation(0, 0, nOffsetYPos, 0);
        translateAnimation.setDuration((long) (fAnimaSpeed * nOffsetYPos));
        startAnimation(translateAnimation);
        // Taking focus lets onKeyUp receive the back key.
        setFocusableInTouchMode(true);
        requestFocus();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // On end the panel is shown, measured, moved to last_windtype when that is 2 or 3
                // (other values keep the state 1 set by MakeViewRect) and scrolled to its first
                // item.
                setVisibility(View.VISIBLE);
                // 在动画展开剧终才取面板的布局位置
                MakeViewRect();

                // 自动移动到上次的窗口状态
                if (last_windtype != 0 && last_windtype != 1)
                    DoMoveToWnd(last_windtype);

                // 滚动到第一项
                FisherMenuScrollView scroll = (FisherMenuScrollView) findViewById(R.id.ScrollView);
                // Scrolls by the value GetItemYpos gives for item 0 minus the scroll view's
                // on-screen top.
                int item = scroll.GetItemYpos(0);

                Rect r = new Rect();
                scroll.getGlobalVisibleRect(r);
                scroll.scrollTo(0, item - r.top);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        // 在这里设置滚动条内各按钮的触屏握手接口
        ((FisherMenuScrollView) findViewById(R.id.ScrollView)).setOnCommandListener(new MenuScrollView.OnCommandListener() {

            @Override
            public void OnCommand(int command, int value, boolean analyse) {
                // Command -1 closes, value 1 to the right and anything else to the left.
                if (command == -1) // 关闭菜单
                {
                    if (value == 1) {
                        DoCancelMoveWnd(true);
                    } else {
                        DoCancelMoveWnd(false);
                    }
                } else {
                    // Analysed commands with value 1 first slide the panel away and report when
                    // that ends; all other commands reach the listener at once while the panel
                    // stays shown.
                    if (analyse) {
                        if (value == 1) // 取消性命令
                        {
                            DoSetMenuWork(command, value);
                        } else {
                            mCommand.OnCommand(command, m_view, value, WndType);
                        }
                    } else {
                        mCommand.OnCommand(command, m_view, value, WndType);
                    }
                }
            }
        });
    }

    /**
     * 收拢滑动菜单
     */
    private void DoSetMenuWork(int nCommand, int nCommandValue) {
        // Kept in fields because the end listener reports them only after the 300 ms slide to the
        // right.
        m_nCommand = nCommand;
        m_nCommandValue = nCommandValue;

        translateAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                mCommand.OnCommand(m_nCommand, m_view, m_nCommandValue, WndType);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(translateAnimation);

    }

    /**
     * 收拢滑动菜单
     */
    private void DoCancelMoveWnd(boolean bDir) {
        // true slides the panel a full width to the right, false to the left; either way the
        // listener then gets command -1 with value 0 and the panel is hidden.
        if (bDir) {
            translateAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0, -getWidth(), 0, 0);
        }
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                mCommand.OnCommand(-1, m_view, 0, WndType);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(translateAnimation);

    }

    // 向控件数组中添加新的控件
    private void AppendViewItem(int ViewID, int nSubClass, int yType) {
        // The item keeps the view id and both codes; MakeViewRect measures it afterwards.
        ViewItem object = new ViewItem();
        object.SetViewID(ViewID, nSubClass, yType);
        m_ViewItemArray.add(object);
    }

    // 当前操作面板的左上角在屏幕上的位置
    private void getCurrentLeftTopOnScreen(int[] location) {
        // Uses the global offset that getGlobalVisibleRect writes into the Point, the panel's
        // origin in root coordinates.
        Point ptWindow = new Point();
        getGlobalVisibleRect(new Rect(), ptWindow);
        location[0] = ptWindow.x;
        location[1] = ptWindow.y;
    }

    // 制作操作面板的各子件的真实布局尺寸
    private void MakeViewRect() {
        int[] location = new int[2];
        getCurrentLeftTopOnScreen(location);

        // Runs only the first time: -1 means unmeasured and setting 1 makes later calls no-ops, so
        // the recorded positions are those of the original layout.
        if (WndType < 0) {
            WndType = 1;
            // 向控件数组中添加新的控件
            m_ViewItemArray = new ArrayList<ViewItem>();

            AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
            AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
            AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE, MOVEUP_KEEPDOWN);
            if (!m_bScreen_portrait) {
                // LineView is measured only for the landscape layout.
                AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
            }

            m_StartTitleRect = new Rect();

            // 制作操作面板的各子件的真实布局尺寸
            for (int i = 0; i < m_ViewItemArray.size(); i++) {
                m_ViewItemArray.get(i).MakeViewRect(this, location[0], location[1]);
            }

            ((TitleBarView) findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
            // Converted from global to panel coordinates by subtracting the panel origin.
            m_StartTitleRect.offset(-location[0], -location[1]);
            Rect r = new Rect();
            findViewById(R.id.WorkView).getGlobalVisibleRect(r);
            r.offset(-location[0], -location[1]);
            // With WorkView's top stored, states 2 and 3 place WorkView's top, not the title's, at
            // their target height.
            m_StartTitleRect.top = r.top;
        }
    }

    // 移动操作菜单到指定的状态
    private void SetMoveWnd(int nflag) {
        // Stores the state, derives one offset pair from m_StartTitleRect and hands it to every
        // ViewItem, so MakeViewRect must have run first.
        WndType = nflag;
        int yOffset;
        int yOffset2;
        int xOffset;
        int xOffset2;

        if (WndType == 0) // 移到底部可见
        {
            // State 0 puts the title's bottom at the panel's bottom: height 1200 and title bottom
            // 1100 give 100.
            yOffset = getHeight() - m_StartTitleRect.bottom;
        } else {
            if (WndType == 1) // 移到恢复原位
            {
                yOffset = 0;
            } else if (WndType == 2) // 移到居中菜单命令可见
            {
                // State 2 puts the stored top at one third of the height: height 1200 and top 300
                // give 400 - 300 = 100.
                yOffset = (getHeight() * 1 / 3) - m_StartTitleRect.top;
            } else // 顶部可见
            {
                // Any other state, in practice 3, lifts the stored top to 0.
                yOffset = 0 - m_StartTitleRect.top;
            }

        }

        // The horizontal offset is the same in every state, including state 1.
        xOffset = -m_StartTitleRect.left;
        xOffset2 = -m_StartTitleRect.left;
        yOffset2 = yOffset;

        for (int i = 0; i < m_ViewItemArray.size(); i++) {
            m_ViewItemArray.get(i).MoveViewRect(this, xOffset, yOffset, xOffset2, yOffset2);
        }

    }

    /**
     * Jumps from state 1 to state 2 or 3 (any other value returns): SetMoveWnd is applied first,
     * then the panel animates in from the old place. With height 1200 and top 300, state 2 applies
     * +100 and animates from -100, so it starts visually at 0.
     */
    private void DoMoveToWnd(int nflag) {
        int yOffset;
        if (nflag == 2) {
            WndType = 2;
            yOffset = m_StartTitleRect.top - ((getHeight() * 1 / 3));
        } else if (nflag == 3) {
            WndType = 3;
            yOffset = m_StartTitleRect.top + 0;
        } else {
            return;
        }

        SetMoveWnd(WndType);

        translateAnimation = new TranslateAnimation(0, 0, yOffset, 0);

        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yOffset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clearing the finished animation and reapplying SetMoveWnd leaves the children at
                // the new offsets once the translation is gone.
                clearAnimation();

                // 移动操作菜单到指定的状态
                SetMoveWnd(WndType);

                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(translateAnimation);
    }

    // 菜单上滚或下拉
    private boolean m_bDownUpFlag;

    // 移动操作菜单三层位置(快速移动)
    private void fastDoMoveWnd(boolean bDir) {
        // Steps one state: down goes 3 to 1, 2 to 1 and 1 to 0; up goes 0 to 1, 1 straight to 3
        // and 2 to 3; past either end it returns. yOffset is the distance between the two places.
        int yOffset = 0;
        m_bDownUpFlag = bDir;

        if (bDir) // 下移一层
        {
            if (WndType == 3) {
                WndType = 1;
                yOffset = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType = 1;
                yOffset = m_StartTitleRect.top - ((getHeight() * 1 / 3));
            } else if (WndType == 1) {
                WndType = 0;
                yOffset = getHeight() - m_StartTitleRect.bottom;
            } else {
                return;
            }
        } else // 上移一层
        {
            if (WndType == 0) {
                WndType++;
                yOffset = getHeight() - m_StartTitleRect.bottom;
            } else if (WndType == 1) {
                WndType += 2;
                yOffset = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType++;
                yOffset = (getHeight() * 1 / 3);
            } else {
                return;
            }
        }

        // 移动不同时在卷动条表现,先移动，后改变项的相对位置膜
        if (bDir) {
            // Downward moves animate away from the old place by yOffset and apply the new state
            // only when the animation ends.
            translateAnimation = new TranslateAnimation(0, 0, 0, yOffset);
        } else {
            // Upward moves apply the new state first and animate in from where the old state sat:
            // from 0 to 1 with height 1200 and title bottom 1100 the animation starts 100 px down.
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, yOffset, 0);
        }

        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yOffset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                clearAnimation();

                // Read from the field when the animation ends, so here only downward moves apply
                // SetMoveWnd.
                if (m_bDownUpFlag) {
                    // 移动操作菜单到指定的状态
                    SetMoveWnd(WndType);
                }

                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(translateAnimation);
    }

    // 移动操作菜单三层位置
    // 循环切换菜单位置时的方向标志
    private boolean m_bLoopFlag = true;

    /**
     * Same stepping as fastDoMoveWnd except that going up from 1 stops at 2, so upward moves visit
     * every state; down from 3 still goes straight to 1.
     */
    private void DoMoveWnd(boolean bDir) {
        int yOffset = 0;
        m_bDownUpFlag = bDir;

        if (bDir) // 下移一层
        {
            if (WndType == 3) {
                WndType = 1;
                yOffset = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType = 1;
                yOffset = m_StartTitleRect.top - ((getHeight() * 1 / 3));
            } else if (WndType == 1) {
                WndType = 0;
                yOffset = getHeight() - m_StartTitleRect.bottom;
            } else {
                return;
            }
        } else // 上移一层
        {
            if (WndType == 0) {
                WndType++;
                yOffset = getHeight() - m_StartTitleRect.bottom;
            } else if (WndType == 1) {
                WndType++;
                // Starting offset is state 1's place relative to state 2: with height 1200 and top
                // 300 the panel starts at -100 against its new +100 offset.
                yOffset = m_StartTitleRect.top - ((getHeight() * 1 / 3));
            } else if (WndType == 2) {
                WndType++;
                yOffset = (getHeight() * 1 / 3);
            } else {
                return;
            }
        }

        if (bDir) {
            translateAnimation = new TranslateAnimation(0, 0, 0, yOffset);
        } else {
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, yOffset, 0);
        }

        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yOffset)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                clearAnimation();

                if (m_bDownUpFlag) {
                    // 移动操作菜单到指定的状态
                    SetMoveWnd(WndType);
                }

                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(translateAnimation);
    }

    /**
     * 设置菜单各对象信息值
     */
    // 声速仪信息
    void SetSpeedStabilizerInfo(String strInfo) {
        SetItemInfo(R.id.TextItem11, strInfo);
    }

    // 渔区范围
    void SetFishAreaShow(boolean bShow) {
        SetItemSwitch(R.id.TextItem21, bShow);
    }

    // 中韩间
    void SetFishChinaKorea(boolean bShow) {
        SetItemSwitch(R.id.TextItem22, bShow);
    }

    // 中日间
    void SetFishChinaJapan(boolean bShow) {
        SetItemSwitch(R.id.TextItem23, bShow);
    }

    // 中越间
    void SetFishChinaVietnam(boolean bShow) {
        SetItemSwitch(R.id.TextItem24, bShow);
    }

    // 领海基点及领海基线
    void SetFishTerritorial(boolean bShow) {
        SetItemSwitch(R.id.TextItem25, bShow);
    }

    // 障碍物/水下救捞
    void SetFishFishSubmarineObstacle(boolean bShow) {
        SetItemSwitch(R.id.TextItem31, bShow);
    }

    // 设置子项的相关信息标签
    private void SetItemInfo(int nResID, String strInfo) {
        // Each item setter looks the scroll view up on every call and passes the item's text id as
        // the key.
        FisherMenuScrollView item = (FisherMenuScrollView) findViewById(R.id.ScrollView);
        item.SetItemInfo(nResID, strInfo);
    }

    // 设置子项的相关显示开关键
    private void SetItemSwitch(int nResID, boolean bInfo) {
        FisherMenuScrollView item = (FisherMenuScrollView) findViewById(R.id.ScrollView);
        item.SetItemSwitch(nResID, bInfo);
    }

    // 对菜单子项作锁定性设置
    public void SetItemEnable(int nResID, boolean bEnable) {
        FisherMenuScrollView item = (FisherMenuScrollView) findViewById(R.id.ScrollView);
        item.SetItemEnable(nResID, bEnable);
    }

    // 设置警告性菜单项的文字及图标
    public void SetWarningMenuItem(String strText, int nRes) {
        // Changes both the text and the icon of the TextItem31 entry, the one
        // SetFishFishSubmarineObstacle switches.
        FisherMenuScrollView item = (FisherMenuScrollView) findViewById(R.id.ScrollView);
        item.SetItemText(R.id.TextItem31, strText);
        item.SetItemBmp(R.id.TextItem31, nRes);
    }

    /**
     * MotionEvent对象表示手指对屏幕的操作动作 其动作集为： ACTION_DOWN,ACTION_MOVE,ACTION_UP 一次事务的各事件顺序要与此保持一致
     */

    private VelocityTracker vTracker = null;
    /**
     * Scaled touch slop read in the constructor; gestures shorter than it on both axes are
     * ignored, and a fling must be longer than three times it.
     */
    private int mTouchSlop;
    /**
     * Set only by a single-finger down inside WorkView; move and up events are consumed only while
     * it is set.
     */
    private boolean bTouchDown = false;

    private final float MIN_MOUSEMOVE_SPEED = 1000; // 单位：像素/秒

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 计算底图操作面板上的坐标
        int[] location = new int[2];
        int x, y;
        Rect r = new Rect();
        findViewById(R.id.WorkView).getGlobalVisibleRect(r);
        getCurrentLeftTopOnScreen(location);
        // Converts the touch from panel coordinates to the same global coordinates as the WorkView
        // rectangle, rounding to the nearest pixel.
        x = (int) (event.getX() + 0.5) + location[0];
        y = (int) (event.getY() + 0.5) + location[1];

        // 多重触屏
        if (event.getPointerCount() != 1) {
            // Any multi-finger event is left unhandled, even in the middle of a tracked gesture.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only touches that land on WorkView start a gesture; others fall through to false.
            if (r.contains(x, y)) {
                beforeX = x;
                beforeY = y;

                if (null == vTracker) {
                    vTracker = VelocityTracker.obtain();
                } else {
                    vTracker.clear();
                }

                vTracker.addMovement(event);

                bTouchDown = true;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (bTouchDown) {
                vTracker.addMovement(event);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (bTouchDown) {
                vTracker.addMovement(event);
                // Velocity in pixels per second, the unit of MIN_MOUSEMOVE_SPEED.
                vTracker.computeCurrentVelocity(1000);
                afterX = x;
                afterY = y;
                bTouchDown = false;

                // 滑动距离太小不响应
                if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {
                    return true;
                }

                // 取绝对值
                int moveleft = Math.abs(afterX - beforeX);
                // 1.7321 is tan 60°, so a fling must lie within 30° of its axis, be longer than
                // three slops and faster than 1000 px/s; with slop 24, 100 px across and 40 down
                // passes as 100 > 69.3 and 100 > 72.
                int moveup = Math.abs(afterY - beforeY);

                // 如果是横向移动
                if (moveleft > moveup * 1.7321 && moveleft > mTouchSlop * 3 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {

                    // 如果横向移动后，显示区出现向右的滑动，执行返回命令
                    if (afterX > beforeX) {
                        // A rightward fling closes to the right, a leftward one to the left.
                        DoCancelMoveWnd(true);
                    }
                    // 如果显示区出现向左的滑动，执行弹出命令
                    else {
                        DoCancelMoveWnd(false);
                    }
                    return true;
                }

                // 如果是纵向移动
                else if (moveup > (moveleft * 1.7321) && moveup > 3 * mTouchSlop && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {

                    // 如果显示区出现向下的滑动，执行向下移动命令
                    if (afterY > beforeY) {
                        // Vertical flings step one state with DoMoveWnd: a downward fling lowers,
                        // an upward one raises.
                        DoMoveWnd(true);
                    }
                    // 如果显示区出现向上的滑动，执行向上移动命令
                    else {
                        DoMoveWnd(false);
                    }
                    return true;
                }

                // Gestures that fit neither test are still consumed.
                return true;
            }

        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the panel to the left, the same as a leftward fling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DoCancelMoveWnd(false);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Relayout puts the children back in place, so states 0 to 3 are reapplied after every
        // layout pass. At -1 nothing has been measured yet.
        if (WndType >= 0) {
            // 移动操作菜单到指定的状态
            SetMoveWnd(WndType);
        }
    }
}
