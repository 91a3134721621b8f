/*
 * Shows a slide-in panel that lists navigation courses. The user can mark one course for
 * navigation and pick one as the selection, and every change is reported through OnCommandListener
 * with a numeric message code. The caller sets it up in this order: the constructor,
 * setOnCommandListener, CreateListView, AppendData for each course, then AnimationShow.
 * AnimationShow slides the panel in and, when that first slide ends, records child rectangles and
 * sets the vertical state WndType to 1. WndType is changed by title-bar commands and by vertical
 * swipes on WorkView, and onLayout re-applies it. Horizontal swipes, the back key and list or
 * title commands with code -1 slide the panel away and report -1.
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

public class NavCourseListLayout extends RelativeLayout{
	
	/**
	 * Message codes sent by this layout are 0 item click, 1 long click, 2 show flag changed, 3
	 * course removed, 4 scrolled to course, 5 first button, 6 second button and -1 panel
	 * dismissed. v is the view given to AnimationShow and WndType is the current vertical state.
	 */
	public interface OnCommandListener {   
		void OnCommand(int msg, View v, int pEntry, boolean bShow, int WndType);   
	}    
	/**
	 * List, button and dismiss handlers call this without a null check, so it must be set before
	 * any of them can fire.
	 */
	private OnCommandListener mCommand  = null; 
	
	public void setOnCommandListener(OnCommandListener listener) {   
		
		mCommand = listener;   
    } 
	
	/**
	 * Both buttons start disabled in the constructor, so the caller enables them through these two
	 * methods.
	 */
	void SetEnableButton1(boolean bFlag){
		
		ButtonNewView buttonnew = (ButtonNewView)findViewById(R.id.CourseListButton1);    
		buttonnew.SetEnable(bFlag);
	}
	
	void SetEnableButton2(boolean bFlag){
		
		ButtonNewView buttonnew = (ButtonNewView)findViewById(R.id.CourseListButton2);    
		buttonnew.SetEnable(bFlag);
	}
	
	private final int SHOWTEXT_COLOR     = 0xFF000000; 
	private final int NOSHOWTEXT_COLOR   = 0xFFA0A0A0; 
	private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF;
	
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR   = 0xFF63BFE2;
	
	
	/**
	 * ID of the course marked for navigation, whose row shows the course icon; -1 when none. Item
	 * clicks toggle it and button two sends it.
	 */
	private int m_nCurNavCourseID = -1;
	/**
	 * ID of the course last highlighted, or -1 when none; button one sends it.
	 */
	private int m_nSelectCourseID = -1;
	private NavCourseListAdapter navcourselistAdapter;
	/**
	 * Set by AnimationShow and passed back as v in every callback, so it is null in any callback
	 * fired before the panel is shown.
	 */
	private View m_view;
	
	/**
	 * The adapter keeps its own m_nCurNavCourseID, so both copies are written to stay in step.
	 */
	public void SetNavCourseID(int pEntry){
		
		m_nCurNavCourseID = pEntry;
		navcourselistAdapter.m_nCurNavCourseID = pEntry;
	}
	/**
	 * Replaced in the constructor by the display density.
	 */
	float m_fDensity = 3;
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. With density 3, 54 dp gives
	 * 162.5, which becomes 162.
	 */
	private int dip2px(float dpValue) {

		return (int) (dpValue * m_fDensity + 0.5);
	}   
	
	/**
	 * Toggles the navigation mark. With no mark set, the clicked course becomes marked, and
	 * clicking the marked course clears the mark to -1. Clicking another course first repaints the
	 * old row without the icon, because updateView's reset loop restores backgrounds and text
	 * colours but not icons.
	 */
	private AdapterView.OnItemClickListener m_ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			int m_SelectItem = position;
			ShowCourseClass showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(m_SelectItem);

			if(m_nCurNavCourseID == -1){
				m_nCurNavCourseID = showcourseClass.m_nID;
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, true);
			}else if(m_nCurNavCourseID == showcourseClass.m_nID){
				m_nCurNavCourseID = -1;
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, false); 
			}else{
				SetNavCourseLineSel(m_nCurNavCourseID, false);
				m_nCurNavCourseID = showcourseClass.m_nID;
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, true); 
			}
			
			// Written after the repaint, so they override the selection that SetNavCourseLineSel
			// set for the old row.
			navcourselistAdapter.m_SelectItem = m_SelectItem;    
			m_nSelectCourseID = showcourseClass.m_nID;
			navcourselistAdapter.m_nCurNavCourseID = m_nCurNavCourseID;  
			// Sends the navigation ID after the toggle, so it is -1 when the click cleared the
			// mark.
			mCommand.OnCommand(0, m_view, m_nCurNavCourseID, showcourseClass.m_bShowFlag, WndType);   
			
			
		}
	};
			
	/**
	 * Set once a dismiss animation starts; from then on long clicks are ignored.
	 */
	private boolean m_bCancelWnd = false;
	/**
	 * Highlights and selects the row without changing the navigation mark, showing the icon only
	 * when the row is the marked course. Returning true consumes the press, so no click toggle
	 * follows.
	 */
	private AdapterView.OnItemLongClickListener m_ItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(m_bCancelWnd == true){
				return true;
			}
			
			int m_SelectItem = position;
			ShowCourseClass showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(m_SelectItem);
			
			if(m_nCurNavCourseID == -1){
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, false);
			}else if(m_nCurNavCourseID == showcourseClass.m_nID){
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, true); 
			}else{
				updateView(m_SelectItem, showcourseClass.m_bShowFlag, false);
			}
			
			navcourselistAdapter.m_SelectItem = m_SelectItem; 
			m_nSelectCourseID = showcourseClass.m_nID;
			// Unlike a click, code 1 carries the pressed course's own ID.
			mCommand.OnCommand(1, m_view, showcourseClass.m_nID, showcourseClass.m_bShowFlag, WndType);
			return true;
		}
	};
	
	/**
	 * The context must be an Activity because its inflater is used. The portrait flag picks the
	 * layout resource and also decides whether title code 1 uses the stepwise or the fast moves.
	 */
	public NavCourseListLayout(Context context, boolean bScreen_portrait) { 
		super(context);   
		m_bScreen_portrait = bScreen_portrait;
		
		if(m_bScreen_portrait == true)
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.coursesellist_layout, this); 
		else
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.coursesellist_layout_land, this); 
		
		// Touch slop feeds the swipe thresholds in onTouchEvent, and density feeds dip2px.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();  
		m_fDensity = context.getResources().getDisplayMetrics().density;
		
		// Starts disabled. Once enabled, a press sends code 5 with the selected course, and it
		// does nothing while no course is selected.
		final ButtonNewView button1 = (ButtonNewView)findViewById(R.id.CourseListButton1);    
		button1.SetTitle("图上定位");    
		button1.SetEnable(false); 
		button1.setOnCommandListener(new ButtonNewView.OnCommandListener() { 
			public void OnCommand(int msg, int pEntry) {
				
				if(m_nSelectCourseID<0)
					return;   
				mCommand.OnCommand(5, m_view, m_nSelectCourseID, true, WndType); 
			}
		});
		
		// Follows the same pattern as button one, but sends code 6 with the navigation-marked
		// course.
		final ButtonNewView button2 = (ButtonNewView)findViewById(R.id.CourseListButton2);    
		button2.SetTitle("开始航线导航");    
		button2.SetEnable(false); 
		button2.setOnCommandListener(new ButtonNewView.OnCommandListener() {  
			public void OnCommand(int msg, int pEntry) {
				
				if(m_nCurNavCourseID<0)
					return;   
				mCommand.OnCommand(6, m_view, m_nCurNavCourseID, true, WndType); 
			}
		});
		
		TitleBarView titlebar = (TitleBarView)findViewById(R.id.WorkTitleView); 
		titlebar.SetTitleString(R.drawable.ic_navcourse, "选择导航航线");     
		
		// Looks up the same title view again; its commands drive dismissing and the vertical
		// moves.
		TitleBarView contentbar = (TitleBarView)findViewById(R.id.WorkTitleView); 
		contentbar.setOnCommandListener(new TitleBarView.OnCommandListener() {  
			public void OnCommand(int msg, int pEntryID) { 
				
				// Code -1 dismisses the panel, sliding right when pEntryID is positive and left
				// otherwise.
				if (msg == -1)
				{
					if(pEntryID > 0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}
				else if(msg == 0){
					// Code 0 moves one state down when pEntryID is positive, or up otherwise,
					// using fastDoMoveWnd. It is ignored until MakeViewRect has set a state.
					if(WndType < 0)
						return;
					if(pEntryID > 0){
						fastDoMoveWnd(true);
					}else{
						fastDoMoveWnd(false);
					}
				}
				else if(msg == 1){
					// Code 1 cycles through the states on each press, with m_bLoopFlag true
					// meaning heading up. In portrait, starting at 1 with the flag set, presses
					// give 2, 3, then 1 (flag cleared), 0, then 1 (flag set), and the cycle
					// repeats.
					if(m_bScreen_portrait){
						if(WndType < 0)
							return;
						if(m_bLoopFlag){
							if(WndType == 3){
								DoMoveWnd(true);
								m_bLoopFlag = false;
							}else{ 
								DoMoveWnd(false);
							}
						}else{
							if(WndType == 0) {
								DoMoveWnd(false);
								m_bLoopFlag = true;
							}else{ 
								DoMoveWnd(true);
							}
						}
					}
					else{
						// Landscape uses the fast moves, which go from 1 straight to 3. Starting
						// at 3, presses give 1 (flag cleared), 0, 1 (flag set), then 3.
						if(WndType < 0)
							return;
						if(m_bLoopFlag){
							if(WndType == 3){
								fastDoMoveWnd(true);
								m_bLoopFlag = false;
							}else{ 
								fastDoMoveWnd(false);
							}
						}else{
							if(WndType == 0) {
								fastDoMoveWnd(false);
								m_bLoopFlag = true;
							}else{ 
								fastDoMoveWnd(true);
							}
						}
					}
				}
				else if(msg == 2){
					// Code 2 only lifts a collapsed panel back to state 1.
					if(WndType == 0){
						DoMoveWnd(false); 
					}
				}
			} 
		});
	}
	
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	

	/**
	 * Must run before any data method, AnimationShow or click, because they all use
	 * navcourselistAdapter; it also clears the selection ID. A -1 command from the list view
	 * dismisses the panel, to the right when param is 1.
	 */
	public void CreateListView(Context context){
		
		navcourselistAdapter = new NavCourseListAdapter(context);
		m_nSelectCourseID = -1;
		ScrollListView lv = (ScrollListView)findViewById(R.id.CourseListView1); 
		lv.setAdapter(navcourselistAdapter);  
		lv.setOnItemClickListener(m_ItemClickListener);  
		lv.setOnItemLongClickListener(m_ItemLongClick);    
		
		lv.setOnCommandListener(new ScrollListView.OnCommandListener() {  
			public void OnCommand(int msg, int param) { 
				
				if (msg == -1)
				{ 
					if(param == 1)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				} 
			} 
		});
	}
	
	/**
	 * Repaints only rows on screen, since list children exist only for visible positions. It first
	 * resets every visible row to the plain background, with black or grey text by show flag.
	 * Then, if itemIndex is visible, that row gets the selected background, the course icon when
	 * bFlag is set or the empty icon otherwise, and black text when shown or white when hidden.
	 */
	private void updateView(int itemIndex, boolean show, boolean bFlag) {    
	    
	    ScrollListView lv = (ScrollListView)findViewById(R.id.CourseListView1);    
	    //得到第一个可显示控件的位置，  
	    int visiblePosition = lv.getFirstVisiblePosition();  
	    //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新  
	    int itemcount = lv.getLastVisiblePosition();  
	    
	    for(int i=visiblePosition; i<=itemcount; i++){
	    	

			// The child index is relative to the first visible position: with the first visible
			// position 10, position 12 is child 2.
			View v = lv.getChildAt(i - visiblePosition); 
			v.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			TextView textview_title = (TextView)v.findViewById(R.id.ItemTitle);     
			TextView textview = (TextView)v.findViewById(R.id.ItemText); 
			ShowCourseClass showcourseClass = navcourselistAdapter.m_CourseClassList.get(i);
			if(showcourseClass.m_bShowFlag == true){    
				textview_title.setTextColor(SHOWTEXT_COLOR); 
				textview.setTextColor(SHOWTEXT_COLOR); 
			}else{ 
				textview_title.setTextColor(NOSHOWTEXT_COLOR); 
				textview.setTextColor(NOSHOWTEXT_COLOR); 
			}
	    }
	    	    
	    // A target that is off screen gets no highlight, but the reset above still runs.
	    if(itemIndex < visiblePosition || itemIndex > itemcount)
	    	return;
	    	    
	    View v = lv.getChildAt(itemIndex - visiblePosition); 
		v.setBackgroundColor(SEL_BACKGROUND_COLOR);
		ImageView imageview = (ImageView)v.findViewById(R.id.ItemImage);  
		int iconID = R.drawable.ic_null;
		if(bFlag)
			iconID = R.drawable.ic_navcourse; 
		imageview.setImageDrawable(this.getResources().getDrawable(iconID));   
				
		TextView textview_title = (TextView)v.findViewById(R.id.ItemTitle);     
		TextView textview = (TextView)v.findViewById(R.id.ItemText); 
		
		textview_title.setTextColor(SEL_NOSHOWTEXT_COLOR); 
		textview.setTextColor(SEL_NOSHOWTEXT_COLOR); 
		if(show == true){    
			textview_title.setTextColor(SHOWTEXT_COLOR); 
			textview.setTextColor(SHOWTEXT_COLOR); 
		}else{ 
			textview_title.setTextColor(SEL_NOSHOWTEXT_COLOR); 
			textview.setTextColor(SEL_NOSHOWTEXT_COLOR); 
		}
	}  
	
	/**
	 * Builds one course entry and appends it, storing y as latitude and x as longitude. The
	 * adapter's selected row is cleared, but the selection ID becomes the new course, so button
	 * one then refers to it.
	 */
	void AppendData(boolean show, int pEntryID, String name, int time, float y, float x){
		
		ShowCourseClass showcourseClass = new ShowCourseClass();  
		showcourseClass.m_bShowFlag = show;
		showcourseClass.m_nID = pEntryID;
		showcourseClass.m_sCourseName = name;
		showcourseClass.m_nModifyTime = time;
		showcourseClass.fLatitude = y; 
		showcourseClass.fLongitude = x;
		
		navcourselistAdapter.m_CourseClassList.add(showcourseClass);
		navcourselistAdapter.m_SelectItem = -1;
		m_nSelectCourseID = showcourseClass.m_nID;
	}
	
	/**
	 * Finds the first entry with the ID, highlights it, makes it the selection and reports code 4
	 * with the navigation-marked ID rather than pEntryID, then scrolls to it. An unknown ID does
	 * nothing. The highlight runs before the scroll, so a row that is off screen is not repainted
	 * by updateView.
	 */
	void SetScrollToCourse(int pEntryID){
		
		ShowCourseClass showcourseClass;
		for(int i=0; i<navcourselistAdapter.m_CourseClassList.size(); ++i){    
			
			showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(i);
			if(showcourseClass.m_nID == pEntryID){
				ScrollListView lv = (ScrollListView)findViewById(R.id.CourseListView1);  

				boolean bFlag = false;
				if(showcourseClass.m_nID == m_nCurNavCourseID)
					bFlag = true;
				updateView(i, showcourseClass.m_bShowFlag, bFlag); 
				navcourselistAdapter.m_SelectItem = i;      
				m_nSelectCourseID = showcourseClass.m_nID;
				mCommand.OnCommand(4, m_view, m_nCurNavCourseID, showcourseClass.m_bShowFlag, WndType);     
				lv.smoothScrollToPosition(i);
				break;
			}  
		}
	} 

	/**
	 * Highlights and selects the course, with the icon when bSel is set, without reporting
	 * anything. The click handler uses it to clear the icon from the previously marked row.
	 */
	void SetNavCourseLineSel(int pEntryID, boolean bSel){
		
		ShowCourseClass showcourseClass;
		for(int i=0; i<navcourselistAdapter.m_CourseClassList.size(); ++i){    
			 
			showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(i);
			if(showcourseClass.m_nID == pEntryID){
				updateView(i, showcourseClass.m_bShowFlag, bSel); 
				navcourselistAdapter.m_SelectItem = i;      
				m_nSelectCourseID = showcourseClass.m_nID;
				break;
			}
		}  
	}
	
	/**
	 * Changes the show flag of the first matching course and repaints it, with the icon only if it
	 * is the marked course. It then selects it and reports code 2 with the course's ID and new
	 * flag.
	 */
	void SetCourseLineShow(int pEntryID, boolean show){
		
		ShowCourseClass showcourseClass;
		for(int i=0; i<navcourselistAdapter.m_CourseClassList.size(); ++i){    
			
			showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(i);
			if(showcourseClass.m_nID == pEntryID){
				
				showcourseClass.m_bShowFlag = show;
				navcourselistAdapter.m_CourseClassList.set(i, showcourseClass);
		
				if(m_nCurNavCourseID == pEntryID)
					updateView(i, showcourseClass.m_bShowFlag, true);
				else
					updateView(i, showcourseClass.m_bShowFlag, false);
				
				navcourselistAdapter.m_SelectItem = i;   
				m_nSelectCourseID = showcourseClass.m_nID;
				mCommand.OnCommand(2, m_view, showcourseClass.m_nID, showcourseClass.m_bShowFlag, WndType);
				break;
			}  
		}
	}  
	
	/**
	 * Removes the first entry with the ID and returns true, or returns false when none matches.
	 * The selection is always cleared, and so is the navigation mark if it was this course. Code 3
	 * therefore carries -1 in that case, and the remaining marked ID otherwise.
	 */
	boolean RemoveCourseLineFromList(int pEntryID){
		
		ShowCourseClass showcourseClass;
		for(int i=0; i<navcourselistAdapter.m_CourseClassList.size(); ++ i){ 
			
			showcourseClass = (ShowCourseClass)navcourselistAdapter.m_CourseClassList.get(i);
			if(showcourseClass.m_nID == pEntryID){
				
				navcourselistAdapter.m_CourseClassList.remove(i);
				navcourselistAdapter.m_SelectItem = -1;
				m_nSelectCourseID = -1;
				if(m_nCurNavCourseID == pEntryID)
					m_nCurNavCourseID = -1;
			    
				navcourselistAdapter.notifyDataSetChanged();
				mCommand.OnCommand(3, m_view, m_nCurNavCourseID, false, WndType);
				return true;
			}
		}
		return false;
	} 
	
	private Animation translateAnimation;    
	/**
	 * State requested for after the slide-in; it is forced to 3 in landscape.
	 */
	private int last_windtype;
	/**
	 * Milliseconds per pixel of movement. AnimationShow sets it so that a slide across the full
	 * bottom distance lasts 300 ms.
	 */
	private float fAnimaSpeed = (float)0.1;
	private boolean m_bScreen_portrait;
	/**
	 * Slides the panel in from bottom pixels below over 300 ms. With bottom 1200 the speed becomes
	 * 0.25 ms per pixel, which later vertical moves reuse, so a 400 pixel move takes 100 ms. right
	 * minus 54 dp sets the row text width. When the slide ends, the panel is made visible, child
	 * rectangles are recorded and a requested state of 2 or 3 is animated to. A requested 0 or 1
	 * leaves the state MakeViewRect set.
	 */
	void AnimationShow(int right, int bottom, View view, int Type){ 
		
		navcourselistAdapter.nItemTextWidth = right - dip2px(54);
		m_view = view; 
		
		fAnimaSpeed = (float)(300.0/bottom);
		last_windtype = Type; 
		if(m_bScreen_portrait == false)
			last_windtype = 3;
		
		translateAnimation = new TranslateAnimation(0f, 0f,               
				bottom, 0f);             
		translateAnimation.setDuration((long)(fAnimaSpeed * bottom));             

		startAnimation(translateAnimation);     

		// Lets the layout take focus in touch mode, which onKeyUp needs in order to see the back
		// key.
		setFocusableInTouchMode(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {            

			@Override            
			public void onAnimationStart(Animation animation) {                 
	         
			}             
			@Override            
			public void onAnimationRepeat(Animation animation) {                 
	             
			}             
			@Override            
			public void onAnimationEnd(Animation animation) {                 
				setVisibility(View.VISIBLE);
				MakeViewRect();
				
				if(last_windtype==0 || last_windtype==1){
					 
				}else{
					DoMoveToWnd(last_windtype);  
				}
			}           
		});
	} 
	
	/**
	 * Remembers the direction of the running move, so its end listener knows whether to apply the
	 * new state.
	 */
	private boolean m_bDownUpFlag = false;
	/**
	 * Direction of the title bar's code 1 cycle: true heads up, false heads down.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Slides the panel sideways by its right edge over 300 ms, to the right when bRightLeft is
	 * true. It then reports -1 with the marked ID and hides the panel.
	 */
	private void DoCancelMoveWnd(boolean bRightLeft){
		 
		m_bCancelWnd = true;
		if(bRightLeft){
			translateAnimation = new TranslateAnimation(0f, getRight(),                
					0f, 0f);  
		}else{
			translateAnimation = new TranslateAnimation(0f, -getRight(),                
					0f, 0f);  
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
				mCommand.OnCommand(-1, m_view, m_nCurNavCourseID, false, WndType);
				setVisibility(View.INVISIBLE);
			}           
		});  
		startAnimation(translateAnimation); 
	}
	/**
	 * Works like DoCancelMoveWnd to the right, but reports 0 as the entry and does not block long
	 * clicks.
	 */
	void CloseWorkWnd(){
		 
		translateAnimation = new TranslateAnimation(0f, getRight(),                
				0f, 0f);  
		 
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
				mCommand.OnCommand(-1, m_view, 0, false, WndType);
				setVisibility(View.INVISIBLE);
			}           
		});  
		startAnimation(translateAnimation); 
	}
	/**
	 * Returns -1 until the first slide-in has finished.
	 */
	int getWndType(){
		return WndType;
	}
	
	/**
	 * Children that follow the vertical moves; MakeViewRect builds the list once.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;
	private void AppendViewItem(int viewID, int nMoveStyle, int nShowStyle){
		
		ViewItem viewItem = new ViewItem();
		viewItem.SetViewID(viewID, nMoveStyle, nShowStyle); 
		m_ViewItemArray.add(viewItem);
	}
	
	/**
	 * Vertical state: -1 before setup, 0 collapsed (shifted down by the height below the title
	 * bar), 1 at the inflated positions, 2 with WorkView's top at a third of the height, and 3
	 * with it at the top.
	 */
	private int WndType = -1;
	/**
	 * Reads the layout's screen origin from the offset that getGlobalVisibleRect fills in.
	 */
	private void getCurrentLeftTopOnScreen(int[] leftTop){
		 
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		leftTop[0] = ptWindow.x;
		leftTop[1] = ptWindow.y;
	} 
	/**
	 * Title rectangle relative to this layout, with its top taken from WorkView; SetMoveWnd and
	 * the move methods derive every offset from it.
	 */
	private Rect m_StartTitleRect = null;
	 
	/**
	 * Does its work only once, while WndType is still -1. It sets state 1 and lists the children
	 * to move, adding LineView only in landscape. Each child records its rectangle against the
	 * layout's screen origin, and the title rectangle is stored with WorkView's top.
	 */
	private void MakeViewRect() {	 

		int[] leftTop = new int[2];
		getCurrentLeftTopOnScreen(leftTop);
		
		if(WndType < 0){
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, 0, 1);
			AppendViewItem(R.id.WorkTitleView, 0, 0);
			AppendViewItem(R.id.CourseListView1, 6, 1);
			if(m_bScreen_portrait == false)
				AppendViewItem(R.id.LineView, 0, 1);
			AppendViewItem(R.id.CourseListButton1, 0, 2);  
			AppendViewItem(R.id.CourseListButton2, 0, 2);
			
			m_StartTitleRect = new Rect();
			for(int i=0; i<m_ViewItemArray.size(); ++i){ 
				ViewItem viewItem = m_ViewItemArray.get(i);
				viewItem.MakeViewRect(this, leftTop[0], leftTop[1]);
			}  
			
			TitleBarView titlebar1 = (TitleBarView)findViewById(R.id.WorkTitleView);
			titlebar1.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-leftTop[0], -leftTop[1]);
			
			Rect worktitleRect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(worktitleRect); 
			worktitleRect.offset(-leftTop[0], -leftTop[1]);
			m_StartTitleRect.top = worktitleRect.top;
		}
	}
	
	/**
	 * Applies a state by moving the children, without animation. With height 1500, title top 600
	 * and bottom 720, state 0 shifts by 780, 1 by 0, 2 by 500 - 600 = -100, and 3 (or any other
	 * value) by -600. Both X arguments are the title's negated left. When collapsing, items with
	 * m_nMoveStyle 2 are hidden instead of moved.
	 */
	private void SetMoveWnd(int nType){
		
		WndType = nType;
		
		int offsetY = 0;
		if(WndType == 0){
			offsetY = getHeight()-m_StartTitleRect.bottom;
		}else if(WndType == 1){
			offsetY = 0;
		}else if(WndType == 2){
			offsetY = getHeight() * 1 / 3 - m_StartTitleRect.top;
		}else{
			offsetY = 0 - m_StartTitleRect.top;
		}
		
		int offsetX = -m_StartTitleRect.left;
		int toX = - m_StartTitleRect.left;
		
		for(int i=0; i<m_ViewItemArray.size(); ++i){ 
			ViewItem viewItem = m_ViewItemArray.get(i);
			if(WndType == 0 && viewItem.m_nMoveStyle == 2) 
				viewItem.HideKeepUpDownItem(this);
			else
				viewItem.MoveViewRect(this, offsetX, offsetY, toX, offsetY);
		}
	} 

	/**
	 * Reaches state 2 or 3 from state 1 after the slide-in; other values do nothing. It moves the
	 * children to the new state at once and animates the panel from offsetY below back to zero, so
	 * the panel appears to rise from its old spot. With the numbers in SetMoveWnd, state 2 gives
	 * 600 - 500 = 100.
	 */
	private void DoMoveToWnd(int nType){
		int offsetY = 0;
		if(nType == 2){
			WndType = 2;
			offsetY = m_StartTitleRect.top - (getHeight() * 1 / 3);
		}else if(nType == 3){
			WndType = 3;
			offsetY = m_StartTitleRect.top + 0; 
		}else
			return;	
		
		SetMoveWnd(WndType); 
		translateAnimation = new TranslateAnimation(0f, 0f,               
				offsetY, 0f);             
		// abs keeps the duration positive when the title starts above a third of the height and
		// the offset is negative.
		translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(offsetY)));    
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {            

			@Override            
			public void onAnimationStart(Animation animation) {                 
			}             
			@Override            
			public void onAnimationRepeat(Animation animation) {                 
			}             
			@Override            
			public void onAnimationEnd(Animation animation) {                 
				// Clears the finished animation and applies the state again, as onLayout does
				// after a relayout.
				clearAnimation();
				SetMoveWnd(WndType); 
				setVisibility(View.VISIBLE);
			}      
		}); 
		startAnimation(translateAnimation);  
	} 
	
	/**
	 * Steps one state. Down (true) goes from 3 or 2 to 1 and from 1 to 0; up goes from 0 to 1, 1
	 * to 2 and 2 to 3. At either end of the range it returns without moving. offsetY is the pixel
	 * gap between the old and new states.
	 */
	private void DoMoveWnd(boolean bDownUpFlag){
		
		m_bDownUpFlag = bDownUpFlag;
		int offsetY = 0;
		if(bDownUpFlag){
			if(WndType == 3){
				WndType = 1;
				offsetY = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType = 1;
				offsetY = m_StartTitleRect.top - (getHeight() * 1 / 3);
			}else if(WndType == 1){
				WndType = 0;
				offsetY = getHeight()-m_StartTitleRect.bottom;
			}else{
				return;
			}
		}else{
			if(WndType == 0){
				WndType++;
				offsetY = getHeight()-m_StartTitleRect.bottom;
			}else if(WndType == 1){
				WndType++;
				offsetY = m_StartTitleRect.top - (getHeight() * 1 / 3);
			}else if(WndType == 2){
				WndType++; 
				offsetY = getHeight() * 1 / 3;
			}else{
				return;
			}
		}
		
		// Moving down animates the old layout downward and applies the new state only when the
		// animation ends. Moving up applies the new state first and animates from below back to
		// zero. Either way the panel is seen to travel from the old position to the new one.
		if(bDownUpFlag){
			

			translateAnimation = new TranslateAnimation(0f, 0f,               
					0f, offsetY);   
		}else{
			SetMoveWnd(WndType); 
			translateAnimation = new TranslateAnimation(0f, 0f,               
					offsetY, 0f);   
		}
		 
		translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(offsetY)));    
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {            

			@Override            
			public void onAnimationStart(Animation animation) {                 
			}             
			@Override            
			public void onAnimationRepeat(Animation animation) {                 
			}             
			@Override            
			public void onAnimationEnd(Animation animation) {                 
				clearAnimation();
				// Only downward moves still need the new state applied at this point.
				if(m_bDownUpFlag){
					SetMoveWnd(WndType); 
				}
				setVisibility(View.VISIBLE);
			}      
		}); 
		startAnimation(translateAnimation);  
	}
	
	/**
	 * Same as DoMoveWnd, except that moving up from state 1 jumps straight to 3. The offsetY for
	 * that jump is the title top, 600 with the numbers in SetMoveWnd.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag){
		
		//bDownUpFlag true moves the window down, false moves it up
		m_bDownUpFlag = bDownUpFlag;
		int offsetY = 0;
		if(bDownUpFlag){
			if(WndType == 3){
				WndType = 1;
				offsetY = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType = 1;
				offsetY = m_StartTitleRect.top - (getHeight() * 1 / 3);
			}else if(WndType == 1){
				WndType = 0;
				offsetY = getHeight()-m_StartTitleRect.bottom;
			}else{
				return;
			}
		}else{
			if(WndType == 0){
				WndType++;
				offsetY = getHeight()-m_StartTitleRect.bottom;
			}else if(WndType == 1){
				WndType+=2;
				offsetY = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType++; 
				offsetY = getHeight() * 1 / 3;
			}else{
				return;
			}
		}
		
		if(bDownUpFlag){
			

			translateAnimation = new TranslateAnimation(0f, 0f,               
					0f, offsetY);   
		}else{
			SetMoveWnd(WndType); 
			translateAnimation = new TranslateAnimation(0f, 0f,                
					offsetY, 0f);   
		}
		 
		translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(offsetY)));    
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {            

			@Override            
			public void onAnimationStart(Animation animation) {                 
			}             
			@Override            
			public void onAnimationRepeat(Animation animation) {                 
			}             
			@Override            
			public void onAnimationEnd(Animation animation) {                 
				clearAnimation();
				if(m_bDownUpFlag){
					SetMoveWnd(WndType); 
				}
				setVisibility(View.VISIBLE);
			}      
		}); 
		startAnimation(translateAnimation);  
	}
	
	private boolean bTouchDown = false; 
	private int beforeX;   
	private int beforeY;  
	private int afterX;   
	private int afterY;   
	private VelocityTracker vTracker = null; 
	private int mTouchSlop;//touch valid distance 
	/**
	 * Minimum fling speed in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;
	
	/**
	 * Returns WorkView's top-left corner in screen coordinates.
	 */
	Point GetWorkViewPoint(){
		 
		Point pt = new Point();
		Rect worktitleRect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(worktitleRect);
		pt.x = worktitleRect.left;
		pt.y = worktitleRect.top;
		return pt;
	}
	
	/**
	 * Handles only single-pointer gestures that start inside WorkView. Event coordinates are
	 * rounded by adding 0.5 and turned into screen coordinates so they can be tested against
	 * WorkView's screen rectangle. A down starts velocity tracking, a move adds samples, and an up
	 * decides the gesture. A down elsewhere, a second pointer, or an up with no tracked down
	 * returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
        
		int[] leftTop = new int[2];
		Rect worktitleRect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(worktitleRect); 
		getCurrentLeftTopOnScreen(leftTop);
		int finalX = leftTop[0] + (int)(ev.getX() + 0.5);   
		int finalY = leftTop[1] + (int)(ev.getY() + 0.5); 
				
		int pointcount = ev.getPointerCount();
		if(pointcount != 1)
			return false;  
		
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {     
			
			if(worktitleRect.contains(finalX, finalY)){
				
				beforeX = finalX;   
				beforeY = finalY; 
				
			    // The tracker is obtained once and cleared for each new gesture.
			    if (vTracker == null) {   
			      vTracker = VelocityTracker.obtain();  
			    } else {  
			      vTracker.clear();   
			    }    
			    
			    vTracker.addMovement(ev); 
				bTouchDown = true;
				return true;
			}
	    }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
	    	
	    	if(bTouchDown){

				vTracker.addMovement(ev);
				return true;
			}
	    }
		else if(ev.getAction() == MotionEvent.ACTION_UP){
			
			if(bTouchDown){
				vTracker.addMovement(ev);    
				// Velocity is in pixels per second.
				vTracker.computeCurrentVelocity(1000);  
				afterX = finalX;   
				afterY = finalY; 
				bTouchDown = false;
			}
			else{
				return false;
			}
			
			int diff1 = Math.abs(afterX - beforeX);   
			int diff2 = Math.abs(afterY - beforeY);    
			if(diff1 < mTouchSlop && diff2 < mTouchSlop){ 
			}
			
			int angle_x = Math.abs(beforeX - afterX);  
			int angle_y = Math.abs(beforeY - afterY);   
		 
			// A horizontal fling needs a sideways distance of more than 1.7321 times the vertical
			// one and more than three touch slops, plus a sideways speed above 1000 pixels per
			// second. With slop 24, dx 300, dy 100 and speed 1500 it passes, since 300 > 173.2 and
			// 300 > 72, and dismisses toward the swipe direction.
			if(angle_x > 1.7321 * angle_y && angle_x > mTouchSlop * 3 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED){   
	        //Right-Left

				if(afterX > beforeX){
					DoCancelMoveWnd(true); 
				}else{
					DoCancelMoveWnd(false);
				}
				
				return true;
			}
			else if(angle_y > 1.7321 * angle_x && angle_y > mTouchSlop * 3 && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED){  
				//up-down

				if(afterY > beforeY){
					
					// A vertical fling uses the same tests on the other axis: moving down steps
					// the state down, and moving up steps it up.
					DoMoveWnd(true);

				}else{
					
					DoMoveWnd(false);
				}
				
				return true;
			}
			
			// A tap or slow drag that began on WorkView is still consumed, with no move.
			return true;
		}
		
		return false; 
	} 
	
	@Override              
    protected void onLayout(boolean changed, int l, int t, int r, int b) {   
		
		super.onLayout(changed, l, t, r, b);
		// Re-applies the current offsets after every layout pass, because a relayout puts children
		// back at their XML positions. The state must be 0 or above for this to run.
		if(WndType >= 0){
			SetMoveWnd(WndType);
		}
		
		Rect Rect0 = new Rect(l, t, r, b); 
	} 
	
	/**
	 * Back dismisses the panel to the right and consumes the key; other keys get the default
	 * handling.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
		
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    	{
    		DoCancelMoveWnd(true);
    		return true; 
    	}
    	}
    	
    	return super.onKeyUp(keyCode, event);
    }
}
