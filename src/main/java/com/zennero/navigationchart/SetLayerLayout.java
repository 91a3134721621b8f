/*
 * A RelativeLayout panel that inflates a portrait or landscape layout, slides up into view, and
 * then sits at one of four vertical positions. The positions are held in WndType, from 0 (only the
 * title bar left at the bottom) up to 3 (pushed to the top). Title-bar commands, vertical flings
 * and scroll-view callbacks move it between positions. Horizontal flings, the Back key or an exit
 * command slide it off sideways, and the result goes to the OnCommandListener.
 * setOnCommandListener must be called before AnimationShow, and AnimationShow must finish its
 * first slide, which builds the rects in MakeViewRect, before any position change can work.
 * SetCheckBoxValue and GetCheckBoxValue copy between a flag byte array and the scroll view's check
 * items through m_ValueTable.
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

public class SetLayerLayout extends RelativeLayout {
	
	/**
	 * Receives every exit and item command; it is called without a null check, so it must be set
	 * before the panel can report anything.
	 */
	private OnCommandListener mCommand = null;
	public interface OnCommandListener {
		public void OnCommand(int command, View view, int value, int wndtype);
	}
	public void setOnCommandListener(OnCommandListener l)
	{
		mCommand = l;
	}
	
	private boolean m_bScreen_portrait=true;
	private Animation translateAnimation=null;
		
	/**
	 * Milliseconds per pixel of travel, reset in AnimationShow to 300 / layout_height. With a
	 * height of 600 it is 0.5, so a 200 px move lasts 100 ms and the full slide-in lasts 300 ms
	 * whatever the height.
	 */
	private float fAnimaSpeed=0.1f;		//单位ms

	//CheckBox映射表
	private int m_ValueTable[] = new int[]
			{-1,0,10,10,2,2,9,8,5,1,7,3,4,6,8,11,7,13,12,14,-1};

	//保存收到的命令，因为要先动画退出窗口后才进行相应的动作
	private int m_nCommand = -1;
	private int m_nCommandValue=0;
	
	/**
	 * The view handed to AnimationShow, passed back unchanged as the view argument of every
	 * OnCommand call.
	 */
	private View m_view=null;
	/**
	 * -1 until MakeViewRect first runs, then 0 to 3. The value is the current position, sent with
	 * every command and used by onLayout to reapply offsets.
	 */
	private int WndType=-1;
	/**
	 * Position to jump to once the slide-in ends; only 2 and 3 cause a move.
	 */
	private int last_windtype;
	private ArrayList<ViewItem> m_ViewItemArray;
	
	/**
	 * View kinds handed to ViewItem.SetViewID for each tracked child.
	 */
	private final int  VIEW_TYPE=0;	
	private final int  TEXTVIEW_TYPE=1;	
	private final int  IMAGEVIEW_TYPE=2;	
	private final int  EDITTEXT_TYPE=3;	
	private final int  BUTTON_TYPE=4;	
	private final int  IMAGEBUTTON_TYPE=5;	
	private final int  LISTVIEW_TYPE=6;	
	private final int  RLAYOUT_TYPE=7;	
	private final int  SEEKBAR_TYPE=8;	
	private final int  RADIOBUTTON_TYPE=9;	
	private final int  CHECKBOX_TYPE=10;	
	private final int  SCROLLVIEW_TYPE=11;	
	
	/**
	 * Per-child move modes handed to ViewItem.SetViewID alongside the view kind.
	 */
	private final int  MOVEUP_MOVEDOWN=0;	
	private final int  MOVEUP_KEEPDOWN=1;	
	private final int  KEEPUP_KEEPDOWN=2;
	
	/**
	 * Reference rect, relative to this layout, that every position offset is computed from; null
	 * until MakeViewRect runs.
	 */
	private Rect m_StartTitleRect=null;
	
	//--------touch-----------------------------------------------------
	private boolean bTouchDown=false;
	/**
	 * Gesture start and end points in window coordinates, compared on ACTION_UP to classify a
	 * swipe.
	 */
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	/**
	 * Obtained on the first accepted touch-down and cleared, not recycled, on later ones.
	 */
	private VelocityTracker vTracker = null;  
	/**
	 * Fling speed threshold in pixels per second, since computeCurrentVelocity is called with
	 * 1000.
	 */
	private final float MIN_MOUSEMOVE_SPEED=1000;  
	private int mTouchSlop;	
	private boolean m_bDownUpFlag;	//true为动画往下移，false往上移
	private boolean m_bLoopFlag=true;	//竖屏时动画循环标识，true为向上移，false为相反方向移动
	
	/**
	 * The flag chooses between the portrait and landscape layouts, and it also decides whether
	 * command 1 uses step-by-step or fast moves. The title bar's listener is wired up here, so
	 * title commands can arrive before AnimationShow; the WndType >= 0 checks keep moves from
	 * running before the rects exist.
	 */
	public SetLayerLayout(Context context,boolean m_bScreen_portrait) {
		super(context);
		this.m_bScreen_portrait=m_bScreen_portrait;
		if(m_bScreen_portrait)
		{
		   ((Activity)getContext()).getLayoutInflater().inflate(R.layout.setlayer_layout, this);
		}
		else
		{
		   ((Activity)getContext()).getLayoutInflater().inflate(R.layout.setlayer_layout_land, this);
		}
	
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());  
		mTouchSlop = configuration.getScaledTouchSlop(); 
		
		((TitleBarView)findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_title_layer, "海图分层显示");
		((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {
			public void OnCommand(int command,int value)
			{
				// Command -1 exits; the sign of value picks the side, positive sliding right.
				if(command==-1)
				{
					//退出
					if(value>0)
					{
						DoCancelMoveWnd(true);	//往右移动退出
					}
					else
					{
						DoCancelMoveWnd(false);	//往左移动退出
					}			
				}
				else if(command==0)
				{
					//移到最上
					if(WndType>=0)
					{
						// Command 0 uses the fast variant, so moving up from position 1 goes
						// straight to 3.
						if(value>0)
						{
							fastDoMoveWnd(true);	//向下移动坐标
							
						}
						else
						{
							fastDoMoveWnd(false);	//向上移动坐标
							
						}		
					}
				}
				else if(command==1)
				{
					//移到中间
					if(m_bScreen_portrait)
					{
						// Command 1 walks the positions like a pendulum. With m_bLoopFlag true it
						// steps up until it reaches 3, then moves down and clears the flag. With
						// the flag false it steps down until it reaches 0, then moves up and sets
						// the flag. Starting at 1 the sequence is 1, 2, 3, 1, 0, 1, 2, and so on,
						// since a step down from 3 lands on 1.
						if(WndType>=0)
						{										
							//下面为竖屏模式
							if(m_bLoopFlag)
							{
								if(WndType==3)
								{
									DoMoveWnd(true);	//向下移动坐标
									m_bLoopFlag=false;
								}
								else
								{
									DoMoveWnd(false);	//向上移动坐标	
								}
							}
							else
							{
								if(WndType==0)
								{
									DoMoveWnd(false);	//向上移动坐标
									m_bLoopFlag=true;
								}
								else
								{
									DoMoveWnd(true);	//向下移动坐标
								}
							}
						}
					}
					else
					{
						//横屏模式
						if(WndType>=0)
						{
							// Landscape runs the same pendulum through fastDoMoveWnd, so the cycle
							// from 1 is 1, 3, 1, 0, 1.
							if(m_bLoopFlag)
							{
								if(WndType==3)
								{
									fastDoMoveWnd(true);	//向下移动坐标
									m_bLoopFlag=false;
								}
								else
								{
									fastDoMoveWnd(false);	//向上移动坐标	
								}
							}
							else
							{
								if(WndType==0)
								{
									fastDoMoveWnd(false);	//向上移动坐标
									m_bLoopFlag=true;
								}
								else
								{
									fastDoMoveWnd(true);	//向下移动坐标
								}
							}	
						}			
					}
				}
				else if(command==2)
				{
					//移到底下
					if(WndType==0)
					{
						// Command 2 only acts from the bottom position, lifting the panel back to
						// 1.
						DoMoveWnd(false);	//向上移动坐标
					}					
				}				
			}
		});		
	}
	
	/**
	 * Slides the whole panel up from layout_height pixels below to its inflated place. When that
	 * ends, it records the child rects, optionally jumps to last_windtype, and scrolls the list so
	 * item 0 lines up with the list's visible top. Scroll-view callbacks are installed here, so
	 * item commands only arrive after this call.
	 */
	public void AnimationShow(int startY,int layout_height, View v,int last_windtype)
	{
		//-----------------------
		fAnimaSpeed=(float)(300.0/layout_height);
		//-----------------------
		m_view=v;
		this.last_windtype=last_windtype;
		// Landscape always ends at position 3, whatever the caller asked for.
		if(!m_bScreen_portrait)	
		{
			this.last_windtype=3;	//横屏都移到最上位置
		}
		translateAnimation=new TranslateAnimation(0.0f,0.0f,(float)layout_height,0.0f);
		translateAnimation.setDuration((long)(fAnimaSpeed*(float)layout_height));		
		startAnimation(translateAnimation);
		// Lets the panel hold focus, which is needed for onKeyUp to see the Back key.
		setFocusableInTouchMode(true);
		// The listener is attached after startAnimation, but onAnimationEnd still fires because
		// the animation only runs on a later frame.
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}			
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
				// Must run before DoMoveToWnd, because the move offsets read m_StartTitleRect and
				// m_ViewItemArray, which are built here.
				MakeViewRect();
				// Positions 0 and 1 need no move, because the slide-in already left the panel at
				// position 1.
				if((SetLayerLayout.this.last_windtype!=0)
					&&(SetLayerLayout.this.last_windtype!=1))
				{
					DoMoveToWnd(SetLayerLayout.this.last_windtype);
				}
				SetLayerScrollView lv=(SetLayerScrollView)findViewById(R.id.ScrollView);
				int tly=lv.GetItemYpos(0);
				Rect rect = new Rect();
				lv.getGlobalVisibleRect(rect);
				lv.scrollTo(0, tly-rect.top);				
			}
		});	
		
		((SetLayerScrollView)findViewById(R.id.ScrollView)).setOnCommandListener(new SetLayerScrollView.OnCommandListener()
		{
			public void OnCommand(int command,int value,boolean bLongClick)
			{
				// Command -1 from the list is a sideways exit; only value 1 slides right, and any
				// other value slides left.
				if (command==-1)
				{
					if(value==1)
					{
					    DoCancelMoveWnd(true);	//往右移动退出
					}
					else
					{
						DoCancelMoveWnd(false);	//往左移动退出
					}
					return;
				}
				// A long click first slides the panel out and reports afterwards. A short click
				// reports at once and the panel stays.
				if(bLongClick)
				{
					//要延迟结束窗口，以显示动画
					DoSetMenuWork(command,value);			
				}
				else
				{
					mCommand.OnCommand(command,m_view,value,WndType);
				}
			}
				
		});			
	}
	
	/**
	 * Each index i of pvalue drives the check item m_ValueTable[i]; entries of -1 are skipped.
	 * pvalue needs at least m_ValueTable.length (21) bytes. Where two indices map to the same
	 * item, the later byte wins: item 10 ends up following pvalue[3], not pvalue[2].
	 */
	void SetCheckBoxValue(byte[] pvalue)
	{
		SetLayerScrollView lv=(SetLayerScrollView)findViewById(R.id.ScrollView);
		int cmdnum=m_ValueTable.length;
		for(int i=0;i<cmdnum;i++)
		{
			int j=m_ValueTable[i];
			if(j<0)
			{
				continue;
			}
			if(pvalue[i]==0)
			{
				lv.setItemChecked(j,false);
			}
			else
			{
				lv.setItemChecked(j,true);
			}
		}
	}
	
	/**
	 * Inverse of SetCheckBoxValue for items 0 to 14. Every slot mapped to a checked item gets 1
	 * and every other mapped slot gets 0, so a shared item writes the same value into both slots.
	 * Slots mapped to -1 are left untouched. The return value is the table length, 21, so pvalue
	 * must hold at least that many bytes.
	 */
	public int GetCheckBoxValue(byte[] pvalue)	
	{
		SetLayerScrollView lv=(SetLayerScrollView)findViewById(R.id.ScrollView);
		int cmdnum=m_ValueTable.length;
		for(int i=0;i<15;i++)
		{
			boolean bChecked=lv.getItemChecked(i);
			for(int j=0;j<cmdnum;j++)
			{
				if(i!=m_ValueTable[j])
				{
					continue;
				}
				pvalue[j]=0;						
				if(bChecked)
				{
					pvalue[j]=1;
				}
			}
		}
		return cmdnum;
	}
	
	void SetSelAllItemText(boolean bDay)
	{
		SetLayerScrollView lv=(SetLayerScrollView)findViewById(R.id.ScrollView);
		lv.SetSelAllItemText(bDay);	
	}
	
	/**
	 * The command is stored in fields because it is only sent from the animation-end callback,
	 * after the panel has slid right out of view.
	 */
	private void DoSetMenuWork(int nCommand, int nCommandValue)
	{		
		this.m_nCommand=nCommand;
		this.m_nCommandValue=nCommandValue;
		translateAnimation=new TranslateAnimation(0.0f,(float)this.getRight(),0.0f,0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}			
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only after the report, so the listener runs while the panel
				// is still marked visible.
				mCommand.OnCommand(m_nCommand,m_view,m_nCommandValue,WndType);
				SetLayerLayout.this.setVisibility(View.INVISIBLE);
			}
		});	
		this.startAnimation(translateAnimation);		
	}
	
	//bRightFlag为true表示向右移出，否则向左移出
	private void DoCancelMoveWnd(boolean bRightFlag)
	{		
		if(bRightFlag)
		{
			translateAnimation=new TranslateAnimation(0.0f,(float)this.getRight(),0.0f,0.0f);
		}
		else
		{
			translateAnimation=new TranslateAnimation(0.0f,-(float)this.getRight(),0.0f,0.0f);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}			
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// Exit is always reported as command -1 with value 0, whichever side the panel
				// left by.
				mCommand.OnCommand(-1,m_view,0,WndType);
				SetLayerLayout.this.setVisibility(View.INVISIBLE);
			}
		});	
		this.startAnimation(translateAnimation);	
	}	

	/**
	 * Appends to m_ViewItemArray, so it may only be called after MakeViewRect has created the
	 * list.
	 */
	private void AppendViewItem(int viewID,int viewtype,int m_bMoveFlag)
	{
		ViewItem mvitem=new ViewItem();
		mvitem.SetViewID(viewID,viewtype,m_bMoveFlag);	
		m_ViewItemArray.add(mvitem);	
	}
	
	private void getCurrentLeftTopOnScreen(int xy[])
	{
    	Point ptWindow = new Point();
    	// The Point receives the offset between this view's own coordinates and the window's,
    	// which is this layout's top-left corner in the window.
    	getGlobalVisibleRect(new Rect(), ptWindow);
    	xy[0] = ptWindow.x;
    	xy[1] = ptWindow.y;
	}
	
	/**
	 * Runs once: WndType is -1 only before the first call, and this sets it to 1. Rects are stored
	 * relative to the layout's place in the window. m_StartTitleRect takes left, right and bottom from the title bar
	 * and top from WorkView.
	 */
	private void MakeViewRect()
	{		
		int xy[]=new int[2];
		getCurrentLeftTopOnScreen(xy);
		// The WndType check makes this one-shot: later slide-ins reuse the rects taken the first
		// time.
		if(WndType<0)
		{
			WndType=1;			
			m_ViewItemArray=new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView,VIEW_TYPE,MOVEUP_KEEPDOWN);	//标题头和滑块区
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.ScrollView,SCROLLVIEW_TYPE,MOVEUP_KEEPDOWN);
			if(!m_bScreen_portrait)
			{
				AppendViewItem(R.id.LineView,VIEW_TYPE,MOVEUP_KEEPDOWN);	
			}
			m_StartTitleRect=new Rect();
			//-------------------------------------
			for(int i=0;i<m_ViewItemArray.size();i++)
			{
				// Each ViewItem gets the layout origin so its stored rect can be made relative to
				// this layout.
				m_ViewItemArray.get(i).MakeViewRect(this,xy[0],xy[1]);
			}
			((TitleBarView)findViewById(R.id.WorkTitleView)).
			getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-xy[0],-xy[1]);
			//取第一项的TOP值
			Rect tb=new Rect();			
			findViewById(R.id.WorkView).getGlobalVisibleRect(tb);
			tb.offset(-xy[0],-xy[1]);
			m_StartTitleRect.top=tb.top;
		}		
	}

	/**
	 * Places the children for a position without animating. The offset for position 0 is height -
	 * title bottom, for 1 it is 0, for 2 it is height/3 - WorkView top, and for 3 it is -WorkView
	 * top. For example, with height 900, top 100 and bottom 180, the offsets are 720, 0, 200 and
	 * -100. Any value other than 0, 1 or 2 is treated as 3.
	 */
	private void SetMoveWnd(int WndType)
	{
		int down_move_pix_num,x,y; 
		this.WndType=WndType;
		if(this.WndType==0)
		{
			down_move_pix_num=this.getHeight()-m_StartTitleRect.bottom;
		}
		else if(this.WndType==1)		
		{
			down_move_pix_num=0;
		}
		else if(this.WndType==2)
		{
			down_move_pix_num=this.getHeight()*1/3;
			down_move_pix_num=down_move_pix_num-m_StartTitleRect.top;
		}
		else
		{
			down_move_pix_num=0-m_StartTitleRect.top;
		}
		// Both horizontal arguments take the negated left edge of the reference rect.
		x=-m_StartTitleRect.left;
		y=-m_StartTitleRect.left;
		//移动后
		//-------------------------------------
		for(int i=0;i<m_ViewItemArray.size();i++)
		{
			m_ViewItemArray.get(i).MoveViewRect(this, x,down_move_pix_num,
					y,down_move_pix_num);
		}
	}
	
	/**
	 * Used only after the slide-in, which leaves the panel at position 1. The children are placed
	 * at the target first, and the animation then starts move_pix_num below and rises to 0, so the
	 * panel appears to climb from where it was. Other windtype values return without any change.
	 */
	private void DoMoveToWnd(int windtype)
	{
		int move_pix_num;
		if(windtype==2)
		{
			WndType=2;
			move_pix_num=m_StartTitleRect.top-this.getHeight()*1/3;
		}
		else if(windtype==3)
		{
			WndType=3;
			move_pix_num=0+m_StartTitleRect.top;	
		}
		else
		{
			return;
		}
		this.SetMoveWnd(WndType);
		translateAnimation=new TranslateAnimation(0.0f,0,move_pix_num,0.0f);
		// Duration is proportional to distance, and Math.abs is needed because the position 2
		// distance, top minus height/3, can be negative.
		translateAnimation.setDuration((long)(fAnimaSpeed*(float)Math.abs(move_pix_num)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// 因每次用animation移动后，其中的控件并未移动，所以需要再SetItemViewPos();
				clearAnimation();
				SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});		
		this.startAnimation(translateAnimation);		
	}
	
	//bDownUpFlag=true 表示向下移动，动画结束后再定位，
	//false 表示向上移动，需首先移到坐标
	private void DoMoveWnd(boolean bDownUpFlag)
	{
		// move_pix_num is always the gap between the old and new offsets that SetMoveWnd would
		// give. For example, with height 900 and top 100, moving from 1 to 2 uses 100 - 300 =
		// -200, and moving from 2 to 3 uses 300.
		int move_pix_num;
		//合,分标志
		m_bDownUpFlag=bDownUpFlag;
		// Moves go one step at a time: down runs 3 or 2 to 1 and 1 to 0; up runs 0 to 1, 1 to 2
		// and 2 to 3. A move past either end returns without animating.
		if(bDownUpFlag)
		{
			if (this.WndType == 3)
			{
				WndType = 1;
				move_pix_num = m_StartTitleRect.top;
			}
			else if (this.WndType == 2)
			{
				WndType = 1;
				move_pix_num = m_StartTitleRect.top - this.getHeight() * 1 / 3;
			}		
			else if (this.WndType == 1)
			{
				WndType = 0;
				move_pix_num = this.getHeight() - m_StartTitleRect.bottom;
			}	
			else
			{
				return;
			}
		}
		else
		{
			if (this.WndType == 0)
			{
				WndType = 1;
				move_pix_num = this.getHeight() - m_StartTitleRect.bottom;
			}
	        else if (this.WndType == 1)
			{
				WndType = 2;
				move_pix_num = m_StartTitleRect.top - this.getHeight() * 1 / 3;
			}
	        else if (this.WndType == 2)
			{
				WndType = 3;
				move_pix_num = this.getHeight() * 1 / 3;
			}
			else
			{
				return;
			}
		}
		// Down moves animate from the old place and reposition the children at the end. Up moves
		// reposition first and animate in from below, so in both cases the drawn panel never
		// jumps.
		if(bDownUpFlag)
		{
			translateAnimation=new TranslateAnimation(0.0f,0.0f,0,move_pix_num);
		}
		else
		{
			this.SetMoveWnd(WndType);
			translateAnimation=new TranslateAnimation(0.0f,0.0f,move_pix_num,0.0f);
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*(float)Math.abs(move_pix_num)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}			
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				// m_bDownUpFlag is read here, not the parameter, so a second move started before
				// this ends changes which branch runs.
				if(m_bDownUpFlag)
				{
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}
		});	
		this.startAnimation(translateAnimation);
	}
	
	/**
	 * Same as DoMoveWnd except that an upward move from position 1 skips 2 and goes straight to 3.
	 * The distance for that jump is the WorkView top, the gap between offsets 0 and -top.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag)
	{
		int move_pix_num;
		//合,分标志
		m_bDownUpFlag=bDownUpFlag;
		if(bDownUpFlag)
		{
			if (this.WndType == 3)
			{
				WndType = 1;
				move_pix_num = m_StartTitleRect.top;
			}
			else if (this.WndType == 2)
			{
				WndType = 1;
				move_pix_num = m_StartTitleRect.top - this.getHeight() * 1 / 3;
			}
			else if (this.WndType == 1)
			{
				WndType = 0;
				move_pix_num = this.getHeight() - m_StartTitleRect.bottom;
			}	
			else
			{
				return;
			}
		}
		else
		{
			if (this.WndType == 0)
			{
				WndType = 1;
				move_pix_num = this.getHeight() - m_StartTitleRect.bottom;
			}
			else if (this.WndType == 1)
			{
				//直接移到最上
				WndType = 3;
				// Distance from position 1 to position 3 is the gap between offset 0 and offset
				// -top.
				move_pix_num = m_StartTitleRect.top;
			}
			else if (this.WndType == 2)
			{
				WndType = 3;
				move_pix_num = this.getHeight() * 1 / 3;
			}
			else
			{
				return;
			}
		}
		// Down and up moves are sequenced the same way as in DoMoveWnd.
		if(bDownUpFlag)
		{
			translateAnimation=new TranslateAnimation(0.0f,0.0f,0,move_pix_num);
		}
		else
		{
			this.SetMoveWnd(WndType);
			translateAnimation=new TranslateAnimation(0.0f,0.0f,move_pix_num,0.0f);
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*(float)Math.abs(move_pix_num)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}			
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag)
				{
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}
		});	
		this.startAnimation(translateAnimation);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		int xy[]=new int[2];
		Rect rect = new Rect();		
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);	
		getCurrentLeftTopOnScreen(xy);
        //----------------------------
		int curx=(int)(event.getX()+0.5)+xy[0];	//相对于窗口的移动
		int cury=(int)(event.getY()+0.5)+xy[1];
	    //------------------touch----------------
    	 
    	if(event.getPointerCount()!=1)
    	{
    		// Multi-touch is ignored and passed on to other views.
    		return false;
    	}
    	if(event.getAction()==MotionEvent.ACTION_DOWN)
    	{
    		// A gesture must start inside WorkView. curx/cury were offset by the layout's place in
    		// the window to match that rect.
    		if(rect.contains(curx, cury))
			{
				// Only a press inside WorkView starts tracking; presses elsewhere fall through to
				// return false, so the views below them can handle them.
				beforeX=curx;
				beforeY=cury;
				if(vTracker == null)  
				{  
					vTracker = VelocityTracker.obtain();  
				}  
				else  
				{  
					vTracker.clear();  
				}  
				vTracker.addMovement(event); 
    			bTouchDown=true;
    			return true;
			}
    	}
    	else if(event.getAction()==MotionEvent.ACTION_MOVE)
    	{
    		if(bTouchDown)
    		{
    			vTracker.addMovement(event); 
    			return true;
    		}
    	}
    	else if(event.getAction()==MotionEvent.ACTION_UP)
    	{
    		if(bTouchDown)
    		{
    			vTracker.addMovement(event); 
    			// Velocity is in pixels per second, to match MIN_MOUSEMOVE_SPEED.
    			vTracker.computeCurrentVelocity(1000); 
    			afterX=curx;
	    		afterY=cury;
	    		bTouchDown=false;
	    		//------
	    		if ((Math.abs(afterX - beforeX) < mTouchSlop)  
	                    &&(Math.abs(afterY - beforeY) < mTouchSlop))  
	            {  
	               	// A movement under the touch slop on both axes counts as a tap and is consumed
	               	// without moving the panel.
	               	return true;  
	            }  				    		
			    // The dominant axis must be over 1.7321 times the other. For example, dx 100 and
			    // dy 50 is horizontal, since 100 > 86.6. dx 100 and dy 70 matches neither axis and
			    // is consumed with no action.
			    if(Math.abs(afterX - beforeX) >1.7321*Math.abs(afterY - beforeY)) 
			    {  
			         // Horizontal condition  
			        if ((Math.abs(afterX - beforeX) > (mTouchSlop * 3))  
			         // horizontal movement speed culculate  
	                        && (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED))   
			        {  
	                	// A horizontal fling needs more than 3 × slop of travel and more than 1000
	                	// px/s; it then exits towards the side it moved to.
	                	if(afterX>beforeX)
	                	{
		                     //报告从左向右移动
	                		DoCancelMoveWnd(true);	//往右移动退出
	                	}
	                	else
	                	{
	                		//报告从右向左移动
	                		DoCancelMoveWnd(false);	//往左移动退出
	                	}
	                    return true;  
				    }
				}
			    else if (Math.abs(afterY - beforeY) >1.7321* Math.abs(afterX - beforeX))  
			    {  
				    // Vertical condition  
				    if ((Math.abs(afterY - beforeY) > (mTouchSlop * 3))  
			                // vertical movement speed culculate  
			                        && (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)) 
			        {  						    	
				    	// A vertical fling steps the panel one position in the swipe's direction,
				    	// down for a downward swipe.
				    	if(afterY>beforeY)
				    	{
					    	//报告从上向下移动	
				    		DoMoveWnd(true);	//向下移动坐标
				    	}
				    	else
				    	{
				    		//报告从下向上移动
				    		DoMoveWnd(false);	//向上移动坐标
				    	}
			    	}	
			    }
			    // Any tracked gesture is consumed once it ends, even if it was too slow or too
			    // short to act on.
			    return true;  
    		}
    	} 	
    	return false;	//允许其它控件响应
    	//------------------end of touch----------------
	};
		
	public boolean onKeyUp(int keyCode,KeyEvent keyevent)
	{
		// Back always exits by sliding left and is consumed; the listener then gets command -1.
		if(keyCode ==KeyEvent.KEYCODE_BACK)
		{
			//退出设置
    		DoCancelMoveWnd(false);	//往左移动退出		        		            	
			return true; 
		}
    	return super.onKeyUp(keyCode, keyevent);	
	}
    /**
     * Layout puts the children back at their inflated places, so the offsets for WndType 0 to 3
     * are applied again after each pass.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Normal layout restores every child to its inflated place, which undoes the offsets.
    	super.onLayout(changed, l, t, r, b);
		// The check skips reapplying offsets before MakeViewRect, while m_ViewItemArray and
		// m_StartTitleRect are still null.
		if(WndType>=0)
		{
			SetMoveWnd(WndType);
		}
	}
}
