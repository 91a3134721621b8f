/*
 * Runs the course (route) menus of the chart screen. Each Start method builds a panel, adds it
 * hidden to the shared view group, animates it in, and installs a listener that turns command
 * codes into chart-surface calls, SharedPreferences writes, or the opening of the next panel. The
 * p_ fields track which panels are open: a field is set when its panel is added and reset to null
 * in that panel's -1 branch, and other handlers test these fields to refresh button states or
 * close companion windows. Ending a flow makes the start button visible again. The Touch methods
 * take screen coordinates and act on whichever panels are open at that moment.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

public class CourseMenuWork {

	/**
	 * Context for every view and toast. StartCourseRouteView also casts it to ChartActivity, so it
	 * has to be that activity.
	 */
	private Context nowcontext;
	/**
	 * Parent of every panel, popup and dialog created here. Its width and height feed each show
	 * animation and the move-to centring.
	 */
	private MyViewGroup myGroup;
	/**
	 * Made visible again in each branch that ends a menu flow.
	 */
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	/**
	 * Layer made visible and raised under confirmation dialogs, the popup menu and the colour
	 * picker, then hidden when they close.
	 */
	private CoverView coverview;
	/**
	 * Used only by the main menu's track-to-course command.
	 */
	private TrackMenuWork trackmenuwork;
	/**
	 * Main course menu while open, null otherwise. StartCourseRouteView's close branch uses it to
	 * turn the navigation switch off.
	 */
	CourseMenuLayout p_coursemenulayout = null;
	/**
	 * Non-null while the navigation route panel exists. The main menu reads it to set its switch,
	 * and StartCourseDelMenuWork reads it to choose between switching course and opening the
	 * panel.
	 */
	CourseRouteView p_courserouteview = null;
	// 航线目录列表
	NavCourseListLayout p_navcourselistlayout = null;
	/**
	 * Course list while open. The popup menu prefers this list over the navigation list when it
	 * pushes a show/hide change.
	 */
	CourseListLayout p_courselistlayout = null;
	// 绘制航线操作界面相关控件对象
	CourseButtonView p_addingcoursebutton = null;
	/**
	 * Name/colour window and dot window. Each can be open alongside the adding or editing panel,
	 * and the save, close and confirm paths close both.
	 */
	CourseNameEditLayout p_coursenameeditlayout = null;
	CourseDotEditLayout p_coursedoteditlayout = null;
	/**
	 * Selection panel for picking an existing course. It can be held here while detached from the
	 * group: StartCourseEditWork stores it without adding it, and ContinueEditSelWork adds it
	 * later.
	 */
	CourseButtonView p_editselcoursebutton = null;
	/**
	 * Button panel for editing one chosen course. TouchCourseEdittingWork uses it once editing has
	 * started.
	 */
	CourseButtonView p_edittingcoursebutton = null;
	// sharepreference 文件操作相关对象
	private SharedPreferences mySharedPreferences;
	/**
	 * Every put below is followed by commit(), which writes synchronously before the handler goes
	 * on.
	 */
	private SharedPreferences.Editor m_editor;
	// 横竖屏选择
	private boolean m_bScreen_portrait;	
	
	/**
	 * Course ID and show flag captured by StartCourseDelMenuWork for its popup listener, which
	 * runs later. Each new popup overwrites them, and the ID stays -1 until the first popup.
	 */
	private int m_nCourseID = -1;
	private boolean m_bCourseShow = false; 
	
	public CourseMenuWork(Context context,SharedPreferences prefer, SharedPreferences.Editor editor,
			MyViewGroup gr,CoverView cover,StartButtonView start,ChartSurfaceView surface,
			TrackMenuWork track,boolean bScreen_portrait){
		// Only stores references. No view is created until a Start method is called.
		nowcontext = context;
		myGroup = gr;
		startbuttonview = start;
		chartsurface = surface;
		coverview = cover;
		trackmenuwork = track;
		mySharedPreferences = prefer;
		m_editor = editor;
		m_bScreen_portrait = bScreen_portrait;
	}
	
	/**
	 * Only panels built afterwards and the move-to calculations see the new value. Panels already
	 * open keep the flag they were constructed with.
	 */
	void SetScreenPortrait(boolean bScreen_portrait)
	{
		m_bScreen_portrait=bScreen_portrait;
	}
	/**
	 * 航线操作主菜单操作显示与答复
	 */
	void StartCourseMenuLayout()
	{
		// The panel is added invisible so that AnimationShow can reveal it.
		CourseMenuLayout layout = new CourseMenuLayout(nowcontext,m_bScreen_portrait);
		myGroup.addView(layout);
		layout.setVisibility(View.INVISIBLE);
		p_coursemenulayout = layout;
		
		// The navigation switch shows whether a route view currently exists.
		if(p_courserouteview != null){
			layout.SetNavCourseSwitch(true);
		}
		else{
			layout.SetNavCourseSwitch(false);
		}

		// Window type saved on the last command. A stored 0 and a missing key both become 1, so
		// this menu never opens with type 0.
		int nWndType = mySharedPreferences.getInt("CourseMenu_WndType", 1);
		if(nWndType ==0) nWndType = 1;
		//显示动画
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout,nWndType);
		//设置按钮相应监听函数
		layout.setOnCommandListener(new CourseMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view,int value,int wndType) {
				// The type is written on every command, before the null check, so even a failed
				// close keeps the latest window type.
				m_editor.putInt("CourseMenu_WndType", wndType);
				m_editor.commit();
				// With a null view only a toast is shown. The panel stays in the group and the
				// field keeps its value.
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					CourseMenuLayout currentView = (CourseMenuLayout)view;
					if(nCommand == -1){
						// Close: remove the menu, clear the field and bring back the start button.
						myGroup.removeView(currentView);
						p_coursemenulayout= null;
						startbuttonview.setVisibility(View.VISIBLE);					
					}
					else if(nCommand == 0){
						// Each forward command removes this menu and clears the field before
						// opening the next panel, so the field never refers to a removed view.
						myGroup.removeView(currentView);
						p_coursemenulayout = null;
						StartCourseListLayout();
					}
					else if(nCommand ==1){
						myGroup.removeView(currentView);
						p_coursemenulayout = null;
						// true makes the adding flow begin a fresh course rather than continue the
						// current one.
						StartCourseAppendWork(true);
					}
					else if(nCommand==2){
						myGroup.removeView(currentView);
						p_coursemenulayout = null;
						StartCourseEditSelWork();						
					}
					else if(nCommand ==3){
						//航迹---》航线
						myGroup.removeView(currentView);
						p_coursemenulayout = null;
						// Control passes to the track menu; this class takes no further part in
						// that flow.
						trackmenuwork.StartTrack2CourseSelWork();
					}
					else if(nCommand == 4)//导航航线
					{
						// Value 0 turns navigation off: the route view is asked to close, the
						// navigation course is set to -1, the chart is redrawn and Route_Open is
						// stored as false. The route view field itself is cleared only in the
						// route view's own -1 handler.
						if(value == 0){//关闭导航航线
							if(p_courserouteview != null)
								p_courserouteview.CloseView();
							
							chartsurface.SetNavCourseLineID(-1);
							chartsurface.DrawChart(false);
							m_editor.putBoolean("Route_Open", false);
							m_editor.commit();
							
							myGroup.removeView(currentView);
							p_coursemenulayout = null;
							startbuttonview.setVisibility(View.VISIBLE);
						}
						else{//选择导航航线
							// Any non-zero value opens the navigation course selection list
							// instead.
							myGroup.removeView(currentView);
							p_coursemenulayout = null;
							StartCourseNavSelWork();
						}
					}
				}	
			}
		});

	}
	
	/**
	 * 导航航线选择菜单按钮操作显示与答复
	 */
	void StartCourseNavSelWork()
	{
		// CreateListView runs before any AppendData so that rows have a list to go into.
		NavCourseListLayout layout = new NavCourseListLayout(nowcontext,m_bScreen_portrait);
		layout.CreateListView(nowcontext);
		myGroup.addView(layout);		
		layout.setVisibility(View.INVISIBLE);
		p_navcourselistlayout = layout;
		
		// One row per loaded course: show flag, ID, name, modify time and the position of its
		// first dot. A course with no dots is listed at 0, 0.
		int nCount = chartsurface.GetCourseLineCount();
		for(int i = 0; i < nCount; i++)
		{
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			float fLatitude = 0,fLongitude=0;
			if(courseline.GetCourseDotCount()>0)
			{
				CourseDot courseDot = courseline.GetCourseDot(0);
				fLatitude=courseDot.m_flatitude;
				fLongitude=courseDot.m_flongtitude;
			}
			layout.AppendData(courseline.m_bShowFlag,courseline.m_nID,
					courseline.m_sCourseName,courseline.m_nModifyTime,
					fLatitude,fLongitude);
		}
		// Puts the chart into navigation-course checking mode. Only this list's -1 branch switches
		// it off.
		chartsurface.StartCheckNavCourseWork(true);
		
		// Shares the CourseList_WndType key with the plain course list, so both lists open with
		// the same window type.
		int nWndType = mySharedPreferences.getInt("CourseList_WndType", 1);
		if(nWndType ==0) nWndType = 1;
		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout,nWndType);
		layout.setOnCommandListener(new NavCourseListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue,
					boolean bCheckFlag,int nWndType) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					NavCourseListLayout currentView = (NavCourseListLayout)view;
					if(nCommand ==-1){//关闭航线列表
						// Closing leaves checking mode, redraws, saves the window type, then
						// removes the list.
						chartsurface.StartCheckNavCourseWork(false);
						chartsurface.DrawChart(false);
						m_editor.putInt("CourseList_WndType", nWndType);
						m_editor.commit();
						myGroup.removeView(currentView);
						p_navcourselistlayout=null;
						startbuttonview.setVisibility(View.VISIBLE);
					}
					else if(nCommand == 0){//选中某航线
						// Selecting a row: a non-negative ID catches that course and enables
						// button 2, a negative one releases the catch with -1 and disables it.
						// Button 1 follows the row's check flag in both cases.
						int nCourseID =  nValue;
						if(nCourseID>=0)
						{
							chartsurface.SetCheckCatchNavCourseLine(nCourseID);
							currentView.SetEnableButton2(true);
						}
						else
						{
							chartsurface.SetCheckCatchNavCourseLine(-1);
							currentView.SetEnableButton2(false);
						}
						currentView.SetEnableButton1(bCheckFlag);
						chartsurface.DrawChart(false);			
					}
					else if(nCommand ==1){//删除
						// Delete opens the popup menu for this ID. The menu decides the actual
						// action.
						currentView.SetEnableButton1(bCheckFlag);
						int nCourseId = nValue;
						StartCourseDelMenuWork(nCourseId,bCheckFlag);
					}
					else if(nCommand == 2)//显示或影藏
					{
						// Show/hide updates the chart, then stores the flag under CourseLine_<id>
						// for the matching loaded course, e.g. ID 7 gives key "CourseLine_7". If
						// no loaded course has the ID, the chart call still runs but nothing is
						// stored.
						int nCourseId = nValue;
						chartsurface.SetCourseLineOnOffByID(nCourseId, bCheckFlag);
						currentView.SetEnableButton1(bCheckFlag);
						int nCount = chartsurface.GetCourseLineCount();
						for(int i = 0; i < nCount; i++){
							CourseLine pLine = chartsurface.GetCourseLineByIndex(i);
							if(pLine.m_nID ==nCourseId)
							{
								String strItem = String.format("CourseLine_%d", pLine.m_nID);
								m_editor.putBoolean(strItem, bCheckFlag);
								m_editor.commit();
							}
						}
						chartsurface.DrawChart(false);	
					}
					else if(nCommand == 3)
					{
						// Codes 3 and 4 only adjust buttons: button 2 follows whether the ID is
						// non-negative, and button 1 is forced off by 3 but follows the check flag
						// for 4.
						int nCourseId = nValue;
						if(nCourseId<0)
						{
							currentView.SetEnableButton2(false);
						}
						else
						{
							currentView.SetEnableButton2(true);
						}
						currentView.SetEnableButton1(false);
					}
					else if(nCommand ==4)
					{
						int nCourseId = nValue;
						if(nCourseId<0)
							currentView.SetEnableButton2(false);
						else
							currentView.SetEnableButton2(true);
						currentView.SetEnableButton1(bCheckFlag);
					}
					else if(nCommand ==5)//移动至
					{
						// Chooses the screen point to bring the course to. Portrait on a 1080x1920
						// group gives X=540, with Y=960 for window type 0 and Y=480 otherwise.
						// Landscape uses half the group height and half the x of the list's
						// work-view point.
						int nCourseId = nValue;
						int X,Y;	
						if(m_bScreen_portrait) {
							Y=myGroup.getHeight();
							X=myGroup.getWidth()/2;
							if(currentView.getWndType()==0)
							{
								Y=Y/2;
							}
							else
							{
								Y=Y/4;
							}
						}
						else
						{
							Point pt = currentView.GetWorkViewPoint();
							Y=myGroup.getHeight()/2;
							X=pt.x/2;	
						}
						chartsurface.MoveChartToCourseDot(nCourseId, X, Y);
					}
					else if(nCommand ==6)//设置当前航线
					{
						// Set as navigation course: the ID is stored even when negative, and the
						// work window is closed first. The route view opens and Route_Open becomes
						// true only for an ID of 0 or more.
						int nCourseId = nValue;
						m_editor.putInt("NavCourseLineID", nCourseId);
						m_editor.commit();
						currentView.CloseWorkWnd();
						if(nCourseId >=0){
							m_editor.putBoolean("Route_Open", true);
							m_editor.commit();
							StartCourseRouteView(nCourseId);
						}

					}
				}				
			}
		});
	}

	/**
	 * Opens the navigation route panel for a course, or only switches the navigation course when
	 * the panel already exists.
	 */
	void StartCourseRouteView(int nNavCourseID)
	{
		// A negative ID is ignored entirely: no ID is set and no view is created.
		if(nNavCourseID<0) return;
		
		// The navigation ID is set on every valid call, so an existing route view just follows the
		// new course.
		chartsurface.SetNavCourseLineID(nNavCourseID);
		if(p_courserouteview ==null)
		{
			CourseRouteView layout = new CourseRouteView(nowcontext);
			
			// Scale comes from Compass_Scale when the activity has a compass view, otherwise from
			// Route_Scale, both defaulting to 1.25. Only Route_Scale is written back by this
			// panel.
			float scale = 1.25f;
			ChartActivity activity =(ChartActivity)nowcontext;
			if(activity.p_compassview!=null)
			{	
				scale = mySharedPreferences.getFloat("Compass_Scale", 1.25f);	
			}
			else
			{
				scale = mySharedPreferences.getFloat("Route_Scale", 1.25f);
			}
			int startX = mySharedPreferences.getInt("Route_StartX", 0);
			int startY = mySharedPreferences.getInt("Route_StartY", 0);
			layout.SetScaleAndXY(scale, startX, startY);
			myGroup.addView(layout);
			// Raised so it sits above panels already in the group.
			myGroup.bringChildToFront(layout);
			layout.setView(layout);
			layout.setVisibility(View.VISIBLE);
			p_courserouteview = layout;
			layout.setOnCommandListener(new CourseRouteView.OnCommandListener() {
				@Override
				public void OnCommand(int nCommand, View view, float scale,
						float startX, float startY) {
					if(view == null){
						Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					}
					else{
						// Close removes the panel, clears the field and turns off the main menu's
						// switch if that menu is open. It then stores Route_Open false and clears
						// the navigation course.
						if(nCommand==-1){
						    CourseRouteView currentView = (CourseRouteView)view;
						    myGroup.removeView(currentView);
						    p_courserouteview = null;
						    if(p_coursemenulayout !=null)
						    	p_coursemenulayout.SetNavCourseSwitch(false);							   
						    m_editor.putBoolean("Route_Open", false);
							m_editor.commit();
							
							chartsurface.SetNavCourseLineID(-1);
							chartsurface.DrawChart(false);
						}
						else if(nCommand == 0){
							// Position or scale change. The floats are truncated when stored, e.g.
							// startX 123.8 is saved as 123.
							m_editor.putFloat("Route_Scale", scale);
							m_editor.putInt("Route_StartX", (int)startX);
							m_editor.putInt("Route_StartY", (int)startY);
							m_editor.commit();
						}
						else if(nCommand == 1)//转向
						{
							// Reverses the navigation course direction on the chart, then redraws.
							chartsurface.ReverseNavCourseLine();
							chartsurface.DrawChart(false);					
						}
					}	
				}
			});

		}

	}

	/**
	 * 航线列表显示
	 */
	void StartCourseListLayout()
	{
		// Plain course list. It is built like the navigation list but uses course checking mode
		// and offers no set-as-navigation command.
		CourseListLayout layout = new CourseListLayout(nowcontext,m_bScreen_portrait);
		layout.CreateListView(nowcontext);
		myGroup.addView(layout);		
		layout.setVisibility(View.INVISIBLE);
		p_courselistlayout = layout;
		
		int nCount = chartsurface.GetCourseLineCount();
		for(int i = 0; i < nCount; i++)
		{
			CourseLine courseline = chartsurface.GetCourseLineByIndex(i);
			float fLatitude = 0,fLongitude=0;
			if(courseline.GetCourseDotCount()>0)
			{
				CourseDot courseDot = courseline.GetCourseDot(0);
				fLatitude=courseDot.m_flatitude;
				fLongitude=courseDot.m_flongtitude;
			}
			layout.AppendData(courseline.m_bShowFlag,courseline.m_nID,
					courseline.m_sCourseName,courseline.m_nModifyTime,
					fLatitude,fLongitude);
		}
		// Paired with StartCheckCourseWork(false) in the -1 branch.
		chartsurface.StartCheckCourseWork(true);
		
		int nWndType = mySharedPreferences.getInt("CourseList_WndType", 1);
		if(nWndType ==0) nWndType = 1;
		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout,nWndType);
		layout.setOnCommandListener(new CourseListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue,
					boolean bCheckFlag,int nWindType) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					CourseListLayout currentView = (CourseListLayout)view;
					// Command codes without a branch here, such as 2, are ignored.
					if(nCommand ==-1){//关闭航线列表
						chartsurface.StartCheckCourseWork(false);
						chartsurface.DrawChart(false);
						m_editor.putInt("CourseList_WndType", nWindType);
						m_editor.commit();
						myGroup.removeView(currentView);
						p_courselistlayout=null;
						startbuttonview.setVisibility(View.VISIBLE);
					}
					else if(nCommand == 0)//显示或影藏
					{
						// Show/hide also catches the course while it is shown and releases the
						// catch (-1) when it is hidden, and button 1 follows the same flag.
						int nCourseId = nValue;
						chartsurface.SetCourseLineOnOffByID(nCourseId, bCheckFlag);
						int nCount = chartsurface.GetCourseLineCount();
						for(int i = 0; i < nCount; i++){
							CourseLine pLine = chartsurface.GetCourseLineByIndex(i);
							if(pLine.m_nID ==nCourseId)
							{
								String strItem = String.format("CourseLine_%d", pLine.m_nID);
								m_editor.putBoolean(strItem, bCheckFlag);
								m_editor.commit();
							}
						}
						
						if(bCheckFlag){
							chartsurface.SetCheckCatchCourseLine(nCourseId);
						}else{
							chartsurface.SetCheckCatchCourseLine(-1);
						}
						currentView.SetEnableButton1(bCheckFlag);
						
						chartsurface.DrawChart(false);			
					}
					else if(nCommand ==1){//删除
						// Before the delete menu opens, the catch and button 1 are set to match
						// the row's check flag.
						int nCourseId = nValue;
						if(bCheckFlag){
							chartsurface.SetCheckCatchCourseLine(nCourseId);
						}else{
							chartsurface.SetCheckCatchCourseLine(-1);
						}
						currentView.SetEnableButton1(bCheckFlag);
						StartCourseDelMenuWork(nCourseId,bCheckFlag);
					}
					else if(nCommand == 3)
					{
						// Code 3 drops any caught course and disables button 1.
						chartsurface.SetCheckCatchCourseLine(-1);
						currentView.SetEnableButton1(false);
					}
					else if(nCommand ==4)
					{
						int nCourseId = nValue;
						if(bCheckFlag){
							chartsurface.SetCheckCatchCourseLine(nCourseId);
						}else{
							chartsurface.SetCheckCatchCourseLine(-1);
						}
						currentView.SetEnableButton1(bCheckFlag);
					}
					else if(nCommand ==5)//移动至
					{
						// Same placement rule as the navigation list: half the width, and half or
						// a quarter of the height in portrait depending on window type. In
						// landscape it uses half the work-view x.
						int nCourseId = nValue;
						int X,Y;	
						if(m_bScreen_portrait) {
							Y=myGroup.getHeight();
							X=myGroup.getWidth()/2;
							if(currentView.getWndType()==0)
							{
								Y=Y/2;
							}
							else
							{
								Y=Y/4;
							}
						}
						else
						{
							Point pt = currentView.GetWorkViewPoint();
							Y=myGroup.getHeight()/2;
							X=pt.x/2;	
						}
						chartsurface.MoveChartToCourseDot(nCourseId, X, Y);
					}
				}				
			}
		});
	}	

	/**
	 * 添加航线操作
	 */
	void StartCourseAppendWork(boolean bCreateNew)
	{
		// Saved scale and centre default to 0.38 and (500, 500). The editing and selection panels
		// read and write the same keys, so whichever panel moves last sets where the next one
		// appears.
		CourseButtonView buttonview = new CourseButtonView(nowcontext,1);
		float fScale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int nCenterX = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int nCenterY = mySharedPreferences.getInt("CourseButton_CenterY", 500);
		
		// Added hidden and raised so the show animation starts above the other panels.
		buttonview.setVisibility(View.INVISIBLE);
		myGroup.addView(buttonview);
		myGroup.bringChildToFront(buttonview);
		p_addingcoursebutton = buttonview;
		// Append order fixes the button indices 0–6 used by Set7ButtonStatus and
		// SetSingleButtonStatus. As the branches below show, index 2 is delete, 4 is undo and 5 is
		// save.
		buttonview.AppendButtonString("参数",1.1f);
		buttonview.AppendButtonString("航点",1.0f);
		buttonview.AppendButtonString("删除",0.9f);
		buttonview.AppendButtonString("列表",0.9f);
		buttonview.AppendButtonString("回退",1.0f);
		buttonview.AppendButtonString("保存",1.2f);
		buttonview.AppendButtonString("测距",0.9f);

		// With false the course already being added is kept. StartAddCourseLineWork runs in both
		// cases.
		if(bCreateNew==true)
			chartsurface.CreateNewAddCourseLine();
		chartsurface.StartAddCourseLineWork();
		
		// Only the first two buttons start enabled. The save button then follows IsCourseCanSave.
		buttonview.Set7ButtonStatus(true, true, false, false, false, false, false);
		buttonview.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
		
		buttonview.StartAnimationShow(fScale, nCenterX, nCenterY, buttonview);
		buttonview.setOnCommandListener(new CourseButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, float fScale,
					float fCenterX, float fCenterY, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					// Removal from the group and clearing of the field happen only in this -1
					// branch.
					if(nCommand ==-1){ //关闭按钮					
						CourseButtonView currentView = (CourseButtonView)view;
						myGroup.removeView(currentView);
						p_addingcoursebutton = null;
						startbuttonview.setVisibility(View.VISIBLE);
					}
					else if(nCommand == 0){//位置坐标改变
						
						// Panel moved or scaled: the new values are saved so the next course panel
						// opens in the same place.
						m_editor.putFloat("CourseButton_Scale", fScale);
						m_editor.putInt("CourseButton_CenterX", (int)fCenterX);
						m_editor.putInt("CourseButton_CenterY", (int)fCenterY);
						m_editor.commit();
						
					}
					else if(nCommand ==1){//按钮
						// Button values run one above the indices above, with 0 meaning close:
						// value 3 is delete at index 2, and value 6 is save at index 5. Closing
						// with a saveable course asks first. Otherwise the sub-windows are closed,
						// adding stops and the panel is asked to close.
						if(nValue ==0){//关闭按钮
							if(chartsurface.IsCourseCanSave()){

								AskForCourseAddNoSave();
							}
							else{
								if(p_coursenameeditlayout !=null)
									p_coursenameeditlayout.CloseWorkWindow();
								if(p_coursedoteditlayout !=null)
									p_coursedoteditlayout.CloseWorkWindow();
								
								chartsurface.StopAddCourseLineWork();
									
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
							}
						}
						else if(nValue ==1){//参数
							// Only one name window at a time. The request is ignored while one is
							// open.
							if(p_coursenameeditlayout ==null)
							{
								CourseLine courseLine = chartsurface.GetCurCourseLine();
								StartCourseNameEditWork(courseLine);
							}
						}
						else if(nValue ==2){//航点
							if(p_coursedoteditlayout == null)
							{
								CourseLine courseLine = chartsurface.GetCurCourseLine();
								int nDotNo = chartsurface.GetCatchCourseDotNo();
								// Any negative dot number becomes -1, the value used for "no dot
								// caught".
								if(nDotNo<0)
									nDotNo = -1;
								StartCourseDotEditWork(courseLine,nDotNo);
							}
						}
						else if(nValue ==3){//删除 以清除节点
							 // Removes the caught dot, then disables delete and refreshes save.
							 // The dot window is reset to -1 so it does not show the removed dot.
							 chartsurface.RemoveCatchCourseDot();
							 
							 CourseButtonView currentView = (CourseButtonView)view;
							 currentView.SetSingleButtonStatus(2, false);
							 currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							 chartsurface.DrawChart(false);
							 if(p_coursedoteditlayout != null)
							 {
								 p_coursedoteditlayout.SetDotValue(-1);
							 }
						}
						else if(nValue == 4)//无操作
						{
							
						}
						else if(nValue ==5){//回退
							// After undo, the delete, undo and save buttons are refreshed from the
							// chart and the dot window is reset to no dot.
							chartsurface.DoCourseUndo();
							
							CourseButtonView currentView = (CourseButtonView)view;
							currentView.SetSingleButtonStatus(2, false);
							currentView.SetSingleButtonStatus(4, chartsurface.IsCourseCanUndo());
							currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							chartsurface.DrawChart(false);
							if(p_coursedoteditlayout != null)
							{
								p_coursedoteditlayout.SetDotValue(-1);
							}
						}
						else if(nValue ==6){//保存
							// Save first closes the sub-windows. A single-dot course is refused
							// with a toast and only the save button is refreshed. Otherwise the
							// course is saved, adding stops, the panel closes and the chart is
							// redrawn.
							if(p_coursenameeditlayout !=null)
								p_coursenameeditlayout.CloseWorkWindow();
							if(p_coursedoteditlayout !=null)
								p_coursedoteditlayout.CloseWorkWindow();
							if(chartsurface.IsCurCourseSingleDot())
							{
								Toast.makeText(nowcontext, "单点航线无法保存！", Toast.LENGTH_LONG).show();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							}
							else{
								chartsurface.SaveCurAddCourseLine();
								chartsurface.StopAddCourseLineWork();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
								chartsurface.DrawChart(false);
							}
						}
					}
				}
			}
		});

	}
	
	/**
	 * 编辑航线操作
	 * 
	 * @param nCourseID
	 * @param fScale
	 * @param CenterX
	 * @param CenterY
	 */
	void StartCourseEdittingWork(final int nCourseID,final float fScale,final int CenterX,final int CenterY){

		// Scale and centre come from the arguments: StartCourseEditWork passes the saved values,
		// and the selection panel passes its own current ones.
		CourseButtonView buttonview = new CourseButtonView(nowcontext,1);
		
		buttonview.setVisibility(View.INVISIBLE);
		myGroup.addView(buttonview);
		myGroup.bringChildToFront(buttonview);
		p_edittingcoursebutton = buttonview;
		buttonview.AppendButtonString("参数",1.1f);
		buttonview.AppendButtonString("航点",1.0f);
		buttonview.AppendButtonString("删除",0.9f);
		buttonview.AppendButtonString("列表",0.9f);
		buttonview.AppendButtonString("回退",1.0f);
		buttonview.AppendButtonString("保存",1.2f);
		buttonview.AppendButtonString("测距",0.9f);
		
		// Starts editing the given course before the buttons are set. Undo (index 4) starts
		// enabled and save starts disabled.
		chartsurface.StartEditCourseLineWork(nCourseID);
		
		buttonview.Set7ButtonStatus(true, true, false, false, true, false, false);
		
		buttonview.StartAnimationShow(fScale, CenterX, CenterY, buttonview);
		buttonview.setOnCommandListener(new CourseButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, float fScale,
					float fCenterX, float fCenterY, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					// Close returns to the selection panel at this panel's latest scale and centre
					// when one is held. Otherwise the start button is shown.
					if(nCommand ==-1){ //关闭按钮					
						CourseButtonView currentView = (CourseButtonView)view;
						myGroup.removeView(currentView);
						p_edittingcoursebutton = null;
						if(p_editselcoursebutton !=null)
						{
							ContinueEditSelWork(fScale,(int)fCenterX,(int)fCenterY);
						}
						else
						{
							startbuttonview.setVisibility(View.VISIBLE);
						}
					}
					else if(nCommand == 0){//位置坐标改变
						
						m_editor.putFloat("CourseButton_Scale", fScale);
						m_editor.putInt("CourseButton_CenterX", (int)fCenterX);
						m_editor.putInt("CourseButton_CenterY", (int)fCenterY);
						m_editor.commit();
						
					}
					else if(nCommand ==1){//按钮
						if(nValue ==0){//关闭按钮
							// An unsaved course triggers the same confirmation as adding. That
							// dialog stops editing because p_edittingcoursebutton is set.
							if(chartsurface.IsCourseCanSave()){

								AskForCourseAddNoSave();
							}
							else{
								if(p_coursenameeditlayout !=null)
									p_coursenameeditlayout.CloseWorkWindow();
								if(p_coursedoteditlayout !=null)
									p_coursedoteditlayout.CloseWorkWindow();
								
								chartsurface.StopEditCourseLineWork();
									
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
							}
						}
						else if(nValue ==1){//参数
							if(p_coursenameeditlayout ==null)
							{
								CourseLine courseLine = chartsurface.GetCurCourseLine();
								StartCourseNameEditWork(courseLine);
							}
						}
						else if(nValue ==2){//航点
							if(p_coursedoteditlayout == null)
							{
								CourseLine courseLine = chartsurface.GetCurCourseLine();
								int nDotNo = chartsurface.GetCatchCourseDotNo();
								if(nDotNo<0)
									nDotNo = -1;
								StartCourseDotEditWork(courseLine,nDotNo);
							}
						}
						else if(nValue ==3){//删除 以清除节点
							 chartsurface.RemoveCatchCourseDot();
							 
							 CourseButtonView currentView = (CourseButtonView)view;
							 currentView.SetSingleButtonStatus(2, false);
							 currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							 chartsurface.DrawChart(false);
							 if(p_coursedoteditlayout != null)
							 {
								 p_coursedoteditlayout.SetDotValue(-1);
							 }
						}
						else if(nValue == 4)//无操作
						{
							
						}
						else if(nValue ==5){//回退
							// With something to undo, the same refresh as adding is applied. With
							// nothing left to undo, this button ends editing like close does,
							// without a prompt.
							if(chartsurface.IsCourseCanUndo()){
								chartsurface.DoCourseUndo();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.SetSingleButtonStatus(2, false);
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
								chartsurface.DrawChart(false);
								if(p_coursedoteditlayout != null)
								{
									p_coursedoteditlayout.SetDotValue(-1);
								}
							}
							else
							{
								if(p_coursenameeditlayout !=null)
									p_coursenameeditlayout.CloseWorkWindow();
								if(p_coursedoteditlayout !=null)
									p_coursedoteditlayout.CloseWorkWindow();
								
								chartsurface.StopEditCourseLineWork();
									
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
							}
						}
						else if(nValue ==6){//保存
							// Save matches the adding flow but calls SaveCurEditCourseLine and
							// does not redraw here.
							if(p_coursenameeditlayout !=null)
								p_coursenameeditlayout.CloseWorkWindow();
							if(p_coursedoteditlayout !=null)
								p_coursedoteditlayout.CloseWorkWindow();
							if(chartsurface.IsCurCourseSingleDot())
							{
								Toast.makeText(nowcontext, "单点航线无法保存！", Toast.LENGTH_LONG).show();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							}
							else{
								chartsurface.SaveCurEditCourseLine();
								chartsurface.StopEditCourseLineWork();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 编辑航线操作
	 * 
	 * @param nCourseID
	 */
	void StartCourseEditWork(int nCourseID){
		//0 编辑 1 删除  2 复制 3 粘贴 4 回退  5 保存 6 测距
		CourseButtonView buttonview = new CourseButtonView(nowcontext,0);
		// The selection panel is built but not added to the group. It is stored in
		// p_editselcoursebutton while editing of nCourseID starts at once, so closing the editing
		// panel brings it up through ContinueEditSelWork.
		float fScale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int nCenterX = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int nCenterY = mySharedPreferences.getInt("CourseButton_CenterY", 500);
		
		// Index 3 is paste, 4 undo and 5 save, matching the SetSingleButtonStatus calls in
		// ContinueEditSelWork.
		buttonview.AppendButtonString("编辑",1.2f);
		buttonview.AppendButtonString("删除",0.9f);
		buttonview.AppendButtonString("复制",0.9f);
		buttonview.AppendButtonString("粘贴",0.9f);
		buttonview.AppendButtonString("回退",1.0f);
		buttonview.AppendButtonString("保存",1.2f);
		buttonview.AppendButtonString("测距",0.9f);
		
		// Selection mode is started on the chart before editing mode starts inside
		// StartCourseEdittingWork.
		chartsurface.StartEditSelCourseLineWork();
		buttonview.Set7ButtonStatus(false, false, false, false, false, false, false);

		p_editselcoursebutton = buttonview;
		StartCourseEdittingWork(nCourseID,fScale,nCenterX,nCenterY);	
	}

	/**
	 * Adds the held selection panel to the group and shows it at the given scale and centre; it is
	 * the only place that panel gets added. Callers must set p_editselcoursebutton first, and
	 * nothing happens while it is null. All buttons start off, then paste, undo and save follow
	 * the chart's edit-state queries.
	 */
	void ContinueEditSelWork(final float fScale,final int nCenterX,final int nCenterY)
	{
		//0 编辑 1 删除  2 复制 3 粘贴 4 回退  5 保存 6 测距
		if(p_editselcoursebutton !=null){
			p_editselcoursebutton.setVisibility(View.INVISIBLE);
			myGroup.addView(p_editselcoursebutton);
			myGroup.bringChildToFront(p_editselcoursebutton);
			p_editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false);
			p_editselcoursebutton.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
			p_editselcoursebutton.SetSingleButtonStatus(4, chartsurface.IsCourseCanEditUndo());
			p_editselcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
		
			p_editselcoursebutton.StartAnimationShow(fScale, nCenterX, nCenterY, p_editselcoursebutton);
			p_editselcoursebutton.setOnCommandListener(new CourseButtonView.OnCommandListener() {
				@Override
				public void OnCommand(int nCommand, View view, float fScale,
						float fCenterX, float fCenterY, int nValue) {
					if(view == null){
						Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					}
					else{
						// Close clears the field, so a later edit flow will not return to this
						// panel.
						if(nCommand ==-1){ //关闭按钮					
							CourseButtonView currentView = (CourseButtonView)view;
							myGroup.removeView(currentView);
							p_editselcoursebutton = null;
							startbuttonview.setVisibility(View.VISIBLE);
						}
						else if(nCommand == 0){//位置坐标改变
							
							m_editor.putFloat("CourseButton_Scale", fScale);
							m_editor.putInt("CourseButton_CenterX", (int)fCenterX);
							m_editor.putInt("CourseButton_CenterY", (int)fCenterY);
							m_editor.commit();
							
						}
						else if(nCommand ==1){//按钮
							if(nValue ==0){//关闭按钮
								// Close asks for confirmation while edits can still be saved.
								// Otherwise it leaves selection mode, closes the panel and
								// redraws.
								if(chartsurface.IsCourseCanEditSave()){

									AskForCourseEditNoSave();
								}
								else{
									chartsurface.StopEditSelCourseLineWork();
									
									CourseButtonView currentView = (CourseButtonView)view;
									currentView.CloseView();
									
									chartsurface.DrawChart(false);
								}	
							}
							else if(nValue ==1){//关闭按钮视图
								// Value 1 only calls CloseButtonView on the panel.
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseButtonView();
							}
							else if(nValue==12)//编辑
							{
								CourseButtonView currentView = (CourseButtonView)view;
								myGroup.removeView(currentView);
								CourseLine pLine = chartsurface.GetCurCourseLine();
								StartCourseEdittingWork(pLine.m_nID, fScale, (int)fCenterX, (int)fCenterY);
							}
							else if(nValue==2){//删除
								// Delete, copy, paste and undo each refresh paste, undo and save
								// from the chart afterwards. Delete and undo first switch all
								// seven buttons off.
								chartsurface.RemoveCurCourseLine();

								CourseButtonView currentView = (CourseButtonView)view;
								currentView.Set7ButtonStatus(false, false, false, false, false, false, false);
								currentView.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
								currentView.SetSingleButtonStatus(4, chartsurface.IsCourseCanEditUndo());
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
								
							}
							else if(nValue ==3){//复制
								chartsurface.CopyCurCourseLine();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
								currentView.SetSingleButtonStatus(4, chartsurface.IsCourseCanEditUndo());
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
							}
							else if(nValue ==4){//粘贴
								chartsurface.PasteCourseLine();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
								currentView.SetSingleButtonStatus(4, chartsurface.IsCourseCanEditUndo());
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
							}
							else if(nValue ==5){//回退
								chartsurface.UndoEditCourseLine();
								
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.Set7ButtonStatus(false, false, false, false, false, false, false);
								currentView.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
								currentView.SetSingleButtonStatus(4, chartsurface.IsCourseCanEditUndo());
								currentView.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
							}
							else if(nValue ==6){//保存
								// Save writes the edits, leaves selection mode, closes the panel
								// and redraws.
								chartsurface.SaveEditCourseLine();
								chartsurface.StopEditSelCourseLineWork();
									
								CourseButtonView currentView = (CourseButtonView)view;
								currentView.CloseView();
								
								chartsurface.DrawChart(false);
							}
						}
					}	
				}
			});
		}
	}
	
	/**
	 * 选择航线进行编辑的操作过程
	 * 
	 */
	void StartCourseEditSelWork()
	{
		// Reads the shared saved position, then builds the selection panel with the same seven
		// labels and indices as StartCourseEditWork.
		CourseButtonView buttonview = new CourseButtonView(nowcontext,0);
		float fScale = mySharedPreferences.getFloat("CourseButton_Scale", 0.38f);
		int nCenterX = mySharedPreferences.getInt("CourseButton_CenterX", 500);
		int nCenterY = mySharedPreferences.getInt("CourseButton_CenterY", 500);

		//0 编辑 1 删除  2 复制 3 粘贴 4 回退  5 保存 6 测距
		buttonview.AppendButtonString("编辑",1.2f);
		buttonview.AppendButtonString("删除",0.9f);
		buttonview.AppendButtonString("复制",0.9f);
		buttonview.AppendButtonString("粘贴",0.9f);
		buttonview.AppendButtonString("回退",1.0f);
		buttonview.AppendButtonString("保存",1.2f);
		buttonview.AppendButtonString("测距",0.9f);
		
		chartsurface.StartEditSelCourseLineWork();
		buttonview.Set7ButtonStatus(false, false, false, false, false, false, false);

		// The field must be set before ContinueEditSelWork, which only acts on the stored panel.
		p_editselcoursebutton = buttonview;
		ContinueEditSelWork(fScale,nCenterX,nCenterY);
	}
	
	/**
	 * Opens the name, colour and line-type window filled from courseline, whose fields are read
	 * directly, so it must be non-null. The colour picker and the button panels reach this window
	 * through p_coursenameeditlayout.
	 */
	void StartCourseNameEditWork(CourseLine courseline)
	{
		CourseNameEditLayout layout = new CourseNameEditLayout(nowcontext,m_bScreen_portrait);
		myGroup.addView(layout);
		p_coursenameeditlayout = layout;
		
		layout.setVisibility(View.INVISIBLE);		
		layout.SetCourseName(courseline.m_sCourseName, courseline.m_nColor, courseline.m_nLineType);
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);

		layout.setOnCommandListener(new CourseNameEditLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					CourseNameEditLayout currentView = (CourseNameEditLayout)view;
					// Clearing the field lets a later request open a new window.
					if(nCommand ==-1){
						myGroup.removeView(currentView);
						p_coursenameeditlayout=null;
					}
					else if(nCommand == -2){

					}
					else if(nCommand ==0){//选择颜色操作
						// Opens the colour picker on the current colour. The picker writes its
						// choice back through p_coursenameeditlayout.
						int nColor = currentView.GetCourseLineColor();
						StartSelColorWork(nColor);
					}
					else if(nCommand == 1){//更改名称
						// Apply sends name, colour and type to the current course, redraws and
						// closes the window. It then refreshes save (and undo for adding) on
						// whichever course panel is open.
						String strCourseLineName = currentView.GetCourseLineName();
						int nLineColor =currentView.GetCourseLineColor();
						int nCourseLineType = currentView.GetCourseLineType();
						chartsurface.SetCurCourseName(strCourseLineName,nLineColor,nCourseLineType);
						chartsurface.DrawChart(false);
						
						currentView.CloseWorkWindow();
						
						if(p_addingcoursebutton !=null){
							p_addingcoursebutton.SetSingleButtonStatus(4, chartsurface.IsCourseCanUndo());
							p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						}
						if(p_edittingcoursebutton!=null){
							p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						}					
					}
				}
			}
		});
	}
	
	/**
	 * Opens the dot window on course dot nCatchhDotNo, where -1 means no dot. Touch and button
	 * handlers keep its shown dot in step with the chart's caught dot.
	 */
	void StartCourseDotEditWork(CourseLine courseline, int nCatchhDotNo)
	{
		CourseDotEditLayout layout = new CourseDotEditLayout(nowcontext,m_bScreen_portrait,courseline);
		layout.SetDotValue(nCatchhDotNo);
		myGroup.addView(layout);
		p_coursedoteditlayout = layout;

		layout.setVisibility(View.INVISIBLE);		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);

		layout.setOnCommandListener(new CourseDotEditLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					CourseDotEditLayout currentView = (CourseDotEditLayout)view;
					// Clearing the field lets the adding and editing panels open the window again.
					if(nCommand ==-1){
						myGroup.removeView(currentView);
						p_coursedoteditlayout=null;
					}
					else if(nCommand == -2){

					}
					else if(nCommand ==1){//更改DOT值
						// Selecting a dot catches it on the chart. Delete is enabled only for a
						// dot number of 0 or more, on whichever course panel is open.
						int nDotNo = nValue;
						chartsurface.SetCurCatchDot(nDotNo);
						chartsurface.DrawChart(false);							
						boolean bCanDelCourseDot = false;
						if(nDotNo>=0)
							bCanDelCourseDot = true;
						
						if(p_addingcoursebutton !=null){
							p_addingcoursebutton.SetSingleButtonStatus(2, bCanDelCourseDot);
						}
						
						if(p_edittingcoursebutton!=null){
							p_edittingcoursebutton.SetSingleButtonStatus(2, bCanDelCourseDot);
						}						
					}
					else if(nCommand == 2){//更改航线节点信息
						// Applies the entered position and info to the dot, then moves to the next
						// one. With 3 dots, editing dot 1 moves to dot 2, and editing dot 2 gives
						// 3, which is past the last index 2, so it becomes -1. A negative dot
						// number stays as it is.
						int nDotNo = nValue;
						String strDotInfo = currentView.GetDotInfoString();
						String strGeoString = currentView.GetLatLongString();
						chartsurface.SetCourseDot(nDotNo,strGeoString,strDotInfo);
						int nNextDotNo = nDotNo;
						if(nDotNo>=0){
							nNextDotNo = nDotNo + 1;
						
							CourseLine courseLine=chartsurface.GetCurCourseLine();
							if( nNextDotNo> courseLine.GetCourseDotCount()-1 ){
								nNextDotNo = -1;
							}
						}
						
						chartsurface.SetCurCatchDot(nNextDotNo);
						currentView.SetDotValue(nNextDotNo);
						chartsurface.DrawChart(false);
						if(p_addingcoursebutton !=null){
							p_addingcoursebutton.SetSingleButtonStatus(4, chartsurface.IsCourseCanUndo());
							p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						}
						
						if(p_edittingcoursebutton!=null){
							p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						}							
					}
				}
			}
		});
	}
	
	/**
	 * Colour picker shown over the cover layer. The picker is removed on any command with a view,
	 * focus goes back to the name window when it is open, and the cover is hidden at the end.
	 */
	void StartSelColorWork(int nColor)
	{
		coverview.setVisibility(View.VISIBLE);
		coverview.bringToFront();
		
		SelColorLayout layout = new SelColorLayout(nowcontext);
		layout.SetSelectedColor(nColor);
		myGroup.addView(layout);
		layout.setVisibility(View.INVISIBLE);		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);

		layout.setOnCommandListener(new SelColorLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					SelColorLayout currentView = (SelColorLayout)view;
					myGroup.removeView(currentView);
					
					if(nCommand ==-1){//关闭窗口
						if(p_coursenameeditlayout !=null){
							p_coursenameeditlayout.setFocusableInTouchMode(true);
							p_coursenameeditlayout.requestFocus();
						}
					}
					else if(nCommand == 0){//选择某一颜色
						// The chosen colour only updates the name window. The course changes when
						// that window's apply command runs.
						int nColor = nValue;
						if(p_coursenameeditlayout!=null)
						{
							p_coursenameeditlayout.SetLineColor(nColor);
							p_coursenameeditlayout.setFocusableInTouchMode(true);
							p_coursenameeditlayout.requestFocus();
						}
					}
					
					coverview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Confirms leaving a course that can still be saved. Confirm closes the sub-windows and ends
	 * whichever of the adding and editing flows is open, both if both are. Cancel only removes the
	 * dialog and hides the cover.
	 */
	void AskForCourseAddNoSave()
	{
		coverview.setVisibility(View.VISIBLE);
		// The cover is raised before the dialog is added, so the dialog ends up above it.
		myGroup.bringChildToFront(coverview);
		
        DlgMessageBoxNoModal layout = new DlgMessageBoxNoModal(nowcontext,"操作确认","航线未保存，确定退出？");
        layout.SetImageID(R.drawable.ic_menu_course1);
        myGroup.addView(layout);
		layout.setVisibility(View.INVISIBLE);		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);

		layout.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					DlgMessageBoxNoModal currentView = (DlgMessageBoxNoModal)view;
					if(nCommand ==-1){ //取消
						myGroup.removeView(currentView);
						coverview.setVisibility(View.INVISIBLE);
					}
					else if(nCommand == 1){//确定
						myGroup.removeView(currentView);
						coverview.setVisibility(View.INVISIBLE);
						
						if(p_coursenameeditlayout !=null)
							p_coursenameeditlayout.CloseWorkWindow();
						if(p_coursedoteditlayout !=null)
							p_coursedoteditlayout.CloseWorkWindow();
						if(p_addingcoursebutton!=null)
						{
							chartsurface.StopAddCourseLineWork();
								
							p_addingcoursebutton.CloseView();
						}
						if(p_edittingcoursebutton!=null)
						{
							chartsurface.StopEditCourseLineWork();
								
							p_edittingcoursebutton.CloseView();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Confirms leaving the selection flow with unsaved edits. Confirm stops selection mode even
	 * when the panel field is null, closes the panel if there is one, and redraws.
	 */
	void AskForCourseEditNoSave()
	{
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		
        DlgMessageBoxNoModal layout = new DlgMessageBoxNoModal(nowcontext,"操作确认","编辑航线未存，确定退出？");
        layout.SetImageID(R.drawable.ic_menu_course1);
        myGroup.addView(layout);
		layout.setVisibility(View.INVISIBLE);		
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);

		layout.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					DlgMessageBoxNoModal currentView = (DlgMessageBoxNoModal)view;
					if(nCommand ==-1){ //取消
						myGroup.removeView(currentView);
						coverview.setVisibility(View.INVISIBLE);
					}
					else if(nCommand == 1){//确定
						myGroup.removeView(currentView);
						coverview.setVisibility(View.INVISIBLE);
							
						chartsurface.StopEditSelCourseLineWork();
						
						if(p_editselcoursebutton !=null){
							p_editselcoursebutton.CloseView();
						}
						
						chartsurface.DrawChart(false);
					}
				}
			}
		});
	}
	
	/**
	 * 航线删除操作菜单
	 * @param nCourseID  航线Id  
	 * @param bShow    是否显示航线
	 */
	void StartCourseDelMenuWork(int nCourseID,boolean bShow)
	{
		// Popup of four actions on one course. Codes 0 to 3 are toggle, edit, delete and
		// set-as-navigation, as the listener branches handle them.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		// Kept in fields because the listener reads them only when a menu item is chosen.
		m_nCourseID=nCourseID;
		m_bCourseShow=bShow;
		
		PopMenuView layout = new PopMenuView(nowcontext,"设计航线");
		myGroup.addView(layout);
		layout.setVisibility(View.INVISIBLE);
		
		// When the course is hidden, the edit and delete items are added disabled. Toggle and
		// set-as-navigation stay enabled either way.
		if(bShow){
			layout.AppendMenuItem("关闭所选航线", true,2);
			layout.AppendMenuItem("编辑航线", true,1);
			layout.AppendMenuItem("删除航线", true,2);
			layout.AppendMenuItem("设置为导航航线", true,2);
		}
		else{
			layout.AppendMenuItem("显示所选航线", true,2);
			layout.AppendMenuItem("编辑航线", false,1);
			layout.AppendMenuItem("删除航线",false,2);
			layout.AppendMenuItem("设置为导航航线",true,2);
		}
		layout.setStartY(-1, myGroup.getWidth(), myGroup.getHeight());
		layout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), layout);
		
		layout.setOnCommandListener(new PopMenuView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view,int nValue) {
				if(view == null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
				}
				else{
					PopMenuView currentView = (PopMenuView)view;
					myGroup.removeView(currentView);
					
					// A -1 command only removes the popup and hides the cover.
					if(nCommand !=-1){
						if(nCommand == 0){//开关操作
							// Toggle stores the inverse of the captured flag under
							// CourseLine_<id>. When a list is open, only that list is told (the
							// course list first). The chart is switched directly only when neither
							// list is open.
							boolean bShow=true;
							if(m_bCourseShow==true)
								bShow=false;
							String strItem = String.format("CourseLine_%d", m_nCourseID);
							m_editor.putBoolean(strItem, bShow);
							m_editor.commit();
							if(p_courselistlayout !=null)
								p_courselistlayout.SetCourseLineShow(m_nCourseID,bShow);
							else if(p_navcourselistlayout!=null)
								p_navcourselistlayout.SetCourseLineShow(m_nCourseID, bShow);
							else{
								chartsurface.SetCourseLineOnOffByID(m_nCourseID, bShow);
								chartsurface.DrawChart(false);									
							}							
						}
						else if(nCommand == 1){//编辑航线
							//关闭航线列表
							if(p_courselistlayout!=null)
								p_courselistlayout.CloseWorkWnd();
							if(p_navcourselistlayout!=null)
								p_navcourselistlayout.CloseWorkWnd();
							
							StartCourseEditWork(m_nCourseID);
						}
						else if(nCommand == 2){
							// Delete removes the course from the chart and from any open list,
							// then redraws.
							chartsurface.RemoveCourseLineByID(m_nCourseID);
							if(p_courselistlayout !=null)
								p_courselistlayout.RemoveCourseLineFromList(m_nCourseID);
							if(p_navcourselistlayout!=null)
								p_navcourselistlayout.RemoveCourseLineFromList(m_nCourseID);
							chartsurface.DrawChart(false);
						}
						else if(nCommand ==3){
							// Set as navigation closes the lists and stores the ID. If a route
							// view exists, the chart just switches course; otherwise Route_Open is
							// stored true and the route view opens.
							if(p_courselistlayout !=null)
								p_courselistlayout.CloseWorkWnd();
							if(p_navcourselistlayout!=null)
								p_navcourselistlayout.CloseWorkWnd();
							
							m_editor.putInt("NavCourseLineID", m_nCourseID);
							m_editor.commit();
							
							if(p_courserouteview!=null)
							{
								chartsurface.SetNavCourseLineID(m_nCourseID);
							}
							else
							{
								m_editor.putBoolean("Route_Open", true);
								m_editor.commit();
								StartCourseRouteView(m_nCourseID);
							}
								
							startbuttonview.setVisibility(View.VISIBLE);								
							chartsurface.DrawChart(false);
						}
					}
						
					coverview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Touch while a course list is in checking mode: entry 0 of the array filled by
	 * CheckInCourseLine is treated as a course ID. Only a value above zero catches that course,
	 * scrolls the list to it and redraws.
	 */
	void TouchCourseCheckkingWork(int nX,int nY)
	{
		int[] nCourseLineDot=new int[4];
		
		if(chartsurface.CheckInCourseLine(nX, nY, nCourseLineDot)){
			if(nCourseLineDot[0]>0){
				chartsurface.SetCheckCatchCourseLine(nCourseLineDot[0]);
				if(p_courselistlayout!=null)
				{
					p_courselistlayout.SetScrollToCourse(nCourseLineDot[0]);
				}
				chartsurface.DrawChart(false);
			}
		}
	}
	
	/**
	 * Touch while adding a course. It needs the adding panel and ends with a redraw. The enabled
	 * flags follow the index order in StartCourseAppendWork, and the save flag is then replaced by
	 * IsCourseCanSave.
	 */
	void TouchCourseAddingWork(int nX,int nY)
	{
		if(p_addingcoursebutton!=null){
			// While the chart reports editing not started, a touch appends a dot with empty info
			// and enables undo, with save off.
			if(chartsurface.IsCourseStartEditFlag()==false){				
				chartsurface.AppendNewCourseDot(nX, nY, "");
				p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, false, false);	

				if(p_coursedoteditlayout != null)
					p_coursedoteditlayout.SetDotValue(-1);
			}
			else{
				// No dot caught: try in order to catch a dot, then to break a segment, then append
				// a new dot carrying the dot window's info. Delete is enabled only when a dot ends
				// up caught.
				int nOldDotNo = chartsurface.GetCatchCourseDotNo();
				if(nOldDotNo<0){
					if(chartsurface.TryCatchCourseDot(nX,nY)>=0){
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
					else if(chartsurface.TryBreakCourseLine(nX,nY)){
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
					else{
						String strDotInfo = "";
						if(p_coursedoteditlayout != null)
							strDotInfo = p_coursedoteditlayout.GetDotInfoString();
						
						chartsurface.AppendNewCourseDot(nX, nY, strDotInfo);
						p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
						p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(-1);
					}
				}
				else{
					// A dot is already caught: touching a dot shows it, and touching the same dot
					// again releases it and turns delete off. Touching a segment breaks it, and
					// touching elsewhere moves the caught dot there. Example: with dot 2 caught, a
					// touch on dot 2 frees it and resets the dot window to -1.
					if(chartsurface.TryCatchCourseDot(nX,nY)>=0){
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
						
						if(chartsurface.GetCatchCourseDotNo()==nOldDotNo){
							chartsurface.FreeCatchCourseDot();
							p_addingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
							p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
							if(p_coursedoteditlayout != null)
								p_coursedoteditlayout.SetDotValue(-1);
						}
					}
					else if(chartsurface.TryBreakCourseLine(nX,nY)){
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
					else{
						chartsurface.MoveCatchCourseDot(nX, nY);
						p_addingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
						p_addingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					}
				}
			}
			// Redraw happens only when the adding panel exists.
			chartsurface.DrawChart(false);			
		}
	}

	/**
	 * Touch while editing existing courses, in two phases chosen by IsCourseStartEditFlag. Each
	 * phase returns without redrawing when its panel is null.
	 */
	void TouchCourseEdittingWork(int nX,int nY)
	{	
		if(chartsurface.IsCourseStartEditFlag()==false){
			if(p_editselcoursebutton==null) return;
			
			// Selection phase: catching an old course enables edit, delete and copy (indices 0 to
			// 2), and a miss turns all off. Paste and save are refreshed from the chart in both
			// cases.
			if(chartsurface.TryCatchOldCourseLine(nX,nY)){
				p_editselcoursebutton.Set7ButtonStatus(true, true, true, false, false, false, false);
				p_editselcoursebutton.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
				p_editselcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
			}	
			else{
				p_editselcoursebutton.Set7ButtonStatus(false, false, false, false, false, false, false);
				p_editselcoursebutton.SetSingleButtonStatus(3,chartsurface.IsCourseCanEditPaste());
				p_editselcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanEditSave());
			}
		}
		else{
			if(p_edittingcoursebutton==null) return;
			
			// Editing phase follows the same catch, break, append and move rules as
			// TouchCourseAddingWork, but on the editing panel and without the first-dot branch.
			int nOldDotNo = chartsurface.GetCatchCourseDotNo();
			if(nOldDotNo<0){
				if(chartsurface.TryCatchCourseDot(nX,nY)>=0){
					p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
					p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
					
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
				}
				else if(chartsurface.TryBreakCourseLine(nX,nY)){
					p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
					p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
				}
				else{
					String strDotInfo = "";
					if(p_coursedoteditlayout != null)
						strDotInfo = p_coursedoteditlayout.GetDotInfoString();
					
					chartsurface.AppendNewCourseDot(nX, nY, strDotInfo);
					p_edittingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
					p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
					
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(-1);
				}
			}
			else{
				if(chartsurface.TryCatchCourseDot(nX,nY)>=0){
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
					
					if(chartsurface.GetCatchCourseDotNo()==nOldDotNo){
						chartsurface.FreeCatchCourseDot();
						p_edittingcoursebutton.Set7ButtonStatus(true, true, false, false, true, true, false);
						p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
						if(p_coursedoteditlayout != null)
							p_coursedoteditlayout.SetDotValue(-1);
					}
				}
				else if(chartsurface.TryBreakCourseLine(nX,nY)){
					p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
					p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
				}
				else{
					chartsurface.MoveCatchCourseDot(nX, nY);
					p_edittingcoursebutton.Set7ButtonStatus(true, true, true, false, true, true, false);
					p_edittingcoursebutton.SetSingleButtonStatus(5, chartsurface.IsCourseCanSave());
					
					if(p_coursedoteditlayout != null)
						p_coursedoteditlayout.SetDotValue(chartsurface.GetCatchCourseDotNo());
				}
			}
		}
		// Redraw after either phase, unless an early return skipped it.
		chartsurface.DrawChart(false);			
	}

}
