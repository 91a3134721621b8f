/*
 * Shows a sliding panel with a list of tracks, lets the user toggle each track's visibility and
 * select one, and reports each action to one OnCommandListener as a numeric code with a file time,
 * show flag and current position. AnimationShow slides the panel into view. When that animation
 * ends, MakeViewRect records the child views and the title's rectangle, and every later vertical
 * move is measured from them. WndType holds the vertical position, 0 to 3, and SetMoveWnd
 * re-applies it to the children on each layout pass. Title bar taps, vertical flings and title
 * commands change that position. Horizontal flings, the back key and cancel commands slide the
 * panel out sideways and hide it. CreateListView must run before the list methods and
 * AnimationShow, since they use the adapter it creates.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class TrackListLayout extends  RelativeLayout {
	
	/**
	 * Codes sent through this interface: -1 after the panel has slid out sideways, 0 when a
	 * track's show flag is toggled or set, 1 on a long press, 3 after a removal, 4 after scrolling
	 * to a track, and 5 from the first button; nWndType carries the position at the time of the
	 * call.
	 */
	public interface OnCommandListener {
        void OnCommand(int type, View ptrview,int nFileNameTime, boolean bShowFlag,int nWndType);
    }
	
	/**
	 * Passed back as ptrview in every command; it stays null until AnimationShow sets it.
	 */
	private View m_view;

	private final int SHOWTEXT_COLOR = Color.BLACK;
	private final int NOSHOWTEXT_COLOR = 0xffa0a0a0;

	private final int SEL_NOSHOWTEXT_COLOR = Color.WHITE;
	
	private final int NOSEL_BACKGROUND_COLOR =  0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	
	/**
	 * File time of the selected track, or -1 when nothing is selected; the button command is
	 * ignored while it is -1.
	 */
	private int m_nSelectFileTime = -1;
	/**
	 * Pixels per dp; the constructor replaces it with the display density.
	 */
	float m_fDensity = 3;
	
	/**
	 * Set once a sideways slide-out starts; after that, long presses are consumed without acting.
	 */
	private boolean m_bCancelWnd = false;
	
	private OnCommandListener mCommand = null;
	private TrackListAdapter tracklistAdapter = null;
	private boolean m_bScreen_portrait = true;

	private Animation translateAnimation= null;
	/**
	 * Milliseconds per pixel of travel. AnimationShow sets it so the entry slide takes 300 ms, and
	 * later vertical moves reuse it, so their duration grows with distance.
	 */
	private float fAnimaSpeed = (float) 0.1;
	/**
	 * Vertical position: -1 until the first entry animation ends, then 0 bottom, 1 as laid out, 2
	 * title at one third of the height, 3 title at the top (see SetMoveWnd).
	 */
	private int WndType = -1;
	/**
	 * Position to move to once the entry animation ends; only 2 and 3 cause a move.
	 */
	private int last_windtype;
	
	
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	
	/**
	 * Move styles stored with each registered child; in position 0, items with KEEPUP_KEEPDOWN are
	 * hidden rather than moved.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;

	/**
	 * Title rectangle in this layout's coordinates, with its top replaced by the WorkView top. All
	 * position offsets are measured from it, and it stays null until MakeViewRect first runs.
	 */
	private Rect m_StartTitleRect = null;
	/**
	 * Direction of the move in progress (true is toward position 0), read by the animation end
	 * listener to decide whether the children still need moving.
	 */
	private boolean m_bDownUpFlag;
	private ArrayList<ViewItem> m_ViewItemArray;
	
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * In pixels per second, since onTouchEvent computes velocities over 1000 ms.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private int mTouchSlop;
	private int beforeX;
	private int beforeY;	
	private int afterX;
	private int afterY;
	/**
	 * Direction of the title-tap cycle: true while taps step toward position 3, false while they
	 * step toward 0.
	 */
	private boolean m_bLoopFlag = true;
	
	public TrackListLayout(Context context,boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		if (m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.tracklist_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.tracklist_layout_land, this);
		// Used in onTouchEvent to tell taps from drags and to set the minimum fling distance.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		m_fDensity = context.getResources().getDisplayMetrics().density;
		TitleBarView titleview = (TitleBarView) findViewById(R.id.WorkTitleView);
		titleview.SetTitleString(R.drawable.ic_title_track, "选择航迹显示");

		ButtonNewView button1 = (ButtonNewView) findViewById(R.id.TrackListButton1);
		button1.SetTitle("图上定位");
		// Stays disabled until SetEnableButton1 enables it; even when enabled, a tap does nothing
		// while no track is selected.
		button1.SetEnable(false);
		button1.setOnCommandListener(new ButtonNewView.OnCommandListener() {

			@Override
			public void OnCommand(int type, int value) {
				if (m_nSelectFileTime < 0)
					return;
				// Command 5 always reports a show flag of true, whatever the selected track's
				// stored flag is.
				mCommand.OnCommand(5, m_view,m_nSelectFileTime, true,WndType);
			}
		});
		
		titleview.setOnCommandListener(new TitleBarView.OnCommandListener() {
			
			@Override
			public void OnCommand(int type, int value) {
				// Type -1 slides the panel out, to the right for a positive value and to the left
				// otherwise.
				if (type == -1) {
					if (value > 0) {
						DoCancelMoveWnd(true);
					}
					else {
						DoCancelMoveWnd(false);
					}
				}
				else if (type == 0) {
					
					// Moves need m_StartTitleRect, which exists only after the entry animation has
					// set WndType.
					if (WndType < 0)
						return;
					
					if (value > 0) {
						fastDoMoveWnd(true);
					}
					else {
						fastDoMoveWnd(false);
					}
				}
				else if (type == 1) {
					
					// Each tap steps one position. DoMoveWnd(false) steps toward 3 and
					// DoMoveWnd(true) toward 0, and m_bLoopFlag turns the cycle at each end, so
					// starting from 1 the taps give 2, 3, 1, 0, 1, 2 and so on.
					if (m_bScreen_portrait)  {  // 竖屏
						
						if (WndType < 0)
							return;
						
						if ( m_bLoopFlag ){
							if( WndType == 3) {
								DoMoveWnd(true);						
								m_bLoopFlag = false;
							}
							else 
								DoMoveWnd(false);
						}
						else {
							if( WndType == 0){
								DoMoveWnd(false);
								m_bLoopFlag = true;
							}
							else {
								DoMoveWnd(true);
							}
						}
					}
					else {
						// Landscape uses the fast steps, which skip position 2: starting at 3 with
						// the flag set, the taps give 1, 0, 1, 3, 1 and so on.
						if (WndType < 0)
							return;
						
						if ( m_bLoopFlag ){
							if( WndType == 3) {
								fastDoMoveWnd(true);
								m_bLoopFlag = false;
							}
							else 
								fastDoMoveWnd(false);
						}
						else {
							if( WndType == 0){
								fastDoMoveWnd(false);
								m_bLoopFlag = true;
							}
							else {
								fastDoMoveWnd(true);
							}
						}
					}
				} 
				else if (type == 2) {
					// Only lifts the panel out of the bottom position, back to position 1.
					if(WndType == 0) // 在最下面
						DoMoveWnd(false);
				}
			}
		});

		
	}

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	/**
	 * Enables or disables the button that sends command 5.
	 */
	void SetEnableButton1(boolean bFlag) {
		ButtonNewView button1 = (ButtonNewView) findViewById(R.id.TrackListButton1);
		button1.SetEnable(bFlag);
	}

	/**
	 * Rounds to the nearest pixel; at density 3, 54 dp gives (int) 162.5 = 162.
	 */
	private int dip2px(float dpValue) 
	{
	     return (int) (dpValue * m_fDensity + 0.5);
	}
	
	/**
	 * Creates a new adapter and clears the selection; must run before AppendData and the other
	 * list methods.
	 */
	public void CreateListView(Context context) {
		tracklistAdapter = new TrackListAdapter(context);
		m_nSelectFileTime = -1;
		ScrollListView lv = (ScrollListView) findViewById(R.id.TrackListView1);
		lv.setAdapter(tracklistAdapter);
		lv.setOnItemClickListener(onListViewItemClick);
		lv.setOnItemLongClickListener(onListViewItemLongClick);
		lv.setOnCommandListener(onListViewCommand);
		
	}

	// 列表点击事件
	private AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			int m_SelectItem = position;

			// Toggles the tapped track's show flag, repaints the visible rows, selects the track
			// and reports command 0 with the new flag. mCommand is called without a null check, so
			// the listener must already be set.
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(m_SelectItem);
			trackclass.m_bShowFlag = !trackclass.m_bShowFlag;
			tracklistAdapter.m_TrackClassList.set(m_SelectItem, trackclass);
			updateView(m_SelectItem,trackclass.m_bShowFlag);
			tracklistAdapter.m_SelectItem = m_SelectItem;
			m_nSelectFileTime = trackclass.nFileNameTime;
			mCommand.OnCommand(0, m_view, trackclass.nFileNameTime,trackclass.m_bShowFlag,WndType);
		}
	};
	
	// 列表长按事件
	private AdapterView.OnItemLongClickListener onListViewItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Consumed without acting once a slide-out has begun, so no command 1 follows a
			// dismissal.
			if (m_bCancelWnd)
				return true;
			
			int m_SelectItem = position;
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(m_SelectItem);
			// Unlike a click, a long press selects the track without changing its show flag.
			updateView(m_SelectItem,trackclass.m_bShowFlag);
			tracklistAdapter.m_SelectItem = m_SelectItem;
			m_nSelectFileTime = trackclass.nFileNameTime;
			mCommand.OnCommand(1, m_view, trackclass.nFileNameTime,trackclass.m_bShowFlag,WndType);
			
			return true;
		}
	};

	
	// 列表操作
	private ScrollListView.OnCommandListener onListViewCommand = new ScrollListView.OnCommandListener() {
		
		@Override
		public void OnCommand(int type, int value) {
			// A value of 1 slides the panel out to the right; any other value slides it left.
			if (type == -1) { // 取消
				if (value == 1)
					DoCancelMoveWnd(true);
				else
					DoCancelMoveWnd(false);
			}
		}
	};
	
	private void updateView(int position,boolean bFlag) {
		
		ScrollListView lv = (ScrollListView) findViewById(R.id.TrackListView1);
		
		// Only the rows on screen are touched, and child indices start at the first visible
		// position: with rows 5 to 9 visible, position 7 is child 2.
		int visiblePosition = lv.getFirstVisiblePosition();
		int nLastPosition = lv.getLastVisiblePosition();
		
		for (int i=visiblePosition;i<=nLastPosition;i++) {
			
			View view = lv.getChildAt(i - visiblePosition);
			
			// Each visible row is first reset to the unselected look, grey text for hidden tracks
			// and black for shown ones, which also clears any earlier highlight.
			view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			
			// 列表的标题
			TextView ItemTitle = (TextView) view.findViewById(R.id.ItemTitle);
			TextView ItemText = (TextView) view.findViewById(R.id.ItemText);
			
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(i);
			
			if (!trackclass.m_bShowFlag) {
				ItemTitle.setTextColor(NOSHOWTEXT_COLOR);
				ItemText.setTextColor(NOSHOWTEXT_COLOR);
			}
			else {
				ItemTitle.setTextColor(SHOWTEXT_COLOR);
				ItemText.setTextColor(SHOWTEXT_COLOR);
			}
		}
		
		// A selected row that is off screen gets no highlight here.
		if (position < visiblePosition || position > nLastPosition)
			return;
		
        View view = lv.getChildAt(position - visiblePosition);
		
		view.setBackgroundColor(SEL_BACKGROUND_COLOR);
		
		ImageView ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
		Drawable drawable;
		// The icon follows bFlag as passed in, not the stored flag of the row.
		if (bFlag)
			drawable = getResources().getDrawable(R.drawable.ic_track);
		else
			drawable = getResources().getDrawable(R.drawable.ic_tracknull);
		
        ItemImage.setImageDrawable(drawable);
		
		TextView ItemTitle = (TextView) view.findViewById(R.id.ItemTitle);
		TextView ItemText = (TextView) view.findViewById(R.id.ItemText);
		
		{
			
			// In the selected row, hidden tracks get white text on the blue background and shown
			// tracks get black text.
			ItemTitle.setTextColor(SEL_NOSHOWTEXT_COLOR);
			ItemText.setTextColor(SEL_NOSHOWTEXT_COLOR);
			
			if (bFlag) {
				ItemTitle.setTextColor(SHOWTEXT_COLOR);
				ItemText.setTextColor(SHOWTEXT_COLOR);
			}
		}
	}

	/**
	 * Adds the track at the end of the adapter's list and clears the adapter's selection, without
	 * notifying the adapter.
	 */
	void AppendData(boolean bShowFlag,int nFileNameTime,int nTStartTime,int nTEndTime,float fDistance) {
		TrackClass trackclass = new TrackClass();
		trackclass.m_bShowFlag = bShowFlag;
		trackclass.nFileNameTime = nFileNameTime;
		trackclass.nStartTime = nTStartTime;
		trackclass.nEndTime = nTEndTime;
		trackclass.fDistance = fDistance;

		tracklistAdapter.m_TrackClassList.add(trackclass);
		tracklistAdapter.m_SelectItem = -1;
	}
	
	boolean RemoveTrackFromList(int nFileNameTime){
		
		int nTrackNum = tracklistAdapter.m_TrackClassList.size();
		
		// Removes the first track with this file time and returns true, or returns false when none
		// matches; returning right after the remove keeps the loop from reading past the shortened
		// list.
		for (int i=0;i<nTrackNum;i++) {
			
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(i);
			
			if (trackclass.nFileNameTime == nFileNameTime) {
				tracklistAdapter.m_TrackClassList.remove(i);
				
				tracklistAdapter.m_SelectItem = -1;
				m_nSelectFileTime =  -1;
				tracklistAdapter.notifyDataSetChanged();

				// m_nSelectFileTime was reset just above, so command 3 carries -1 rather than the
				// removed file time.
				mCommand.OnCommand(3, m_view,m_nSelectFileTime,false,WndType);
				return true;
			}
		}
		
		return false;
	}
	
	void SetScrollToTrack(int nFileNameTime) {
		
		int i = 0;
		 // 查找航迹
		for (i=0;i<tracklistAdapter.m_TrackClassList.size();i++) {
			
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(i);
			
			// Selects the first track with this file time, reports command 4 and scrolls to it; an
			// unknown file time changes nothing. updateView runs before the scroll, so a track
			// that is off screen at that moment is selected but not highlighted.
			if (trackclass.nFileNameTime == nFileNameTime) {
				// 选择项
				ScrollListView lv = (ScrollListView) findViewById(R.id.TrackListView1);
				updateView(i,trackclass.m_bShowFlag);
				tracklistAdapter.m_SelectItem = i;
				m_nSelectFileTime = trackclass.nFileNameTime;

				mCommand.OnCommand(4, m_view,trackclass.nFileNameTime,trackclass.m_bShowFlag,WndType);
				lv.smoothScrollToPosition(i);
				break;
			}
		}		
	}
	
	void SetTrackShow(int nFileNameTime,boolean bFlag) {
		
		int i = 0;
		 // 查找航迹
		for (i=0;i<tracklistAdapter.m_TrackClassList.size();i++) {
			
			TrackClass trackclass = tracklistAdapter.m_TrackClassList.get(i);
			
			if (trackclass.nFileNameTime == nFileNameTime) {
				// Sets the flag rather than toggling it, then selects the track and reports
				// command 0 just as a tap would; if no track matches, nothing changes.
				trackclass.m_bShowFlag = bFlag;
				tracklistAdapter.m_TrackClassList.set(i, trackclass);
				updateView(i,trackclass.m_bShowFlag);
				
				tracklistAdapter.m_SelectItem = i;
				m_nSelectFileTime = trackclass.nFileNameTime;
				mCommand.OnCommand(0, m_view,trackclass.nFileNameTime,trackclass.m_bShowFlag,WndType);
				break;
			}
		}		
	}
	
	void AnimationShow(int nWidth,int nDistance,View view,int nWndType) {
		
		// Reserves 54 dp of the row width for the rest of the row: at density 3 with width 1080,
		// the text gets 1080 - 162 = 918.
		tracklistAdapter.nItemTextWidth = nWidth - dip2px(54);
		
		m_view = view;
		// Duration = fAnimaSpeed * nDistance = 300 ms for any distance. With nDistance 900 the
		// rate is 1/3 ms per pixel, so a later 450-pixel move takes 150 ms.
		fAnimaSpeed = (float) (300.0 / nDistance);
		last_windtype = nWndType;
		
		// In landscape the entry always ends at position 3, whatever nWndType asks for.
		if (!m_bScreen_portrait)
			last_windtype =3;
        // Slides in from nDistance pixels below its laid-out place.
        translateAnimation = new TranslateAnimation(0 , 0, nDistance, 0); 
        translateAnimation.setDuration((long) (fAnimaSpeed*nDistance));
        this.startAnimation(translateAnimation); 
        // Makes the panel focusable in touch mode so it can receive the key events handled in
        // onKeyUp.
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
                
                // Builds the rectangles on the first entry only and sets WndType to 1, which
                // DoMoveToWnd then replaces with 2 or 3.
                MakeViewRect();
                if (last_windtype != 0 && last_windtype != 1)
                	DoMoveToWnd(last_windtype);
            }
        });
	}
	
	private void DoCancelMoveWnd(boolean Flag) {
		m_bCancelWnd = true;
		
		// Slides one full getRight() to the right for true and to the left for false, over 300 ms.
		if (Flag )
			translateAnimation = new TranslateAnimation(0 , getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0 , - getRight(), 0, 0);
		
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
            	
            	
                // The view animation leaves no lasting offset, so the panel is hidden here rather
                // than left where the slide ended.
                mCommand.OnCommand(-1, m_view,0,false,WndType);
                setVisibility(View.INVISIBLE);
            }
        });
              
        this.startAnimation(translateAnimation);
        
	}
	
	/**
	 * Performs the same rightward slide-out as DoCancelMoveWnd(true) but does not set
	 * m_bCancelWnd, so long presses still act afterwards.
	 */
	void CloseWorkWnd() {
		
		translateAnimation = new TranslateAnimation(0 , getRight(), 0, 0);
		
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
            	
            	
                mCommand.OnCommand(-1, m_view,0,false,WndType);
                setVisibility(View.INVISIBLE);
            }
        });
              
        this.startAnimation(translateAnimation);
        
	}
	
	int getWndType() {
		return WndType;
	}
	
	/**
	 * Registers a child for the position moves by its id, kind and move style.
	 */
	private void AppendViewItem(int nViewID,int nViewType,int nMoveStyle) {
		ViewItem viewitem = new ViewItem();
		viewitem.SetViewID(nViewID,nViewType,nMoveStyle);
		m_ViewItemArray.add(viewitem);
	}
	
	/**
	 * Gives the position in the window, the space that getGlobalVisibleRect gives rects in.
	 */
	private void getCurrentLeftTopOnScreen(int[] offlocation) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		offlocation[0] = ptWindow.x;
		offlocation[1] = ptWindow.y;
	}
	
	private void MakeViewRect() {

		int[] offestlocation = new int[2];
		getCurrentLeftTopOnScreen(offestlocation);
		
		// The body runs only while WndType is still -1, so later calls keep the rectangles
		// measured at the first entry.
		if (WndType < 0) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView,VIEW_TYPE,MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.TrackListView1,LISTVIEW_TYPE,MOVEUP_KEEPDOWN);
			if (!m_bScreen_portrait)
				AppendViewItem(R.id.LineView,VIEW_TYPE,MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.TrackListButton1,VIEW_TYPE,KEEPUP_KEEPDOWN);
			m_StartTitleRect = new Rect();
			// Each item is measured against this layout's offset in the window.
			for (int i = 0; i < m_ViewItemArray.size(); i++)
				m_ViewItemArray.get(i).MakeViewRect(this, offestlocation[0], offestlocation[1]);
			
			TitleBarView titlebar = (TitleBarView) findViewById(R.id.WorkTitleView);
			titlebar.getGlobalVisibleRect(m_StartTitleRect);
			
			// Moves the title rect from window to layout coordinates: with the layout at y 200 and
			// the title's visible top at 260, the stored top is 60.
			m_StartTitleRect.offset(-offestlocation[0], -offestlocation[1]);
			
			Rect workViewRect = new Rect();
			View workView = findViewById(R.id.WorkView);
			workView.getGlobalVisibleRect(workViewRect);
			workViewRect.offset(-offestlocation[0], -offestlocation[1]);
			
			// Only the top comes from WorkView, so positions 2 and 3 place the WorkView's top
			// edge, while position 0 uses the title's bottom.
			m_StartTitleRect.top = workViewRect.top;
		}
	}
	
	private void SetMoveWnd(int type) {

		WndType = type;
		
		int toy = 0;
		
		// With height 1500 and a title rect from 600 to 700: position 0 gives 1500 - 700 = 800,
		// putting the title's bottom on the layout's bottom; 2 gives 500 - 600 = -100; 3 gives
		// -600, bringing that top to 0. Any value other than 0 to 2 is handled as 3.
		if (WndType == 0) // 最下面
			toy = getHeight() - m_StartTitleRect.bottom;
		else if (WndType == 1) // 中间 unchanged
			toy = 0;
		else if (WndType == 2) // 中间偏上
			toy = (getHeight()*1/3) - m_StartTitleRect.top;
		else
			toy = 0 - m_StartTitleRect.top; // 最上边
		
		int nFromLeft = 0;
		int nToLeft = 0;
		// The horizontal value is the same at both ends; only toy depends on the position.
		nFromLeft = -m_StartTitleRect.left; 
		nToLeft = -m_StartTitleRect.left;

		for (int i = 0; i < m_ViewItemArray.size(); i++) {
			
			ViewItem viewItem = m_ViewItemArray.get(i);
			// In position 0, the KEEPUP_KEEPDOWN item (the button) is hidden instead of moved.
			if (  WndType == 0 && viewItem.m_nMoveStyle == KEEPUP_KEEPDOWN )
				viewItem.HideKeepUpDownItem(this);
			else
				viewItem.MoveViewRect(this, nFromLeft, toy, nToLeft, toy);
		}
	}
	
	private void DoMoveToWnd(int type) {
		
		int fromy = 0;
		
		// Handles only positions 2 and 3. The children move to the target at once, then the whole
		// layout animates from fromy back to 0, so the content appears to glide up from position
		// 1. With title top 600 and height 1500, position 2 gives fromy 100 and position 3 gives
		// 600.
		if (type == 2) {
			WndType = 2;
			fromy = (m_StartTitleRect.top - (getHeight()*1/3)); 
		}
		else if (type == 3) {
			WndType = 3;
			fromy = m_StartTitleRect.top + (0);
		}
		else
			return;
		
		SetMoveWnd(WndType);
		
	    translateAnimation = new TranslateAnimation(0 , 0, fromy, 0); 
        // The duration scales with distance: 100 pixels at 1/3 ms per pixel gives (long) 33.3 = 33
        // ms.
        translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(fromy)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
 
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
 
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the layout's animation before re-applying the positions and showing the
                // panel.
                clearAnimation(); // 释放掉动画
                SetMoveWnd(WndType);
                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation); 
	}

	private void DoMoveWnd(boolean bUpFlag) {
		
		m_bDownUpFlag = bUpFlag;
		int toy = 0;
		
		// true steps toward position 0 (3 and 2 go to 1, 1 goes to 0); false steps toward 3 (0 to
		// 1, 1 to 2, 2 to 3). At either end, or while WndType is -1, the method returns without
		// moving. toy is the distance between the two positions' SetMoveWnd offsets.
		if (m_bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				toy = m_StartTitleRect.top + (0);
			}
			else if (WndType == 2){
				WndType = 1;
				toy = (m_StartTitleRect.top - (getHeight()*1/3)); 
			}
			else if (WndType == 1) {
				WndType = 0;
				// With height 1500 and title bottom 700, stepping from 1 to 0 covers 800 pixels.
				toy = (getHeight() - m_StartTitleRect.bottom);
			}
			else
				return;
		}
		else {
			if (WndType == 0) {
				WndType += 1;
				toy = (getHeight() - m_StartTitleRect.bottom);
			}
			else if (WndType == 1) {
				WndType += 1;
				toy = (m_StartTitleRect.top - (getHeight()*1/3)); 
			}
			else if (WndType == 2) {
				WndType += 1;
				// From 2 to 3 the offsets are h/3 - top and -top, so the distance is a third of
				// the height wherever the title sits.
				toy = (getHeight()*1/3); 
			}
			else
				return;
		}
		
		
		
		// Toward 0, the layout first slides down by toy and the children move only when it ends.
		// Toward 3, the children move first and the layout animates from toy back to 0. Either way
		// the content starts where it was.
		if (bUpFlag) 
			translateAnimation = new TranslateAnimation(0 , 0, 0, toy); 
		else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0 , 0, toy, 0); 
		}
        translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(toy)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
 
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
 
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation(); // 释放掉动画
                // Only the toward-0 case still has to move the children; m_bDownUpFlag is a field
                // because this listener runs after the method has returned.
                if (m_bDownUpFlag)
                	SetMoveWnd(WndType);
                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation); 
	}

	private void fastDoMoveWnd(boolean bUpFlag) {
		
		m_bDownUpFlag = bUpFlag;
		int toy = 0;
		
		if (m_bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				toy = m_StartTitleRect.top + (0);
			}
			else if (WndType == 2){
				WndType = 1;
				toy = (m_StartTitleRect.top - (getHeight()*1/3)); 
			}
			else if (WndType == 1) {
				WndType = 0;
				toy = (getHeight() - m_StartTitleRect.bottom);
			}
			else
				return;
		}
		else {
			if (WndType == 0) {
				WndType += 1;
				toy = (getHeight() - m_StartTitleRect.bottom);
			}
			else if (WndType == 1) {
				// Differs from DoMoveWnd here: stepping toward 3 from position 1 goes straight to
				// 3, covering the title-top distance (600 pixels for a top of 600).
				WndType += 2;
				toy = (m_StartTitleRect.top + (0)); 
			}
			else if (WndType == 2) {
				WndType += 1;
				toy = (getHeight()*1/3); 
			}
			else
				return;
		}
		
		
		
		if (bUpFlag) 
			translateAnimation = new TranslateAnimation(0 , 0, 0, toy); 
		else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0 , 0, toy, 0); 
		}
        translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(toy)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
 
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
 
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation(); // 释放掉动画
                if (m_bDownUpFlag)
                	SetMoveWnd(WndType);
                setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(translateAnimation); 
	}
	
	/**
	 * Returns WorkView's visible top-left in window coordinates, not in this layout's own
	 * coordinates.
	 */
	Point GetWorkViewPoint() {
		Rect WorkViewRect = new Rect();
		View workview = findViewById(R.id.WorkView);
		workview.getGlobalVisibleRect(WorkViewRect);
		return new Point(WorkViewRect.left,WorkViewRect.top);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int[] offestlocation = new int[2];
		Rect WorkViewRect = new Rect();
		View workview = findViewById(R.id.WorkView);
		workview.getGlobalVisibleRect(WorkViewRect);
		
		getCurrentLeftTopOnScreen(offestlocation);

		// Converts the event from layout to window coordinates, the same space as WorkViewRect,
		// rounding to the nearest pixel.
		int x = (int) (event.getX() + 0.5) + offestlocation[0];
		int y = (int) (event.getY() + 0.5) + offestlocation[1];
		
		// Gestures with more than one pointer are not handled.
		if (event.getPointerCount() != 1)
			return false;
		
		// 按下
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Only a press inside WorkView starts a gesture; returning false for a press elsewhere
			// means the rest of that gesture is not delivered here.
			if (WorkViewRect.contains(x, y)) {
				
				bTouchDown = true;

	    		beforeX = x;
	    		beforeY = y;
	
				// Reuses one tracker across gestures, clearing it at each new press.
				if (vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
				return true;
			}

		} 
		// 移动
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bTouchDown) {
				vTracker.addMovement(event);
				return true;
			}
			
		} 
		// 弹起
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bTouchDown == false)
				return false;
			
			vTracker.addMovement(event);
            // Velocities come out in pixels per second.
            vTracker.computeCurrentVelocity(1000);
            
            afterX = x;
            afterY = y;
            
            bTouchDown = false;
            
            // Movement under the touch slop on both axes counts as a tap and is consumed with no
            // action.
            if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {
            	return true;
            }
            
            // 1.7321 is about the square root of 3, so a fling counts as horizontal only within 30
            // degrees of the x axis. It must also travel more than three times the slop (72 pixels
            // for a slop of 24) and exceed 1000 pixels per second.
            if (Math.abs(afterX - beforeX) > 1.7321 * Math.abs(afterY - beforeY) &&
            		Math.abs(afterX - beforeX) > 3*mTouchSlop) {
		            if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
						if (afterX > beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
												
						return true;
		            }
            	
            }
            else if (Math.abs(afterY - beforeY) > 1.7321 * Math.abs(afterX - beforeX) &&
            		 Math.abs(afterY - beforeY) > 3*mTouchSlop) {
            	
            	if (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
            		boolean bMoveUpFlag = false;
					// A downward finger movement steps toward position 0, an upward one toward 3.
					if (afterY > beforeY)
						bMoveUpFlag = true;
					else
						bMoveUpFlag = false;
					DoMoveWnd(bMoveUpFlag);
					
					return true;
				}
            }
            
            // Slower or diagonal releases are still consumed once the press began inside WorkView.
            return true;
		}
		
		return false;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Re-applies the stored offset after every layout pass for positions 0 to 3; the unset
		// -1 is left as laid out.
		if (WndType >= 0) {
			SetMoveWnd(WndType);
		}
        Rect rect = new Rect(left,top,right,bottom);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{

		// Back slides the panel out to the right and consumes the key; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			DoCancelMoveWnd(true);
			return true;
		}

		return super.onKeyUp(keyCode, event);

	}
	
}
