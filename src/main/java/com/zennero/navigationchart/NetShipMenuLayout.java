/*
 * A sliding menu panel that inflates a portrait or landscape layout, slides up into place, and can
 * then be parked in one of four vertical states held in WndType, or slid off sideways to close.
 * AnimationShow must run first: its end callback calls MakeViewRect, which records the start rects
 * that SetMoveWnd, DoMoveToWnd and the two step methods all read. Title-bar commands, vertical
 * flings, horizontal flings and the back key drive those moves. Menu picks from the scroll view
 * reach the owner through OnCommandListener, either at once or after the panel slides out to the
 * right, and every layout pass re-applies the current state through onLayout.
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

public class  NetShipMenuLayout extends RelativeLayout {
	/**
	 * Must be set before any menu pick or close, since each report calls it directly.
	 */
	private OnCommandListener m_Command = null;

	private boolean m_bScreen_portrait = true;

	public interface OnCommandListener {
		void OnCommand(int command, View view, int value, int showID);
	}

	public void setOnCommandListener(OnCommandListener l) {
		this.m_Command = l;
	}

	private Animation translateAnimation = null;
  
	/**
	 * Milliseconds per pixel for every move; AnimationShow sets it so the slide-in lasts 300 ms,
	 * and later moves take time in proportion to their distance at the same rate.
	 */
	private float fAnimaSpeed = 0.1f;

	/**
	 * Hold the pending command and value while DoSetMenuWork's slide-out runs, because its end
	 * callback reads these fields only when it fires.
	 */
	private int m_nCommand = -1;
	private int m_nCommandValue = 0;

	private View m_view;
	/**
	 * Window state to restore after the slide-in; only 2 or 3 cause a move, and landscape always
	 * uses 3.
	 */
	private int last_windtype;
	
	public NetShipMenuLayout(Context context, boolean m_bScreen_portrait) {
		super(context);
		this.m_bScreen_portrait = m_bScreen_portrait;
		if (this.m_bScreen_portrait) {
			((Activity) getContext()).getLayoutInflater().inflate( R.layout.netshipmenu_layout, this);
		} else {
			((Activity) getContext()).getLayoutInflater().inflate( R.layout.netshipmenu_layout_land, this);
		}

		// Pixel distance below which a release counts as a tap in onTouchEvent; flings must go
		// past three times this.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		// 标题文本
		TitleBarView title = (TitleBarView) this.findViewById(R.id.WorkTitleView);
		title.SetTitleString(R.drawable.ic_netship, "船位监控");

		TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
		titleView.setOnCommandListener(new TitleBarView.OnCommandListener() 
		{
			public void OnCommand(int command, int value) 
			{
				// Command -1 closes the panel sideways, to the right when value is positive,
				// whatever WndType is.
				if (command == -1)
				{
					if ( value > 0) DoCancelMoveWnd(true);
					else DoCancelMoveWnd(false);
				}
				else if (command == 0)
				{
					// Command 0 takes one fast step, down when value is positive; it is ignored
					// while WndType is still -1 before the first show.
					if (WndType >= 0)
					{
						if ( value > 0) fastDoMoveWnd(true);
						else fastDoMoveWnd(false);
					}
				}
				else if (command == 1) {
					// Command 1 cycles the states: with m_bLoopFlag set it steps up until state 3,
					// then steps down and clears the flag, stepping down until state 0 before
					// stepping up and setting it again. From state 1 portrait visits 2, 3, 1, 0,
					// 1, while landscape uses the fast step and visits 3, 1, 0, 1.
					if( m_bScreen_portrait ){
						if (WndType >= 0) {
							if (m_bLoopFlag) {
								if (WndType == 3) {
									DoMoveWnd(true);
									m_bLoopFlag = false;
								} else {
									DoMoveWnd(false);
								}
							} else {
								if (WndType == 0) {
									DoMoveWnd(false);
									m_bLoopFlag = true;
								} else {
									DoMoveWnd(true);
								}
							}						
						}	
					}else {
						if (WndType >= 0) {
							if (m_bLoopFlag) {
								if (WndType == 3) {
									fastDoMoveWnd(true);
									m_bLoopFlag = false;
								} else {
									fastDoMoveWnd(false);
								}
							} else {
								if (WndType == 0) {
									fastDoMoveWnd(false);
									m_bLoopFlag = true;
								} else {
									fastDoMoveWnd(true);
								}
							}						
						}
					}
				} 
				else if (command == 2)
				{
					// Only Title Moved TO Top wnd
					if (WndType == 0) 
						DoMoveWnd(false);
				}
			}
		});

	}

	/**
	 * Slides the panel up from offset pixels below, restores the saved window state, and wires the
	 * scroll view's commands; hide is not read.
	 */
	public void AnimationShow(int hide, int offset, View view ,int last_windtype) {  
		
		// 300 ms divided by the slide distance: offset 600 gives 0.5 ms per pixel, so the slide-in
		// lasts 300 ms.
		fAnimaSpeed = (float) (300.0 / offset);
		
		this.m_view = view;
		this.last_windtype = last_windtype;
		
		if(!m_bScreen_portrait)
		{
			// Landscape always reopens in state 3.
			this.last_windtype = 3;
		}
		translateAnimation = new TranslateAnimation(0, 0, offset, 0);
		translateAnimation.setDuration((long) (fAnimaSpeed * offset));
		this.startAnimation(translateAnimation);

		// Focus is taken so the back key reaches onKeyUp.
		setFocusableInTouchMode(true);
		this.requestFocus();

		translateAnimation.setAnimationListener(new Animation.AnimationListener() 
		{

			public void onAnimationEnd(Animation arg0) 
			{
				setVisibility(View.VISIBLE);
				// Start rects are measured only once the slide-in has ended and the views rest in
				// place; on the first show this also sets WndType to 1.
				MakeViewRect();
				
				// Values 0 and 1 keep state 1, and DoMoveToWnd ignores anything other than 2 or 3.
				if ( NetShipMenuLayout.this.last_windtype != 0 && NetShipMenuLayout.this.last_windtype != 1) DoMoveToWnd(NetShipMenuLayout.this.last_windtype);
				  
				NetShipMenuScrollView scrollView = (NetShipMenuScrollView)findViewById(R.id.ScrollView);
				int yy = scrollView.GetItemYpos(0);
				Rect rcClient = new Rect();
				scrollView.getGlobalVisibleRect(rcClient);
				// The scroll offset is item 0's y position minus the scroll view's top on screen.
				scrollView.scrollTo(0, yy-rcClient.top);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		NetShipMenuScrollView scrollView = (NetShipMenuScrollView)this.findViewById(R.id.ScrollView);
		scrollView.setOnCommandListener(new MenuScrollView.OnCommandListener() 
		{

			public void OnCommand(int command, int value, boolean closewhenCancel ) 
			{
				// -1 from the scroll view closes sideways, to the right only when value is exactly
				// 1.
				if (command == -1)
				{
					if ( value == 1) DoCancelMoveWnd(true);
					else DoCancelMoveWnd(false);
				}
				else
				{
					// Items flagged to close slide out first and report at the end; others report
					// at once and the menu stays, with the current WndType passed as showID.
					if (closewhenCancel)
						DoSetMenuWork(command, value);
					else
						m_Command.OnCommand(command, m_view, value, WndType);
				}
			}
		});
	}

	private void DoSetMenuWork(int command, int value) {
		m_nCommand = command;
		m_nCommandValue = value;
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() 
		{

			public void onAnimationEnd(Animation arg0) 
			{
				m_Command.OnCommand(m_nCommand, m_view, m_nCommandValue,WndType);
				// Hiding is needed because, without fill-after, the panel snaps back into place
				// once the animation ends.
				setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.startAnimation(translateAnimation);
	}

	/**
	 * Slides the panel a distance of getRight() left or right over 300 ms, then reports command -1
	 * with value 0 and the current WndType, and hides it.
	 */
	private void DoCancelMoveWnd(boolean bToRight ) 
	{
		if (bToRight)
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationEnd(Animation arg0) 
			{
				m_Command.OnCommand(-1, m_view, 0,WndType);
				setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.startAnimation(translateAnimation);
	}
	
	/**
	 * Type codes handed to each ViewItem; MakeViewRect passes only VIEW_TYPE and SCROLLVIEW_TYPE.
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

	/**
	 * Views that SetMoveWnd shifts together; built once in MakeViewRect and null before the first
	 * show.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;

	private void AppendViewItem(int viewID, int viewType, int moveUI) 
	{
		ViewItem pViewItem = new ViewItem();
		pViewItem.SetViewID(viewID, viewType, moveUI);
		m_ViewItemArray.add(pViewItem);
	}

	/**
	 * Fills Pos with this layout's top-left in the coordinates getGlobalVisibleRect uses, so
	 * global rects and touch points can be made relative to the layout.
	 */
	private void getCurrentLeftTopOnScreen(int[] Pos) 
	{
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		Pos[0] = ptWindow.x;
		Pos[1] = ptWindow.y;
	}

	/**
	 * Current window state, -1 until the first show; the meaning of 0 to 3 is noted in
	 * fastDoMoveWnd.
	 */
	private int WndType = -1;
	private int afterY;
	private int afterX;
	private int beforeY;
	private int beforeX;

	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;

	/**
	 * Title rect relative to this layout, with its top replaced by the work view's top; every
	 * state offset is measured from it.
	 */
	private Rect m_StartTitleRect = null;
	/**
	 * Runs once, on the first show (WndType < 0), recording each item's start rect relative to
	 * this layout's place in the window.
	 */
	private void MakeViewRect() 
	{
		int[] pos = new int[2];
		getCurrentLeftTopOnScreen(pos);

		if (WndType < 0) 
		{
			// Once shown, the panel counts as state 1.
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();

			AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);  
			AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE,MOVEUP_KEEPDOWN);
			// Landscape also moves LineView.
			if( !m_bScreen_portrait){
				AppendViewItem(R.id.LineView, VIEW_TYPE,MOVEUP_KEEPDOWN);
			}
			m_StartTitleRect = new Rect();
			for (int i = 0; i < m_ViewItemArray.size(); i++)
				m_ViewItemArray.get(i).MakeViewRect(this, pos[0], pos[1]);

			TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
			titleView.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-pos[0], -pos[1]);

			Rect rcClient = new Rect();
			View workView = findViewById(R.id.WorkView);
			workView.getGlobalVisibleRect(rcClient);
			rcClient.offset(-pos[0], -pos[1]);
			// Because top comes from the work view, state 3 moves the work view's top to the
			// layout's top.
			m_StartTitleRect.top = rcClient.top;
		}
	}

	/**
	 * Sets WndType and shifts every item to the state's offset with no animation; values other
	 * than 0 to 2 act as 3. With height 1200, top 600 and bottom 700, state 0 gives ys 500, 1
	 * gives 0, 2 gives 400 - 600 = -200 and 3 gives -600, and xs is minus the title's left.
	 */
	private void SetMoveWnd(int MoveWNDType) 
	{
		WndType = MoveWNDType;
		int ys = 0;
		if (WndType == 0) 
		{
			// Rest Screen display title
			ys = getHeight() - m_StartTitleRect.bottom;
		} 
		else if (WndType == 1) 
		{
			// at top
			ys = 0;
		} 
		else if (WndType == 2)
		{
			// Integer math: a height of 1000 gives 333.
			ys = getHeight() * 1/3 - m_StartTitleRect.top;
		}else
		{
			ys = 0-m_StartTitleRect.top;
		}
		int xs = -m_StartTitleRect.left;
		int xr = -m_StartTitleRect.left; 
		
		for (int i = 0; i < m_ViewItemArray.size(); i++)
			m_ViewItemArray.get(i).MoveViewRect(NetShipMenuLayout.this,	xs, ys, xr, ys);
	}

	/**
	 * Jumps from state 1 straight to 2 or 3: the new offsets are applied at once, then the panel
	 * animates from its old position back to zero. yMax is the old ys minus the new ys, so for
	 * state 3 with top 600 it is 0 - (-600) = 600.
	 */
	private void DoMoveToWnd(int MoveWNDType)
	{
		int yMax = 0;
		if ( MoveWNDType == 2 )
		{
			WndType = 2;
			yMax = m_StartTitleRect.top - getHeight()*1/3;
		}
		else if ( MoveWNDType == 3 )
		{
			WndType = 3;
			yMax = m_StartTitleRect.top + 0;
		}
		else
			return;
		
		SetMoveWnd(WndType);
		int yh = yMax;
		translateAnimation = new TranslateAnimation(0, 0, yh, 0);

		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yh)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationEnd(Animation arg0) 
			{
				clearAnimation();
				SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationStart(Animation animation) {
			}
		});
		
		this.startAnimation(translateAnimation);
	}
	
	/**
	 * Direction of the step in progress; the end callback reads it to know whether the new offsets
	 * still need applying.
	 */
	private boolean m_bDownUpFlag; 
	/**
	 * Direction for title command 1's cycle: true steps up toward state 3, false steps down toward
	 * state 0.
	 */
	private boolean m_bLoopFlag= true;
	
	/**
	 * Steps one state: true moves down (3 and 2 both go to 1, 1 goes to 0), false moves up (0 to
	 * 1, 1 to 2, 2 to 3); past either end it does nothing. yMax is the distance between the two
	 * states' offsets.
	 */
	private void DoMoveWnd(boolean bDownUpFlag) 
	{ 
		
		m_bDownUpFlag = bDownUpFlag;
		
		int yMax = 0;
		if (m_bDownUpFlag) 
		{
			if (WndType == 3) 
			{
				WndType = 1;
				yMax = m_StartTitleRect.top;
			} 
			else if (WndType == 2) 
			{
				WndType = 1;
				yMax = m_StartTitleRect.top - getHeight()*1/3;
			} 
			else if (WndType == 1) 
			{
				WndType = 0;
				yMax = getHeight() - m_StartTitleRect.bottom;
			} 
			else
				return;
		} 
		else
		{
			if (WndType == 0) 
			{
				WndType++;
				yMax = getHeight() - m_StartTitleRect.bottom;
			} 
			else if (WndType == 1) 
			{
				WndType++;
				yMax = m_StartTitleRect.top - getHeight()*1/3;
			} 
			else if (WndType == 2) 
			{
				WndType++;
				yMax = getHeight()*1/3;
			} 
			else
				return;
		}
		
		int yh = yMax;
		// Moving down animates from the current offsets by yh and applies the new state at the
		// end, while moving up applies the new state first and animates from the old spot, so the
		// view does not jump either way. With height 1200 and top 600, going from 2 to 3 gives
		// yMax 400, taking ys from -200 to -600.
		if (m_bDownUpFlag) 
		{
			translateAnimation = new TranslateAnimation(0, 0, 0, yh);
		} 
		else 
		{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, yh, 0);
		}
		// At 0.5 ms per pixel, a 400-pixel step takes 200 ms.
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yh)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation arg0) {
				clearAnimation();
				if (m_bDownUpFlag) {
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.startAnimation(translateAnimation);
	}
	/**
	 * Works like DoMoveWnd, except that moving up from state 1 goes straight to 3 with yMax equal
	 * to top, the whole gap from ys 0 to -top.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag) {

		// WndType: 0 title at bottom, 1 title at top, 2 one third of the screen, 3 full screen

		m_bDownUpFlag = bDownUpFlag;

		int yMax = 0;
		if (m_bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				yMax = m_StartTitleRect.top;
			} else if (WndType == 2) {
				WndType = 1;
				yMax = m_StartTitleRect.top - getHeight()*1/3;
			} else if (WndType == 1) {
				WndType = 0;
				yMax = getHeight() - m_StartTitleRect.bottom;
			} else
				return;
		} else {
			if (WndType == 0) {
				WndType++;
				yMax = getHeight() - m_StartTitleRect.bottom;
			} else if (WndType == 1) {
				WndType = WndType + 2;
				yMax = m_StartTitleRect.top;
			} else if (WndType == 2) {
				WndType++;
				yMax = getHeight()*1/3;
			} else
				return;
		}

		int yh = yMax;
		if (m_bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0, 0, 0, yh);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, yh, 0);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(yh)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				clearAnimation();
				if (m_bDownUpFlag) {
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.startAnimation(translateAnimation);
	}

	/**
	 * Forwards to the scroll view, which is looked up by ID on each call.
	 */
	private void SetItemSwitch(int textItemID, boolean bOn) 
	{
		NetShipMenuScrollView meShipScroll = (NetShipMenuScrollView) findViewById(R.id.ScrollView);
		meShipScroll.SetItemSwitch(textItemID, bOn);
	}

	public void SetItemEnable(int textItemID, boolean bOn) 
	{
		NetShipMenuScrollView meShipScroll = (NetShipMenuScrollView) findViewById(R.id.ScrollView);
		meShipScroll.SetItemEnable(textItemID, bOn);
	}

	private void SetItemInfo(int textItemID, String Info) {
		NetShipMenuScrollView meShipScroll = (NetShipMenuScrollView) findViewById(R.id.ScrollView);
		meShipScroll.SetItemInfo(textItemID, Info);
	}

	/**
	 * Zoom steps indexed by seek bar positions 0 to 10; index 3 is 1.0.
	 */
	float[] m_fZoomTable = new float[] { 0.66f, 0.76f, 0.87f, 1.0f, 1.15f,1.32f, 1.52f, 1.75f, 2.01f, 2.31f, 2.66f };

	// 设置缩放比例
	public void SetNetShipZoom(float fZoom) 
	{
		// Values of 10 or more are treated as zoom 1, which selects index 3.
		if (fZoom >= 10)
			fZoom = 1;

		SeekBarView seekBar = (SeekBarView) findViewById(R.id.MenuSeekBar22);

		float ft = 0.1f;
		int nPos = -1;

		float t = 0;
		// Keeps the nearest entry that is strictly closer than 0.1, and ties keep the lower index.
		// 1.1 is 0.05 from 1.15 and selects index 4, while 3.0 matches nothing and falls back to
		// 4.
		for (int i = 0; i < m_fZoomTable.length; i++) {
			t = Math.abs(fZoom - m_fZoomTable[i]);
			if (t < ft) {
				nPos = i;
				ft = t;
			}
		}
		if (nPos == -1)
			seekBar.SetSeekBarPosition(4);
		else
			seekBar.SetSeekBarPosition(nPos);
	}

	// 获取缩放比例
	public float GetNetShipZoom() {
		SeekBarView seekBar = (SeekBarView) this.findViewById(R.id.MenuSeekBar22);
		int position = seekBar.GetSeekBarPosition();
		// The position must be 0 to 10 to index the table.
		return m_fZoomTable[position];
	}

	// 船位开关
	public void SetNetShipShowSwitch(boolean bOn) {
		SetItemSwitch(R.id.TextItem21, bOn);
	}

	// 船位开关
	public void SetNetShipWndSwitch(boolean bOn) {
		SetItemSwitch(R.id.TextItem12, bOn);
	}

	// NetShip Nums
	public void SetNetShipNumbersInfo(String szInfo) {
		// Writes to the info slot of the same item whose switch SetNetShipWndSwitch sets.
		SetItemInfo(R.id.TextItem12, szInfo);
	}

	private boolean bTouchDown =false;
	private VelocityTracker vTracker=null; 
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000) in the up handler.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private int mTouchSlop;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int[] pos = new int[2];
		Rect rcMotion = new Rect();
		View workView = findViewById(R.id.WorkView);
		workView.getGlobalVisibleRect(rcMotion);
		getCurrentLeftTopOnScreen(pos);

		// Rounds the view-relative point and adds the layout origin, putting it in the same space
		// as the work view's global rect.
		int pos_x = (int) (event.getX() + 0.5);
		int pos_y = (int) (event.getY() + 0.5);
		pos_x += pos[0];
		pos_y += pos[1];

		// Events with more than one pointer are not handled.
		if (event.getPointerCount() != 1)
		{
			return false;
		}else if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// A gesture starts only inside the work view; returning true keeps the move and up
			// events coming here.
			if (rcMotion.contains(pos_x, pos_y)) 
			{ 
				beforeX = pos_x;
				beforeY = pos_y;
				
				if (vTracker == null) 
				{
					vTracker = VelocityTracker
							.obtain();
				} 
				else 
				{
					vTracker.clear();
				}
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if (bTouchDown) 
			{
				vTracker.addMovement(event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			if (bTouchDown) 
			{
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);

				afterX = pos_x;
				afterY = pos_y;

				bTouchDown = false;
				
				// Both deltas under the slop count as a tap, which is consumed without any move.
				if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) 
				{ 
					return true; 
				} 
				else if ( Math.abs(afterX - beforeX)>Math.abs(afterY - beforeY)*1.7321 &&  Math.abs(afterX - beforeX)>mTouchSlop*3 && Math.abs(vTracker.getXVelocity()) > (MIN_MOUSEMOVE_SPEED)) 
				{ 
					// Horizontal fling: dx must exceed 1.7321 times dy and three slops, with x
					// speed over MIN_MOUSEMOVE_SPEED. For example, dx 300 with dy 100 passes
					// because 300 > 173.2, and the panel closes toward the side of the fling.
					if (afterX > beforeX)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				} 
				else if (Math.abs(afterY - beforeY)>Math.abs(afterX - beforeX)*1.7321 && Math.abs(afterY - beforeY)>mTouchSlop*3 && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) 
				{
					// Vertical fling, judged by the same tests: downward steps the state down,
					// upward steps it up. A release that fits neither test is still consumed.
					if (afterY > beforeY)
					{
						DoMoveWnd(true);
					}
					else
					{
						DoMoveWnd(false);
					}
				}

				return true;
			}
		}
		return false;
	}
 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Key code 4 is KEYCODE_BACK; it closes the panel to the left.
		if (keyCode == 4) 
		{
			DoCancelMoveWnd(false);
			return true;
		} 
		else 
		{
			return super.onKeyUp(keyCode, event);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// States 0 to 3 are re-applied after every layout pass; before the first show WndType is
		// -1 and nothing moves.
		if (WndType >= 0)
			SetMoveWnd(WndType);
	}

}
