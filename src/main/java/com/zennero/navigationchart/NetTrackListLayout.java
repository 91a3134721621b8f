/*
 * Shows a sliding panel that lists ship tracks and positions, and reports what the user picks to
 * one OnCommandListener as numeric command codes. CreateListView makes a NetTrackListAdapter, and
 * AppendNetShipStatus, UpdateNetShipStatus and the removal methods edit its list before the two
 * updateView overloads recolour the visible rows. AnimationShow slides the panel in, and when that
 * animation ends MakeViewRect records the child rectangles once and sets WndType to 1. WndType
 * then drives vertical moves between four positions through DoMoveWnd, fastDoMoveWnd, DoMoveToWnd
 * and SetMoveWnd, which all share m_StartTitleRect and fAnimaSpeed. Horizontal swipes, the back
 * key, and close commands from the title bar or list slide the panel off sideways through
 * DoCancelMoveWnd.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.format.Time;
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

public class NetTrackListLayout extends RelativeLayout
{

	/**
	 * Receives every outgoing event from this panel: 0 for an item click, 1 for a long click, 3
	 * after a removal, 4 after SetScrollToTrack, 5, 6 and 7 for the three buttons, and -1 when a
	 * close animation ends; nAutoNo is the affected track's number and nWndType is the current
	 * position state.
	 */
	public interface OnCommandListener
	{
		void OnCommand(int nCommand, View view, int nAutoNo, boolean bShow, int nWndType);
	}
	/**
	 * Every command path calls this without a null check, so a listener must be set before the
	 * list is built or any button, row or close gesture can fire.
	 */
	private OnCommandListener m_Command = null;
	public void setOnCommandListener(OnCommandListener Command) 
	{
		m_Command = Command;
	}

	/**
	 * Returns the nAutoNo of the highlighted track, or -1 when nothing is selected or the
	 * selection was cleared by CreateListView or RemoveTrackFromList.
	 */
	public int GetCurSelectedAuto()
	{
		return(m_nSelectAutoNo);
	}
	
	/**
	 * Looks the button up by id on each call, so it only works after the constructor has inflated
	 * the layout.
	 */
	void SetEnableButton1(boolean bEnableFlag)
	{
		ButtonNewView TrackListButton1;
		TrackListButton1 = (ButtonNewView)findViewById(R.id.TrackListButton1);
		TrackListButton1.SetEnable(bEnableFlag);
	}
	
	void SetEnableButton2(boolean bEnableFlag)
	{
		ButtonNewView TrackListButton2;
		TrackListButton2 = (ButtonNewView)findViewById(R.id.TrackListButton2);
		TrackListButton2.SetEnable(bEnableFlag);
	}
	
	void SetEnableButton3(boolean bEnableFlag)
	{
		ButtonNewView TrackListButton3;
		TrackListButton3 = (ButtonNewView)findViewById(R.id.TrackListButton3);
		TrackListButton3.SetEnable(bEnableFlag);
	}
	
	/**
	 * Converts dp to whole pixels, adding 0.5 before truncating so the result rounds to the
	 * nearest pixel; for example 54 dp at density 3.0 gives 162.5, which becomes 162.
	 */
	private int dip2px(float dpValue )
	{
		return (int)(dpValue * m_fDensity + 0.5 );
	}
	
	/**
	 * ARGB colours: black text for rows with a track, grey for position-only rows, white for a
	 * position-only row on the blue selected background.
	 */
	private final int SHOWTEXT_COLOR = 0xFF000000;
	private final int NOSHOWTEXT_COLOR = 0xFFA0A0A0;
	private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF;
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	/**
	 * The selected track is tracked by its auto number rather than by list position, so it
	 * survives reordering; -1 means none, and the three button handlers return early while it is
	 * negative.
	 */
	private int m_nSelectAutoNo = -1;
	float 		m_fDensity = (float)3.0;
	/**
	 * Set when DoCancelMoveWnd starts a close; from then on long presses are consumed without
	 * selecting anything.
	 */
	private boolean m_bCancelWnd = false;

	/**
	 * Inflates the portrait or landscape layout into this view, so every later findViewById
	 * depends on the orientation chosen here. The three buttons start disabled, and each one
	 * forwards a fixed command code with the current selection.
	 */
	public NetTrackListLayout(Context context, boolean bScreen_portrait) 
	{
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		if (m_bScreen_portrait)
		{
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.nettracklist_layout, this);
		}
		else
		{
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.nettracklist_layout_land, this);
		}
		// The touch slop is the threshold onTouchEvent uses to tell a tap from a swipe.
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		mTouchSlop = conf.getScaledTouchSlop();
		m_fDensity = context.getResources().getDisplayMetrics().density;

		TitleBarView WorkTitleView;
		WorkTitleView = (TitleBarView)findViewById(R.id.WorkTitleView);
		WorkTitleView.SetTitleString(R.drawable.ic_nettrackdown, "选择航迹下载");
		
		ButtonNewView TrackListButton1;
		TrackListButton1 = (ButtonNewView)findViewById(R.id.TrackListButton1);
		TrackListButton1.SetTitle("图上定位");
		TrackListButton1.SetEnable(false);
		TrackListButton1.setOnCommandListener(new ButtonNewView.OnCommandListener() 
		{
	        @Override
	        public void OnCommand(int Command, int param) 
	        {
	        	
	        	if (m_nSelectAutoNo < 0)  return;
	        	// Sends command 5 for the first button; the second and third buttons send 6 and 7
	        	// the same way.
	        	m_Command.OnCommand(5, m_view, m_nSelectAutoNo, true, WndType);
			}
		});
		

		ButtonNewView TrackListButton2;
		TrackListButton2 = (ButtonNewView)findViewById(R.id.TrackListButton2);
		TrackListButton2.SetTitle("下载航迹数据");
		TrackListButton2.SetEnable(false);

		TrackListButton2.setOnCommandListener(new ButtonNewView.OnCommandListener() 
		{
	        @Override
	        public void OnCommand(int Command, int param) 
	        {
	        	
	        	if (m_nSelectAutoNo < 0)  return;
	        	m_Command.OnCommand(6, m_view, m_nSelectAutoNo, true, WndType);
			}
		});
		
		ButtonNewView TrackListButton3;
		TrackListButton3 = (ButtonNewView)findViewById(R.id.TrackListButton3);
		TrackListButton3.SetTitle("清除");
		TrackListButton3.SetEnable(false);
		
		TrackListButton3.setOnCommandListener(new ButtonNewView.OnCommandListener() 
		{
	        @Override
	        public void OnCommand(int Command, int param) 
	        {
	        	
	        	if (m_nSelectAutoNo < 0)  return;
	        	m_Command.OnCommand(7, m_view, m_nSelectAutoNo, true, WndType);
			}
		});
			
		WorkTitleView = (TitleBarView)findViewById(R.id.WorkTitleView);
		// Maps title bar commands: 1 steps the panel through its positions in a cycle, 0 moves it
		// one step in the direction given by param, 2 raises it only from state 0, and -1 closes
		// it sideways.
		WorkTitleView.setOnCommandListener(new TitleBarView.OnCommandListener() {

			@Override
			public void OnCommand(int Command, int param) 
			{
				if (Command == 1)
				{
					// Portrait steps one state at a time with DoMoveWnd. Landscape uses
					// fastDoMoveWnd, which jumps from state 1 straight to state 3.
					if (m_bScreen_portrait)
					{
				    	if (WndType >= 0)
				    	{
							// m_bLoopFlag gives the cycle direction, true meaning upward. In
							// portrait, starting at state 1 with the flag true, repeated taps go
							// 1, 2, 3, then down to 1 (flag becomes false), 0, then back up to 1
							// (flag becomes true), 2, and so on.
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
				else if(Command == 0)
				{
			    	if (WndType >= 0)
			    	{
			    		// A positive param moves the panel down one step, for example 1 to 0; zero
			    		// or less moves it up.
			    		fastDoMoveWnd(param > 0);
			    	}
				}
				else if(Command == 2)
				{
					if (WndType == 0)
					{
						DoMoveWnd(false);
					}
				}
				else if (Command == -1)
				{
					// A positive param slides the panel off to the right, otherwise to the left.
					if (param > 0)
					{
						DoCancelMoveWnd(true);
					}
					else
					{
						DoCancelMoveWnd(false);
					}
				}
			}
		});
	}

	/**
	 * Holds the animation that was started last; every move method replaces it before calling
	 * startAnimation.
	 */
	private Animation translateAnimation = null;
	private View m_view;
	private boolean m_bScreen_portrait = true;
	/**
	 * Milliseconds of animation per pixel moved. AnimationShow sets it to 300/distance so that the
	 * opening slide takes 300 ms; later moves reuse it, so with distance 600 (0.5 ms/px) a 400 px
	 * move takes 200 ms.
	 */
	private float fAnimaSpeed = (float)0.1;
	private int last_windtype;
	private int afterX;
	private int afterY;
	private int mTouchSlop;
	private int beforeX;
	private int beforeY;
	private boolean m_bDownUpFlag;
	/**
	 * Stays -1 until MakeViewRect first runs. The title bar handler and onLayout skip all moves
	 * while it is negative, because m_StartTitleRect and m_ViewItemArray do not exist yet.
	 */
	private int WndType = -1;
	/**
	 * View kind codes handed to ViewItem.SetViewID along with each registered id.
	 */
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	
	/**
	 * Movement styles per registered view. SetMoveWnd hides KEEPUP_KEEPDOWN items in state 0 and
	 * offsets all other items in every state.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	/**
	 * The title bar's rectangle relative to this view's top-left, with its top replaced by
	 * WorkView's top. Every vertical offset for the four states is derived from it.
	 */
	private Rect m_StartTitleRect = null;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Measured in pixels per second, because onTouchEvent calls computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	
	/**
	 * Built once in MakeViewRect; SetMoveWnd walks it on every move and every relayout.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;

	/**
	 * Sets the adapter's item text width to width minus 54 dp, then slides the panel up from
	 * distance pixels below its place. When the slide ends the panel becomes visible, its
	 * rectangles are captured, and it moves to the previous position for states 2 or 3. Landscape
	 * always goes to state 3.
	 */
	void AnimationShow(int width, int distance, View view , int last_windtype)//触发动画效果
	{
		nettracklistAdapter.nItemTextWidth = width - dip2px(54);
		this.m_view = view;
		this.fAnimaSpeed = (float)(300.0/distance);
		this.last_windtype = last_windtype;
		if (!m_bScreen_portrait)
		{
			this.last_windtype = 3;
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, distance, 0);
		translateAnimation.setDuration((long)(distance * fAnimaSpeed));
		startAnimation(translateAnimation);
		this.translateAnimation = translateAnimation;
		// Focus in touch mode lets the panel become the focused view, which it needs to receive
		// the back key in onKeyUp.
		NetTrackListLayout.this.setFocusableInTouchMode(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				setVisibility(View.VISIBLE);
				// Must run before DoMoveToWnd, because that method reads m_StartTitleRect, which
				// MakeViewRect creates.
				MakeViewRect();
				// A previous state of 0 or 1 leaves the panel in state 1, as set by MakeViewRect;
				// DoMoveToWnd ignores every value other than 2 and 3.
				if ((NetTrackListLayout.this.last_windtype != 0) && (NetTrackListLayout.this.last_windtype != 1))
				{
					DoMoveToWnd(NetTrackListLayout.this.last_windtype);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
		});
	}

	private NetTrackListAdapter nettracklistAdapter = null;
	
	/**
	 * Replaces the adapter on each call and clears the selection, so entries appended earlier are
	 * lost. It must be called before any method that reads nettracklistAdapter.
	 */
	public void CreateListView(Context context)
	{		
		nettracklistAdapter = new NetTrackListAdapter(context);
		m_nSelectAutoNo = -1;
		ScrollListView listview = (ScrollListView) findViewById(R.id.TrackListView1);
		listview.setAdapter(nettracklistAdapter);
		//将点击事件绑定到ListView
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//判断 position 编号的点击事件
				NetTrackClass curTrackClass = nettracklistAdapter.m_NetTrackClassList.get(position);
				// Restyles the visible rows before the selection is stored, so the clicked row is
				// highlighted even though m_nSelectAutoNo still holds the previous value.
				updateView(position, curTrackClass.m_bShowFlag);
				nettracklistAdapter.m_SelectItem = position;
				//调用选择监听接口
				m_nSelectAutoNo = curTrackClass.nAutoNo;
				// A click sends command 0 and a long click sends command 1, each with the track's
				// auto number and show flag.
				m_Command.OnCommand(0, m_view, curTrackClass.nAutoNo, curTrackClass.m_bShowFlag, WndType);
			}});
		//将长按事件绑定到ListView
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (m_bCancelWnd)
				{
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
				//判断 position 编号的点击事件
				NetTrackClass curTrackClass = nettracklistAdapter.m_NetTrackClassList.get(position);
				updateView(position, curTrackClass.m_bShowFlag);
				nettracklistAdapter.m_SelectItem = position;
				//调用选择监听接口
				m_nSelectAutoNo = curTrackClass.nAutoNo;
				m_Command.OnCommand(1, m_view, curTrackClass.nAutoNo, curTrackClass.m_bShowFlag, WndType);
				
				return true;
			}});
		
		// The list view's command -1 closes the panel: param 1 slides it right, any other value
		// slides it left.
		listview.setOnCommandListener(new ScrollListView.OnCommandListener() {

			@Override
			public void OnCommand(int Command, int param) 
			{
				if (Command == -1)
				{
					if (param == 1)
					{
						DoCancelMoveWnd(true);
					}
					else
					{
						DoCancelMoveWnd(false);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds text, icon and colours for each visible row from the adapter's list, then
	 * highlights the row whose auto number equals m_nSelectAutoNo. Row views are children numbered
	 * from the first visible position, so child i - nFirstPos shows list item i.
	 */
	private void updateView()
	{
		ScrollListView listview;
		//获取 ListView 对应的 Adapter
		listview = (ScrollListView) findViewById(R.id.TrackListView1);
		
		int nFirstPos = listview.getFirstVisiblePosition();
		int nLastPos = listview.getLastVisiblePosition();
		for (int i = nFirstPos; i <= nLastPos; i++) 
		{
			View view = listview.getChildAt(i - nFirstPos);
			view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			TextView title = (TextView) view.findViewById(R.id.ItemTitle);
			TextView text = (TextView) view.findViewById(R.id.ItemText);
			ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
			NetTrackClass curTrackClass = nettracklistAdapter.m_NetTrackClassList.get(i);
			int nResourceID = 0;
			if (curTrackClass.m_bShowFlag)
			{
				int year;
				String sText;
				// Times are seconds since the epoch and are multiplied by a long 1000, so the
				// millisecond value cannot overflow int. A start or end time of zero or less shows
				// the error text instead.
				if ((curTrackClass.nStartTime <= 0) || (curTrackClass.nEndTime <= 0))
				{
					sText = "数据错误........";
				}
				else
				{
					Time time = new Time();
					time.set(curTrackClass.nStartTime*(long)1000);
					year = time.year;
					int month = time.month + 1;
					int day = time.monthDay;
			        Time time1 = new Time();
			        time1.set(curTrackClass.nEndTime*(long)1000);
					int month1 = time1.month + 1;
					int day1 = time1.monthDay;
					int hour1 = time1.hour;
					int minute1 = time1.minute;
					int year1 = time1.year%100;
					// The start year is printed in full and the end year as two digits (year %
					// 100); Time.month counts from 0, which is why 1 is added.
					sText = String.format("航迹 %d-%02d-%02d %02d:%02d 至 %02d-%02d-%02d %02d:%02d", 
							              year, month, day, time.hour, time.minute, year1, month1, day1, hour1, minute1);
				}
				text.setText(sText);
				title.setTextColor(SHOWTEXT_COLOR);
				text.setTextColor(SHOWTEXT_COLOR);
				nResourceID = R.drawable.ic_nettrack;
			}
			else
			{
				int year;
				nResourceID = R.drawable.ic_nettrackgray;
				String sText;
				// Position-only rows show just the start time, down to seconds, and use the grey
				// icon.
				if (curTrackClass.nStartTime <= 0)
				{
					sText = "数据错误........";
				}
				else
				{
					Time time = new Time();
					time.set(curTrackClass.nStartTime*(long)1000);
					year = time.year;
					int month = time.month + 1;
					int day = time.monthDay;
					sText = String.format("船位 %d-%02d-%02d %02d:%02d:%02d", 
							              year, month, day, time.hour, time.minute, time.second);
				}
				text.setText(sText);
				title.setTextColor(NOSHOWTEXT_COLOR);
				text.setTextColor(NOSHOWTEXT_COLOR);
			}
			image.setImageDrawable(getResources().getDrawable(nResourceID));
			// For a selected position-only row the grey text switches to white to stay readable on
			// the blue background; selected rows with a track keep black text.
			if (m_nSelectAutoNo == curTrackClass.nAutoNo)
			{
				view.setBackgroundColor(SEL_BACKGROUND_COLOR);
				if (!curTrackClass.m_bShowFlag)
				{
					title.setTextColor(SEL_NOSHOWTEXT_COLOR);
					text.setTextColor(SEL_NOSHOWTEXT_COLOR);
				}
			}
		}
	}
	/**
	 * A faster restyle used on selection: it resets every visible row to the unselected background
	 * and to text colours based on its own show flag, then highlights nItem and sets only that
	 * row's icon.
	 */
	private void updateView(int nItem, boolean bShowFlag)
	{
		ScrollListView listview;
		listview = (ScrollListView) findViewById(R.id.TrackListView1);
		
		int nFirstPos = listview.getFirstVisiblePosition();
		int nLastPos = listview.getLastVisiblePosition();
		for (int i = nFirstPos; i <= nLastPos; i++) 
		{
			View view = listview.getChildAt(i - nFirstPos);
			view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			TextView title = (TextView) view.findViewById(R.id.ItemTitle);
			TextView text = (TextView) view.findViewById(R.id.ItemText);
			NetTrackClass curTrackClass = nettracklistAdapter.m_NetTrackClassList.get(i);
			if (curTrackClass.m_bShowFlag)
			{
				title.setTextColor(SHOWTEXT_COLOR);
				text.setTextColor(SHOWTEXT_COLOR);
			}
			else
			{
				title.setTextColor(NOSHOWTEXT_COLOR);
				text.setTextColor(NOSHOWTEXT_COLOR);
			}
		}
		// If the chosen item is scrolled out of view, only the reset is applied; the adapter's
		// m_SelectItem, set by the callers, is left for the adapter to use.
		if ((nItem < nFirstPos)||(nItem > nLastPos)) return;
		View view = listview.getChildAt(nItem - nFirstPos);
		view.setBackgroundColor(SEL_BACKGROUND_COLOR);
		ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
        int nResourceID;
        if (bShowFlag)
        {
        	nResourceID = R.drawable.ic_nettrack;
        }
        else
        {
        	nResourceID = R.drawable.ic_nettrackgray;
        }
		image.setImageDrawable(getResources().getDrawable(nResourceID));
		TextView title = (TextView) view.findViewById(R.id.ItemTitle);
		TextView text = (TextView) view.findViewById(R.id.ItemText);
		// White text is set first and then replaced by black when the row has a track, so only a
		// position-only row ends up with white text.
		title.setTextColor(SEL_NOSHOWTEXT_COLOR);
		text.setTextColor(SEL_NOSHOWTEXT_COLOR);
		if (bShowFlag)
		{
			title.setTextColor(SHOWTEXT_COLOR);
			text.setTextColor(SHOWTEXT_COLOR);
		}
	}
	
	/**
	 * Finds the first entry whose auto number equals side, turns it into a position-only entry
	 * with nTime as its start time, and restyles the visible rows. The adapter is not notified, so
	 * only rows currently on screen change.
	 */
	void RemoveNetTrackListByAutoNo(int side, int nTime)
	{
		for (int i = 0; i < nettracklistAdapter.m_NetTrackClassList.size(); i++)
		{
			NetTrackClass NetTrackClass = nettracklistAdapter.m_NetTrackClassList.get(i);	
			if (NetTrackClass.nAutoNo == side)
			{
				NetTrackClass.m_bShowFlag = false;
				NetTrackClass.nStartTime = nTime;
				nettracklistAdapter.m_NetTrackClassList.set(i, NetTrackClass);
				updateView();
				break;
			}
		}
	}
	
	/**
	 * Removes the first entry with the given auto number, clears both selection fields, refreshes
	 * the list and sends command 3 with auto number -1. Returns false, and sends nothing, when
	 * there is no match.
	 */
	boolean RemoveTrackFromList(int nAutoNo)
	{
		int count = nettracklistAdapter.m_NetTrackClassList.size();
		for(int i = 0; i < count; i++)
		{
			NetTrackClass NetTrackClass = nettracklistAdapter.m_NetTrackClassList.get(i);
			if (NetTrackClass.nAutoNo == nAutoNo)
			{
				nettracklistAdapter.m_NetTrackClassList.remove(i);
				nettracklistAdapter.m_SelectItem = -1;
				m_nSelectAutoNo = -1;
				nettracklistAdapter.notifyDataSetChanged();
				m_Command.OnCommand(3, m_view, m_nSelectAutoNo, false, WndType);
				return true;
			}	
		}
		return false;
	}

	/**
	 * Selects the first entry with the given auto number, sends command 4 and scrolls smoothly to
	 * it. The highlight is applied before the scroll, so a row that starts off screen is not
	 * highlighted by this call.
	 */
	void SetScrollToTrack(int nAutoNo)
	{
		for (int i = 0; i < nettracklistAdapter.m_NetTrackClassList.size(); i++)
		{
			NetTrackClass NetTrackClass = nettracklistAdapter.m_NetTrackClassList.get(i);	
			if (NetTrackClass.nAutoNo == nAutoNo)
			{
				ScrollListView listview = (ScrollListView) findViewById(R.id.TrackListView1);
				updateView(i, NetTrackClass.m_bShowFlag);
				nettracklistAdapter.m_SelectItem = i;
				m_nSelectAutoNo = NetTrackClass.nAutoNo;
				//调用选择监听接口
				m_Command.OnCommand(4, m_view, NetTrackClass.nAutoNo, NetTrackClass.m_bShowFlag, WndType);
				listview.smoothScrollToPosition(i); // 滚动到该项
				break;
			}
		}
	}
	
	/**
	 * Builds a fresh entry from the status and writes it over every existing entry whose IMSI
	 * compares equal. When nothing matches, nothing is added. Existing entries must have a
	 * non-null strIMSI for compareTo.
	 */
	void UpdateNetShipStatus(NetShipStatus NetShipStatus)
	{
		NetTrackClass NetTrackClass = new NetTrackClass();
		NetTrackClass.m_bShowFlag = NetShipStatus.m_bTrack;
		NetTrackClass.nAutoNo = NetShipStatus.m_nAuto;
		NetTrackClass.strIMSI = NetShipStatus.m_sAndroidIMSI;
		NetTrackClass.strCallNumber = NetShipStatus.m_sAndroidNumber;
		NetTrackClass.nStartTime = -1;
		NetTrackClass.nEndTime = -1;
		NetTrackClass.fDistance = (float)0;
		if (NetShipStatus.m_bTrack)
		{
			// For a track, the first and last points of m_TrackShipStatusList give the start and
			// end times, so the list must not be empty when m_bTrack is set.
			NetTrackClass.nStartTime = NetShipStatus.m_TrackShipStatusList.get(0).nTime;
			NetTrackClass.nEndTime = NetShipStatus.m_TrackShipStatusList.get(NetShipStatus.m_TrackShipStatusList.size() - 1).nTime;
		}
		else
		{
			NetTrackClass.nStartTime = NetShipStatus.m_tPosTime;
		}
		for (int i = 0; i < nettracklistAdapter.m_NetTrackClassList.size(); i++)
		{
			if (nettracklistAdapter.m_NetTrackClassList.get(i).strIMSI.compareTo(NetTrackClass.strIMSI) == 0)
			{
				nettracklistAdapter.m_NetTrackClassList.set(i, NetTrackClass);
			}
		}
		updateView();
	}
	
	/**
	 * Builds an entry the same way as UpdateNetShipStatus but always appends it, even when an
	 * entry with the same IMSI or auto number is already in the list.
	 */
	void AppendNetShipStatus(NetShipStatus NetShipStatus)
	{
		NetTrackClass NetTrackClass = new NetTrackClass();
		NetTrackClass.m_bShowFlag = NetShipStatus.m_bTrack;
		NetTrackClass.nAutoNo = NetShipStatus.m_nAuto;
		NetTrackClass.strIMSI = NetShipStatus.m_sAndroidIMSI;
		NetTrackClass.strCallNumber = NetShipStatus.m_sAndroidNumber;
		NetTrackClass.nStartTime = -1;
		NetTrackClass.nEndTime = -1;
		NetTrackClass.fDistance = (float)0;
		if (NetShipStatus.m_bTrack)
		{
			NetTrackClass.nStartTime = NetShipStatus.m_TrackShipStatusList.get(0).nTime;
			NetTrackClass.nEndTime = NetShipStatus.m_TrackShipStatusList.get(NetShipStatus.m_TrackShipStatusList.size() - 1).nTime;
		}
		else
		{
			NetTrackClass.nStartTime = NetShipStatus.m_tPosTime;
		}
		// This adds to the adapter's list, resets the adapter selection and tells the adapter
		// that its data changed. m_nSelectAutoNo keeps its value.
		nettracklistAdapter.m_NetTrackClassList.add(NetTrackClass);
		nettracklistAdapter.m_SelectItem = -1;
		nettracklistAdapter.notifyDataSetChanged();
	}
	
	//////////////////////////////////////////////////////////////////////
	private void DoCancelMoveWnd(boolean bLeftRight)
	{
		// Marks the panel as closing so that long presses are ignored from now on.
		m_bCancelWnd = true;
		if (bLeftRight)
		{
			// Slides sideways by getRight() pixels, which is enough to move the panel fully off
			// screen in either direction. Command -1 is sent and the panel is hidden only after
			// the 300 ms slide ends.
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		}
		else
		{
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		}
		translateAnimation.setDuration((long)(300));
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				m_Command.OnCommand(-1, m_view, 0, false, WndType);
				setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
		});
		startAnimation(translateAnimation);
	}
	
	/**
	 * Closes the panel by sliding it to the right, like DoCancelMoveWnd(true), but leaves
	 * m_bCancelWnd unchanged.
	 */
	void CloseWorkWnd()
	{
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration((long)(300));
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				m_Command.OnCommand(-1, m_view, 0, false, WndType);
				setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		startAnimation(translateAnimation);
	}
	
	int getWndType()
	{
		return(WndType);
	}
	
	private void AppendViewItem(int nViewID, int nViewType, int nMoveStyle)
	{
		ViewItem viewitem = new ViewItem();
		viewitem.SetViewID(nViewID, nViewType, nMoveStyle);
		m_ViewItemArray.add(viewitem);
	}
	
	/**
	 * The Point overload of getGlobalVisibleRect returns this view's global offset, which is used
	 * to turn screen coordinates into coordinates relative to this view.
	 */
	private void getCurrentLeftTopOnScreen(int[] Location)
	{
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		Location[0] = ptWindow.x;
		Location[1] = ptWindow.y;
	}
	
	/**
	 * Runs its body only on the first call, while WndType is negative. It registers the movable
	 * children and has each ViewItem record its rectangle relative to this view. The divider
	 * LineView exists only in the landscape layout.
	 */
	private void MakeViewRect()
	{
		int[] location = new int[2];
		getCurrentLeftTopOnScreen(location);
		if (WndType < 0)
		{
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.TrackListView1, LISTVIEW_TYPE, MOVEUP_KEEPDOWN);
			if (!m_bScreen_portrait)
			{
				AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			}
			AppendViewItem(R.id.TrackListButton1, VIEW_TYPE, KEEPUP_KEEPDOWN);
			AppendViewItem(R.id.TrackListButton2, VIEW_TYPE, KEEPUP_KEEPDOWN);
			AppendViewItem(R.id.TrackListButton3, VIEW_TYPE, KEEPUP_KEEPDOWN);
			
			m_StartTitleRect = new Rect();
			
			for (int i = 0; i < m_ViewItemArray.size(); i++)
			{
				ViewItem viewItem = m_ViewItemArray.get(i);	
				viewItem.MakeViewRect(this, location[0], location[1]);
			}
			
			TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
			titleView.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-location[0], -location[1]);
			Rect titleParentRect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(titleParentRect);
			titleParentRect.offset(-location[0], -location[1]);
			// Taking the top from WorkView measures the state offsets from the container's top
			// edge. For example, with WorkView's top at 400 and the title's top at 420, states 2
			// and 3 are computed from 400.
			m_StartTitleRect.top = titleParentRect.top;//调整顺序
		}
	}
	
	// 窗口状态: 0 仅显示底部标题栏, 1 初始位置, 2 标题栏位于 1/3 高度处, 3 标题栏位于顶部
	private void SetMoveWnd(int nWndType)
	{
		// Turns a state into one vertical offset applied to every registered view. With height
		// 1200 and a title rect of top 600 and bottom 680, the offsets are 520 for state 0, 0 for
		// state 1, 400 - 600 = -200 for state 2, and -600 for state 3. X stays at -left for both
		// source and destination.
		WndType = nWndType;
		int DestY;
		if (WndType == 0)
		{
			DestY = getHeight() - m_StartTitleRect.bottom;
		}
		else if (WndType == 1)
		{
			DestY = 0;
		}
		else if (WndType == 2)
		{
			DestY = getHeight() * 1 / 3 - m_StartTitleRect.top;
		}
		else
		{
			DestY = 0 - m_StartTitleRect.top;
		}
		int SrcX = -m_StartTitleRect.left;
		int DestX = -m_StartTitleRect.left;
		for (int i = 0; i < m_ViewItemArray.size(); i++)
		{
			ViewItem viewItem = m_ViewItemArray.get(i);
			// In state 0 only the title strip is meant to stay visible, so the buttons are hidden
			// rather than moved.
			if ((WndType == 0) && (viewItem.m_nMoveStyle == KEEPUP_KEEPDOWN))
			{
				viewItem.HideKeepUpDownItem(this);
			}
			else
			{
				viewItem.MoveViewRect(this, SrcX, DestY, DestX, DestY);
			}
		}
	}
	
	/**
	 * Jumps straight to state 2 or 3. The final offsets are applied first, then an animation
	 * starts DestY pixels lower and runs back to zero, so the content appears to rise into place.
	 * With the numbers above, state 3 gives DestY 600 and lasts 600 × fAnimaSpeed ms.
	 */
	private void DoMoveToWnd(int nWndType)
	{
		int DestY = 0;
		if (nWndType == 2)
		{
			WndType = 2;
			DestY = m_StartTitleRect.top - this.getHeight() * 1/3;
		}
		else if (nWndType == 3)
		{
			WndType = 3;
			DestY = m_StartTitleRect.top + 0;
		}
		else
		{
			return;
		}
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0, 0, DestY, 0);
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(DestY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation)
					{
						clearAnimation();
						// Applying the offsets again after clearAnimation leaves the children in
						// their final positions once the animation transform is removed.
						SetMoveWnd(WndType);
						setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationStart(Animation animation)
					{

					}
				});
		startAnimation(translateAnimation);
	}

	/**
	 * Moves one state up (false) or down (true). DestY is always the distance between the two
	 * states' offsets; with the example numbers, 1 to 2 is 600 - 400 = 200 and 2 to 3 is 400.
	 * Upward moves apply the new offsets first and animate up from DestY below; downward moves
	 * animate down by DestY and apply the offsets only when the animation ends.
	 */
	private void DoMoveWnd(boolean bDownUp)
	{
		int DestY = 0;
		// Read by the end listener to decide whether the offsets still need applying, so a new
		// move started before the old one ends overwrites it.
		m_bDownUpFlag = bDownUp;

		if (bDownUp)
		{
			if (WndType == 3)
			{
				WndType = 1;
				DestY = m_StartTitleRect.top;
			}
			else if (WndType == 2)
			{
				WndType = 1;
				DestY = m_StartTitleRect.top - this.getHeight() * 1/3;
			}
			else if (WndType == 1)
			{
				WndType = 0;
				DestY = this.getHeight() - m_StartTitleRect.bottom;
			}
			else
			{
				// Down from state 0 and up from state 3 return with no animation and leave WndType
				// unchanged.
				return;
			}
		}
		else
		{
			if (WndType == 0)
			{
				WndType++;
				DestY = this.getHeight() - m_StartTitleRect.bottom;
			}
			else if (WndType == 1)
			{
				WndType++;
				DestY = m_StartTitleRect.top - (this.getHeight() * 1/3);
			}
			else if (WndType == 2)
			{
				WndType++;
				DestY = this.getHeight() * 1/3;
			}
			else
			{
				return;
			}
		}
		if (bDownUp)
		{
			translateAnimation = new TranslateAnimation(0, 0, 0, DestY);
		}
		else
		{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, DestY, 0);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(DestY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation)
					{
						clearAnimation();
						if (m_bDownUpFlag)
						{
							SetMoveWnd(WndType);
						}
						setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationStart(Animation animation)
					{

					}
				});
		startAnimation(translateAnimation);
	}
	/**
	 * Direction of the title bar cycle: true steps upward, false steps downward. The cycle flips
	 * it at states 3 and 0.
	 */
	private boolean m_bLoopFlag = true;

	/**
	 * Same as DoMoveWnd except that an upward move from state 1 goes straight to state 3 using
	 * DestY = top (600 in the example, from offset 0 to -600).
	 */
	private void fastDoMoveWnd(boolean bDownUp)
	{
		int DestY = 0;
		m_bDownUpFlag = bDownUp;

		if (bDownUp)
		{
			if (WndType == 3)
			{
				WndType = 1;
				DestY = m_StartTitleRect.top;
			}
			else if (WndType == 2)
			{
				WndType = 1;
				DestY = m_StartTitleRect.top - this.getHeight() * 1/3;
			}
			else if (WndType == 1)
			{
				WndType = 0;
				DestY = this.getHeight() - m_StartTitleRect.bottom;
			}
			else
			{
				return;
			}
		}
		else
		{
			if (WndType == 0)
			{
				WndType++;
				DestY = this.getHeight() - m_StartTitleRect.bottom;
			}
			else if (WndType == 1)//直接到顶部
			{
				WndType += 2;
				DestY = m_StartTitleRect.top;
			}
			else if (WndType == 2)
			{
				WndType++;
				DestY = this.getHeight() * 1/3;
			}
			else
			{
				return;
			}
		}

		if (bDownUp)
		{
			translateAnimation = new TranslateAnimation(0, 0, 0, DestY);
		}
		else
		{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, DestY, 0);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(DestY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				if (m_bDownUpFlag)
				{
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{

			}
		});
		startAnimation(translateAnimation);
	}
	
	/**
	 * Returns the on-screen top-left of WorkView's visible part.
	 */
	Point GetWorkViewPoint()
	{
		Rect r = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(r);	
		Point p = new Point(r.left, r.top);
		return(p);
	}

		/**
		 * Tracks only gestures that start inside WorkView's visible rectangle. Coordinates are
		 * converted to screen space with rounding so they can be compared with that rectangle. The
		 * gesture is classified on ACTION_UP as a tap, a horizontal swipe that closes the panel,
		 * or a vertical swipe that moves it one state.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int[] location = new int[2];
			Rect listviewRect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(listviewRect);
			getCurrentLeftTopOnScreen(location);
			int x = (int) (event.getX() + 0.5) + location[0];
			int y = (int) (event.getY() + 0.5) + location[1];
			if (event.getPointerCount() != 1)
			{
				// An event with more than one pointer is rejected but leaves bTouchDown as it was,
				// so a later single-pointer up can still complete the gesture.
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (listviewRect.contains(x, y))
				{
					beforeX = x;
					beforeY = y;
					if (vTracker == null)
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
	    		    vTracker.computeCurrentVelocity(1000);
                    afterX = x;
                    afterY = y;                    
                    bTouchDown = false;
                    int dx = Math.abs(afterX - beforeX);
                    int dy = Math.abs(afterY - beforeY);
                    if (dx < mTouchSlop)
                    {
                        if (dy < mTouchSlop)//点击
                        {
                            // Movement under the slop on both axes counts as a tap and is consumed
                            // without action.
                            return true;
                        }
                    }
                    // 1.7321 is about √3, so this branch requires the swipe to be within 30° of
                    // horizontal. With a slop of 24 it also needs dx over 72 px and a horizontal
                    // speed above 1000 px/s.
                    if (dx > 1.7321 * dy)//左右移动
                    {
                        if ((dx > 3 * mTouchSlop)&&(Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED))//移动范围较大
                        {
                            if (afterX > beforeX)//右移，关闭窗口
                            {
                                DoCancelMoveWnd(true);
                            }
                            else//左移，关闭窗口
                            {
                                DoCancelMoveWnd(false);
                            }
                            return true;
                        }
                    }
                    // A vertical swipe within 30° of vertical that passes the same distance and
                    // speed tests moves the panel down (true) or up one state. Diagonal or slow
                    // swipes are consumed with no effect.
                    if (dy > 1.7321 * dx)//上下移动
                    {
                        if ((dy > 3 * mTouchSlop)&&(Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED))//移动范围较大
                        {
                            if (afterY > beforeY)//下移，窗口下移
                            {
                                DoMoveWnd(true);
                            }
                            else//上移，窗口上移
                            {         
                                DoMoveWnd(false);
                            }
                        }
                    }
                    return true;
                }
			}
			return false;   
		}

	// 重新布局后保持窗口当前的移动位置
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Relayout puts children back at their layout positions, so the current state's offsets
		// are applied again. State 0 is reapplied too.
		if (WndType >= 0)
		{
			SetMoveWnd(WndType);
		}
		Rect rect_ = new Rect(left, top, right, bottom);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The back key always closes the panel by sliding it right; every other key goes to
			// the superclass.
			boolean bLeftRight = true;
			DoCancelMoveWnd(bLeftRight);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
