/*
 * Drives the course (route) windows of the chart screen: each Start method builds a layout or
 * floating button bar, adds it to the shared view group, shows it with an animation and installs a
 * command listener. The listeners call the chart surface, write preferences with commit(), and
 * open the next window, so flows chain from the main course menu to the course list, the
 * navigation list, the add bar or the select bar, and from the select bar to the editing bar and
 * back. Each window is held in a p_ field while on screen and set back to null when its -1 exit
 * message arrives. Other handlers test those fields to learn which windows are open before
 * updating their buttons. The touch methods at the end pass chart taps to the chart surface
 * according to which bar is open, refresh button states and redraw.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

/**
 * Course lines and their add, edit, caught-dot and undo state live in the chart surface; this
 * class keeps references to the windows it has opened plus the course picked for the pop menu.
 */
public class WorkCourseMenu
{
	/**
	 * Made visible again whenever a flow closes its last window and returns to the bare chart.
	 */
	private StartButtonView startbuttonview = null;
	/**
	 * Most handlers query it for button states (can save, can undo, can paste) and call
	 * DrawChart(false) after changing a course.
	 */
	private ChartSurfaceView chartsurface = null;
	/**
	 * Used only to start the track-to-course selection from the main course menu.
	 */
	private WorkTrackMenu trackmenuwork = null;
	private Context nowcontext = null;
	/**
	 * Parent of every window created here; its width and height are passed to each AnimationShow
	 * and used to centre the chart in the full-view commands.
	 */
	private MyViewGroup myGroup = null;
	/**
	 * Read for window types, button-bar scale and centre, and route-view scale and position; each
	 * write through the editor is followed at once by commit().
	 */
	private SharedPreferences mySharedPreferences = null;
	private SharedPreferences.Editor m_editor = null;
	
	/**
	 * Non-null only while the main course menu is in the group; each exit branch of its listener
	 * clears it.
	 */
	CourseMenuLayout p_coursemenulayout = null;
	/**
	 * Non-null while the navigation route view is shown; StartCourseMenuLayout sets the menu's
	 * navigation switch from it and StartCourseRouteView returns early when it is set.
	 */
	CourseRouteView p_courserouteview = null;
	/**
	 * Navigation list while open; the pop menu sends show/hide, delete and close requests to it.
	 */
	NavCourseListLayout p_navcourselistlayout = null;
	/**
	 * Plain course list while open; the pop menu prefers it over the navigation list for
	 * show/hide, and tap checking scrolls it.
	 */
	CourseListLayout p_courselistlayout = null;
	
	/**
	 * Bar for adding a new course; the name and dot windows and TouchCourseAddingWork update its
	 * buttons only while it is non-null.
	 */
	CourseButtonView p_addingcoursebutton = null;
	/**
	 * Parameter (name, colour, line type) window; the bars open it only when this is null and
	 * close it before exiting or saving.
	 */
	CourseNameEditLayout p_coursenameeditlayout = null;
	/**
	 * Waypoint window; the touch handlers and bar commands reset it with SetDotValue when the
	 * caught dot changes.
	 */
	CourseDotEditLayout p_coursedoteditlayout = null;
	
	/**
	 * Select bar for picking a course to edit; it stays referenced while the editing bar is open,
	 * and the editing bar's exit uses that to return through ContinueEditSelWork.
	 */
	CourseButtonView p_editselcoursebutton = null;
	/**
	 * Bar for reshaping one existing course; name and dot windows refresh its save button while it
	 * is non-null.
	 */
	CourseButtonView p_edittingcoursebutton = null;
	
	/**
	 * Shown by colour selection, confirm dialogs and the pop menu, and hidden again in their
	 * callbacks once a view is reported.
	 */
	private CoverView coverview = null;               //全窗口覆盖，防止操作底层窗口
	/**
	 * Set by StartCourseDelMenuWork and read by its pop-menu callback, which acts on this ID
	 * rather than on the callback's own arg.
	 */
	private int m_nCourseID = -1;              //选中的航线ID
	/**
	 * Show state of that course when the pop menu opened; the show/hide item stores its negation.
	 */
	private boolean m_bCourseShow = false;     //航线显示状态
	private boolean m_bScreen_portrait;	       //是否竖屏
	
	//构造函数
	public WorkCourseMenu(Context context, SharedPreferences sharedpre, SharedPreferences.Editor editor, MyViewGroup vg, CoverView cv, StartButtonView sbv,
					      ChartSurfaceView csv, WorkTrackMenu trackwork, boolean bScreen_Portrait)
	{
		// Only stores the shared references; no view is created until one of the Start methods
		// runs.
		nowcontext = context;
		myGroup = vg;
		startbuttonview = sbv;
		chartsurface = csv;
		coverview = cv;
		trackmenuwork = trackwork;
		mySharedPreferences = sharedpre;
		m_editor = editor;
		m_bScreen_portrait = bScreen_Portrait;
	}

	//设计状态下屏幕方向变化
	void SetScreenPortrait(boolean bScreen_portrait)
	{
		// New windows receive this value when they are constructed; the full-view commands in both
		// list listeners also read it when the command arrives.
		m_bScreen_portrait = bScreen_portrait;
	}
	
