/*
 * Shows a course list panel that slides in, moves between four vertical positions and slides out,
 * and reports the user's actions to one listener. AnimationShow starts the entry slide. When that
 * slide ends, MakeViewRect records the tracked child rects once and sets WndType to 1. From then
 * on SetMoveWnd, DoMoveToWnd, DoMoveWnd and fastDoMoveWnd shift the recorded children by offsets
 * worked out from the title rect and the layout height. Clicks, long presses, the title bar, the
 * locate button, swipes and the back key either trigger these moves or call OnCommand with an
 * action code, the view given to AnimationShow, a course ID, a show flag and WndType.
 * CreateListView must run before the data methods, since they all use its adapter.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the selection, the window state WndType and the recorded child rects. Each state change
 * goes through SetMoveWnd, so onLayout can reapply the same offsets after any later layout pass.
 */
public class CourseListLayout extends RelativeLayout {
    // 实现Notify事件的接口
    private OnCommandListener mCommand = null;

    /**
     * Row colours used by updateView: black text for shown courses and grey for hidden ones. A
     * hidden course on the blue selected row gets white text. Unselected rows get a light grey
     * background.
     */
    private final int SHOWTEXT_COLOR = 0xFF000000; // 显示色，黑色
    private final int NOSHOWTEXT_COLOR = 0xFFA0A0A0;// 不显示色，灰色
    private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF;// 不显示色，白色
    private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;// 不选择背景色，灰色
    private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;// 选择背景色，蓝色

    /**
     * Selected course ID, or -1 when none. Click, long press, SetScrollToCourse and
     * SetCourseLineShow set it; CreateListView and a removal reset it. While it is negative the
     * locate button does nothing.
     */
    private int m_nSelectCourseID = -1; // 当前选择的航线ID
    /**
     * Replaced in the constructor by the real display density; dip2px multiplies by it.
     */
    float m_fDensity = (float) 3.0;
    /**
     * View passed to AnimationShow. It is only stored and handed back as the second argument of
     * every OnCommand call.
     */
    private View m_view = null;
    /**
     * Set when a slide-out starts. The long-press handler checks it and ignores presses from then
     * on, since this class only ever sets it to true.
     */
    private boolean m_bCancelWnd = false;
    private CourseListAdapter courselistAdapter = null;

    private boolean m_bScreen_portrait = true;
    // 添加平移动画
    private Animation translateAnimation = null;
    /**
     * Milliseconds per pixel for every move animation. AnimationShow sets it so that moving
     * nAnimationTime pixels takes 300 ms.
     */
    private float fAnimaSpeed = (float) 0.1; //平移动画速度
    /**
     * State that AnimationShow asks for. When the entry ends, a request for 0 or 1 leaves the
     * state as MakeViewRect set it, while 2 and 3 go through DoMoveToWnd.
     */
    private int last_windtype = 0;
    // WndTsk == 0 semi Hide
    // WndTsk == 1 full Open
    // WndTsk == 2 semi Open
    // WndTsk == 3 not Open
    private int WndType = -1;

    private final int VIEW_TYPE = 0;
    private final int TEXTVIEW_TYPE = 1;
    private final int IMAGEVIEW_TYPE = 2;
    private final int EDITTEXT_TYPE = 3;
    private final int BUTTON_TYPE = 4;
    private final int IMAGEBUTTON_TYPE = 5;
    private final int LISTVIEW_TYPE = 6;

    // MoveStyle == 0 Move Up or Down
    // MoveStyle == 1 Move Up and Keep Down
    // MoveStyle == 2 Keep Up and Down
    private final int MOVEUP_MOVEDOWN = 0;
    /**
     * Move styles handed to ViewItem. SetMoveWnd treats KEEPUP_KEEPDOWN items differently in state
     * 0: it calls HideKeepUpDownItem instead of moving them.
     */
    private final int MOVEUP_KEEPDOWN = 1;
    private final int KEEPUP_KEEPDOWN = 2;

    /**
     * Children that move with the state. MakeViewRect fills it once, in a fixed order; it is null
     * before that.
     */
    private ArrayList<ViewItem> m_ViewItemArray;
    /**
     * Title bar rect relative to the layout origin, with its top replaced by the WorkView top.
     * Every state offset is measured from it.
     */
    private Rect m_StartTitleRect = null;

