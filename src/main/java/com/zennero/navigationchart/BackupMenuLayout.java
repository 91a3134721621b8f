/*
 * Shows a slide-in panel that holds a title bar and a scrolling backup menu. The panel rises into
 * view, moves between four vertical docking states (WndType 0 to 3), and slides out sideways to
 * close. AnimationShow plays the entrance; when it ends, MakeViewRect records the rectangle of
 * each child and of the title. SetMoveWnd later offsets the children from those rectangles.
 * Title-bar commands, vertical swipes and the back key call DoMoveWnd, fastDoMoveWnd or
 * DoCancelMoveWnd, and each of these plays a TranslateAnimation and updates WndType. Menu picks
 * and dismissals go to the registered OnCommandListener with the active view and the current
 * WndType.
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

public class BackupMenuLayout extends RelativeLayout {
	/* 定义完成菜单处理信息 */
	public interface OnCommandListener {
		/**
		 * Receives the command, the view handed to AnimationShow, a value and the WndType at the
		 * moment of the call; command -1 means the panel was dismissed.
		 */
		void OnCommand(int nCommand, View view, int nValue, int nWndType);
	}
	
	/**
	 * Picks the portrait or landscape layout; in landscape the entrance always ends in state 3 and
	 * the change-size command takes the fastDoMoveWnd path.
	 */
	private boolean m_bScreen_portrait = true;
    private OnCommandListener mCommand = null;	
	private Animation translateAnimation = null;
	
	/**
	 * Milliseconds per pixel of travel. AnimationShow sets it so that the full height takes about
	 * 300 ms, and vertical moves reuse it so duration scales with distance: height 600 gives 0.5
	 * ms/px, so a 200 px move lasts 100 ms.
	 */
	private float fAnimaSpeed = 0.1f;           //显示动画速度（每一像素点的时间）
	
	/**
	 * Kept in fields, not locals, so that DoSetMenuWork's animation-end callback can forward them
	 * after the slide-out finishes.
	 */
	private int m_nCommand = -1; //当前的消息
	private int m_nCommandValue = 0; //当前的值
	private View m_view = null;  //当前的激活控件
	/**
	 * State to move to once the entrance ends; only 2 and 3 cause a move.
	 */
	private int last_windtype;
	
	/**
	 * Current docking state. It is -1 until MakeViewRect first runs, then 0 to 3; state 3 has no
	 * named constant and puts the title at the top edge.
	 */
	private int WndType = -1;
	
	//定义不同的控件类型
	private final int VIEW_TYPE =0;
	private final int TEXTVIEW_TYPE =1;
	private final int IMAGEVIEW_TYPE =2;
	private final int EDITTEXT_TYPE =3;
	private final int BUTTON_TYPE =4;
	private final int IMAGEBUTTON_TYPE =5;
	private final int LISTVIEW_TYPE =6;
	private final int RLAYOUT_TYPE =7;
	private final int SEEKBAR_TYPE =8;
	private final int RADIOBUTTON_TYPE =9;
	private final int CHECKBOX_TYPE =10;
	private final int SCROLLVIEW_TYPE =11;
	
	/**
	 * Docking states from lowest to highest: 0 moves the title to the bottom edge, 1 keeps the
	 * inflated layout, and 2 puts the title's top at one third of the height.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	/**
	 * Children registered once by MakeViewRect; SetMoveWnd shifts all of them by the same offset.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;
	
	/**
	 * The title's rectangle relative to this layout in the original state, with its top replaced
	 * by WorkView's top; every state offset is measured from it.
	 */
	private Rect m_StartTitleRect = null;
	
	//Set Touch Event
	private int beforeX;
	/**
	 * Press and release points in screen coordinates, compared on release to tell a tap, a
	 * horizontal swipe and a vertical swipe apart.
	 */
	private int beforeY;
	private int afterX;
	private int afterY;
	private int mTouchSlop;
	/**
	 * True from an ACTION_DOWN inside WorkView until the next ACTION_UP; MOVE and UP events are
	 * not handled while it is false.
	 */
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
		
	/**
	 * In pixels per second, matching computeCurrentVelocity(1000); a swipe must be faster than
	 * this on its main axis.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;  //最小的移动速度
	
	/**
	 * Direction of the change-size cycle. While true, each press raises the state 0→1→2→3; the
	 * press at 3 drops it to 1 and clears the flag. While false, presses lower the state down to
	 * 0; the press at 0 raises it and sets the flag again.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Read by the animation-end callback, which reapplies offsets only for steps toward state 0;
	 * steps toward state 3 apply them before animating.
	 */
	private boolean m_bDownUpFlag;
	
	public void setOnCommandListener(OnCommandListener mCommand) {
		this.mCommand = mCommand;
	}
	
	public BackupMenuLayout(final Context context, boolean bScreen_portrait) {
		super(context);

		m_bScreen_portrait = bScreen_portrait;

		if (m_bScreen_portrait)
		   ((Activity) getContext()).getLayoutInflater().inflate(R.layout.backupmenu_layout, this);
		else
           ((Activity) getContext()).getLayoutInflater().inflate(R.layout.backupmenu_layout_land, this);
		
		//获取设置系统的最小拖动距离
        ViewConfiguration configuration = ViewConfiguration.get(context); 
        // A release closer than this in both axes counts as a tap, and a swipe needs three times
        // this on its main axis.
        mTouchSlop = configuration.getScaledTouchSlop();
		
		((TitleBarView) findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_backup, "数据管理");
		
		((TitleBarView) findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {
			public void OnCommand(int nCommand, int nValue) {
				
				// A positive value slides the panel out to the right; otherwise it slides out to
				// the left.
				if (nCommand == -1) {  //Exit Work
					if (nValue > 0)
						DoCancelMoveWnd(true);
					else
					    DoCancelMoveWnd(false);
				}
				else if (nCommand == 0) {  //Move up or down
					// Ignored until MakeViewRect has set a state at the end of the entrance.
					if (WndType >= 0) {
					    if (nValue > 0)
							fastDoMoveWnd(true);
					    else
					    	fastDoMoveWnd(false);
					}
				}
				else if (nCommand == 1) {  //Change size
					// Portrait uses DoMoveWnd; landscape uses fastDoMoveWnd, whose upward step
					// from state 1 jumps straight to 3.
					if (m_bScreen_portrait) {
						if (WndType >= 0) {
    						if (m_bLoopFlag) {
		    				    if (WndType == 3) {
						        	DoMoveWnd(true);
                                    m_bLoopFlag = false;
				        	    }
				        	    else
                                    DoMoveWnd(false);
							}
							else { //for m_bLoopFlag == false
							    if (WndType == MOVEUP_MOVEDOWN/*0*/) {
						        	DoMoveWnd(false);
                                    m_bLoopFlag = true;
							    }
							    else
								    DoMoveWnd(true);
							}
						}
				    }
					else {
					    if (WndType >= 0) {
    						if (m_bLoopFlag) {
	    			    	    if (WndType == 3) {
			    			    	fastDoMoveWnd(true);
                                    m_bLoopFlag = false;
			    			    }
			    			    else
                                    fastDoMoveWnd(false);
			    			}
			    			else { //for m_bLoopFlag == false
		    				    if (WndType == MOVEUP_MOVEDOWN/*0*/) {
			    			    	fastDoMoveWnd(false);
                                    m_bLoopFlag = true;
			    			    }
			    			    else
			    				    fastDoMoveWnd(true);
			    			}
		    			}
					}
				}	//end command == 1
				else if (nCommand == 2) {  //Move up
					// Only lifts the panel from state 0 to 1; in any other state the command does
					// nothing.
					if (WndType == MOVEUP_MOVEDOWN/*0*/)
					    DoMoveWnd(false);
				}
			}
		});
	}

	/**
	 * The entrance slides the view up from height pixels below its place. Because height also sets
	 * fAnimaSpeed, the entrance lasts about 300 ms whatever the height is.
	 */
	public void AnimationShow(int timer, int height, View work_view, int last_windtype)
	{
		fAnimaSpeed = (float) (300.0/height); //300ms
        m_view = work_view;
        this.last_windtype = last_windtype;
        
        // Landscape always ends the entrance in state 3, whatever the caller passed.
        if (!m_bScreen_portrait) {
        	this.last_windtype = 3;
        }
		
		translateAnimation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
		translateAnimation.setDuration((long) (fAnimaSpeed * height));
		startAnimation(translateAnimation);
		
		setFocusableInTouchMode(true);
		requestFocus();
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				BackupMenuLayout.this.setVisibility(View.VISIBLE);
				
				MakeViewRect();  //这个一定要放在界面的显示后
				
				// Values other than 2 and 3, including 0, leave the panel in the state 1 that
				// MakeViewRect just set.
				if (BackupMenuLayout.this.last_windtype != 0 && BackupMenuLayout.this.last_windtype != 1)
				    DoMoveToWnd(BackupMenuLayout.this.last_windtype);
				
				BackupMenuScrollView scrollview = ((BackupMenuScrollView)findViewById(R.id.ScrollView));
				// The scroll offset is item 0's y position minus the scroll view's visible top on
				// screen.
				int scroll_top = scrollview.GetItemYpos(0);
				Rect window_rect = new Rect();
			    scrollview.getGlobalVisibleRect(window_rect);
			    scrollview.scrollTo(0, scroll_top - window_rect.top);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
    		});

		((BackupMenuScrollView) findViewById(R.id.ScrollView)).setOnCommandListener(new BackupMenuScrollView.OnCommandListener() {
			public void OnCommand(int nCommand, int nValue, boolean bTmp) {
				
				if (nCommand == -1) {  //Exit Work
					if (nValue == 1)	
					    DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
					// Returning here keeps a dismissal from being forwarded as a menu command as
					// well.
					return;
				}
								
				// With bTmp the panel slides out first and the command is delivered afterward;
				// otherwise the command is forwarded at once and the panel stays.
				if (bTmp) 
					DoSetMenuWork(nCommand, nValue);
				else 
				    mCommand.OnCommand(nCommand, m_view, nValue, WndType);
			}
		});
	}
	
	/**
	 * Slides the panel right by the distance to its right edge over 300 ms. The animation end then
	 * reports the saved command and value and hides the panel.
	 */
	private void DoSetMenuWork(int nCommand, int nValue) {
		m_nCommand = nCommand;
		m_nCommandValue = nValue;
		translateAnimation = new TranslateAnimation(0.0F, getRight(), 0.0F, 0.0F);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(m_nCommand, m_view, m_nCommandValue, WndType);
				BackupMenuLayout.this.setVisibility(View.INVISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}            
	    });  
		startAnimation(translateAnimation); //开始动画
	}
	
	/**
	 * Dismisses the panel: it slides right when true and left when false, then reports command -1
	 * with value 0 and hides.
	 */
	private void DoCancelMoveWnd(boolean leftorright) {
		//退出整个菜单
		if (leftorright)
		    translateAnimation = new TranslateAnimation(0.0F, getRight(), 0.0F, 0.0F);
		else
			translateAnimation = new TranslateAnimation(0.0F, -getRight(), 0.0F, 0.0F);
		translateAnimation.setDuration(300);
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view, 0, WndType);
				BackupMenuLayout.this.setVisibility(View.INVISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}            
        }); 
		
		startAnimation(translateAnimation); //开始动画
		return;
	}
		
	/**
	 * Wraps one child id with its type code and flag in a ViewItem and queues it for MakeViewRect
	 * and SetMoveWnd.
	 */
	private void AppendViewItem(int nId, int nType, int nCanConvert)
	{
        ViewItem tmp = new ViewItem();		
		tmp.SetViewID(nId, nType, nCanConvert);
		m_ViewItemArray.add(tmp);
	}
	
	/**
	 * Writes this layout's screen left and top into win_pos[0] and win_pos[1], taken from
	 * getGlobalVisibleRect's offset point. Subtracting them from a child's global rectangle gives
	 * layout-relative coordinates.
	 */
	private void getCurrentLeftTopOnScreen(int[] win_pos) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		win_pos[0] = ptWindow.x;
		win_pos[1] = ptWindow.y;
	}
	
	/**
	 * The body runs only while WndType is -1 and sets the state to 1. Later calls therefore keep
	 * the rectangles captured in the original layout.
	 */
	private void MakeViewRect() //必需所有的view都显示后才能获取定位定尺寸
	{
		int[] curr_left_top_on_screen = new int[2];
		getCurrentLeftTopOnScreen(curr_left_top_on_screen);
		
		if (WndType < 0) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			
			AppendViewItem(R.id.WorkView, VIEW_TYPE, 1);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, 0);
			AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE, 1);
			
			// In landscape, LineView is moved together with the other children.
			if (!m_bScreen_portrait)
			    AppendViewItem(R.id.LineView, VIEW_TYPE, 1);
			
			m_StartTitleRect = new Rect();
			
			for (int i = 0; i < m_ViewItemArray.size(); i ++) {    
                m_ViewItemArray.get(i).MakeViewRect(BackupMenuLayout.this, curr_left_top_on_screen[0], curr_left_top_on_screen[1]);
			}
			
			((TitleBarView)findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
		    // Example: the title at screen (0,250)-(480,300), the layout at screen y 200 and
		    // WorkView's top at screen y 220 give a stored rectangle of (0,20)-(480,100).
		    m_StartTitleRect.offset(-curr_left_top_on_screen[0], -curr_left_top_on_screen[1]);
		    
		    Rect view_rect = new Rect();
		    findViewById(R.id.WorkView).getGlobalVisibleRect(view_rect);
		    view_rect.offset(-curr_left_top_on_screen[0], -curr_left_top_on_screen[1]);		    
		    m_StartTitleRect.top = view_rect.top;
		}		
	}
	
	/**
	 * Sets the state and shifts every registered view from its recorded rectangle. With height
	 * 900, top 20 and bottom 100, the y offset is 800 for state 0, 0 for state 1, 280 for state 2
	 * and -20 for state 3. Any value other than 0 to 2 is treated as 3. onLayout also calls this
	 * so the offsets survive each layout pass.
	 */
	private void SetMoveWnd(int nWndType)
	{
		WndType = nWndType;
		int y_move_off = 0;
		
		if (WndType == MOVEUP_MOVEDOWN/*0*/)
		    y_move_off = getHeight() - m_StartTitleRect.bottom;  //到最底下
		else if (WndType == MOVEUP_KEEPDOWN/*1*/)
			y_move_off = 0;  //不移动
		else if (WndType == KEEPUP_KEEPDOWN/*2*/)
			y_move_off = getHeight()*1/3 - m_StartTitleRect.top;
		else //WndType == 3)
			y_move_off = 0 - m_StartTitleRect.top;  //到最顶上
				
		// The x offsets for views and rectangles are equal and place the title's left edge at x 0.
		int x_move_off = - m_StartTitleRect.left;  //最左边
		int x_view_off = - m_StartTitleRect.left;
		
		for (int i = 0; i < m_ViewItemArray.size(); i ++) {    
			m_ViewItemArray.get(i).MoveViewRect(BackupMenuLayout.this, x_view_off, y_move_off, x_move_off, y_move_off);
		}
	}
	
	/**
	 * Jumps to state 2 or 3 and ignores any other target. The new offsets are applied first, and
	 * the animation then starts at y_move, which cancels them, so the views glide from their
	 * state-1 places. With top 20 and height 900, state 2 applies +280 and starts at -280.
	 */
	private void DoMoveToWnd(int toWnd)
	{
		int y_move = 0;
		
		if (toWnd == KEEPUP_KEEPDOWN/*2*/) {
			WndType = KEEPUP_KEEPDOWN;
			y_move = (m_StartTitleRect.top) - getHeight()*1/3;
		}
		else if (toWnd == 3) {
			WndType = 3;
			y_move = (m_StartTitleRect.top) + 0;  //到询问图标的上边
		}
		else
			return;
		
		SetMoveWnd(WndType);
		
		translateAnimation = new TranslateAnimation(0.0f, 0.0f, y_move, 0.0F);	
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(y_move)));
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				clearAnimation();  //解决黑屏问题
                SetMoveWnd(WndType);  //注意：这里的顺序不要错了
                BackupMenuLayout.this.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	    }); 
		
		startAnimation(translateAnimation); //开始动画		
	}
	
	/**
	 * True steps toward state 0 (3→1, 2→1, 1→0) and false steps toward state 3 (0→1→2→3); a step
	 * past either end returns without animating. A step toward 3 applies the offsets first and
	 * animates in from the old place. A step toward 0 animates from the current place to the
	 * target and applies the offsets at the end.
	 */
	private void DoMoveWnd(final boolean bDownUpFlag) {
		int y_move = 0;
		
		m_bDownUpFlag = bDownUpFlag;
		
		if (bDownUpFlag) {
			if (WndType == 3) {
				WndType = MOVEUP_KEEPDOWN;  //1
				y_move = m_StartTitleRect.top; //-(部分图标露出)
			}
			else if (WndType == KEEPUP_KEEPDOWN/*2*/) {
				WndType = MOVEUP_KEEPDOWN;
				y_move = m_StartTitleRect.top  - getHeight()*1/3; //-(原始位置露出来)
			}
			else if (WndType == MOVEUP_KEEPDOWN/*1*/) {
				WndType = MOVEUP_MOVEDOWN;  //0
				y_move = getHeight() - m_StartTitleRect.bottom;  //到最底下
			}
			else
				return;
		}
		else {
			if (WndType == MOVEUP_MOVEDOWN/*0*/) {
				WndType ++;  //MOVEUP_KEEPDOWN
				y_move = getHeight() - m_StartTitleRect.bottom;  //到最底下
			}
			else if (WndType == MOVEUP_KEEPDOWN/*1*/) {
				WndType ++;  //KEEPUP_KEEPDOWN
				y_move = (m_StartTitleRect.top) - getHeight()*1/3;  //到最顶上
			}
			else if (WndType == KEEPUP_KEEPDOWN/*2*/) {
				WndType ++;  //KEEPUP_KEEPDOWN+1
				y_move = getHeight()*1/3;  //到X图标
			}
			else
				return;
		}
								
		if (bDownUpFlag) {
	        translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0F, y_move);
	        
		}
		else {
			SetMoveWnd(WndType);
		    translateAnimation = new TranslateAnimation(0.0f, 0.0f, y_move, 0.0F);		
		}		
		
		// With 0.5 ms/px, the 800 px move from state 1 to state 0 lasts 400 ms.
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(y_move)));
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				clearAnimation();  //解决黑屏问题
				if (m_bDownUpFlag)
                    SetMoveWnd(WndType);
				
                BackupMenuLayout.this.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	    }); 
		
		startAnimation(translateAnimation); //开始动画
	}
	

	
	/**
	 * Works like DoMoveWnd except that the step from state 1 toward 3 skips state 2. Its y_move
	 * equal to the title top cancels the new offset of minus that top.
	 */
	private void fastDoMoveWnd(final boolean bDownUpFlag) {
		int y_move = 0;
		
		m_bDownUpFlag = bDownUpFlag;
		
		if (bDownUpFlag) {
			if (WndType == 3) {
				WndType = MOVEUP_KEEPDOWN;  //1
				y_move = m_StartTitleRect.top; //-(部分图标露出),原先隐藏的图标也出来了
			}
			else if (WndType == KEEPUP_KEEPDOWN/*2*/) {
				WndType = MOVEUP_KEEPDOWN;
				y_move = m_StartTitleRect.top  - getHeight()*1/3;  //-(原始位置露出来)
			}
			else if (WndType == MOVEUP_KEEPDOWN/*1*/) {
				WndType = MOVEUP_MOVEDOWN;  //0
				y_move = getHeight() - m_StartTitleRect.bottom;  //到最底下
			}
			else
				return;
		}
		else {
			if (WndType == MOVEUP_MOVEDOWN/*0*/) {
				WndType ++;  //MOVEUP_KEEPDOWN
				y_move = getHeight() - m_StartTitleRect.bottom;  //到最底下
			}
			else if (WndType == MOVEUP_KEEPDOWN/*1*/) {
				// Moves from state 1 straight to state 3.
				WndType += 2;  //KEEPUP_KEEPDOWN+1
				y_move = m_StartTitleRect.top;  //到最顶上
			}
			else if (WndType == KEEPUP_KEEPDOWN/*2*/) {
				WndType ++;  //KEEPUP_KEEPDOWN+1
				y_move = getHeight()*1/3;  //-(原先隐藏的部分出来)
			}
			else
				return;
		}
								
		if (bDownUpFlag) {
	        translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0F, y_move);
	        
		}
		else {
			SetMoveWnd(WndType);
		    translateAnimation = new TranslateAnimation(0.0f, 0.0f, y_move, 0.0F);		
		}		
		
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(y_move)));
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				clearAnimation();  //解决黑屏问题
				if (m_bDownUpFlag)
                    SetMoveWnd(WndType);
				
                BackupMenuLayout.this.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	    }); 
		
		startAnimation(translateAnimation); //开始动画
	}
	
	/**
	 * Passes the change to the scroll view's item, which is found by its text view id.
	 */
	private void SetItemSwitch(int nIdTextGroup, boolean isSet) {
		((BackupMenuScrollView)findViewById(R.id.ScrollView)).SetItemSwitch(nIdTextGroup, isSet);
	}
	
	private void SetItemEnable(int nIdTextGroup, boolean isEnable) {
		((BackupMenuScrollView)findViewById(R.id.ScrollView)).SetItemEnable(nIdTextGroup, isEnable);
	}
	
	private void SetItemInfo(int nIdTextGroup, String strInfo) {
		((BackupMenuScrollView)findViewById(R.id.ScrollView)).SetItemInfo(nIdTextGroup, strInfo);
	}
		
	/**
	 * Targets the first menu item, the only one the scroll view builds with info and switch views.
	 */
	public void SetBackupTimerSwitch(boolean isSet) {
		SetItemSwitch(R.id.TextItem11, isSet);
	}
	
	public void SetBackupTimerInfo(String strInfo) {
		SetItemInfo(R.id.TextItem11, strInfo);
	}
	
	/* Touch ProCedure
	 * 前提：Down - Move - Up
	 * 上下水平移动
	 * left or right
     *    right : top = bottom = title.top => View
     *    left : top = bottom => no view
     * up or down 
     *   up: top => MOVEUP_MOVEDOWN - KEEPUP_KEEPDOWN  
     *   down: top => KEEPUP_KEEPDOWN - MOVEUP_MOVEDOWN
     * */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 

		Rect view_rect = new Rect();
		int[] curr_left_top_on_screen = new int[2];
		
		findViewById(R.id.WorkView).getGlobalVisibleRect(view_rect);
		getCurrentLeftTopOnScreen(curr_left_top_on_screen);
		
		//系统返回值会从屏幕的左上角返回
		int windowx = (int) (event.getX()+0.5) + curr_left_top_on_screen[0];
		int windowy = (int) (event.getY()+0.5) + curr_left_top_on_screen[1];
		
		// Events with more than one pointer are not consumed.
		if (event.getPointerCount() != 1)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:  //PRESS	
			// Returning false for a press outside WorkView leaves this gesture to other handlers.
			if (view_rect.contains(windowx, windowy)) {  //由于是绝对值，所以要加上自身坐标
    			beforeX = windowx;
    			beforeY = windowy;
			    
			    if (vTracker == null)
                    vTracker = VelocityTracker.obtain();
			    else
				    vTracker.clear();
			    vTracker.addMovement(event);
    
			    bTouchDown = true;
			    
			    return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (bTouchDown) {
			    vTracker.addMovement(event);
			    return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (bTouchDown) {
    			//记录上一次的位置
			    vTracker.addMovement(event);
			    // Velocities are computed in pixels per second.
			    vTracker.computeCurrentVelocity(1000);
    			afterX = windowx;
    			afterY = windowy;
			    //初始化
			    bTouchDown = false;
			    
                if (Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
			    	return true;
			    
			    float fabs_x_move, fabs_y_move;
			    
		        fabs_x_move = Math.abs(afterX - beforeX); 
			    fabs_y_move = Math.abs(afterY - beforeY);
			    
				// 1.7321 is about √3, so a horizontal swipe must lie within 30° of the x axis and
				// exceed three slops. For example, dx 120 and dy 60 qualify because 120 > 103.9; a
				// fast rightward swipe then dismisses to the right.
				if (fabs_x_move > (double)1.7321*fabs_y_move && fabs_x_move > 3*mTouchSlop) {
				    if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
				    	if (afterX > beforeX)
				    	    DoCancelMoveWnd(true);
				    	else
				    		DoCancelMoveWnd(false);
				    	return true;
				    }	
				}
				else if (fabs_y_move > (double)1.7321*fabs_x_move && fabs_y_move > 3*mTouchSlop) {
				    if (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
				    	if (afterY > beforeY) 
				    	    DoMoveWnd(true);
				    	else
					    	DoMoveWnd(false);
				    	return true;
				    }	
				}
				
				// Diagonal or slow swipes are still consumed, with no action.
				return true;
			}
			break;
		}  //End of switch
		
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key dismisses the panel to the left and is consumed.
		case KeyEvent.KEYCODE_BACK:  //退出菜单
			DoCancelMoveWnd(false);
            return true;
		}
	
	    return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Reapplies the current state's offsets after each layout pass; the unset -1 is
		// skipped.
		if (WndType >= 0)
		    SetMoveWnd(WndType);
		
	}


}