	//创建显示航线菜单
	void StartCourseMenuLayout()
	{
		//实例化航线菜单
		CourseMenuLayout coursemenulayout = new CourseMenuLayout(nowcontext, m_bScreen_portrait);
		//加入窗体中
		myGroup.addView(coursemenulayout);
		// Starts invisible before AnimationShow is called on it, the same order the other layouts
		// use.
		coursemenulayout.setVisibility(View.INVISIBLE);
		//记录对象
		p_coursemenulayout = coursemenulayout;
		
		// The navigation switch mirrors whether a route view is already open, so the menu reflects
		// current navigation.
		if(p_courserouteview != null)
		{
			coursemenulayout.SetNavCourseSwitch(true);
		}
		else
		{
			coursemenulayout.SetNavCourseSwitch(false);
		}
		
		//窗体显示 
		int wndType = mySharedPreferences.getInt("CourseMenu_WndType", 1);
		// A missing key gives 1 and a stored 0 is also replaced by 1; any other stored value, e.g.
		// 2, is passed on unchanged.
		if( wndType == 0 )
			wndType = 1;
		coursemenulayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), coursemenulayout, wndType);
		
		//设置命令响应方法
		coursemenulayout.setOnCommandListener(new CourseMenuLayout.OnCommandListener()
		{
			// The reported wndType is saved on every command, exit included, so the next menu
			// opens in the type last used.
			public void OnCommand(int msgid, View slidingview, int arg, int wndType) 
			{
				m_editor.putInt("CourseMenu_WndType", wndType);
				m_editor.commit();
				
				// A null view means no window can be identified; only a toast is shown and nothing
				// is removed or cleared.
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each branch removes this menu and clears p_coursemenulayout before opening the
				// next window, so the menu is not left in the group behind it.
				if(msgid == -1) //本菜单退出
				{
					CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
					myGroup.removeView(coursemenulayout);
					p_coursemenulayout = null;
    				startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(msgid == R.id.TextItem11)     //显示航线列表
				{
					CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
					myGroup.removeView(coursemenulayout);
					p_coursemenulayout = null;
					StartCourseListLayout();
				}
				else if(msgid == R.id.TextItem21)     //走航设计
				{
					CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
					myGroup.removeView(coursemenulayout);
					p_coursemenulayout = null;
					// true makes the chart create a fresh course line before add mode starts.
					StartCourseAppendWork(true);
				}
				else if(msgid == R.id.TextItem22)    //航线编辑
				{
					CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
					myGroup.removeView(coursemenulayout);
					p_coursemenulayout = null;
					StartCourseEditSelWork();
				}
				else if(msgid == R.id.TextItem23)    //航迹转航线
				{
					CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
					myGroup.removeView(coursemenulayout);
					p_coursemenulayout = null;
					// Hands control to the track menu; this class follows that flow no further.
					trackmenuwork.StartTrack2CourseSelWork();
				}
				else if(msgid == R.id.TextItem31)   //航线导航
				{
					// arg 0 means navigation was switched off: the route view closes, the
					// navigation line is cleared and Route_Open is stored false; any other arg
					// opens the navigation list to choose a course.
					if(arg == 0)
					{
						//关闭航线视窗
						if(p_courserouteview != null)
						{
							// The view is closed only when one exists; the steps after it run
							// either way.
							p_courserouteview.CloseView();
						}
						//关闭航线导航线显示
						chartsurface.SetNavCourseLineID(-1);
						chartsurface.DrawChart(false);
						//保存配置信息
						m_editor.putBoolean("Route_Open", false);
						m_editor.commit();
						
						CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
						myGroup.removeView(coursemenulayout);
						p_coursemenulayout = null;
	    				startbuttonview.setVisibility(View.VISIBLE);
					}
					else
					{
						CourseMenuLayout coursemenulayout = (CourseMenuLayout)slidingview;
						myGroup.removeView(coursemenulayout);
						p_coursemenulayout = null;
						StartCourseNavSelWork();
					}
				}
			}
		});
	}
	
	//创建设置导航航线列表窗口
	void StartCourseNavSelWork()
	{
		//定义一个航线列表
		NavCourseListLayout navcourselistlayout = new NavCourseListLayout(nowcontext, m_bScreen_portrait);
		// The list view is created before the layout joins the group and before rows are appended
		// to it.
		navcourselistlayout.CreateListView(nowcontext);
		
		//加入窗体中
		myGroup.addView(navcourselistlayout);
		navcourselistlayout.setVisibility(View.INVISIBLE);
		//记录对象
		p_navcourselistlayout = navcourselistlayout;
		
		//数据初始化
		int nLineCount = chartsurface.GetCourseLineCount();
		// Rows follow the chart's course order; each carries the show flag, ID, name, modification
		// time and the first dot's position.
		for(int i=0; i<nLineCount; i++)
		{
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			float flongtitude = 0.0f, flatitude = 0.0f;
			int dotcount = courseline.GetCourseDotCount();
			// A course with no dots still gets a row, with latitude and longitude 0.0.
			if(dotcount > 0)
			{
				CourseDot firstdot = courseline.GetCourseDot(0);
				flatitude  = firstdot.m_flatitude;
				flongtitude = firstdot.m_flongtitude;
			}
			navcourselistlayout.AppendData(courseline.m_bShowFlag, courseline.m_nID, courseline.m_sCourseName, 
							       courseline.m_nModifyTime, flatitude, flongtitude);
		}
		//定位标记起始位于
		chartsurface.StartCheckNavCourseWork(true);
		
		//窗体显示
		int wndType = mySharedPreferences.getInt("CourseList_WndType", 1);
		// Shares the CourseList_WndType key with StartCourseListLayout, so both lists open in the
		// type last saved by either; 0 is again replaced by 1.
		if( wndType == 0 )
			wndType = 1;
		navcourselistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), navcourselistlayout, wndType);
		
		//设置命令响应方法
		navcourselistlayout.setOnCommandListener(new NavCourseListLayout.OnCommandListener()
		{
			// Unlike the main menu, wndType is saved only when this list exits.
			public void OnCommand(int msgid, View slidingview, int arg, boolean bset, int wndType) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				NavCourseListLayout navcourselistlayout = (NavCourseListLayout)slidingview;
				
				// Exit ends the check mode this method started with StartCheckNavCourseWork(true)
				// and redraws before removing the list.
				if(msgid == -1)  //退出
				{
					chartsurface.StartCheckNavCourseWork(false);
					chartsurface.DrawChart(false);
					
					m_editor.putInt("CourseList_WndType", wndType);
					m_editor.commit();
					
					myGroup.removeView(navcourselistlayout);
					p_navcourselistlayout = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(msgid == 0) //定位航线
				{
					// A non-negative arg catches that course on the chart and enables button 2; a
					// negative arg clears the catch and disables it, while bset alone decides
					// button 1.
					if(arg >= 0)
					{
						chartsurface.SetCheckCatchNavCourseLine(arg);
						navcourselistlayout.SetEnableButton2(true);  //使能编辑按钮
					}
					else
					{
						chartsurface.SetCheckCatchNavCourseLine(-1);
						navcourselistlayout.SetEnableButton2(false);
					}
					navcourselistlayout.SetEnableButton1(bset); //使能删除按钮
					chartsurface.DrawChart(false);
				}
				else if(msgid == 1) //删除航线菜单
				{
					// Opens the pop menu for this course; bset is its show state, which decides
					// which pop-menu items are enabled.
					navcourselistlayout.SetEnableButton1(bset); //使能删除按钮
					StartCourseDelMenuWork(arg, bset);
				}
				else if(msgid == 2) //航线显示与否
				{
					// The chart is changed first, then the state is stored under CourseLine_<ID>,
					// for example CourseLine_7 for course 7.
					chartsurface.SetCourseLineOnOffByID(arg, bset);  //显示或隐藏
					navcourselistlayout.SetEnableButton1(bset);
					//记住航线显示状态
					int nLineCount = chartsurface.GetCourseLineCount();
					// Writes only when a line with this ID is found; an arg matching no line
					// stores nothing.
					for(int i1=0; i1<nLineCount; i1++)
					{
						CourseLine courseline = chartsurface.GetCourseLineByIndex(i1);
						if(courseline.m_nID == arg)
						{
							String sID = String.format("CourseLine_%d", courseline.m_nID);
							m_editor.putBoolean(sID, bset);
							m_editor.commit();
						}
					}
					//重画航线
					chartsurface.DrawChart(false);
				}
				else if(msgid == 3)
				{
					// Commands 3 and 4 differ only in button 1: 3 always disables it, 4 takes it
					// from bset.
					if(arg < 0)
					{
						navcourselistlayout.SetEnableButton2(false);  //禁能编辑按钮
					}
					else
					{
						navcourselistlayout.SetEnableButton2(true);  //使能编辑按钮
					}
					navcourselistlayout.SetEnableButton1(false); //禁能删除按钮
				}
				else if(msgid == 4)
				{
					if(arg < 0)
					{
						navcourselistlayout.SetEnableButton2(false);  //禁能编辑按钮
					}
					else
					{
						navcourselistlayout.SetEnableButton2(true);  //使能编辑按钮
					}
					navcourselistlayout.SetEnableButton1(bset); //使能删除按钮
				}
				else if(msgid == 5) //查看本航线全景
				{
					// Portrait on a 1080x1920 group gives x 540 and y 960 for window type 0, else
					// y 480; landscape uses half the height for y and half of GetWorkViewPoint().x
					// for x, e.g. 1200 gives 600.
					int nViewX_Center, nViewY_Center;
					if(m_bScreen_portrait)
					{
						int nScreenHeight = myGroup.getHeight();
						nViewX_Center = myGroup.getWidth() / 2;
						if(navcourselistlayout.getWndType() == 0)
						{
							nViewY_Center = nScreenHeight / 2;
						}
						else
						{
							nViewY_Center = nScreenHeight / 4;
						}
					}
					else
					{
						Point pt = navcourselistlayout.GetWorkViewPoint();
						nViewY_Center = myGroup.getHeight() / 2;
						nViewX_Center = pt.x / 2;
					}
					chartsurface.MoveChartToCourseDot(arg, nViewX_Center, nViewY_Center);
				}
				else if(msgid == 6) //定位到航线导航
				{
					//保存配置信息
					m_editor.putInt("NavCourseLineID", arg);
					// NavCourseLineID is stored even when arg is negative; Route_Open and the
					// route view follow only for arg >= 0.
					m_editor.commit();
					//关闭设置窗口
					navcourselistlayout.CloseWorkWnd();
					//有导航航线
					if(arg >= 0)
					{
						//保存配置信息
						m_editor.putBoolean("Route_Open", true);
						m_editor.commit();
						//显示视窗
						StartCourseRouteView(arg);
					}
				}
			}
		});
	}
	
	//显示导航航线
	void StartCourseRouteView(int nLineID)
	{
		// Negative IDs do nothing; a valid ID reaches the chart even when a route view is open, so
		// choosing another course then changes the navigation line without a second view.
		if(nLineID < 0)
			return;
		
		//将最新航线ID赋值给图表
		chartsurface.SetNavCourseLineID(nLineID);
		//已经打开
		if(p_courserouteview != null)
		{
			return;
		}
		
		//建立一个显示窗体
		CourseRouteView courserouteview = new CourseRouteView(nowcontext);
		float fCompass_Scale = 1.25f;
		// The cast requires the context to be a ChartActivity; with its compass view present the
		// scale comes from Compass_Scale, otherwise from Route_Scale, both defaulting to 1.25.
		if(((ChartActivity)nowcontext).p_compassview != null)  //分屏状态
		{
			fCompass_Scale = mySharedPreferences.getFloat("Compass_Scale", 1.25f);
		}
		else
		{
			fCompass_Scale = mySharedPreferences.getFloat("Route_Scale", 1.25f);
		}
		// The start position defaults to 0,0 until the view reports a move through command 0
		// below.
		int nRoute_StartX = mySharedPreferences.getInt("Route_StartX", 0);
		int nRoute_StartY = mySharedPreferences.getInt("Route_StartY", 0);
		courserouteview.SetScaleAndXY(fCompass_Scale, nRoute_StartX, nRoute_StartY);
		
		//加入窗体中
		myGroup.addView(courserouteview);
		// Brought to front so it is drawn above the chart and the other children already in the
		// group.
		myGroup.bringChildToFront(courserouteview);
		courserouteview.setView(courserouteview);
		courserouteview.setVisibility(View.VISIBLE);
		//记录对象
		p_courserouteview = courserouteview;
		//设置命令响应方法
		courserouteview.setOnCommandListener(new CourseRouteView.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, float fscale, float x1, float y1) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Closing clears the reference, turns off the course menu's navigation switch if
				// that menu is open, stores Route_Open false and removes the navigation line.
				if(msgid == -1)  //关闭窗口
				{
					CourseRouteView courserouteview = (CourseRouteView)slidingview;
					
					myGroup.removeView(courserouteview);
					p_courserouteview = null;
					
					//赋值给航线菜单
					if(p_coursemenulayout != null)
					{
						p_coursemenulayout.SetNavCourseSwitch(false);
					}
					
					//保存配置信息
					m_editor.putBoolean("Route_Open", false);
					m_editor.commit();
					
					//关闭航线导航线显示
					chartsurface.SetNavCourseLineID(-1);
					chartsurface.DrawChart(false);
				}
				else if(msgid == 0)  //缩放，移动，保存信息
				{
					// Scale is written to Route_Scale in both the split and plain cases read
					// above; positions are truncated to int.
					m_editor.putFloat("Route_Scale", fscale);
					m_editor.putInt("Route_StartX", (int)x1);
					m_editor.putInt("Route_StartY", (int)y1);
					m_editor.commit();
				}
				else if(msgid == 1)  //航线反向
				{
					// Reverses the navigation course on the chart, then redraws to show the new
					// direction.
					chartsurface.ReverseNavCourseLine();
					chartsurface.DrawChart(false);
				}
			}
		});
	}
		
	/**
	 * Built like StartCourseNavSelWork but for plain checking: it uses StartCheckCourseWork, and
	 * its commands show, select and delete courses with no navigation step.
	 */
	void StartCourseListLayout()
	{
		//定义一个航线列表
		CourseListLayout courselistlayout = new CourseListLayout(nowcontext, m_bScreen_portrait);
		courselistlayout.CreateListView(nowcontext);
		
		//加入窗体中
		myGroup.addView(courselistlayout);
		courselistlayout.setVisibility(View.INVISIBLE);
		//记录对象
		p_courselistlayout = courselistlayout;
		
		//数据初始化
		int nLineCount = chartsurface.GetCourseLineCount();
		for(int i=0; i<nLineCount; i++)
		{
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			float flongtitude = 0.0f, flatitude = 0.0f;
			int dotcount = courseline.GetCourseDotCount();
			if(dotcount > 0)
			{
				CourseDot firstdot = courseline.GetCourseDot(0);
				flatitude  = firstdot.m_flatitude;
				flongtitude = firstdot.m_flongtitude;
			}
			courselistlayout.AppendData(courseline.m_bShowFlag, courseline.m_nID, courseline.m_sCourseName, 
							       courseline.m_nModifyTime, flatitude, flongtitude);
		}
		//定位标记起始位于
		chartsurface.StartCheckCourseWork(true);
		
		//窗体显示
		int wndType = mySharedPreferences.getInt("CourseList_WndType", 1);
		if( wndType == 0 )
			wndType = 1;
		courselistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), courselistlayout, wndType);
				
		//设置命令响应方法
		courselistlayout.setOnCommandListener(new CourseListLayout.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, int arg, boolean bset, int wndType) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				CourseListLayout courselistlayout = (CourseListLayout)slidingview;
				
				if(msgid == -1)  //退出
				{
					chartsurface.StartCheckCourseWork(false);
					chartsurface.DrawChart(false);
					
					m_editor.putInt("CourseList_WndType", wndType);
					m_editor.commit();
					
					myGroup.removeView(courselistlayout);
					p_courselistlayout = null;
    				startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(msgid == 0) //航线显示状态发生变化
				{
					// Showing a course also catches it on the chart and enables delete; hiding it
					// clears the catch and disables delete.
					chartsurface.SetCourseLineOnOffByID(arg, bset);  //显示或隐藏
					//记住航线显示状态
					int nLineCount = chartsurface.GetCourseLineCount();
					for(int i1=0; i1<nLineCount; i1++)
					{
						CourseLine courseline = chartsurface.GetCourseLineByIndex(i1);
						if(courseline.m_nID == arg)
						{
							String sID = String.format("CourseLine_%d", courseline.m_nID);
							m_editor.putBoolean(sID, bset);
							m_editor.commit();
						}
					}
					
					if(bset)
					{
						chartsurface.SetCheckCatchCourseLine(arg);   //将点选择为此航线
					}
					else
					{
						chartsurface.SetCheckCatchCourseLine(-1);
					}
					courselistlayout.SetEnableButton1(bset); //使能删除按钮
					
					//重画航线
					chartsurface.DrawChart(false);
				}
				else if(msgid == 1) //删除航线菜单
				{
					// The course is caught only when shown, then the pop menu opens with the same
					// show state.
					if(bset)
					{
						chartsurface.SetCheckCatchCourseLine(arg);   //将点选择为此航线
					}
					else
					{
						chartsurface.SetCheckCatchCourseLine(-1);
					}
					courselistlayout.SetEnableButton1(bset); //使能删除按钮
					StartCourseDelMenuWork(arg, bset);
				}
				else if(msgid == 3)
				{
					// Command 3 clears any caught course and disables delete.
					chartsurface.SetCheckCatchCourseLine(-1);
					courselistlayout.SetEnableButton1(false); //禁能删除按钮
				}
				else if(msgid == 4)
				{
					if(bset)
					{
						chartsurface.SetCheckCatchCourseLine(arg);
					}
					else
					{
						chartsurface.SetCheckCatchCourseLine(-1);
					}
					courselistlayout.SetEnableButton1(bset); //使能删除按钮
				}
				else if(msgid == 5) //查看本航线全景
				{
					// Same centring as the navigation list: half width and a half or quarter of
					// height in portrait, half height and half the work view's x in landscape.
					int nViewX_Center, nViewY_Center;
					if(m_bScreen_portrait)
					{
						int nScreenHeight = myGroup.getHeight();
						nViewX_Center = myGroup.getWidth() / 2;
						if(courselistlayout.getWndType() == 0)
						{
							nViewY_Center = nScreenHeight / 2;
						}
						else
						{
							nViewY_Center = nScreenHeight / 4;
						}
					}
					else
					{
						Point pt = courselistlayout.GetWorkViewPoint();
						nViewY_Center = myGroup.getHeight() / 2;
						nViewX_Center = pt.x / 2;
					}
					chartsurface.MoveChartToCourseDot(arg, nViewX_Center, nViewY_Center);
				}
			}
		});
	}
	
	//开始添加航线工作
	void StartCourseAppendWork(boolean bCreateNewLine)
	{
		//实例化操作菜单
		CourseButtonView addingcoursebutton = new CourseButtonView(nowcontext, 1); //模式1
		// Defaults of scale 0.38 and centre 500,500 apply until a bar is moved or resized; command
		// 0 then stores keys shared by all three bars.
		float coursebutton_scale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int coursebutton_centerx = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int coursebutton_centery = mySharedPreferences.getInt("CourseButton_CenterY", 500);
		addingcoursebutton.setVisibility(View.INVISIBLE);
		//加入窗体中
		myGroup.addView(addingcoursebutton);
		//窗体显示
		myGroup.bringChildToFront(addingcoursebutton);
		//记录对象
		p_addingcoursebutton = addingcoursebutton;
		// Seven labels in order; label k (from 0) reports as arg k+1 in command 1 and is index k
		// in SetSingleButtonStatus, so the save label is arg 6 and index 5.
		addingcoursebutton.AppendButtonString("参数", 1.1f);
		addingcoursebutton.AppendButtonString("航点", 1.0f);
		addingcoursebutton.AppendButtonString("删除", 0.9f);
		addingcoursebutton.AppendButtonString("列表", 0.9f);
		addingcoursebutton.AppendButtonString("回退", 1.0f);
		addingcoursebutton.AppendButtonString("保存", 1.2f);
		addingcoursebutton.AppendButtonString("测距", 0.9f);
		
		// With false no new line is created before add mode starts.
		if(bCreateNewLine)
		{
			//建立一条航线
			chartsurface.CreateNewAddCourseLine();
		}
		
		//创建航线工作状态
		chartsurface.StartAddCourseLineWork();
		
		//设置操作按钮状态
		addingcoursebutton.Set7ButtonStatus(true, true, false, false, false, false, false);
		// Only the first two buttons start enabled; save is then set from the chart's own can-save
		// check.
		boolean bEnableSave = chartsurface.IsCourseCanSave();
		addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
		// Placed at the stored scale and centre.
		addingcoursebutton.StartAnimationShow(coursebutton_scale, coursebutton_centerx, coursebutton_centery, addingcoursebutton);
	
		//设置命令响应方法
		addingcoursebutton.setOnCommandListener(new CourseButtonView.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, float scale, float x, float y, int arg) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Removes the bar and clears its reference; add mode is stopped by the branches
				// that close the bar, not here.
				if(msgid == -1)  //本菜单退出
				{
					CourseButtonView cbv = (CourseButtonView)slidingview;
					
					myGroup.removeView(cbv);
					p_addingcoursebutton = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(msgid == 0)   //按钮缩放，已经移动
				{
					// The bar was moved or resized; scale and centre are stored for whichever bar
					// opens next.
					m_editor.putFloat("CourseButton_Scale", scale);
					m_editor.putInt("CourseButton_CenterX", (int)x);
					m_editor.putInt("CourseButton_CenterY",(int)y);
					m_editor.commit();
				}
				else if(msgid == 1)    //命令行中的某个按钮
				{
					// Unsaved changes go through the confirm dialog; otherwise the side windows
					// close, add mode stops and the bar closes.
					if(arg == 0)     //退出
	    			{
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						if(bEnableSave)
						{
							AskForCourseAddNoSave();
						}
						else
						{
							//关闭航线名称编辑窗口
		    				if(p_coursenameeditlayout != null)
		    				{
		    					p_coursenameeditlayout.CloseWorkWindow();
		    				}
		    				//关闭航点编辑窗口
		    				if(p_coursedoteditlayout != null)
		    				{
		    					p_coursedoteditlayout.CloseWorkWindow();
		    				}
							chartsurface.StopAddCourseLineWork();
							CourseButtonView cbv = (CourseButtonView)slidingview;
		    				cbv.CloseView();
						}
	    			}
	    			else if(arg == 1)         //参数编辑
	    			{
	    				// Opens the parameter window only when none is open, so repeated taps do
	    				// not stack windows.
	    				if(p_coursenameeditlayout == null)
	    				{
	    					CourseLine courseline = chartsurface.GetCurCourseLine();
	    					StartCourseNameEditWork(courseline);
	    				}
	    			}
	    			else if(arg == 2)         //航点编辑
	    			{
	    				if(p_coursedoteditlayout == null)
	    				{
	    					CourseLine courseline = chartsurface.GetCurCourseLine();
	    					int nCatchDot = chartsurface.GetCatchCourseDotNo();
	    					// Any negative caught-dot number is passed on as -1.
	    					if(nCatchDot < 0)
	    					{
	    						nCatchDot = -1;
	    					}
	    					StartCourseDotEditWork(courseline, nCatchDot);
	    				}
	    			}
	    			else if(arg == 3)       //航点删除
	    			{
	    				// After deleting the caught dot nothing is caught, so delete (index 2) is
	    				// disabled and save is rechecked.
	    				chartsurface.RemoveCatchCourseDot();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
						cbv.SetSingleButtonStatus(2, false);
						boolean bEnable = chartsurface.IsCourseCanSave();
						cbv.SetSingleButtonStatus(5, bEnable);
	    				chartsurface.DrawChart(false);
	    				//航点编辑窗口显示第一个点
	    				if(p_coursedoteditlayout != null)
	    				{
	    					// The dot window is reset to -1 because its dot may no longer exist.
	    					p_coursedoteditlayout.SetDotValue(-1);
	    				}
	    			}
	    			else if(arg == 4)     //航点列表
	    			{
	    				
	    			}
	    			else if(arg == 5)     //回退
	    			{
	    				// Undo runs without first asking IsCourseCanUndo; undo (index 4) and save
	    				// (index 5) are refreshed afterwards.
	    				chartsurface.DoCourseUndo();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
						cbv.SetSingleButtonStatus(2, false);
						boolean bEnableUndo = chartsurface.IsCourseCanUndo();
						cbv.SetSingleButtonStatus(4, bEnableUndo);
    					boolean bEnableSave = chartsurface.IsCourseCanSave();
    					cbv.SetSingleButtonStatus(5, bEnableSave);
	    				chartsurface.DrawChart(false);
	    				//航点编辑窗口显示第一个点
	    				if(p_coursedoteditlayout != null)
	    				{
	    					p_coursedoteditlayout.SetDotValue(-1);
	    				}
	    			}
	    			else if(arg == 6)     //航线保存
	    			{
	    				//关闭航线名称编辑窗口
	    				if(p_coursenameeditlayout != null)
	    				{
	    					// Side windows close before saving so they hold no pending edits for a
	    					// course that is being closed.
	    					p_coursenameeditlayout.CloseWorkWindow();
	    				}
	    				//关闭航点编辑窗口
	    				if(p_coursedoteditlayout != null)
	    				{
	    					p_coursedoteditlayout.CloseWorkWindow();
	    				}
	    				//保存航线
	    				boolean bSignSingle = chartsurface.IsCurCourseSingleDot();
	    				// A single-dot course is refused with a toast; save state is refreshed and
	    				// both add mode and the bar stay open.
	    				if(bSignSingle)
	    				{
	    					//提示用户添加了单点航线，不能保存
	    					Toast.makeText(nowcontext, "单点航线无法保存！", Toast.LENGTH_LONG).show();
	    					CourseButtonView cbv = (CourseButtonView)slidingview;
	    					boolean bEnable = chartsurface.IsCourseCanSave();
	    					cbv.SetSingleButtonStatus(5, bEnable);
	    					return;
	    				}

	    				// Save first, then stop add mode, then close the bar; the redraw comes
	    				// last.
	    				chartsurface.SaveCurAddCourseLine();
		    			chartsurface.StopAddCourseLineWork();
			    		CourseButtonView cbv = (CourseButtonView)slidingview;
			    		cbv.CloseView();
			    		//窗口重绘
				    	chartsurface.DrawChart(false);
	    			}
				}
			}
		});
	}
	
	//开始航线编辑工作(编辑已有航线)
	void StartCourseEdittingWork(int newcourseid, float coursebutton_scale, int coursebutton_centerx, int coursebutton_centery)
	{
		//实例化操作菜单
		CourseButtonView edittingcoursebutton = new CourseButtonView(nowcontext, 1); //模式1
		// Placed at the scale and centre passed in rather than the stored ones, so it appears
		// where the select bar was.
		edittingcoursebutton.setVisibility(View.INVISIBLE);
		//加入窗体中
		myGroup.addView(edittingcoursebutton);
		//窗体显示
		myGroup.bringChildToFront(edittingcoursebutton);
		//记录对象
		p_edittingcoursebutton = edittingcoursebutton;
		edittingcoursebutton.AppendButtonString("参数", 1.1f);
		edittingcoursebutton.AppendButtonString("航点", 1.0f);
		edittingcoursebutton.AppendButtonString("删除", 0.9f);
		edittingcoursebutton.AppendButtonString("列表", 0.9f);
		edittingcoursebutton.AppendButtonString("回退", 1.0f);
		edittingcoursebutton.AppendButtonString("保存", 1.2f);
		edittingcoursebutton.AppendButtonString("测距", 0.9f);
		
		//航线重新编辑工作状态
		chartsurface.StartEditCourseLineWork(newcourseid);
		
		//设置操作按钮状态
		edittingcoursebutton.Set7ButtonStatus(true, true, false, false, true, false, false);     //编辑状态，已经保存了
		// Undo (fifth flag) starts enabled, because the undo branch below also serves as exit when
		// nothing is left to undo.
		edittingcoursebutton.StartAnimationShow(coursebutton_scale, coursebutton_centerx, coursebutton_centery, edittingcoursebutton);
	
		//设置命令响应方法
		edittingcoursebutton.setOnCommandListener(new CourseButtonView.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, float scale, float x, float y, int arg) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// With the select bar still referenced, exit returns to it at this bar's scale and
				// centre; otherwise the flow ends at the start button.
				if(msgid == -1)  //本菜单退出
				{
					CourseButtonView cbv = (CourseButtonView)slidingview;
					
					myGroup.removeView(cbv);
					p_edittingcoursebutton = null;
					
					if(p_editselcoursebutton != null)
					{
						//回到航线选择状态
						ContinueEditSelWork(scale, (int)x, (int)y);
					}
					else
					{
						startbuttonview.setVisibility(View.VISIBLE);
					}
				}
				else if(msgid == 0)   //按钮缩放，已经移动
				{
					m_editor.putFloat("CourseButton_Scale", scale);
					m_editor.putInt("CourseButton_CenterX", (int)x);
					m_editor.putInt("CourseButton_CenterY",(int)y);
					m_editor.commit();
				}
				else if(msgid == 1)    //命令行中的某个按钮
				{
					if(arg == 0)     //退出
	    			{
						//判断是否需要确认
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						if(bEnableSave)
						{
							AskForCourseAddNoSave();
						}
						else
						{
							//关闭航线名称编辑窗口
		    				if(p_coursenameeditlayout != null)
		    				{
		    					p_coursenameeditlayout.CloseWorkWindow();
		    				}
		    				//关闭航点编辑窗口
		    				if(p_coursedoteditlayout != null)
		    				{
		    					p_coursedoteditlayout.CloseWorkWindow();
		    				}
							chartsurface.StopEditCourseLineWork();
							CourseButtonView cbv = (CourseButtonView)slidingview;
		    				cbv.CloseView();
						}
	    			}
	    			else if(arg == 1)         //参数编辑
	    			{
	    				// Shares the parameter window with the add bar; confirming it refreshes
	    				// save on this bar.
	    				if(p_coursenameeditlayout == null)
	    				{
	    					CourseLine courseline = chartsurface.GetCurCourseLine();
	    					StartCourseNameEditWork(courseline);
	    				}
	    			}
	    			else if(arg == 2)         //航点编辑
	    			{
	    				if(p_coursedoteditlayout == null)
	    				{
	    					CourseLine courseline = chartsurface.GetCurCourseLine();
	    					int nCatchDot = chartsurface.GetCatchCourseDotNo();
	    					if(nCatchDot < 0)
	    					{
	    						nCatchDot = -1;
	    					}
	    					StartCourseDotEditWork(courseline, nCatchDot);
	    				}
	    			}
	    			else if(arg == 3)       //航点删除
	    			{
	    				chartsurface.RemoveCatchCourseDot();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
						cbv.SetSingleButtonStatus(2, false);
						boolean bEnable = chartsurface.IsCourseCanSave();
						cbv.SetSingleButtonStatus(5, bEnable);
	    				chartsurface.DrawChart(false);
	    				//航点编辑窗口显示第一个点
	    				if(p_coursedoteditlayout != null)
	    				{
	    					p_coursedoteditlayout.SetDotValue(-1);
	    				}
	    			}
	    			else if(arg == 4)     //航点列表
	    			{
	    				
	    			}
	    			else if(arg == 5)     //回退
	    			{
	    				// Undo checks IsCourseCanUndo first; with nothing to undo the button
	    				// closes side windows, stops edit mode and closes the bar without asking.
	    				if(chartsurface.IsCourseCanUndo())
	    				{
	    					chartsurface.DoCourseUndo();
		    				CourseButtonView cbv = (CourseButtonView)slidingview;
							cbv.SetSingleButtonStatus(2, false);
							boolean bEnableSave = chartsurface.IsCourseCanSave();
	    					cbv.SetSingleButtonStatus(5, bEnableSave);
    						chartsurface.DrawChart(false);
		    				//航点编辑窗口显示第一个点
		    				if(p_coursedoteditlayout != null)
		    				{
		    					p_coursedoteditlayout.SetDotValue(-1);
		    				}
	    				}
	    				else   //无回退了也能退出
	    				{
	    					//关闭航线名称编辑窗口
		    				if(p_coursenameeditlayout != null)
		    				{
		    					p_coursenameeditlayout.CloseWorkWindow();
		    				}
		    				//关闭航点编辑窗口
		    				if(p_coursedoteditlayout != null)
		    				{
		    					p_coursedoteditlayout.CloseWorkWindow();
		    				}
		    				
		    				chartsurface.StopEditCourseLineWork();
		    				CourseButtonView cbv = (CourseButtonView)slidingview;
		    				cbv.CloseView();
	    				}
	    			}
	    			else if(arg == 6)     //航线保存
	    			{
	    				//关闭航线名称编辑窗口
	    				if(p_coursenameeditlayout != null)
	    				{
	    					p_coursenameeditlayout.CloseWorkWindow();
	    				}
	    				//关闭航点编辑窗口
	    				if(p_coursedoteditlayout != null)
	    				{
	    					p_coursedoteditlayout.CloseWorkWindow();
	    				}
	    				//保存航线
	    				boolean bSignSingle = chartsurface.IsCurCourseSingleDot();
	    				// A single-dot course is refused here too, leaving edit mode and the bar
	    				// open.
	    				if(bSignSingle)
	    				{
	    					//提示用户添加了单点航线，不能保存
	    					Toast.makeText(nowcontext, "单点航线无法保存！", Toast.LENGTH_LONG).show();
	    					CourseButtonView cbv = (CourseButtonView)slidingview;
	    					boolean bEnable = chartsurface.IsCourseCanSave();
	    					cbv.SetSingleButtonStatus(5, bEnable);
	    					return;
	    				}
	    				
	    				// Saves the reshaped course, stops edit mode and closes the bar.
	    				chartsurface.SaveCurEditCourseLine();
		    			chartsurface.StopEditCourseLineWork();
			    		CourseButtonView cbv = (CourseButtonView)slidingview;
			    		cbv.CloseView();
	    			}
				}
			}
		});
	}
	
	//开始编辑航线
	void StartCourseEditWork(int nCourseID)
	{
		//实例化操作菜单
		CourseButtonView editselcoursebutton = new CourseButtonView(nowcontext, 0); //模式0
		// Used by the pop menu to edit one known course: it builds the select bar and enters
		// select mode, keeps the bar referenced without adding it to the group, then opens the
		// editing bar; leaving that bar calls ContinueEditSelWork, which adds the select bar.
		float coursebutton_scale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int coursebutton_centerx = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int coursebutton_centery = mySharedPreferences.getInt("CourseButton_CenterY", 500);
		// Select-bar labels in order; status indices 3, 4 and 5 are paste, undo and save.
		editselcoursebutton.AppendButtonString("编辑", 1.2f);
		editselcoursebutton.AppendButtonString("删除", 0.9f);
		editselcoursebutton.AppendButtonString("复制", 0.9f);
		editselcoursebutton.AppendButtonString("粘贴", 0.9f);
		editselcoursebutton.AppendButtonString("回退", 1.0f);
		editselcoursebutton.AppendButtonString("保存", 1.2f);
		editselcoursebutton.AppendButtonString("测距", 0.9f);
		
		//开始航线编辑状态
		chartsurface.StartEditSelCourseLineWork();
		
		//设置操作按钮状态
		editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false);
		
		p_editselcoursebutton = editselcoursebutton;      //保存对象
		
		//开始航线重新编辑工作（编辑已有航线）
		StartCourseEdittingWork(nCourseID, coursebutton_scale, coursebutton_centerx, coursebutton_centery);
	}

	//继续选择航线工作，取消编辑航线
	void ContinueEditSelWork(float coursebutton_scale, int coursebutton_centerx, int coursebutton_centery)
	{
		// Needs p_editselcoursebutton already built and out of the group, since it is added here
		// on every call.
		if(p_editselcoursebutton == null)
			return;
		//航线编辑按钮显示
		p_editselcoursebutton.setVisibility(View.INVISIBLE);
		myGroup.addView(p_editselcoursebutton);
		myGroup.bringChildToFront(p_editselcoursebutton);
		// All buttons off, then paste, undo and save set from the chart's edit state; the first
		// three come on only after a course is tapped in TouchCourseEdittingWork.
		p_editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false);
		//判断能否编辑与拷贝
		boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
		p_editselcoursebutton.SetSingleButtonStatus(3, bEnablePaste);
		boolean bEnableUndo = chartsurface.IsCourseCanEditUndo();
		p_editselcoursebutton.SetSingleButtonStatus(4, bEnableUndo);
		boolean bEnableSave = chartsurface.IsCourseCanEditSave();
		p_editselcoursebutton.SetSingleButtonStatus(5, bEnableSave);
		p_editselcoursebutton.StartAnimationShow(coursebutton_scale, coursebutton_centerx, coursebutton_centery, p_editselcoursebutton);
		
		//重新设置命令响应方法，原来的无效
		p_editselcoursebutton.setOnCommandListener(new CourseButtonView.OnCommandListener()
		{
			// A new listener replaces the earlier one each time, since the same bar is reused
			// across visits.
			public void OnCommand(int msgid, View slidingview, float scale, float x, float y, int arg) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(msgid == -1)  //本菜单退出
				{
					CourseButtonView cbv = (CourseButtonView)slidingview;
					
					myGroup.removeView(cbv);
					p_editselcoursebutton = null;
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if(msgid == 0)   //按钮缩放，已经移动
				{
					m_editor.putFloat("CourseButton_Scale", scale);
					m_editor.putInt("CourseButton_CenterX", (int)x);
					m_editor.putInt("CourseButton_CenterY",(int)y);
					m_editor.commit();
				}
				else if(msgid == 1)    //命令行中的某个按钮
				{
					if(arg == 0)     //退出
	    			{
						// Exit asks for confirmation only when the chart reports edit data that
						// can be saved.
						boolean bEnable = chartsurface.IsCourseCanEditSave();
						if(bEnable)      //已经有编辑数据了
						{
							AskForCourseEditNoSave();
						}
						else  //无编辑数据，直接退出
						{
							chartsurface.StopEditSelCourseLineWork();
							CourseButtonView cbv = (CourseButtonView)slidingview;
							cbv.CloseView();
							chartsurface.DrawChart(false);
						}
	    			}
	    			else if(arg == 1)         //编辑
	    			{
	    				// The edit button only asks the bar to close its buttons; editing itself
	    				// starts on arg 12.
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
	    				cbv.CloseButtonView();
	    			}
	    			else if(arg == 12)        //编辑本航线
	    			{
	    				// The bar is removed but stays referenced, so the editing bar's exit
	    				// brings it back at the same scale and centre.
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
		    			myGroup.removeView(cbv);
		    				
		    			//当前编辑的航线，ID重用
		    			CourseLine courseline = chartsurface.GetCurCourseLine();
	    				// Editing reuses the current course's ID.
	    				int courseid = courseline.m_nID;
	    				
	    				StartCourseEdittingWork(courseid, scale, (int)x, (int)y);
	    			}
	    			else if(arg == 2)       //航线删除
	    			{
	    				// After deletion nothing is selected, so every button goes off and only
	    				// paste, undo and save are recomputed.
	    				chartsurface.RemoveCurCourseLine();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
						cbv.Set7ButtonStatus(false, false, false, false, false, false, false);
						//判断能否编辑与拷贝
						boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
						cbv.SetSingleButtonStatus(3, bEnablePaste);
						boolean bEnableUndo = chartsurface.IsCourseCanEditUndo();
						cbv.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanEditSave();
						cbv.SetSingleButtonStatus(5, bEnableSave);
	    			}
	    			else if(arg == 3)     //复制航线
	    			{
	    				// Copying can enable paste; undo and save are recomputed with it.
	    				chartsurface.CopyCurCourseLine();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
	    				//判断能否编辑与拷贝
						boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
						cbv.SetSingleButtonStatus(3, bEnablePaste);
						boolean bEnableUndo = chartsurface.IsCourseCanEditUndo();
						cbv.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanEditSave();
						cbv.SetSingleButtonStatus(5, bEnableSave);
	    			}
	    			else if(arg == 4)     //粘贴航线
	    			{
	    				// Pasting adds to the edit data, so undo and save are recomputed.
	    				chartsurface.PasteCourseLine();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
	    				//判断能否编辑与拷贝
						boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
						cbv.SetSingleButtonStatus(3, bEnablePaste);
						boolean bEnableUndo = chartsurface.IsCourseCanEditUndo();
						cbv.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanEditSave();
						cbv.SetSingleButtonStatus(5, bEnableSave);
	    			}
	    			else if(arg == 5)     //回退
	    			{
	    				// After undo the selection may be gone, so all buttons reset before the
	    				// three checks.
	    				chartsurface.UndoEditCourseLine();
	    				CourseButtonView cbv = (CourseButtonView)slidingview;
	    				cbv.Set7ButtonStatus(false, false, false, false, false, false, false);
						//判断能否编辑与拷贝
						boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
						cbv.SetSingleButtonStatus(3, bEnablePaste);
						boolean bEnableUndo = chartsurface.IsCourseCanEditUndo();
						cbv.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanEditSave();
						cbv.SetSingleButtonStatus(5, bEnableSave);
	    			}
	    			else if(arg == 6)     //航线保存
	    			{
	    				// Saves all select-mode edits, leaves select mode and closes the bar, then
	    				// redraws.
	    				chartsurface.SaveEditCourseLine();
						chartsurface.StopEditSelCourseLineWork();
						CourseButtonView cbv = (CourseButtonView)slidingview;
						cbv.CloseView();
						chartsurface.DrawChart(false);
	    			}
				}
			}
		});
	}
	
	//创建航线编辑，选择航线
	void StartCourseEditSelWork()
	{
		//实例化操作菜单
		CourseButtonView editselcoursebutton = new CourseButtonView(nowcontext, 0); //模式0
		// Main-menu path into editing: the bar is built and referenced, then ContinueEditSelWork
		// adds it, shows it and installs its listener.
		float coursebutton_scale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int coursebutton_centerx = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int coursebutton_centery = mySharedPreferences.getInt("CourseButton_CenterY", 500);
		editselcoursebutton.AppendButtonString("编辑", 1.2f);
		editselcoursebutton.AppendButtonString("删除", 0.9f);
		editselcoursebutton.AppendButtonString("复制", 0.9f);
		editselcoursebutton.AppendButtonString("粘贴", 0.9f);
		editselcoursebutton.AppendButtonString("回退", 1.0f);
		editselcoursebutton.AppendButtonString("保存", 1.2f);
		editselcoursebutton.AppendButtonString("测距", 0.9f);
		
		//开始航线编辑状态
		chartsurface.StartEditSelCourseLineWork();
		
		//设置操作按钮状态
		editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false);
		
		p_editselcoursebutton = editselcoursebutton;      //保存本对象
		
		//创建，并设置命令方法
		ContinueEditSelWork(coursebutton_scale, coursebutton_centerx, coursebutton_centery);	
	}
	
	//开始修改选中航线参数
	void StartCourseNameEditWork(CourseLine courseline)
	{
		//定义设置窗口
		CourseNameEditLayout coursenameeditlayout = new CourseNameEditLayout(nowcontext, m_bScreen_portrait);
		//加入窗体中
		myGroup.addView(coursenameeditlayout);
		//记录对象
		p_coursenameeditlayout = coursenameeditlayout;
		//初始为隐藏状态
		coursenameeditlayout.setVisibility(View.INVISIBLE);
		//数据设置
		coursenameeditlayout.SetCourseName(courseline.m_sCourseName, courseline.m_nColor, courseline.m_nLineType);
		//设置显示动画
		coursenameeditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), coursenameeditlayout);
		//设置命令响应方法
		coursenameeditlayout.setOnCommandListener(new CourseNameEditLayout.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Exit removes the window and clears p_coursenameeditlayout so a bar can open it
				// again.
				CourseNameEditLayout layout = (CourseNameEditLayout)slidingview;
				if(msgid == -1) //退出复位设置参数
				{
					myGroup.removeView(layout);
					p_coursenameeditlayout = null;
				}
				else if(msgid == -2) //消失，由于颜色选择项窗口的出现
				{
					// Hidden while the colour picker shows; the reference is kept so the picker
					// can write the colour back.
					return;
				}
				
				else if(msgid == 0) //航线颜色按钮按下
				{
					// The picker starts from the colour the window currently shows, not the
					// course's saved colour.
					int nCourseLineColor = layout.GetCourseLineColor();
					StartSelColorWork(nCourseLineColor);
				}
				else if(msgid == 1) //确认按钮按下
				{
					// Name, colour and line type are written to the current course together, then
					// the chart redraws and the window closes.
					String sNewName = layout.GetCourseLineName();
					int nCourseLineColor = layout.GetCourseLineColor();
					int nLineType = layout.GetCourseLineType();
					//赋值给当前航线
					chartsurface.SetCurCourseName(sNewName, nCourseLineColor, nLineType);
					//窗体重绘
					chartsurface.DrawChart(false);
					//隐藏窗口
					layout.CloseWorkWindow();
					
					//按钮状态变化
					if(p_addingcoursebutton != null)
					{
						// Undo and save are refreshed on the add bar; the editing bar refreshes
						// only save.
						boolean bEnableUndo = chartsurface.IsCourseCanUndo();
						p_addingcoursebutton.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					}
					if(p_edittingcoursebutton != null)
					{
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					}
				}
			}
		});
	}
	
	//开始航点编辑
	void StartCourseDotEditWork(CourseLine courseline, int nDotNo)
	{
		//定义设置窗口
		CourseDotEditLayout coursedoteditlayout = new CourseDotEditLayout(nowcontext, m_bScreen_portrait, courseline);
		// nDotNo is the caught dot or -1; it is set before the layout joins the group.
		coursedoteditlayout.SetDotValue(nDotNo);
		//加入窗体中
		myGroup.addView(coursedoteditlayout);
		//记录对象
		p_coursedoteditlayout = coursedoteditlayout;
		//初始为隐藏状态
		coursedoteditlayout.setVisibility(View.INVISIBLE);
		//设置显示动画
		coursedoteditlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), coursedoteditlayout);
		//设置命令响应方法
		coursedoteditlayout.setOnCommandListener(new CourseDotEditLayout.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, int nDotNo) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				CourseDotEditLayout layout = (CourseDotEditLayout)slidingview;
				if(msgid == -1) //退出复位设置参数
				{
					// Exit removes the window and clears p_coursedoteditlayout so it can be opened
					// again.
					myGroup.removeView(layout);
					p_coursedoteditlayout = null;
				}
				else if(msgid == -2) //消失
				{
					return;
				}
				else if(msgid == 1) //选择航点
				{
					// The chosen dot is caught on the chart; delete (index 2) is enabled only for
					// nDotNo >= 0, on whichever bar is open.
					chartsurface.SetCurCatchDot(nDotNo);
					chartsurface.DrawChart(false);
					boolean bEnableDotDel = false;
					if(nDotNo >= 0)
					{
						bEnableDotDel = true;
					}
					if(p_addingcoursebutton != null)
					{
						p_addingcoursebutton.SetSingleButtonStatus(2, bEnableDotDel);
					}
					if(p_edittingcoursebutton != null)
					{
						p_edittingcoursebutton.SetSingleButtonStatus(2, bEnableDotDel);
					}
				}
				else if(msgid == 2) //确认按钮按下
				{
					String sDotInfo = layout.GetDotInfoString();
					String sLatLong = layout.GetLatLongString();
					//赋值给航点
					chartsurface.SetCourseDot(nDotNo, sLatLong, sDotInfo);
					// After confirming dot k the window moves to k+1, and past the last dot to -1:
					// with 4 dots, dot 2 moves to 3 and dot 3 gives 4 >= 4, so -1; a -1 entry
					// stays -1.
					if(nDotNo >= 0)
					{
						nDotNo += 1; //下一点编辑
						//越界
						int nDotCount = chartsurface.GetCurCourseLine().GetCourseDotCount();
						if(nDotNo >= nDotCount)
						{
							nDotNo = -1;  //退出
						}
					}
					//设置新的捕获点号
					chartsurface.SetCurCatchDot(nDotNo);
					//新的编辑点数码
					layout.SetDotValue(nDotNo);
					//窗体重绘
					chartsurface.DrawChart(false);
					//按钮状态变化
					if(p_addingcoursebutton != null)
					{
						boolean bEnableUndo = chartsurface.IsCourseCanUndo();
						p_addingcoursebutton.SetSingleButtonStatus(4, bEnableUndo);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					}
					if(p_edittingcoursebutton != null)
					{
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					}
				}
			}
		});
	}
	
	//开始选色工作
	void StartSelColorWork(int nCurColor)
	{
		//显示遮盖层，阻止其他操作
		coverview.setVisibility(View.VISIBLE);
		// The cover is raised first so the picker is the only window over the chart; each callback
		// with a non-null view hides it again.
		coverview.bringToFront();
    	//实例化工具条
		SelColorLayout selcolorlayout = new SelColorLayout(nowcontext);
		selcolorlayout.SetSelectedColor(nCurColor);
		//加入渲染层
		myGroup.addView(selcolorlayout);
		selcolorlayout.setVisibility(View.INVISIBLE);
		selcolorlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), selcolorlayout);
    			
		//设置命令响应方法
		selcolorlayout.setOnCommandListener(new SelColorLayout.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, int arg) 
			{
				if(slidingview==null)
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				// The picker is removed on every reported command, cancel or pick.
				SelColorLayout selcolorlayout = (SelColorLayout)slidingview;
				//窗口
				myGroup.removeView(selcolorlayout);
				
				if(msgid == -1)
				{
					// Cancel and pick both return focus to the parameter window; only a pick sets
					// its colour.
					if(p_coursenameeditlayout != null)
					{
						p_coursenameeditlayout.setFocusableInTouchMode(true);
						p_coursenameeditlayout.requestFocus();
					}
				}
				else if(msgid == 0)
				{
					if(p_coursenameeditlayout != null)
					{
						p_coursenameeditlayout.SetLineColor(arg);
						p_coursenameeditlayout.setFocusableInTouchMode(true);
						p_coursenameeditlayout.requestFocus();
					}
				}
				//撤除防护层
				coverview.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	//询问是否抛弃本航线
	void AskForCourseAddNoSave()
	{
		//遮挡显示
		coverview.setVisibility(View.VISIBLE);
		// The cover comes to the front before the dialog is added, so the dialog, added later,
		// sits above it.
		myGroup.bringChildToFront(coverview);
		
		DlgMessageBoxNoModal dlgmessagebox = new DlgMessageBoxNoModal(nowcontext, "操作确认", "航线未保存，确定退出？");
		dlgmessagebox.SetImageID(R.drawable.ic_menu_course1);
		myGroup.addView(dlgmessagebox);
		dlgmessagebox.setVisibility(View.INVISIBLE);
		
		dlgmessagebox.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgmessagebox);
		//设置命令响应方法
		dlgmessagebox.setOnCommandListener(new DlgNoModalView.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, int arg) 
			{
				if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				DlgMessageBoxNoModal mboxdlg = (DlgMessageBoxNoModal)slidingview;
				if(msgid == -1)  //取消,窗口退出
				{
					// Cancel removes only the dialog and cover; the bar and its mode stay as they
					// were.
					myGroup.removeView(mboxdlg);
					//遮盖层消除
					coverview.setVisibility(View.INVISIBLE);
				}
				else if(msgid == 1)  //确定，退出编辑状态，抛弃
				{
					// Discarding stops whichever of add or edit mode has a bar open, so one dialog
					// serves both bars.
					myGroup.removeView(mboxdlg);
					//遮盖层消除
					coverview.setVisibility(View.INVISIBLE);
					
					//关闭航线名称编辑窗口
    				if(p_coursenameeditlayout != null)
    				{
    					p_coursenameeditlayout.CloseWorkWindow();
    				}
    				//关闭航点编辑窗口
    				if(p_coursedoteditlayout != null)
    				{
    					p_coursedoteditlayout.CloseWorkWindow();
    				}
					//抛弃本航线
					//退出添加航线
					if(p_addingcoursebutton != null)
					{
						chartsurface.StopAddCourseLineWork();
						p_addingcoursebutton.CloseView();
					}
					//退出编辑航线
					if(p_edittingcoursebutton != null)
					{
						chartsurface.StopEditCourseLineWork();
						p_edittingcoursebutton.CloseView();
					}
				}
			}
		});
	}
	
	//询问是否抛弃编辑数据
	void AskForCourseEditNoSave()
	{
		//遮挡显示
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		
		DlgMessageBoxNoModal dlgmessagebox = new DlgMessageBoxNoModal(nowcontext, "操作确认", "编辑航线未存，确定退出？");
		dlgmessagebox.SetImageID(R.drawable.ic_menu_course1);
		myGroup.addView(dlgmessagebox);
		dlgmessagebox.setVisibility(View.INVISIBLE);
		
		dlgmessagebox.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgmessagebox);
		//设置命令响应方法
		dlgmessagebox.setOnCommandListener(new DlgNoModalView.OnCommandListener()
		{
			public void OnCommand(int msgid, View slidingview, int arg) 
			{
				if(slidingview==null)
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				DlgMessageBoxNoModal mboxdlg = (DlgMessageBoxNoModal)slidingview;
				if(msgid == -1)  //取消,窗口退出
				{
					myGroup.removeView(mboxdlg);
					//遮盖层消除
					coverview.setVisibility(View.INVISIBLE);
				}
				else if(msgid == 1)  //确定，退出编辑状态，抛弃
				{
					// Discarding leaves select mode and closes the select bar if it is still
					// referenced, then redraws.
					myGroup.removeView(mboxdlg);
					//遮盖层消除
					coverview.setVisibility(View.INVISIBLE);
					//退出航线编辑选择状态
					chartsurface.StopEditSelCourseLineWork();
					if(p_editselcoursebutton != null)
					{
						p_editselcoursebutton.CloseView();
					}
					//窗口重绘
					chartsurface.DrawChart(false);
				}
			}
		});
	}
	
	//开始航线删除工作菜单
	void StartCourseDelMenuWork(int nCourseID, boolean bCourseShow)
	{
		//遮盖层显示
		coverview.setVisibility(View.VISIBLE);
		//窗体显示
		myGroup.bringChildToFront(coverview);
		//传递航线ID给MENU
		m_nCourseID = nCourseID;
		// Stored so the callback, which runs later, still acts on this course and its show state.
		m_bCourseShow = bCourseShow;
		
		//实例化弹出菜单
		PopMenuView popmenuview = new PopMenuView(nowcontext, "设计航线");
    	//加入窗体中
		myGroup.addView(popmenuview);
		//不显示
		popmenuview.setVisibility(View.INVISIBLE);
		// Hidden courses get edit and delete disabled; show/hide and navigation stay enabled, and
		// msgid follows append order: 0 show/hide, 1 edit, 2 delete, 3 navigation.
		if(bCourseShow)
		{
			popmenuview.AppendMenuItem("关闭所选航线", true, 2);
			popmenuview.AppendMenuItem("编辑航线", true, 1);
			popmenuview.AppendMenuItem("删除航线", true, 2);
			popmenuview.AppendMenuItem("设置为导航航线", true, 2);
		}
		else
		{
			popmenuview.AppendMenuItem("显示所选航线", true, 2);
			popmenuview.AppendMenuItem("编辑航线", false, 1);
			popmenuview.AppendMenuItem("删除航线", false, 2);
			popmenuview.AppendMenuItem("设置为导航航线", true, 2);
		}
		
		popmenuview.setStartY(-1, myGroup.getWidth(), myGroup.getHeight());
		popmenuview.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), popmenuview);
    	
    	//设置命令响应方法
		popmenuview.setOnCommandListener(new PopMenuView.OnCommandListener()
    	{
    		public void OnCommand(int msgid, View slidingview, int arg) 
    		{
    			if( slidingview==null )
				{
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
    		    PopMenuView popmenuview = (PopMenuView)slidingview;
    			
    			//弹出窗口消失
    			myGroup.removeView(popmenuview);
    			// The menu is removed before any branch runs; cancel only unfreezes the
    			// background.
    			if(msgid == -1)
    			{
    				//背景解冻
    	    		coverview.setVisibility(View.INVISIBLE);
    	    		return;
    			}
    			
    			if(msgid == 0)  //航线显示与否
    			{
    				//记住航线显示状态
    				boolean bSendFlag = !m_bCourseShow;
					String sID = String.format("CourseLine_%d", m_nCourseID);
					m_editor.putBoolean(sID, bSendFlag);
					m_editor.commit();
					//传递信息
					if(p_courselistlayout != null)
					{
    					p_courselistlayout.SetCourseLineShow(m_nCourseID, bSendFlag);
					}
					else if(p_navcourselistlayout != null)
					{
						p_navcourselistlayout.SetCourseLineShow(m_nCourseID, bSendFlag);
					}
					else  //菜单显示
					{
						chartsurface.SetCourseLineOnOffByID(m_nCourseID, bSendFlag);
						//重画航线
						chartsurface.DrawChart(false);
					}
    			}
    			else if(msgid == 1)  //航线编辑
    			{
    				// Any open list closes before the select and editing bars open for this
    				// course.
    				if(p_courselistlayout != null)
    				{
    					p_courselistlayout.CloseWorkWnd();
    				}
    				if(p_navcourselistlayout != null)
    				{
    					p_navcourselistlayout.CloseWorkWnd();
    				}
    				StartCourseEditWork(m_nCourseID);
    			}
    			else if(msgid == 2)  //删除航线
    			{
    				//删除本航线
    				chartsurface.RemoveCourseLineByID(m_nCourseID);
    				//传递信息
    				if(p_courselistlayout != null)
					{
    					p_courselistlayout.RemoveCourseLineFromList(m_nCourseID);
					}
    				if(p_navcourselistlayout != null)
					{
    					p_navcourselistlayout.RemoveCourseLineFromList(m_nCourseID);
					}
    				//重画航线
					chartsurface.DrawChart(false);
    			}
    			else if(msgid == 3)   //航线设置为导航
    			{
    				//退出设置窗口
    				if(p_courselistlayout != null)
    				{
    					p_courselistlayout.CloseWorkWnd();
    				}
    				if(p_navcourselistlayout != null)
    				{
    					p_navcourselistlayout.CloseWorkWnd();
    				}
    				//保存配置信息
					m_editor.putInt("NavCourseLineID", m_nCourseID);
					m_editor.commit();
					//往下开始导航航线
					if(p_courserouteview != null)
					{
						chartsurface.SetNavCourseLineID(m_nCourseID);
					}
					else  //无窗口
					{
						//保存配置信息
						m_editor.putBoolean("Route_Open", true);
						m_editor.commit();
						//显示窗口
						StartCourseRouteView(m_nCourseID);
					}
					//开始按钮显示
					startbuttonview.setVisibility(View.VISIBLE);
					//重画航线
					chartsurface.DrawChart(false);
    			}
    			//背景解冻
	    		coverview.setVisibility(View.INVISIBLE);
    		}
    	});
	}
	
	//点击确定航线是否被点到
	void TouchCourseCheckkingWork(int x0, int y0)
	{
		// The hit test fills results; only results[0], the course ID, is used, and IDs of 0 or
		// below are ignored.
		int nCourseLineID = 0;
		int[] results = new int[4];   //用于存储地址
		
		boolean bTrue = chartsurface.CheckInCourseLine(x0, y0, results);
		if(bTrue)
		{
			nCourseLineID = results[0];
			
			if(nCourseLineID <= 0)   //无效
				return;
			
			//定位到航线
			chartsurface.SetCheckCatchCourseLine(nCourseLineID);
			//列表滚动到该航线
			if(p_courselistlayout != null)
			{
				// Only the plain course list scrolls; the navigation list is not touched here.
				p_courselistlayout.SetScrollToCourse(nCourseLineID);
			}
			//窗体重绘
			chartsurface.DrawChart(false);
		}
	}
	
	//点击添加航点
	void TouchCourseAddingWork(int x0, int y0)
	{
		// Taps are ignored unless the add bar is open.
		if(p_addingcoursebutton == null)
		{
			return;
		}
		
		//开始添加航点
		boolean bStartAdd = chartsurface.IsCourseStartEditFlag();
		// Until the chart reports editing has started, a tap appends the first dot with empty info
		// and enables undo.
		if(!bStartAdd)
		{
			chartsurface.AppendNewCourseDot(x0, y0, "");
			//按钮状态变化
			p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, false, false);
			//航点编辑窗口显示第一个点
			if(p_coursedoteditlayout != null)
			{
				p_coursedoteditlayout.SetDotValue(-1);
			}
		}
		else   //追加以后的航点，触点捕获
		{
			// Once started, a tap tries in order: catch a dot, else break the line at the tap,
			// else move the caught dot if one is caught or append a new dot if none is.
			int nCatchNo = chartsurface.GetCatchCourseDotNo();
			if(nCatchNo >= 0) //已经捕获点
			{
				int nNewCatch = chartsurface.TryCatchCourseDot(x0, y0);
				if(nNewCatch >= 0)   //有新的点捕获
				{
					if(p_coursedoteditlayout != null)
					{
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
					//还是这一点,则取消本点捕获
					if(chartsurface.GetCatchCourseDotNo() == nCatchNo)
					{
						chartsurface.FreeCatchCourseDot();
						//所选点按钮原来是无效的
						p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示第一个点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(-1);
						}
					}
				}
				else
				{
					// Breaking inserts a dot on the line and catches it, so the window shows that
					// caught dot.
					boolean bTrue = chartsurface.TryBreakCourseLine(x0, y0);  //打断航线，不占用航点
					if(bTrue)
					{
						//所选点按钮原来是有效的, 回退按钮有效
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
					else       //移动该点
					{
						// With a dot caught and nothing else hit, the tap moves that dot to the
						// touch point.
						chartsurface.MoveCatchCourseDot(x0, y0);
						//所选点按钮原来是有效的, 回退按钮有效
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
				}
			}
			else  //尚未捕获点
			{
				int nNewCatch = chartsurface.TryCatchCourseDot(x0, y0);
				if(nNewCatch >= 0)   //有新的点捕获
				{
					//所选点按钮原来是无效的，变为有效，保存按钮有效
					p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
					boolean bEnableSave = chartsurface.IsCourseCanSave();
					p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					//航点编辑窗口显示当前点
					if(p_coursedoteditlayout != null)
					{
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
				}
				else
				{
					boolean bTrue = chartsurface.TryBreakCourseLine(x0, y0);  //打断航线，不占用航点
					if(bTrue)
					{
						//所选点按钮原来是无效的，变为有效，保存按钮有效
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
					else    //新增加航点
					{
						// A new dot takes the info typed in the dot window, or an empty string
						// when that window is closed.
						String sDotInfo = "";
						if(p_coursedoteditlayout != null)
						{
							sDotInfo = p_coursedoteditlayout.GetDotInfoString();
						}
						chartsurface.AppendNewCourseDot(x0, y0, sDotInfo);
						//按钮状态变化
						p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_addingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示第一个点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(-1);
						}
					}
				}
			}
		}
		//窗体重绘
		chartsurface.DrawChart(false);
	}
	
	//点击编辑航线
	void TouchCourseEdittingWork(int x0, int y0)
	{
		//开始添加航点
		boolean bStartAdd = chartsurface.IsCourseStartEditFlag();
		// Before editing starts a tap selects an existing course; a hit enables the first three
		// buttons (edit, delete, copy) and a miss turns them off.
		if(!bStartAdd)
		{
			if(p_editselcoursebutton == null)
			{
				return;
			}
			//选择航线
			boolean bTrue = chartsurface.TryCatchOldCourseLine(x0, y0);
			if(bTrue)   //选中航线
			{
				p_editselcoursebutton.Set7ButtonStatus(true, true, true, false, false, false, false);     //无编辑与转化
				//判断能否编辑与拷贝（禁止编辑，因为尚未产生新的航线）
				boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
				p_editselcoursebutton.SetSingleButtonStatus(3, bEnablePaste);
				boolean bEnableSave = chartsurface.IsCourseCanEditSave();
				p_editselcoursebutton.SetSingleButtonStatus(5, bEnableSave);
			}
			else
			{
				//无编辑
				p_editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false); 
				//判断能否编辑与拷贝（禁止编辑，因为尚未产生新的航线）
				boolean bEnablePaste = chartsurface.IsCourseCanEditPaste();
				p_editselcoursebutton.SetSingleButtonStatus(3, bEnablePaste);
				boolean bEnableSave = chartsurface.IsCourseCanEditSave();
				p_editselcoursebutton.SetSingleButtonStatus(5, bEnableSave);
			}
		}
		else   //追加航点
		{
			// After editing starts the same catch, break, move or append order as
			// TouchCourseAddingWork applies, driving the editing bar instead.
			if(p_edittingcoursebutton == null)
			{
				return;
			}
			int nCatchNo = chartsurface.GetCatchCourseDotNo();
			if(nCatchNo >= 0) //已经捕获点
			{
				int nNewCatch = chartsurface.TryCatchCourseDot(x0, y0);
				if(nNewCatch >= 0)   //有新的点捕获
				{
					if(p_coursedoteditlayout != null)
					{
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
					//还是这一点,则取消本点捕获
					if(chartsurface.GetCatchCourseDotNo() == nCatchNo)
					{
						chartsurface.FreeCatchCourseDot();
						//所选点按钮原来是无效的
						p_edittingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);  //回退，保存
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示第一个点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(-1);
						}
					}
				}
				else
				{
					boolean bTrue = chartsurface.TryBreakCourseLine(x0, y0);  //打断航线，不占用航点
					if(bTrue)
					{
						//所选点按钮原来是有效的
						p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);      //回退，保存
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
					else       //移动该点
					{
						chartsurface.MoveCatchCourseDot(x0, y0);
						//所选点按钮原来是有效的
						p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);       //回退，保存
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
				}
			}
			else  //尚未捕获点
			{
				int nNewCatch = chartsurface.TryCatchCourseDot(x0, y0);
				if(nNewCatch >= 0)   //有新的点捕获
				{
					//所选点按钮原来是无效的，变为有效，保存按钮显示
					p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);         //回退,保存
					boolean bEnableSave = chartsurface.IsCourseCanSave();
					p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
					//航点编辑窗口显示当前点
					if(p_coursedoteditlayout != null)
					{
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
				}
				else
				{
					boolean bTrue = chartsurface.TryBreakCourseLine(x0, y0);  //打断航线，不占用航点
					if(bTrue)
					{
						//所选点按钮原来是无效的，变为有效，保存按钮有效
						p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);          //回退，保存
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示当前点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						}
					}
					else    //新增加航点
					{
						// New dots take the dot window's current info, or an empty string when it
						// is closed.
						String sDotInfo = "";
						if(p_coursedoteditlayout != null)
						{
							sDotInfo = p_coursedoteditlayout.GetDotInfoString();
						}
						chartsurface.AppendNewCourseDot(x0, y0, sDotInfo);
						//按钮状态变化
						p_edittingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);      //回退，保存
						boolean bEnableSave = chartsurface.IsCourseCanSave();
						p_edittingcoursebutton.SetSingleButtonStatus(5, bEnableSave);
						//航点编辑窗口显示第一个点
						if(p_coursedoteditlayout != null)
						{
							p_coursedoteditlayout.SetDotValue(-1);
						}
					}
				}
			}
		}
		//窗体重绘
		chartsurface.DrawChart(false);
	}
}