    /**
     * True between an ACTION_DOWN accepted inside WorkView and the matching ACTION_UP. Move and up
     * events without it are not consumed.
     */
    private boolean bTouchDown = false;
    private VelocityTracker vTracker = null;
    /**
     * Minimum swipe speed in pixels per second, compared with tracker values computed in units of
     * 1000 ms.
     */
    private final float MIN_MOUSEMOVE_SPEED = 1000.0f;

    /**
     * Touch start and end in window coordinates, compared at ACTION_UP to find the swipe
     * direction.
     */
    private int beforeX;
    private int beforeY;
    private int afterX;
    private int afterY;

    // UP Or DOWN Move Wnd Flag
    private boolean m_bDownUpFlag;

    // 创建航线列表
    public CourseListLayout(Context context, boolean bScreen_portrait) {
        super(context);
        m_bScreen_portrait = bScreen_portrait;

        // Casting the context to Activity means this layout must be built with an Activity
        // context. MakeViewRect tracks LineView only in landscape.
        if (m_bScreen_portrait == true)
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.courselist_layout, this);
        else
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.courselist_layout_land, this);

        // Touch slop in pixels; onTouchEvent requires a swipe longer than three slops.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        m_fDensity = context.getResources().getDisplayMetrics().density;

        ButtonNewView btnc1 = (ButtonNewView) findViewById(R.id.CourseListButton1);
        btnc1.SetTitle("图上定位");
        // The locate button starts disabled, and SetEnableButton1 turns it on.
        btnc1.SetEnable(false);

        btnc1.setOnCommandListener(new ButtonNewView.OnCommandListener() {
            @Override
            public void OnCommand(int nFlag, int nInfo) {
                // Code 5 goes out only while a course is selected.
                if (m_nSelectCourseID < 0)
                    return;
                mCommand.OnCommand(5, m_view, m_nSelectCourseID, true, WndType);
            }

        });
        TitleBarView vTitleView = (TitleBarView) findViewById(R.id.WorkTitleView);
        vTitleView.SetTitleString(R.drawable.ic_title_course, "选择航线显示");

        vTitleView.setOnCommandListener(new TitleBarView.OnCommandListener() {
            @Override
            public void OnCommand(int nFlag, int nInfo) {
                // Title bar codes: -1 slides the panel out, right for positive nInfo and left
                // otherwise. 0 makes one fast step, lowering the state for positive nInfo. 1 walks
                // the state loop. 2 steps down from state 0 only.
                if (nFlag == -1) {
                    if (nInfo > 0)
                        DoCancelMoveWnd(true);
                    else
                        DoCancelMoveWnd(false);
                } else if (nFlag == 0) {
                    if (WndType < 0)
                        return;
                    if (nInfo > 0)
                        fastDoMoveWnd(true);
                    else
                        fastDoMoveWnd(false);
                } else if (nFlag == 1) {
                    // Code 1 walks the states as a loop driven by m_bLoopFlag. In portrait,
                    // starting at state 1 with the flag true, taps go 1 to 2 to 3, then 3 to 1
                    // clearing the flag, then 1 to 0, then 0 to 1 setting the flag again.
                    // Landscape uses fastDoMoveWnd, whose downward step skips 2, so the loop there
                    // is 1 to 3 to 1 to 0 to 1.
                    if (m_bScreen_portrait == true) {
                        if (WndType < 0)
                            return;
                        if (m_bLoopFlag) {
                            if (WndType == 3) {
                                DoMoveWnd(true);
                                m_bLoopFlag = false;
                            } else
                                DoMoveWnd(false);
                        } else {
                            if (WndType == 0) {
                                DoMoveWnd(false);
                                m_bLoopFlag = true;
                            } else
                                DoMoveWnd(true);
                        }
                    } else {
                        if (WndType < 0)
                            return;
                        if (m_bLoopFlag) {
                            if (WndType == 3) {
                                fastDoMoveWnd(true);
                                m_bLoopFlag = false;
                            } else
                                fastDoMoveWnd(false);
                        } else {
                            if (WndType == 0) {
                                fastDoMoveWnd(false);
                                m_bLoopFlag = true;
                            } else
                                fastDoMoveWnd(true);
                        }
                    }
                } else if (nFlag == 2) {
                    // Only state 0 reacts, stepping to state 1.
                    if (WndType == 0)
                        DoMoveWnd(false);
                }
            }
        });
    }

    // 设置事件监听者
    public void setOnCommandListener(OnCommandListener listener) {
        // Every callback calls mCommand without a null check, so the listener must be set before
        // any list, button, swipe or animation event can fire.
        mCommand = listener;
    }

    void SetEnableButton1(boolean bEnable) {
        ButtonNewView btnc1 = (ButtonNewView) findViewById(R.id.CourseListButton1);
        btnc1.SetEnable(bEnable);
    }

    /**
     * Rounds dp to pixels. At density 3.0, 54 dp gives 54 * 3 + 0.5 = 162.5, truncated to 162.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * m_fDensity + 0.5);
    }

    /**
     * 创建航线列表内容并设置列表的点击事件，单击事件切换航线显示并选择该航线，长按事件选择该航线
     */
    public void CreateListView(Context context) {
        // A new adapter replaces the earlier list and all its data, so the selected ID is reset
        // along with it.
        courselistAdapter = new CourseListAdapter(context);
        m_nSelectCourseID = -1;

        ScrollListView listView = (ScrollListView) findViewById(R.id.CourseListView1);
        listView.setAdapter(courselistAdapter);
        // A click flips the row's show flag and redraws the visible rows with this row
        // highlighted. It then makes the row the selection and sends code 0 with the new flag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> arg0, View arg1, int m_SelectItem, long arg3) {
                                                // 单击事件
                                                ShowCourseClass _tShowCourseClass = courselistAdapter.m_CourseClassList.get(m_SelectItem);

                                                // 取反显示
                                                _tShowCourseClass.m_bShowFlag = !_tShowCourseClass.m_bShowFlag;
                                                courselistAdapter.m_CourseClassList.set(m_SelectItem, _tShowCourseClass);

                                                updateView(m_SelectItem, _tShowCourseClass.m_bShowFlag);

                                                courselistAdapter.m_SelectItem = m_SelectItem;
                                                m_nSelectCourseID = _tShowCourseClass.m_nID;

                                                mCommand.OnCommand(0, m_view, _tShowCourseClass.m_nID, _tShowCourseClass.m_bShowFlag, WndType);
                                            }
                                        }
        );

        // A long press selects and highlights the row without changing its show flag, then sends
        // code 1.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int m_SelectItem, long arg3) {
                                                    if (m_bCancelWnd) return true;
                                                    ShowCourseClass _tShowCourseClass = courselistAdapter.m_CourseClassList.get(m_SelectItem);

                                                    updateView(m_SelectItem, _tShowCourseClass.m_bShowFlag);

                                                    courselistAdapter.m_SelectItem = m_SelectItem;
                                                    m_nSelectCourseID = _tShowCourseClass.m_nID;

                                                    mCommand.OnCommand(1, m_view, _tShowCourseClass.m_nID, _tShowCourseClass.m_bShowFlag, WndType);
                                                    return true;
                                                }
                                            }
        );

        // The list itself can ask to close the panel. Code -1 with nInfo 1 slides right; any other
        // nInfo slides left.
        listView.setOnCommandListener(new ScrollListView.OnCommandListener() {
            @Override
            public void OnCommand(int nFlag, int nInfo) {
                if (nFlag == -1) {
                    if (nInfo == 1)
                        DoCancelMoveWnd(true);
                    else
                        DoCancelMoveWnd(false);
                }
            }

        });
    }

    /**
     * Repaints only the rows on screen. Each visible child gets the unselected background and
     * black or grey text by its course's flag; child index is position minus the first visible
     * position, so with rows 5 to 9 on screen, row 7 is child 2. Then the index row gets the blue
     * background, the full or empty icon by bShowFlag, and white text when hidden or black when
     * shown.
     */
    private void updateView(int index, boolean bShowFlag) {
        ScrollListView listView = (ScrollListView) findViewById(R.id.CourseListView1);
        int nFirstVisiblePos = listView.getFirstVisiblePosition();
        int nLastVisiblePos = listView.getLastVisiblePosition();
        // listView中rowData其中一个Item的子View修改被点击位置位子的文字颜色
        for (int i = nFirstVisiblePos; i <= nLastVisiblePos; i++) {
            View view = listView.getChildAt(i - nFirstVisiblePos);
            // 设置不选择背景色
            view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
            TextView ItemTitle = (TextView) view.findViewById(R.id.ItemTitle);
            TextView ItemText = (TextView) view.findViewById(R.id.ItemText);

            if (courselistAdapter.m_CourseClassList.get(i).m_bShowFlag == true) {
                ItemTitle.setTextColor(SHOWTEXT_COLOR);
                ItemText.setTextColor(SHOWTEXT_COLOR);
            } else {
                ItemTitle.setTextColor(NOSHOWTEXT_COLOR);
                ItemText.setTextColor(NOSHOWTEXT_COLOR);
            }
        }

        // A target row that is scrolled off screen gets no highlight here.
        if (index < nFirstVisiblePos || index > nLastVisiblePos) {
            return;
        }
        int nSelectItem = index - nFirstVisiblePos;
        View view = listView.getChildAt(nSelectItem);
        // 设置选择背景色
        view.setBackgroundColor(SEL_BACKGROUND_COLOR);
        ImageView ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
        int iconId = R.drawable.ic_course;
        if (bShowFlag == false)
            iconId = R.drawable.ic_coursenull;
        ItemImage.setImageDrawable(getResources().getDrawable(iconId));
        TextView ItemTitle = (TextView) view.findViewById(R.id.ItemTitle);
        TextView ItemText = (TextView) view.findViewById(R.id.ItemText);
        // White is the default for the selected row; a shown course switches back to black just
        // below.
        ItemTitle.setTextColor(SEL_NOSHOWTEXT_COLOR);
        ItemText.setTextColor(SEL_NOSHOWTEXT_COLOR);

        if (bShowFlag == true) {
            ItemTitle.setTextColor(SHOWTEXT_COLOR);
            ItemText.setTextColor(SHOWTEXT_COLOR);
        }
    }

    // 把信息添加到航线列表中
    void AppendData(boolean bShowFlag, int courseID, String courseName, int VersionTime, float fLatitude, float Longitude) {
        // Adds one row at the end and clears the adapter's selected row. Duplicate IDs are not
        // checked, and the lookup methods act on the first match.
        ShowCourseClass _tShowCourseClass = new ShowCourseClass();
        _tShowCourseClass.m_bShowFlag = bShowFlag;
        _tShowCourseClass.m_nID = courseID;
        _tShowCourseClass.m_sCourseName = courseName;
        _tShowCourseClass.m_nModifyTime = VersionTime;
        _tShowCourseClass.fLatitude = fLatitude;
        _tShowCourseClass.fLongitude = Longitude;

        courselistAdapter.m_CourseClassList.add(_tShowCourseClass);
        courselistAdapter.m_SelectItem = -1;
    }

    /**
     * 从ArrayList中删除航线记录，删除后重置选择航线为-1，同时通知航线层
     *
     * @param courseID 要删除的航线ID
     * @return boolean值，true -删除成功，false 没有找到指定的航线ID
     */
    boolean RemoveCourseLineFromList(int courseID) {
        // Removes only the first row with this ID. The selected ID is reset before the listener
        // call, so code 3 arrives with nInfo -1 and bInfo false. If no row matches, nothing is
        // sent and false is returned.
        int n = courselistAdapter.m_CourseClassList.size();
        for (int i = 0; i < n; i++) {
            ShowCourseClass _tShowCourseClass = courselistAdapter.m_CourseClassList.get(i);
            if (_tShowCourseClass.m_nID == courseID) {
                courselistAdapter.m_CourseClassList.remove(i);
                courselistAdapter.m_SelectItem = -1;
                m_nSelectCourseID = -1;

                courselistAdapter.notifyDataSetChanged();
                // 通知航线层删除存在的航线，并取消导航航线
                mCommand.OnCommand(3, m_view, m_nSelectCourseID, false, WndType);
                return true;
            }
        }

        return false;
    }

    void SetScrollToCourse(int courseID) {

        // Selects the first row with this ID, sends code 4, then smooth-scrolls to it. The
        // highlight is drawn only if the row was already on screen when updateView ran. An unknown
        // ID does nothing.
        int n = courselistAdapter.m_CourseClassList.size();
        for (int i = 0; i < n; i++) {
            ShowCourseClass _tShowCourseClass = courselistAdapter.m_CourseClassList.get(i);
            if (_tShowCourseClass.m_nID == courseID) {
                ScrollListView listView = (ScrollListView) findViewById(R.id.CourseListView1);
                updateView(i, _tShowCourseClass.m_bShowFlag);

                courselistAdapter.m_SelectItem = i;
                m_nSelectCourseID = _tShowCourseClass.m_nID;

                mCommand.OnCommand(4, m_view, _tShowCourseClass.m_nID, _tShowCourseClass.m_bShowFlag, WndType);

                listView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    void SetCourseLineShow(int courseID, boolean bShow) {

        // Sets the show flag from outside and reports it with code 0, the same code a click sends.
        // It also makes that row the selection.
        int n = courselistAdapter.m_CourseClassList.size();
        for (int i = 0; i < n; i++) {
            ShowCourseClass _tShowCourseClass = courselistAdapter.m_CourseClassList.get(i);
            if (_tShowCourseClass.m_nID == courseID) {
                _tShowCourseClass.m_bShowFlag = bShow;
                courselistAdapter.m_CourseClassList.set(i, _tShowCourseClass);
                updateView(i, _tShowCourseClass.m_bShowFlag);

                courselistAdapter.m_SelectItem = i;
                m_nSelectCourseID = _tShowCourseClass.m_nID;

                mCommand.OnCommand(0, m_view, _tShowCourseClass.m_nID, _tShowCourseClass.m_bShowFlag, WndType);
                break;
            }
        }
    }

    /**
     * 以平移动画显示航线列表
     *
     * @param nItemTextWidth 列表宽度，用于计算航线名字的宽度
     * @param nAnimationTime 动画起始的平移距离
     * @param view           保留
     * @param Windtype       窗口显示状态
     */
    void AnimationShow(int nItemTextWidth, int nAnimationTime, View view, int Windtype) {
        // Subtracts 54 dp from the given width. With width 1080 at density 3, the adapter gets
        // 1080 - 162 = 918.
        courselistAdapter.nItemTextWidth = nItemTextWidth - dip2px(54);
        m_view = view;

        // This speed makes the entry take 300 ms whatever the distance: nAnimationTime 600 gives
        // 0.5 ms per pixel, and 0.5 * 600 = 300. The same speed sets later move durations, so a
        // 400 pixel step then takes 200 ms.
        fAnimaSpeed = (float) (300.0 / nAnimationTime);
        last_windtype = Windtype;
        // In landscape the entry ends in state 3 whatever Windtype says.
        if (m_bScreen_portrait == false) {
            last_windtype = 3;
        }

        // Slides up from nAnimationTime pixels below into the laid-out place.
        translateAnimation = new TranslateAnimation(0, 0, nAnimationTime, 0);
        translateAnimation.setDuration((long) (fAnimaSpeed * nAnimationTime));
        startAnimation(translateAnimation);
        // Being focusable in touch mode lets the layout hold focus and so receive the back key in
        // onKeyUp.
        this.setFocusableInTouchMode(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);

                // MakeViewRect must run before DoMoveToWnd, which reads m_StartTitleRect and the
                // tracked items.
                MakeViewRect();

                if (last_windtype == 0 || last_windtype == 1) return;

                DoMoveToWnd(last_windtype);
            }
        });
    }

    /**
     * Slides the whole layout sideways by getRight() over 300 ms, then sends code -1 with the
     * current WndType and hides the layout.
     */
    private void DoCancelMoveWnd(boolean bRight) {
        m_bCancelWnd = true;
        if (bRight == true)
            translateAnimation = new TranslateAnimation(0, (getRight()), 0, 0);
        else
            translateAnimation = new TranslateAnimation(0, (-getRight()), 0, 0);
        translateAnimation.setDuration(300);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(-1, m_view, 0, false, WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        this.startAnimation(translateAnimation);
    }

    /**
     * 航线列表进行关闭
     */
    void CloseWorkWnd() {
        // Same right slide, code -1 and hiding as DoCancelMoveWnd(true), but m_bCancelWnd is left
        // as it is, so long presses are not blocked.
        translateAnimation = new TranslateAnimation(0, (getRight()), 0, 0);
        translateAnimation.setDuration(300);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mCommand.OnCommand(-1, m_view, 0, false, WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        this.startAnimation(translateAnimation);
    }

    int getWndType() {
        return WndType;
    }

    // The layout's top-left in the window, the space that getGlobalVisibleRect gives rects in.
    private void getCurrentLeftTopOnScreen(int[] pa) {
        Point ptWindow = new Point();
        getGlobalVisibleRect(new Rect(), ptWindow);
        pa[0] = ptWindow.x;
        pa[1] = ptWindow.y;
    }

    private void AppendViewItem(int View_ID, int nViewType, int nMoveStyle) {
        ViewItem tvi = new ViewItem();
        tvi.SetViewID(View_ID, nViewType, nMoveStyle);
        m_ViewItemArray.add(tvi);
    }

    private void MakeViewRect() {
        // Does its work only while WndType is -1, so the rects and m_StartTitleRect are taken
        // once. It leaves the state at 1, which needs no vertical offset.
        int pa2[] = new int[2];
        getCurrentLeftTopOnScreen(pa2);
        if (WndType < 0) {
            WndType = 1; // Keep Down Task;
            m_ViewItemArray = new ArrayList<ViewItem>();

            // Only the button has KEEPUP_KEEPDOWN, so it is the one item SetMoveWnd hides in state
            // 0.
            AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
            AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
            AppendViewItem(R.id.CourseListView1, LISTVIEW_TYPE, MOVEUP_KEEPDOWN);
            if (m_bScreen_portrait == false)
                AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
            AppendViewItem(R.id.CourseListButton1, VIEW_TYPE, KEEPUP_KEEPDOWN);

            m_StartTitleRect = new Rect();
            for (int i = 0; i < m_ViewItemArray.size(); i++) {
                ViewItem tvi = (ViewItem) m_ViewItemArray.get(i);
                tvi.MakeViewRect(this, pa2[0], pa2[1]);
            }

            TitleBarView tbv = (TitleBarView) findViewById(R.id.WorkTitleView);
            tbv.getGlobalVisibleRect(m_StartTitleRect);
            // Offsetting by the layout origin turns the title's window rect into layout
            // coordinates. These match the getHeight() values that SetMoveWnd works with.
            m_StartTitleRect.offset(-pa2[0], -pa2[1]);

            View vWorkView = findViewById(R.id.WorkView);
            Rect vWorkViewRect = new Rect();
            vWorkView.getGlobalVisibleRect(vWorkViewRect);
            vWorkViewRect.offset(-pa2[0], -pa2[1]);
            // 起始区域的上边取工作区的上边
            m_StartTitleRect.top = vWorkViewRect.top;
        }
    }

    /**
     * Sets the state and shifts every tracked child by one vertical offset and by minus the rect's
     * left edge horizontally. Example with height 1800 and start rect top 200, bottom 320: state 0
     * gives 1800 - 320 = 1480, putting the rect's bottom at the layout's bottom. State 1 gives 0.
     * State 2 gives 600 - 200 = 400, putting the top at a third of the height. State 3 gives -200,
     * putting the top at 0.
     */
    private void SetMoveWnd(int nWndTsk) {
        int nOffset_X;

        WndType = nWndTsk;
        int nOffset_UpDown = 0;
        if (WndType == 0)
            nOffset_UpDown = getHeight() - m_StartTitleRect.bottom;
        else if (WndType == 1)
            nOffset_UpDown = 0;
        else if (WndType == 2)
            nOffset_UpDown = getHeight() * (1) / 3 - m_StartTitleRect.top;
        else
            nOffset_UpDown = 0 - m_StartTitleRect.top;

        nOffset_X = -m_StartTitleRect.left;

        for (int i = 0; i < m_ViewItemArray.size(); i++) {
            ViewItem tvi = (ViewItem) m_ViewItemArray.get(i);
            if (WndType == 0 && tvi.m_nMoveStyle == KEEPUP_KEEPDOWN) {
                tvi.HideKeepUpDownItem(this);
            } else
                tvi.MoveViewRect(this, nOffset_X, nOffset_UpDown, nOffset_X, nOffset_UpDown);
        }
    }

    /**
     * Moves from the entry straight to state 2 or 3; any other value returns. It applies the new
     * offsets first, then animates from nMoveUpHeight back to zero, so the slide starts at the old
     * place. Example with top 200 and height 1800: state 2 starts at 200 - 600 = -400 against its
     * offset 400, and state 3 starts at +200 against its offset -200.
     */
    private void DoMoveToWnd(int nWndTsk) {
        int nMoveUpHeight = 0;
        if (nWndTsk == 2) {
            WndType = 2;
            nMoveUpHeight = m_StartTitleRect.top - getHeight() * (1) / 3;
        } else if (nWndTsk == 3) {
            WndType = 3;
            nMoveUpHeight = m_StartTitleRect.top + 0;
        } else
            return;

        SetMoveWnd(WndType);

        translateAnimation = new TranslateAnimation(0, 0, nMoveUpHeight, 0);
        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nMoveUpHeight)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                clearAnimation();

                SetMoveWnd(WndType);

                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation);
    }

    /**
     * Direction of the title bar's step loop: true steps toward state 3, false steps toward state
     * 0.
     */
    private boolean m_bLoopFlag = true;

    private void DoMoveWnd(boolean nUpDown) {
        // Steps one state: true goes 3 or 2 to 1, and 1 to 0. False goes 0 to 1 to 2 to 3. Other
        // states return. Moves toward 0 animate first under the old offsets and apply the new ones
        // at the end; other moves apply the new offsets first and animate back from nMoveUpHeight.
        // Either way the slide starts at the old place: 2 to 3 sets offset -200 and starts at
        // +600, the old 400.
        m_bDownUpFlag = nUpDown;

        int nMoveUpHeight = 0;

        if (nUpDown == true)	// Loop Up 3->1,2->1,1->0
        {
            if (WndType == 3) {
                WndType = 1;
                nMoveUpHeight = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType = 1;
                nMoveUpHeight = m_StartTitleRect.top - getHeight() * (1) / 3;
            } else if (WndType == 1) {
                WndType = 0;
                nMoveUpHeight = getHeight() - m_StartTitleRect.bottom;
            } else
                return;
        } else // Loop Down 0->1,1->2,2->3
        {
            if (WndType == 0) {
                WndType = WndType + 1;
                nMoveUpHeight = getHeight() - m_StartTitleRect.bottom;
            } else if (WndType == 1) {
                WndType = WndType + 1;
                nMoveUpHeight = m_StartTitleRect.top - getHeight() * (1) / 3;
            } else if (WndType == 2) {
                WndType = WndType + 1;
                nMoveUpHeight = getHeight() * (1) / 3;
            } else
                return;
        }

        if (m_bDownUpFlag == true)
            translateAnimation = new TranslateAnimation(0, 0, 0, nMoveUpHeight);
        else {
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, nMoveUpHeight, 0);
        }
        // Duration grows with distance at fAnimaSpeed ms per pixel.
        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nMoveUpHeight)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // The end listener reads the field rather than the argument, so a newer call
                // changes what an earlier animation does when it ends.
                if (m_bDownUpFlag == true)
                    SetMoveWnd(WndType);
                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation);
    }

    private void fastDoMoveWnd(boolean nUpDown) {
        // Same as DoMoveWnd, except that stepping down from 1 goes straight to 3 by the title top.
        // With top 200 that sets offset -200 and animates from +200, the old place.
        m_bDownUpFlag = nUpDown;

        int nMoveUpHeight = 0;

        if (nUpDown == true)	// Loop Up 3->1,2->1,1->0
        {
            if (WndType == 3) {
                WndType = 1;
                nMoveUpHeight = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType = 1;
                nMoveUpHeight = m_StartTitleRect.top - getHeight() * (1) / 3;
            } else if (WndType == 1) {
                WndType = 0;
                nMoveUpHeight = getHeight() - m_StartTitleRect.bottom;
            } else
                return;
        } else // Loop Down 0->1,1->3,2->3
        {
            if (WndType == 0) {
                WndType = WndType + 1;
                nMoveUpHeight = getHeight() - m_StartTitleRect.bottom;
            } else if (WndType == 1) {
                WndType = WndType + 2;
                nMoveUpHeight = m_StartTitleRect.top;
            } else if (WndType == 2) {
                WndType = WndType + 1;
                nMoveUpHeight = getHeight() * (1) / 3;
            } else
                return;
        }

        if (m_bDownUpFlag == true)
            translateAnimation = new TranslateAnimation(0, 0, 0, nMoveUpHeight);
        else {
            SetMoveWnd(WndType);
            translateAnimation = new TranslateAnimation(0, 0, nMoveUpHeight, 0);
        }
        translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nMoveUpHeight)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                if (m_bDownUpFlag == true)
                    SetMoveWnd(WndType);
                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation);
    }

    Point GetWorkViewPoint() {
        // Gives WorkView's top-left in the window space that onTouchEvent uses for touches, not
        // relative to this layout.
        View vWorkView = findViewById(R.id.WorkView);
        Rect vWorkViewRect = new Rect();
        vWorkView.getGlobalVisibleRect(vWorkViewRect);
        return new Point(vWorkViewRect.left, vWorkViewRect.top);
    }

    private int mTouchSlop = 0;

    public boolean onTouchEvent(MotionEvent event) {
        // Takes single-pointer gestures that start inside WorkView. On release, a fast, mostly
        // horizontal swipe slides the panel out, and a fast, mostly vertical one makes one
        // DoMoveWnd step. Returning false on an ACTION_DOWN outside WorkView means this layout
        // gets no more events from that gesture.
        int pa2[] = new int[2];
        View vWorkView = findViewById(R.id.WorkView);
        Rect vWorkViewRect = new Rect();
        vWorkView.getGlobalVisibleRect(vWorkViewRect);
        getCurrentLeftTopOnScreen(pa2);

        // Converts the touch to window coordinates by adding this layout's place in the window,
        // then compares it with the WorkView rect.
        int x = (int) (event.getX() + 0.5) + pa2[0];
        int y = (int) (event.getY() + 0.5) + pa2[1];
        int pc = event.getPointerCount();
        // Multi-touch events are declined outright.
        if (pc != 1) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (vWorkViewRect.contains(x, y) == false)
                return false;
            beforeX = x;
            beforeY = y;

            // One tracker is kept and cleared for each new gesture.
            if (vTracker == null)
                vTracker = VelocityTracker.obtain();
            else
                vTracker.clear();
            vTracker.addMovement(event);
            bTouchDown = true;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (bTouchDown == false)
                return false;
            vTracker.addMovement(event);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (bTouchDown == false)
                return false;

            vTracker.addMovement(event);
            // Units of 1000 give velocity in pixels per second, matching MIN_MOUSEMOVE_SPEED.
            vTracker.computeCurrentVelocity(1000); //initial velocity by pix per second

            afterX = x;
            afterY = y;
            bTouchDown = false;

            if (Math.abs(afterX - beforeX) < mTouchSlop
                    && Math.abs(afterY - beforeY) < mTouchSlop)
                ;

            // 1.7321 is about tan 60 degrees, so a swipe counts as horizontal only within 30
            // degrees of the x axis. It must also be longer than three slops and faster than 1000
            // px/s. With slop 24, dx 300 and dy 100 pass, since 300 > 173.2 and 300 > 72; a
            // rightward swipe slides out to the right.
            if ((Math.abs(afterX - beforeX) > 1.7321 * Math.abs(afterY - beforeY)) && (Math.abs(afterX - beforeX) > 3 * mTouchSlop) && (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)) {
                {
                    if (afterX > beforeX)
                        DoCancelMoveWnd(true);
                    else
                        DoCancelMoveWnd(false);
                }
            } else if ((Math.abs(afterY - beforeY) > 1.7321 * Math.abs(afterX - beforeX)) && (Math.abs(afterY - beforeY) > 3 * mTouchSlop) && (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)) {
                // A downward swipe calls DoMoveWnd(true), lowering the state number, and an upward
                // one raises it. Swipes that pass neither test are still consumed.
                if (afterY > beforeY)
                    DoMoveWnd(true);
                else
                    DoMoveWnd(false);
            }
            return true;
        }
        return false;
    }

    /**
     * A layout pass reapplies the current state's offsets so children keep their moved positions.
     * State -1 is not reapplied here.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (WndType >= 0)
            SetMoveWnd(WndType);
        Rect vWorkViewRect = new Rect(l, t, r, b);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back slides the panel out to the right and consumes the key; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DoCancelMoveWnd(true);
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }


    // The callback interface
    public interface OnCommandListener {
        /**
         * Codes this class sends: 0 when a show flag changes, 1 on long press, 3 on removal, 4 on
         * scroll to a course, 5 from the locate button, and -1 after a slide-out ends. wndtype is
         * WndType at the moment of the call.
         */
        public void OnCommand(int nFlag, View view, int nInfo, boolean bInfo, int wndtype);
    }
}
