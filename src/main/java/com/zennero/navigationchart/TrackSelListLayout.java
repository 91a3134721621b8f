/*
 * A slide-in panel that lists tracks and lets the user pick a current track and a selected row. It
 * reports each choice through one listener, passing an integer command code, the view given to
 * AnimationShow, a file time, a show flag and the dock type. CreateListView must run before the
 * data methods, because it builds the adapter whose list they read and write. AnimationShow slides
 * the panel in and, when that animation ends, records the children's rectangles once. The panel
 * then docks at one of four heights held in WndType, from 0 (lowest) to 3 (highest), which
 * title-bar commands and vertical flings change. A horizontal fling, a title or list cancel, or
 * the back key slides it off sideways; each dock change pairs a TranslateAnimation with
 * SetMoveWnd, which shifts the recorded children.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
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

public class TrackSelListLayout extends RelativeLayout {
	/**
	 * Receives every command raised here: 0 item click, 1 long click, 2 show change, 4 scroll to
	 * track, 5 and 6 the two buttons, and -1 after sliding out. It is called without a null check,
	 * so it must be set before any of these can fire.
	 */
	private OnCommandListener mCommand = null;
	public interface OnCommandListener { 
		/**
		 * obj1 is always m_view, n1 a track file time, b1 a show flag and n2 the current WndType.
		 */
		void OnCommand(int commandType,View obj1,int n1,boolean b1,int n2);
	}
	public void setOnCommandListener(OnCommandListener listener)
	{
		mCommand =listener;
	}		
	/**
	 * Rows of shown tracks get black text and hidden ones grey; the highlighted row gets the blue
	 * background, with white text when its track is hidden and black when it is shown.
	 */
	private final int SHOWTEXT_COLOR = 0xFF000000;
	private final int NOSHOWTEXT_COLOR = 0xFFA0A0A0;
	private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF;
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	/**
	 * File time of the current track, or -1 for none; SetCurTrackFileTime, the click handler and
	 * SetTrackShow keep the adapter's copy equal to it.
	 */
	private int m_nCurTrackFileTime = -1;
	/**
	 * File time of the last selected row, or -1; button 1 does nothing while it is negative.
	 */
	private int m_nSelectFileTime = -1;
	float m_fDensity = 3;
	/**
	 * Set by every cancel slide; long clicks are ignored from then on, and nothing here clears it.
	 */
	private boolean m_bCancelWnd = false;
	private TrackSelListAdapter tracklistAdapter = null;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;
	/**
	 * Milliseconds per pixel for vertical slides, set in AnimationShow so that each move lasts in
	 * proportion to its distance.
	 */
	private float fAnimaSpeed = 0.1f;
	/**
	 * Dock height from 0 to 3, or -1 until the first MakeViewRect; title commands, SetMoveWnd and
	 * onLayout leave the panel alone while it is negative.
	 */
	private int WndType = -1;
	/**
	 * View kinds handed to ViewItem; only VIEW_TYPE and LISTVIEW_TYPE are used here.
	 */
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	
	/**
	 * Move styles for ViewItem; SetMoveWnd hides KEEPUP_KEEPDOWN items at dock 0 instead of moving
	 * them.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	/**
	 * Title bar rectangle in this layout's coordinates, except that its top is WorkView's top;
	 * every dock offset is measured from it.
	 */
	private Rect m_StartTitleRect = null;
	private ArrayList<ViewItem> m_ViewItemArray;
	private View m_view = null;
	/**
	 * Direction of the latest vertical move, true for down; it is a field because the
	 * animation-end listener reads it.
	 */
	private boolean m_bDownUpFlag = false;
	private boolean bTouchDown = false;
	/**
	 * Obtained on the first touch and reused by clearing it on each later touch-down.
	 */
	private VelocityTracker vTracker = null;
	/**
	 * Minimum fling speed in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;

	/**
	 * Direction of the title-bar move cycle: true climbs, false descends.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Dock requested by AnimationShow, applied when the entry animation ends.
	 */
	private int last_windtype; 
	private int mTouchSlop;
	
	public TrackSelListLayout(Context context,boolean m_bScreen_portrait) {
        super(context);
        this.m_bScreen_portrait = m_bScreen_portrait;
        // The orientation flag picks one of two layout resources, and it later picks slow or fast
        // title-bar moves.
        if(this.m_bScreen_portrait) {
        	((Activity) getContext()).getLayoutInflater().inflate(R.layout.tracksellist_layout, this);
        }
        else {
        	((Activity) getContext()).getLayoutInflater().inflate(R.layout.tracksellist_layout_land, this);
        }
        
        ViewConfiguration mViewConfiguration = ViewConfiguration.get(getContext());
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();//获得mTouchSlop值
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
        m_fDensity = metrics.density;
		TitleBarView buttontitile = (TitleBarView) this.findViewById(R.id.WorkTitleView); 
		buttontitile.SetTitleString(R.drawable.ic_course, "选择转换航迹");
		ButtonNewView button1 = (ButtonNewView) this.findViewById(R.id.TrackListButton1);
		button1.SetTitle("图上定位");
		button1.SetEnable(false);
		button1.setOnCommandListener(
				new ButtonNewView.OnCommandListener() {
					public void OnCommand(int arg1,int arg2) {  
						if(m_nSelectFileTime < 0) return;
						// Button 1 reports the selected row's file time, which may differ from the
						// current track.
						mCommand.OnCommand(5,m_view,m_nSelectFileTime,true,WndType);
					};
				}
			);
		ButtonNewView button2 = (ButtonNewView) this.findViewById(R.id.TrackListButton2);
		button2.SetTitle("开始转换航线");
		button2.SetEnable(false);
		button2.setOnCommandListener(
				new ButtonNewView.OnCommandListener() {
					public void OnCommand(int arg1,int arg2) {  
						// Button 2 reports the current track, so it needs one to be set.
						if(m_nCurTrackFileTime < 0) return;
						mCommand.OnCommand(6,m_view,m_nCurTrackFileTime,true,WndType);
					};
				}
			);
		
		buttontitile.setOnCommandListener	(
				new TitleBarView.OnCommandListener() { 
					public void OnCommand(int arg1,int arg2) {    
						// Code -1 is a cancel; a positive arg2 slides the panel right, anything
						// else slides it left.
						if(arg1 == -1) {
							if(arg2 > 0) {
								DoCancelMoveWnd(true);
							}
							else {
								DoCancelMoveWnd(false);
							}
							return;
						}
						if(arg1 == 0) { //fast move
							// Ignored until MakeViewRect has given WndType a dock.
							if(WndType<0) return;
							if(arg2 > 0) {
								fastDoMoveWnd(true);
							}
							else {
								fastDoMoveWnd(false);
							}
							return;
						}
						if(arg1 == 1) { //move
							if(m_bScreen_portrait)
							{
								if(WndType<0) return;
								// Portrait cycle, starting at dock 1 with the flag set: 1→2→3,
								// then down to 1 (clearing the flag), down to 0, then up to 1
								// (setting the flag) and again.
								if(m_bLoopFlag) {
									if(WndType == 3) {
										DoMoveWnd(true);
										m_bLoopFlag = false;
									}
									else {
										DoMoveWnd(false);
									}
								}
								else {
									if(WndType == 0) {
										DoMoveWnd(false);
										m_bLoopFlag = true;
									}
									else {
										DoMoveWnd(true);
									}
								}
							}
							else
							{
								if(WndType<0) return;
								if(m_bLoopFlag) {
									if(WndType == 3) {
										fastDoMoveWnd(true);
										m_bLoopFlag = false;
									}
									else {
										fastDoMoveWnd(false);
									}
								}
								else {
									if(WndType == 0) {
										fastDoMoveWnd(false);
										m_bLoopFlag = true;
									}
									else {
										fastDoMoveWnd(true);
									}
								}
							}
							
							return;
						}
						// Code 2 only lifts the panel from the lowest dock.
						if(arg1 == 2) {
							if(WndType == 0) DoMoveWnd(false);
						}
					};
				}
			);
	}	

	void	SetEnableButton1(boolean bFlag) {
		ButtonNewView button1 = (ButtonNewView) this.findViewById(R.id.TrackListButton1);
		button1.SetEnable(bFlag);
	}
	void	SetEnableButton2(boolean bFlag) {
		ButtonNewView button2 = (ButtonNewView) this.findViewById(R.id.TrackListButton2);
		button2.SetEnable(bFlag);
	}
	
	/**
	 * CreateListView must have run first, because the adapter is created there.
	 */
	public void SetCurTrackFileTime(int nTime) {
		m_nCurTrackFileTime = nTime;
		tracklistAdapter.m_nCurTrackFileTime = nTime;
	}
	/**
	 * Rounds to the nearest pixel, e.g. 54 dp at density 3 gives (int)(162 + 0.5) = 162.
	 */
	private int dip2px( float dpValue) {
    	return ((int) (dpValue * m_fDensity + 0.5));
    }
	/**
	 * Each call builds a fresh adapter, so tracks appended earlier are dropped and the selection
	 * is reset.
	 */
	public void        CreateListView(Context context) {
		tracklistAdapter  = new TrackSelListAdapter(context);
		m_nSelectFileTime = -1;
		ScrollListView listview1 = (ScrollListView) this.findViewById(R.id.TrackListView1); 
		listview1.setAdapter(tracklistAdapter);
		listview1.setOnItemClickListener( 
				new  AdapterView.OnItemClickListener() {
					@Override
		 	         public void onItemClick(AdapterView<?> parent,View v,int position,long id)
		 			 {  
						// A tap on the current track clears it; a tap on any other shown track
						// makes that one current; a tap on a hidden track leaves no current track.
						TrackClass track = tracklistAdapter.m_TrackClassList.get(position);
						if(m_nCurTrackFileTime == -1) {
							if(track.m_bShowFlag) {
								m_nCurTrackFileTime = track.nFileNameTime;  
								updateView(position,track.m_bShowFlag,true);
							}
							else {
								m_nCurTrackFileTime = -1; 
								updateView(position,track.m_bShowFlag,false);
							}
						}
						else {
							if(m_nCurTrackFileTime == track.nFileNameTime) { 
								m_nCurTrackFileTime = -1;
								updateView(position,track.m_bShowFlag,false);
							}
							else {
								// Repaints the visible rows and unmarks the previous current track
								// before the new state is drawn.
								SetTrackSel(m_nCurTrackFileTime,false);
								if(track.m_bShowFlag) { 
									m_nCurTrackFileTime = track.nFileNameTime;  
									updateView(position,track.m_bShowFlag,true);
								}
								else {
									m_nCurTrackFileTime = -1; 
									updateView(position,track.m_bShowFlag,false);
								}
							}
						}
						// The tapped row always becomes the selected row, whatever happened to the
						// current track.
						tracklistAdapter.m_SelectItem = position; 
						m_nSelectFileTime = track.nFileNameTime;
						tracklistAdapter.m_nCurTrackFileTime = m_nCurTrackFileTime;
						mCommand.OnCommand(0,m_view,m_nCurTrackFileTime,track.m_bShowFlag,WndType);
		 			 } 			
		 		}
		 	);
		listview1.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> va, View view,
							int position, long id) {
						// A long click selects the row without changing the current track; the
						// highlight icon only shows whether this row already is current.
						if(m_bCancelWnd) return true;
						TrackClass track = tracklistAdapter.m_TrackClassList.get(position);
						if(m_nCurTrackFileTime == -1) {
							updateView(position,track.m_bShowFlag,false);
						}
						else {
							if(m_nCurTrackFileTime == track.nFileNameTime) { 
								updateView(position,track.m_bShowFlag,true);
							}
							else {
								updateView(position,track.m_bShowFlag,false);
							}
						}
						tracklistAdapter.m_SelectItem = position; 
						m_nSelectFileTime = track.nFileNameTime;
						mCommand.OnCommand(1,m_view,track.nFileNameTime,track.m_bShowFlag,WndType);
						return true;
					}
				}
			);
		listview1.setOnCommandListener(new ScrollListView.OnCommandListener() {
				public void OnCommand(int arg1,int arg2) {
					// A cancel from the list slides right when arg2 is 1 and left otherwise.
					if(arg1 == -1 ) { //cancel
						if(arg2 == 1) {
							DoCancelMoveWnd(true);
						}
						else {
							DoCancelMoveWnd(false);
						}
						return;
					}
				}
			});

	}
	/**
	 * Repaints only the rows on screen, first resetting each to the unselected look, then
	 * highlighting index with an icon that marks it as current when sel is true.
	 */
	private void          updateView(int index,boolean showtype,boolean sel) { 
		ScrollListView listview1 = (ScrollListView) this.findViewById(R.id.TrackListView1);
		int start = listview1.getFirstVisiblePosition();
		int end = listview1.getLastVisiblePosition();
		for(int i=start;i<=end;i++) {
			// List children are indexed from the first visible position, not from the adapter's
			// start.
			View view = listview1.getChildAt(i-start);
			view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			TextView tView = (TextView)view.findViewById(R.id.ItemTitle);
			TextView TextView = (TextView)view.findViewById(R.id.ItemText);
			TrackClass track = tracklistAdapter.m_TrackClassList.get(i);
			if(track.m_bShowFlag) {
				tView.setTextColor(SHOWTEXT_COLOR);
				TextView.setTextColor(SHOWTEXT_COLOR);
			}
			else {
				tView.setTextColor(NOSHOWTEXT_COLOR);
				TextView.setTextColor(NOSHOWTEXT_COLOR);
			}
		}
		// An off-screen index gets no highlight; the reset above still applies.
		if(index < start || index>end) return;
		View view = listview1.getChildAt(index-start);
		view.setBackgroundColor(SEL_BACKGROUND_COLOR);
		ImageView imageview = (ImageView)view.findViewById(R.id.ItemImage); 
		int iamgeid = R.drawable.ic_null;
		if(sel) iamgeid = R.drawable.ic_course;
		imageview.setImageDrawable(getResources().getDrawable(iamgeid));
		TextView tView = (TextView)view.findViewById(R.id.ItemTitle);
		TextView TextView = (TextView)view.findViewById(R.id.ItemText); 
		
		// Hidden tracks keep white text on the blue background; shown ones are switched back to
		// black.
		tView.setTextColor(SEL_NOSHOWTEXT_COLOR);
		TextView.setTextColor(SEL_NOSHOWTEXT_COLOR);
		if(showtype) {
			tView.setTextColor(SHOWTEXT_COLOR);
			TextView.setTextColor(SHOWTEXT_COLOR);
		}
	}
	/**
	 * Adds a track at the end of the adapter's list and clears the selection, without touching the
	 * current track.
	 */
	void  AppendData(boolean showtype,int FileNameTime,int nstartTime,int nEndTime,float distance) {
		TrackClass track = new TrackClass();
		track.m_bShowFlag = showtype;
		track.nFileNameTime = FileNameTime;  
		track.nStartTime = nstartTime;
		track.nEndTime = nEndTime;
		track.fDistance = distance;
		tracklistAdapter.m_TrackClassList.add(track);
		tracklistAdapter.m_SelectItem = -1; 
		m_nSelectFileTime = -1;
	}
	 
	/**
	 * Selects the first track with this file time, reports it with code 4 and scrolls to it. The
	 * highlight is painted before scrolling, so a row that was off screen only gets the reset.
	 */
	void  SetScrollToTrack(int time) {
		for(int i=0;i<tracklistAdapter.m_TrackClassList.size();i++) {
			TrackClass track = tracklistAdapter.m_TrackClassList.get(i);
			if(track.nFileNameTime == time) {
				ScrollListView listview1 = (ScrollListView) this.findViewById(R.id.TrackListView1);
				boolean bsel = false;
				if(track.nFileNameTime == m_nCurTrackFileTime) bsel = true;
				updateView(i,track.m_bShowFlag,bsel); 
				tracklistAdapter.m_SelectItem = i; 
				m_nSelectFileTime = track.nFileNameTime;
				// The reported file time is the current track's, not the one searched for.
				mCommand.OnCommand(4,m_view,m_nCurTrackFileTime,track.m_bShowFlag,WndType);
				listview1.smoothScrollToPosition(i);
				return;
			} 
		}
	}
	/**
	 * Highlights the first track with this file time and makes it the selected row, without
	 * calling the listener.
	 */
	void  SetTrackSel(int time,boolean bSel) {
		for(int i=0;i<tracklistAdapter.m_TrackClassList.size();i++) { 
			TrackClass track = tracklistAdapter.m_TrackClassList.get(i);
			if(track.nFileNameTime == time) {
				updateView(i,track.m_bShowFlag,bSel); 
				tracklistAdapter.m_SelectItem = i; 
				m_nSelectFileTime = track.nFileNameTime;
				break;
			} 
		}
	}
	/**
	 * Changes a track's show flag; hiding the current track also clears the current track in both
	 * places, and code 2 reports the change.
	 */
	void  SetTrackShow(int time,boolean bshow) {
		for(int i=0;i<tracklistAdapter.m_TrackClassList.size();i++) {
			TrackClass track = tracklistAdapter.m_TrackClassList.get(i);
			if(track.nFileNameTime == time) {
				track.m_bShowFlag = bshow;
				tracklistAdapter.m_TrackClassList.set(i, track);
				if(m_nCurTrackFileTime == time) {
					if(track.m_bShowFlag) {
						updateView(i,track.m_bShowFlag,true);
					}
					else {
						m_nCurTrackFileTime = -1; 
						tracklistAdapter.m_nCurTrackFileTime = -1;
						updateView(i,track.m_bShowFlag,false);
					}
				}
				else {
					updateView(i,track.m_bShowFlag,false);
				}
				tracklistAdapter.m_SelectItem =i; 
				m_nSelectFileTime = track.nFileNameTime;
				tracklistAdapter.m_nCurTrackFileTime = m_nCurTrackFileTime;
				mCommand.OnCommand(2,m_view,track.nFileNameTime,track.m_bShowFlag,WndType);
				break; 
			}
		}
	}
	/**
	 * Duration is fAnimaSpeed × interval, always 300 ms. For example, interval 1500 gives 0.2 ms
	 * per pixel, so a later 600-pixel move takes 120 ms.
	 */
	void  AnimationShow(int width,int interval,View worldview,int nWindType) { 
		tracklistAdapter.nItemTextWidth = width - dip2px(54);
		m_view = worldview;
		fAnimaSpeed = (float)(300.0/interval); 
		last_windtype = nWindType;
		if(!m_bScreen_portrait) {
			last_windtype = 3;
		}
		// Slides the whole panel up from interval pixels below its place.
		translateAnimation = new TranslateAnimation(0,0,interval,0); 
		translateAnimation.setDuration((long)(fAnimaSpeed*interval));
		startAnimation(translateAnimation);
		setFocusableInTouchMode(true);
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(RelativeLayout.VISIBLE);
						MakeViewRect();
						// Only docks 2 and 3 need a move here; a request for 0 or 1 keeps WndType
						// as it is, which after the first MakeViewRect is 1.
						if(last_windtype != 0 && last_windtype != 1) {
							DoMoveToWnd(last_windtype);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
					
				}
		);
	}
	/**
	 * Slides the panel one full width right or left in 300 ms, then reports -1 with the current
	 * track and hides the panel.
	 */
	private void   DoCancelMoveWnd(boolean bLeft) {
		m_bCancelWnd = true;
		if(bLeft) {
			translateAnimation = new TranslateAnimation(0,getRight(),0,0);
		}
		else {
			translateAnimation = new TranslateAnimation(0,-getRight(),0,0);
		}
		
		translateAnimation.setDuration(300); 
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mCommand.OnCommand(-1,m_view,m_nCurTrackFileTime,false,WndType);
						setVisibility(RelativeLayout.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
					
				}
		); 
		startAnimation(translateAnimation);
	}	
	/**
	 * Same as a right cancel, but it reports 0 instead of the current track and leaves
	 * m_bCancelWnd unset.
	 */
	void CloseWorkWnd() {
		translateAnimation = new TranslateAnimation(0,getRight(),0,0);
		translateAnimation.setDuration(300); 
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mCommand.OnCommand(-1,m_view,0,false,WndType); 
						setVisibility(RelativeLayout.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
					
				}
		); 
		startAnimation(translateAnimation);
	}
	int getWndType() {
		return WndType;
	}
	/**
	 * Records a child by id with its kind and move style in the list that SetMoveWnd walks.
	 */
	private void      AppendViewItem(int rid,int type,int nFixedV) {
		ViewItem item = new ViewItem();
		item.SetViewID(rid,type,nFixedV);
		m_ViewItemArray.add(item);
	}
	/**
	 * Callers subtract these values to turn global rectangles into this layout's coordinates.
	 */
	private void getCurrentLeftTopOnScreen(int [] loc ) {
		// These are the position in the window, the space that getGlobalVisibleRect gives rects in.
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		loc[0] = ptWindow.x;
		loc[1] = ptWindow.y;
	}
	/**
	 * Runs its body only while WndType is negative, so the children's starting rectangles are
	 * captured once, after the entry animation, and the dock starts at 1.
	 */
	private void       MakeViewRect() {
		int loc[] = new int[2];
		getCurrentLeftTopOnScreen(loc);
		if(WndType<0) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView,VIEW_TYPE,1);
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.TrackListView1,LISTVIEW_TYPE,MOVEUP_KEEPDOWN);	
			if(!m_bScreen_portrait) {
				// The extra line view exists only in the landscape layout.
				AppendViewItem(R.id.LineView,VIEW_TYPE,MOVEUP_KEEPDOWN); 
			}
			AppendViewItem(R.id.TrackListButton1,VIEW_TYPE,KEEPUP_KEEPDOWN);	
			AppendViewItem(R.id.TrackListButton2,VIEW_TYPE,KEEPUP_KEEPDOWN);
			
			m_StartTitleRect = new Rect();
			for(int i=0;i<m_ViewItemArray.size();i++) { 
				m_ViewItemArray.get(i).MakeViewRect(this,loc[0], loc[1]);
			}
			TitleBarView titleview = (TitleBarView)findViewById(R.id.WorkTitleView);
			titleview.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-loc[0],-loc[1]);
			Rect rt = new Rect();
			View workview = (View)findViewById(R.id.WorkView);
			workview.getGlobalVisibleRect(rt);
			rt.offset(-loc[0], -loc[1]);
			// Swapping in WorkView's top makes the dock offsets measure from the top of the whole
			// panel.
			m_StartTitleRect.top = rt.top;
				
		}
	}
	/**
	 * Shifts every recorded child to the given dock. With height 1800, top 900 and bottom 1020:
	 * dock 0 moves down 780, dock 1 stays, dock 2 moves by 600 − 900 = −300 and dock 3 by −900.
	 * Every dock also moves left by the title's left edge.
	 */
	private void       SetMoveWnd(int WndType)
	{
		this.WndType = WndType;
		int iHMove = 0;
		int iVMove =0;
		if(this.WndType == 0)  { //低位标题
			iVMove = getHeight() - m_StartTitleRect.bottom; 
		}
		else if(this.WndType == 1)  { //中位标题
			iVMove = 0; 
		}
		else if(this.WndType == 2)  { //中高位标题
			iVMove = getHeight() *1/3 - m_StartTitleRect.top; 
		}
		else  { //高位标题
			iVMove = 0 - m_StartTitleRect.top;
		}
		iHMove = -m_StartTitleRect.left;
		for(int i=0;i<m_ViewItemArray.size();i++) {
			ViewItem item = m_ViewItemArray.get(i);
			// At the lowest dock the two buttons are hidden rather than moved.
			if(this.WndType == 0 && item.m_nMoveStyle == KEEPUP_KEEPDOWN)
			{
				item.HideKeepUpDownItem(this);
			}
			else
			{
				item.MoveViewRect(this,iHMove,iVMove,iHMove,iVMove);
			}
		}
	}
	/**
	 * Moves to dock 2 or 3 at once and animates from the old position. SetMoveWnd places the
	 * children first, and the animation starts iVMove pixels lower, so the panel appears not to
	 * jump.
	 */
	private void       DoMoveToWnd(int nWindId) { //移动到指定窗口位置
		int iVMove =0;
		if(nWindId == 2) {
			WndType = 2;
			iVMove = m_StartTitleRect.top - getHeight() *1/3; 
		}
		else if(nWindId == 3) {
			WndType = 3;
			iVMove = m_StartTitleRect.top + 0;
		}
		else {
			return;
		}
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0,0,iVMove,0); 
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(iVMove)));
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						clearAnimation();
						// After clearAnimation the offsets are applied again, so the final
						// position does not depend on the animation.
						SetMoveWnd(WndType);  
						setVisibility(RelativeLayout.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}

					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
				}
		);
		startAnimation(translateAnimation);
	}
	/**
	 * Steps one dock down (true) or up (false); going down from 3 or 2 lands on 1. iVMove is the
	 * distance between the two docks, e.g. 2→3 is height/3, because dock 2 puts the top at
	 * height/3 and dock 3 at 0.
	 */
	private void       DoMoveWnd(boolean bDownUp) {  
		int iVMove =0;
		m_bDownUpFlag = bDownUp;
		if(m_bDownUpFlag) {
			if(WndType == 3) {
				WndType = 1;
				iVMove = m_StartTitleRect.top; 
			}
			else if(WndType == 2) {
				WndType = 1;
				iVMove = m_StartTitleRect.top - getHeight() *1/3; 
			}
			else if(WndType == 1) {
				WndType = 0;
				iVMove = getHeight() - m_StartTitleRect.bottom; 
			}
			else {
				return;
			}
		}
		else {
			if(WndType == 0) {
				WndType+=1;
				iVMove = getHeight() - m_StartTitleRect.bottom;
			}
			else if(WndType == 1) {
				WndType+=1;
				iVMove = m_StartTitleRect.top - getHeight() * 1/3;
			}
			else if(WndType == 2) {
				WndType+=1;
				iVMove = getHeight() * 1/3;
			}
			else {
				return;
			}
		}
		// Going down, the panel slides from its place and the new offsets are applied only when
		// the animation ends. Going up, the offsets are applied first and the slide starts below.
		// In both cases the new WndType is already stored, so a quick second command builds on it.
		if(m_bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0,0,0,iVMove);
		}
		else { 
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0,0,iVMove,0); 
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(iVMove)));
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						clearAnimation();
						if(m_bDownUpFlag) {
							SetMoveWnd(WndType);
						}
						setVisibility(RelativeLayout.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}

					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
				}
		);
		startAnimation(translateAnimation);
	}
	/**
	 * Same as DoMoveWnd, except that the step up from dock 1 jumps straight to 3, covering the
	 * full top distance.
	 */
	private void       fastDoMoveWnd(boolean bDownUp) {  
		int iVMove =0;
		m_bDownUpFlag = bDownUp;
		if(m_bDownUpFlag) {
			if(WndType == 3) {
				WndType = 1;
				iVMove = m_StartTitleRect.top; 
			}
			else if(WndType == 2) {
				WndType = 1;
				iVMove = m_StartTitleRect.top - getHeight() *1/3; 
			}
			else if(WndType == 1) {
				WndType = 0;
				iVMove = getHeight() - m_StartTitleRect.bottom; 
			}
			else {
				return;
			}
		}
		else {
			if(WndType == 0) {
				WndType+=1;
				iVMove = getHeight() - m_StartTitleRect.bottom;
			}
			else if(WndType == 1) {
				WndType+=2;
				iVMove = m_StartTitleRect.top;
			}
			else if(WndType == 2) {
				WndType+=1;
				iVMove = getHeight() * 1/3;
			}
			else {
				return;
			}
		}
		if(m_bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0,0,0,iVMove);
		}
		else { 
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0,0,iVMove,0); 
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(iVMove)));
		translateAnimation.setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						clearAnimation();
						if(m_bDownUpFlag) {
							SetMoveWnd(WndType);
						}
						setVisibility(RelativeLayout.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}

					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
				}
		);
		startAnimation(translateAnimation);
	}
	
	
	/**
	 * Top-left of WorkView in the coordinates of getGlobalVisibleRect.
	 */
	Point GetWorkViewPoint() { 
		Rect rect = new Rect();
		View view = (View)findViewById(R.id.WorkView);
		view.getGlobalVisibleRect(rect);
		return new Point(rect.left,rect.top);
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Treats a single-finger gesture that starts inside WorkView as a fling: mostly horizontal
    	// slides the panel out, mostly vertical steps the dock.
    	int moveLocation[] = new int[2]; 
    	Rect rect = new Rect();
		View view = (View)findViewById(R.id.WorkView);
		view.getGlobalVisibleRect(rect);
    	getCurrentLeftTopOnScreen(moveLocation);
    	// Adds this layout's offset so the point is in the same space as WorkView's global
    	// rectangle.
    	int nX = (int) (event.getX() + 0.5) + moveLocation[0];
        int nY=(int) (event.getY() + 0.5) + moveLocation[1]; 
        // Multi-touch events are never consumed.
        if(event.getPointerCount() != 1) return false; 
        if (event.getAction() == MotionEvent.ACTION_DOWN) { 
        	// A touch-down outside WorkView is not consumed, so the rest of that gesture is not
        	// delivered here.
        	if(!rect.contains(nX,nY)) return false;
        	beforeX = nX;
        	beforeY = nY; 
        	if(vTracker == null)
        	{
        		vTracker = VelocityTracker.obtain();
        	}
            else
            {
                vTracker.clear();
            } 
        	vTracker.addMovement(event);
        	bTouchDown = true;
        	return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	if(bTouchDown)
        	{ 
        		vTracker.addMovement(event);
        		return true;
        	} 
        }  
        else if (event.getAction() == MotionEvent.ACTION_UP) {
        	if(bTouchDown)
        	{
        		vTracker.addMovement(event);
                vTracker.computeCurrentVelocity(1000);
                afterX = nX;
                afterY = nY; 
                bTouchDown = false; 
                float dx = (float)(Math.abs(afterX-beforeX)*1.0);
                float dy = (float)(Math.abs(afterY-beforeY)*1.0);
                // 1.7321 is about √3, so the swipe must lie within 30° of the axis. With a touch
                // slop of 24, dx = 200 and dy = 100: 200 > 173.2 and 200 > 72, so a right swipe
                // faster than 1000 px/s slides the panel out to the right.
                if(dx > 1.7321*dy && Math.abs(afterX-beforeX) > mTouchSlop*3 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED ) {
                	if(afterX > beforeX) {//右移 
                		DoCancelMoveWnd(true); 
                	}
                	else {
                		DoCancelMoveWnd(false); 
                	}
                }
                else if(dy > 1.7321*dx && Math.abs(afterY-beforeY) > 3*mTouchSlop && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
                	// A downward swipe lowers the dock by one step, an upward one raises it.
                	if(afterY > beforeY) {//下移 
                		DoMoveWnd(true); 
                	}
                	else {
                		DoMoveWnd(false); 
                	}
                }
                // The end of any tracked gesture is consumed, whether or not it counted as a
                // fling.
                return true;
        	}
        } 	
        return false;    
    	    
    }
    @Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);   
        // A layout pass returns children to their XML places, so the current dock is applied again
        // after each pass, but only for types 0 and above.
        if(WndType>=0) SetMoveWnd(WndType); 
        Rect rect = new Rect(left,top,right,bottom);
    }
    /**
     * Back slides the panel out to the right and is consumed; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	DoCancelMoveWnd(true); 
           	return true;
            default:
           	break;
        }
       return super.onKeyUp(keyCode, event);
     }
    /**
     * Window-space points of the touch-down and touch-up that onTouchEvent compares.
     */
    private int beforeX;
    private int beforeY;
    private int afterX;
    private int afterY;

}
