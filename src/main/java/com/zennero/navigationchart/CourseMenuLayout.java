/*
 * Drives a sliding course menu panel. AnimationShow slides it up into view, and then title-bar
 * buttons, the back key and fast swipes on the work area move it between four vertical states
 * (WndType 0 to 3) or slide it out sideways. The first entry records where the moving child views
 * start, and each later state change re-offsets them through SetMoveWnd. Menu picks from the
 * scroll view either go straight to the OnCommandListener or first slide the panel out to the
 * right. The listener must be set before any command, cancel or swipe, because it is called
 * without a null check.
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

public class CourseMenuLayout extends RelativeLayout {
	
	/**
	 * Receives menu commands: nCommand is -1 after a cancel slide, view is the view given to
	 * AnimationShow, and WndType is the panel state at that moment.
	 */
	public interface OnCommandListener {
		public void OnCommand(int nCommand, View view, int nCommandValue, int WndType);
	}
	private OnCommandListener mCommand = null;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;//移动动画用
	/**
	 * Milliseconds per pixel of travel. AnimationShow sets it to 300/distance, so the entry slide
	 * always lasts 300 ms and later moves scale with their pixel offset.
	 */
	private float fAnimaSpeed = 0.1f;
	private int m_nCommand = -1;//菜单命令 -1,提前退出
	private int m_nCommandValue = 0;//菜单命令参数
	/**
	 * Panel state: -1 until the first MakeViewRect, then 0, 1, 2 or 3 as computed in SetMoveWnd.
	 * It is also the guard that makes the title bar and the cycle button ignore presses before the
	 * first entry.
	 */
	private int WndType = -1;//在哪个窗口上,初始化是空的
	
	//所有控件为了统一重画放到一起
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
	 * Built once by the first MakeViewRect. Each entry holds a child view id, its type and one of
	 * the MOVE constants below, and SetMoveWnd re-offsets every entry.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;
		
	private View m_view;
	/**
	 * State to reach after the entry slide. Landscape always forces 3.
	 */
	private int last_windtype;
	
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	/**
	 * Layout-relative rect with the title bar's left, right and bottom but the work view's top.
	 * Every state offset is derived from it.
	 */
	private Rect m_StartTitleRect = null;
	private int beforeX,beforeY,afterX,afterY;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	private final float MIN_MOUSEMOVE_SPEED = 1000;	// 就是1秒钟移动多少像素算快	
	/**
	 * Direction of the running DoMoveWnd or fastDoMoveWnd. Their end callbacks read it to decide
	 * whether to re-lay the items once the slide finishes.
	 */
	private boolean m_bDownUpFlag;
	private int mTouchSlop;//定义为触发移动的最小距离
	/**
	 * Direction of the menu-down button's cycle: true steps the panel upward until state 3, and
	 * false steps it downward until state 0.
	 */
	private boolean m_bLoopFlag = true;
	
	public CourseMenuLayout(Context context, boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		// Landscape also makes MakeViewRect track LineView, and makes AnimationShow end in state
		// 3.
		if (m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.coursemenu_layout, this);
		else 
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.coursemenu_layout_land, this);
		// onTouchEvent uses this slop to tell taps from swipes and to set the minimum swipe
		// length.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
		titleView.SetTitleString(R.drawable.ic_course, "\u8bbe\u8ba1\u822a\u7ebf");//设置标题
		titleView.setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nCommandValue) {
				// Cancel: a positive value slides the panel out to the right, otherwise to the
				// left; the listener then gets -1.
				if (nCommand == -1) {//cancel button
					if (nCommandValue > 0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}
				else if (nCommand == 0) {//title bar
					// Title bar: a positive value moves down, otherwise up, and the upward step
					// from state 1 goes straight to state 3.
					if (WndType >= 0) {//盖式移动
						if (nCommandValue > 0)
							fastDoMoveWnd(true);
						else
							fastDoMoveWnd(false);
					}
				}

				else if (nCommand == 1) {//menu down button
					// Each press moves one state. In portrait, starting from state 1, the cycle
					// runs 1, 2, 3, 1, 0, 1, 2 and so on, and the flag flips on leaving 3 and 0.
					if (m_bScreen_portrait) {
						if (WndType >= 0) {//盖式移动
							if (m_bLoopFlag) {
								if (WndType == 3) {
									DoMoveWnd(true);
									m_bLoopFlag = false;
								} else
									DoMoveWnd(false);
							}
							else {
								if (WndType == 0) {
									DoMoveWnd(false);
									m_bLoopFlag = true;
								} else
									DoMoveWnd(true);
							}
						}
					} else {
						// Landscape uses the fast moves, so starting from state 3 the cycle runs
						// 3, 1, 0, 1, 3.
						if (WndType >= 0) {//盖式移动
							if (m_bLoopFlag) {
								if (WndType == 3) {
									fastDoMoveWnd(true);
									m_bLoopFlag = false;
								} else
									fastDoMoveWnd(false);
							}
							else {
								if (WndType == 0) {
									fastDoMoveWnd(false);
									m_bLoopFlag = true;
								} else
									fastDoMoveWnd(true);
							}
						}
					}
				}
				//menu up button
				else if (nCommand == 2) {
					// The menu-up button only lifts the panel from state 0 back to 1.
					if (WndType == 0) {
						DoMoveWnd(false);
					}
				}
			}
		});	
		
	}
	
	public void setOnCommandListener(OnCommandListener Listener) {
		mCommand = Listener;
	}
	
	/**
	 * Slides the panel up from distance pixels below and takes focus so onKeyUp receives the back
	 * key. On finishing it records the item rects, settles in state 1 and then moves on to
	 * windtype if that is 2 or 3. Example: distance 900 gives 1/3 ms per pixel, so a later 720 px
	 * move lasts 240 ms.
	 */
	public void AnimationShow(int nType, int distance, View view, int windtype) {
		fAnimaSpeed = (float) (300.0 / distance);
		m_view = view;
		last_windtype = windtype;
		if (!m_bScreen_portrait)
			last_windtype = 3;
	    translateAnimation = new TranslateAnimation(0f, 0f, distance, 0f);
	    translateAnimation.setDuration((long) (fAnimaSpeed * distance));
	    startAnimation(translateAnimation);
	    setFocusableInTouchMode(true);
	    requestFocus();
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);// 显示窗口
				MakeViewRect();
				SetMoveWnd(1);
				// For 0 or 1 the menu stays at state 1, the state set just above.
				if (last_windtype != 0 && last_windtype != 1)
					DoMoveToWnd(last_windtype);
				// Scrolls the menu by item 0's y position measured against the scroll view's
				// on-screen top.
				CourseMenuScrollView scroll = (CourseMenuScrollView) findViewById(R.id.ScrollView);
				int nY = scroll.GetItemYpos(0);
				Rect visible = new Rect();
				scroll.getGlobalVisibleRect(visible);
				scroll.scrollTo(0, nY-visible.top);
			}
	    });
	    ((CourseMenuScrollView) findViewById(R.id.ScrollView)).setOnCommandListener(new MenuScrollView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nCommandValue, boolean bLocalDo) {
				if (nCommand == -1)
				{
					if (nCommandValue == 1)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
					return;
				}
				if (bLocalDo)
					DoSetMenuWork(nCommand, nCommandValue);
				else{
					mCommand.OnCommand(nCommand, m_view, nCommandValue, WndType);
				}
			}
		});
	    
	}
	
	/**
	 * The command is stored because the end callback runs later. The panel slides right by its own
	 * right edge, reports the command and is then hidden.
	 */
	private void DoSetMenuWork(int nCommand, int nCommandValue) {
		m_nCommand = nCommand;
		m_nCommandValue = nCommandValue;
		translateAnimation = new TranslateAnimation(0f, getRight(), 0f, 0f);
	    translateAnimation.setDuration(300);
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(m_nCommand, m_view, m_nCommandValue, WndType);
				setVisibility(View.INVISIBLE);
			}
	    });
		startAnimation(translateAnimation);
	}
	
	/**
	 * Slides out right (true) or left (false) by getRight() over 300 ms, then reports -1 with
	 * value 0 and hides the panel.
	 */
	private void DoCancelMoveWnd(boolean bAction) {
		if (bAction)
			translateAnimation = new TranslateAnimation(0f, getRight(), 0f, 0f);
		else
			translateAnimation = new TranslateAnimation(0f, -getRight(), 0f, 0f);
	    translateAnimation.setDuration(300);
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view, 0, WndType);
				setVisibility(View.INVISIBLE);
			}
	    });
		startAnimation(translateAnimation);		
	}
	
	private void AppendViewItem(int nViewID, int  nViewType, int nMoveType) {
		ViewItem viewItem = new ViewItem();		
		viewItem.SetViewID(nViewID, nViewType, nMoveType);
		m_ViewItemArray.add(viewItem);
	}
	/**
	 * Reads this layout's screen origin from the offset that getGlobalVisibleRect fills in, so
	 * positions can be converted between layout and screen coordinates.
	 */
	private void getCurrentLeftTopOnScreen(int[] nXY) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		nXY[0] = ptWindow.x;
		nXY[1] = ptWindow.y;
	}
	//先生成ViewItem列表，再生成Rect列表
	private void MakeViewRect() {
		int[] nXY = new int[2];
		getCurrentLeftTopOnScreen(nXY);
		// Runs only once, because WndType stays non-negative afterwards; later entries reuse the
		// rects recorded the first time.
		if (WndType < 0) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();			
			AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE, MOVEUP_KEEPDOWN);
			if (!m_bScreen_portrait)
				AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			m_StartTitleRect = new Rect();
			// Each item records its rect relative to this layout, using the screen origin read
			// above.
			for (int i=0; i<m_ViewItemArray.size(); i++) {
				//取指定ItemView的View
				m_ViewItemArray.get(i).MakeViewRect(this, nXY[0], nXY[1]);
			}
			TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
			titleView.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-nXY[0], -nXY[1]);
			Rect visible = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(visible);
			visible.offset(-nXY[0], -nXY[1]);
			// The top is taken from WorkView, so the rect spans from the work view's top to the
			// title bar's bottom.
			m_StartTitleRect.top = visible.top;
		}
	}
	
	//计算这个View窗口上ListItem的显示
	private void SetMoveWnd(int nWndType) {
		WndType = nWndType;
		int y0 = 0, y = 0;
		// Example with height 900 and a rect with top 100 and bottom 180: state 0 gives y0 = 720,
		// state 1 gives 0, state 2 gives 300 − 100 = 200 and state 3 gives −100. x always cancels
		// the title's left.
		if (WndType == 0)
			y0 = getHeight() - m_StartTitleRect.bottom;
		else if (WndType == 1)
			y0 = 0;
		else if (WndType == 2)
			y0 = getHeight() * 1/3 - m_StartTitleRect.top;
		else
			y0 = 0 - m_StartTitleRect.top;
		int x0 = -m_StartTitleRect.left;
		int y1 = y0;
		int	x1 = -m_StartTitleRect.left;
		// Every item gets the same pair of start and end offsets.
		for (int i=0; i<m_ViewItemArray.size(); i++) {
			m_ViewItemArray.get(i).MoveViewRect(this, x0, y0, x1, y1);
		}
	}
	
	/**
	 * Accepts only 2 and 3. The items move to the new state first, and the slide runs from offset
	 * back to 0, so it starts at the state-1 position. With the sample numbers, state 2 starts at
	 * −200 and state 3 at 100.
	 */
	private void DoMoveToWnd(int nWndType) {
		int offset = 0;
		if (nWndType == 2) {//中间
			WndType = 2;
			offset = m_StartTitleRect.top - getHeight()*1/3;
		} else if (nWndType == 3) {//终端
			WndType = 3;
			offset = m_StartTitleRect.top + 0; 
		} else
			return;

		SetMoveWnd(WndType);
		
		translateAnimation = new TranslateAnimation(0f, 0f, offset, 0f);
	    translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(offset)));
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
	    });
		startAnimation(translateAnimation);
	}


	/**
	 * Steps one state down (true: 3→1, 2→1, 1→0) or up (false: 0→1, 1→2, 2→3). Any other state
	 * returns without moving. The offset is the pixel gap between the two states' y0, so with the
	 * sample numbers 1→0 is 720 px.
	 */
	private void DoMoveWnd(boolean bAction) {
		m_bDownUpFlag = bAction;
		int offset = 0;
		if (bAction) {//向下移动
			if (WndType == 3) {//终端 到 顶端
				WndType = 1;
				offset = m_StartTitleRect.top;
			} else if (WndType == 2) {//中间 到 顶端
				WndType = 1;
				offset = m_StartTitleRect.top - getHeight()*1/3;
			} 
			else if (WndType == 1) {//在顶端 到 底部
				WndType = 0;
				offset = getHeight() - m_StartTitleRect.bottom;
			} 
			else
				return;
		} else {	//向上移动
			if (WndType == 0) {//底部 到 顶端
				WndType++;
				offset = getHeight() - m_StartTitleRect.bottom;
			} 
			else if (WndType == 1) {//顶端 到中间
				WndType++;
				offset = m_StartTitleRect.top - getHeight()*1/3;
			} 
			else if (WndType == 2) {//中间 到 终端
				WndType++;
				offset = getHeight() * 1/3; 
			}
			else
				return;
		}
		
		// Moving down slides from 0 to offset and re-lays the items only at the end. Moving up
		// re-lays them first and slides in from offset to 0. Either way the panel starts where it
		// was.
		if (bAction)
			translateAnimation = new TranslateAnimation(0f, 0f, 0f, offset);
		else {
			SetMoveWnd(WndType);//向上移动 先切换layout
			translateAnimation = new TranslateAnimation(0f, 0f, offset, 0f);
		}
	    translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(offset)));
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if (m_bDownUpFlag)	//向下
					SetMoveWnd(WndType);	//向下移动 动画结束后切换layout
				setVisibility(View.VISIBLE);
			}
	    });
		startAnimation(translateAnimation);
			
	}
	
	//同DoMoveWnd，但向上移动时从顶端直接到终端
	private void fastDoMoveWnd(boolean bAction) {
		m_bDownUpFlag = bAction;
		int offset = 0;
		if (bAction) {//向下移动
			if (WndType == 3) {//终端 到 顶端
				WndType = 1;
				offset = m_StartTitleRect.top;
			} else if (WndType == 2) {//中间 到 顶端
				WndType = 1;
				offset = m_StartTitleRect.top - getHeight()*1/3;
			} 
			else if (WndType == 1) {//在顶端 到 底部
				WndType = 0;
				offset = getHeight() - m_StartTitleRect.bottom;
			} 
			else
				return;
		} 
		else {//向上移动
			if (WndType == 0) {//底部 到 顶端
				WndType++;
				offset = getHeight() - m_StartTitleRect.bottom;
			} 
			else if (WndType == 1) {//顶端 到终端
				// The y offset goes from 0 to −top, so the slide covers rect-top pixels, 100 with
				// the sample numbers.
				WndType += 2;
				offset = m_StartTitleRect.top; 
			} 
			else if (WndType == 2) {//中间 到 终端
				WndType++;
				offset = getHeight() * 1/3; 
			}
			else
				return;
		}
		
		if (bAction)
			translateAnimation = new TranslateAnimation(0f, 0f, 0f, offset);
		else {
			SetMoveWnd(WndType);//向上移动 先切换layout
			translateAnimation = new TranslateAnimation(0f, 0f, offset, 0f);
		}
	    translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(offset)));
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if (m_bDownUpFlag)	//向下
					SetMoveWnd(WndType);	//向下移动 动画结束后切换layout
				setVisibility(View.VISIBLE);
			}
	    });
		startAnimation(translateAnimation);
			
	}
	
	private void SetItemSwitch(int nItemID, boolean bOn) {
		((CourseMenuScrollView) findViewById(R.id.ScrollView)).SetItemSwitch(nItemID, bOn);
	}
	
	/**
	 * Toggles the switch of the menu item whose text view is TextItem31, the item registered with
	 * MenuSwitch31.
	 */
	public void SetNavCourseSwitch(boolean bNavCourseOn) {
		SetItemSwitch(R.id.TextItem31, bNavCourseOn);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int [] nXY = new int[2];
		int x0,y0;//逻辑值
		Rect rect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		getCurrentLeftTopOnScreen(nXY);
		// Converts the touch to screen coordinates, rounded to the nearest pixel, so it can be
		// compared with WorkView's on-screen rect.
		x0 = (int) (event.getX() + 0.5) + nXY[0];//逻辑值
		y0 = (int) (event.getY() + 0.5) + nXY[1];
		// Touches with more than one finger are not consumed here.
		if (event.getPointerCount() != 1)//两根或多个手指 不处理，不让他拖动窗口
			return false;
			
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press inside the work view starts tracking; a press elsewhere returns false.
			if (rect.contains(x0, y0)) {
				beforeX = x0;
				beforeY = y0;	// 第一次按下时，记录当前的横纵坐标
				if(vTracker == null){
					vTracker = VelocityTracker.obtain(); //获取VelocityTracker类实例
				}else{
					vTracker.clear();	// 清空检测器里面的数据
				}
				vTracker.addMovement(event);// 向速度追踪器添加MotionEvent
				bTouchDown = true;
				return true;
			}
		} 
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	if(bTouchDown){
        		vTracker.addMovement(event);// 向速度追踪器添加MotionEvent
        		return true;
        	}
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bTouchDown) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000); //计算当前的速度
				afterX = x0;
				afterY = y0;
				bTouchDown = false;
				// A release within the slop on both axes counts as a tap and is consumed without
				// moving the panel.
				if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {//太近了，不算
					return true;
				}			
				// Horizontal means |dx| > √3·|dy| (within 30° of horizontal), longer than 3 slops
				// and faster than 1000 px/s. Example with slop 8, dx 100 and dy 50: 100 > 86.6 and
				// 100 > 24, so a fast rightward swipe cancels to the right.
				if (Math.abs(afterX - beforeX) >  1.7321 * Math.abs(afterY - beforeY)) {
					if (Math.abs(afterX - beforeX) > 3 * mTouchSlop && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {//是水平移动
						if (afterX > beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
						return true;
					}					
				}	
				// The vertical test mirrors the horizontal one but uses the one-step moves.
				// Releases that pass neither test are still consumed.
				if (Math.abs(afterY - beforeY) >  1.7321 * Math.abs(afterX - beforeX)) {
					if (Math.abs(afterY - beforeY) > 3 * mTouchSlop && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {//是垂直移动
						if (afterY > beforeY)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
						return true;
					}	
				}
				return true;
			}
        } 
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back cancels with a left slide. It arrives only while the panel holds focus, which
		// AnimationShow requests.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(false);
			return true;
		}
		else 
			return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the tracker and drops any unfinished drag, so the next attach starts with no
		// pending press.
		if (vTracker != null) {
			vTracker.recycle();
			vTracker = null;
		}
		bTouchDown = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	    // Re-applies the current state's offsets after each layout pass. The unset -1 is left as
	    // laid out.
	    if (WndType >= 0)
	    	SetMoveWnd(WndType);
	}
}
