/*
 * Draws a centered pop-up menu card with a title, one row per appended item and a fixed last row,
 * and turns taps and horizontal flings on it into OnCommand callbacks. onTouchEvent records the
 * gesture in the before/after fields and schedules timer tasks whose messages go through the
 * handler, so selection changes and callbacks run on the thread that built the view. m_selectItem
 * and m_bDrawBackground hold the highlighted row and are changed by both the touch code and the
 * handler. Callers append items and call setStartY before drawing. AnimationShow slides the card
 * in, and the back key slides it out.
 */
package com.zennero.navigationchart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PopMenuView extends View
{
	/**
	 * Receives menu results: nWhat is the item index, or -1 for the last row, a fling or the back
	 * key. nListMethod carries the value ID for items; for -1 it is 1 after a rightward fling and
	 * 0 otherwise.
	 */
	public interface OnCommandListener 
	{
		public void OnCommand(int nWhat,View view,int nListMethod);
	}
	/**
	 * Fires 100 ms after a quick tap to clear the highlight and dispatch the tapped row.
	 */
	private TimerTask ClearDrawSelect_task;
	/**
	 * Fires 400 ms after touch-down to highlight the row under a finger that has not moved past
	 * the slop.
	 */
	private TimerTask StartDrawSelect_task;
	private OnCommandListener m_Command = null;
	/**
	 * Passed back as nListMethod with each item command.
	 */
	private int m_nValueID = 0;
	private final int SHOWTEXT_COLOR 		= 0xFF202020;
	private final int NOSHOWTEXT_COLOR 		= 0xFFA0A0A0;
	private final int SEL_NOSHOWTEXT_COLOR 	= 0xFFFFFFFF;
  	private final int NOSEL_BACKGROUND_COLOR= 0xFFF7F7F7;
    private final int SEL_BACKGROUND_COLOR	= 0xFF63BFE2;
    
    private final int TITLE_COLOR 			= 0xFF0A9DCC;
    private final int FRAMELINE_COLOR	 	= 0xFFA0A0A0;
    private final int THICKLINE_COLOR 		= 0xFFB0B0B0;
    private final int THREADLINE_COLOR 		= 0xFFC7C7C7;
    
	/**
	 * Sizes are in dp and go through dip2px; m_StartX and m_StartY are pixel offsets of the card's
	 * top-left corner, set by setStartY.
	 */
	private int m_StartX=0,m_StartY=0,m_width=300,m_subHeight = 44,m_TitleHeight = 66;
	/**
	 * Highlighted row index, or -1 for none; a value equal to the item count means the fixed last
	 * row.
	 */
	private int m_selectItem=-1;
	/**
	 * Touch-down position and latest position in view coordinates; the handler also reads them
	 * later.
	 */
	private int beforeX,afterX;
	private int beforeY,afterY;
	float m_fDensity = 3.0f;
	private Animation translateAnimation = null;
	/**
	 * True between an accepted touch-down and its up event; once it is false, the 400 ms task
	 * highlights nothing.
	 */
	private boolean m_bTouch = false;
	/**
	 * True while a row is highlighted. On touch-up it separates a press held past 400 ms, which
	 * dispatches at once, from a quick tap, which highlights first and dispatches after 100 ms.
	 */
	private boolean m_bDrawBackground = false;
	private VelocityTracker vTracker = null;				
	/**
	 * Minimum horizontal fling speed in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private ArrayList<MenuItemClass> m_MenuItemList = null;
	private String	m_sTitleString;
	/**
	 * Distance in pixels a finger may drift and still count as a tap.
	 */
	private int mTouchSlop;
    /**
     * Passed back unchanged with every callback; set by AnimationShow.
     */
    private View m_view;
    
	public void setOnCommandListener(OnCommandListener lis)
	{
		m_Command = lis;
	}
	void SetValueID(int nValueID)
	{
		m_nValueID = nValueID;
	}
	/**
	 * Items appear in append order; nLineType picks the separator drawn under the row, with 0
	 * meaning none.
	 */
	void AppendMenuItem(String sTextItem,boolean bEnable,int nLineType)
	{
		MenuItemClass item = new MenuItemClass(sTextItem,bEnable,nLineType);
		m_MenuItemList.add(item);
	}
	
	/**
	 * A negative nStartY centers the card vertically in nHeight, and the card is always centered
	 * horizontally in nWidth. Example at density 3 with three items: height = 132*3 + 198 + 132 =
	 * 726 px, so nHeight 1920 gives m_StartY = 597, and nWidth 1080 minus 900 px gives m_StartX =
	 * 90. Any existing highlight is dropped.
	 */
	void setStartY(int nStartY,int nWidth,int nHeight)
	{
		if(nStartY >= 0)
		{
			m_StartY = nStartY;
		}
		else
		{
			int iSize = m_MenuItemList.size();
			m_StartY = (nHeight - (dip2px(m_subHeight)*iSize + dip2px(m_TitleHeight) + dip2px(m_subHeight)))/2;
		}
		
		m_StartX = (nWidth - dip2px(m_width))/2;
		m_selectItem = -1;
		invalidate();
	}
	
	public PopMenuView(Context context,String sTitleString) 
	{
		super(context);
		m_MenuItemList = new ArrayList<MenuItemClass>();
		m_sTitleString = sTitleString;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		m_fDensity = dm.density;
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	/**
	 * Rounds to the nearest pixel: 44 dp at density 2.625 is 115.5 + 0.5, which truncates to 116.
	 */
	private int dip2px(float dpValue) 
	{
		return (int) (dpValue * m_fDensity + 0.5);
	}
	/**
	 * Paints in layers: the filled card, the highlight, the title underline, row separators, a 4
	 * dp frame on top, then the title and row texts. Row i starts at m_StartY + title height + i
	 * row heights; row iSize is the fixed last row.
	 */
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);

		p.setColor(NOSEL_BACKGROUND_COLOR);
		int iSize = m_MenuItemList.size();
		int nHeight = dip2px(m_subHeight)*iSize + dip2px(m_TitleHeight) + dip2px(m_subHeight);
		RectF oval=new RectF(m_StartX ,m_StartY, m_StartX + dip2px(m_width),m_StartY + nHeight);
		int nRand = dip2px(5);
		canvas.drawRoundRect(oval, nRand, nRand, p); 
		
		//check item
		if (m_selectItem >= 0) 
		{
			p.setColor(SEL_BACKGROUND_COLOR);
			// The last row shares the card's rounded bottom corners. Its highlight is therefore a
			// path with cut corners closed by quarter arcs of radius nRand, not a plain rectangle.
			if(m_selectItem == iSize)
			{
				int top = m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*m_selectItem;
				int bottom = top+ dip2px(m_subHeight);
				Rect rect = new Rect(m_StartX,top,m_StartX + dip2px(m_width),bottom);
				
				Path path0;
			    path0 = new Path();
		        path0.moveTo(rect.left,rect.top);
		        path0.lineTo(rect.right,rect.top);
		        path0.lineTo(rect.right,rect.bottom-nRand);
		        path0.lineTo(rect.right-nRand,rect.bottom);
		        path0.lineTo(rect.left+nRand,rect.bottom);
		        path0.lineTo(rect.left,rect.bottom-nRand);
		        path0.lineTo(rect.left,rect.top);
		        RectF oval0 = new RectF(rect.left,rect.bottom-nRand*2,rect.left+nRand*2,rect.bottom);
		        path0.addArc(oval0, 90, 90);
		        oval0.set(rect.right-nRand*2,rect.bottom-nRand*2,rect.right,rect.bottom);
		        path0.addArc(oval0, 0, 90);
		        canvas.drawPath(path0, p);
			}
			else
			{
				int top = m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*m_selectItem;
				Rect rect = new Rect(m_StartX,top,m_StartX + dip2px(m_width),top + dip2px(m_subHeight));
				canvas.drawRect(rect, p);
			}
		}
		int nlwidth = dip2px(2);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(TITLE_COLOR);
		p.setStrokeWidth(nlwidth);
		canvas.drawLine(oval.left, (float)(m_StartY + dip2px(m_TitleHeight)), oval.right, (float)(m_StartY + dip2px(m_TitleHeight)), p);

		//draw all string
		int nxwidth = dip2px(1);
		int nxwidth1 = dip2px(2);
		int nxwidth2 = dip2px(3);
		MenuItemClass fi = null;
		int y;
		int nWidth;
		int nColor;
		for(int i = 0;i < iSize;i++)
		{
			fi = m_MenuItemList.get(i);
			// Type 3 draws a 3 dp line and type 2 a 2 dp line in the thick color; any other
			// nonzero type draws a 1 dp thin line. The line sits on the bottom edge of row i.
			if(fi.m_nLineType != 0)
			{
				if(fi.m_nLineType == 3)
				{
					nWidth = nxwidth2;
					nColor = THICKLINE_COLOR;
				}
				else if(fi.m_nLineType == 2)
				{
					nWidth = nxwidth1;
					nColor = THICKLINE_COLOR;
				}
				else
				{
					nWidth = nxwidth;
					nColor = THREADLINE_COLOR;
				}
					
				p.setStrokeWidth(nWidth);
				p.setColor(nColor);
				y = m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*(i+1);
				canvas.drawLine(oval.left, (float)(y), oval.right, (float)(y), p);
			}
		}
		// Drawn after the fill and separators so the frame covers their ends.
		p.setStrokeWidth(dip2px(4));
		p.setColor(FRAMELINE_COLOR);
		canvas.drawRoundRect(oval, nRand, nRand, p); 
		p.setStyle(Paint.Style.FILL);
		//标题部分
		p.setColor(TITLE_COLOR);
		p.setTextSize(dip2px(30));
		int x = m_StartX + dip2px(18);
		// The title baseline sits 20 dp above the title underline.
		int y0 = m_StartY + dip2px(m_TitleHeight-20);
		canvas.drawText(m_sTitleString, x, y0,p);
		//菜单部分
		p.setTextSize(dip2px(23));
		for(int i = 0;i < iSize;i++)
		{
			// The text baseline sits 15 dp above the row's bottom edge; disabled items are grayed
			// but still drawn.
			y = m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*(i+1) - dip2px(15);
			MenuItemClass fi0 = m_MenuItemList.get(i);
			if(fi0.m_bEnable)
				p.setColor(SHOWTEXT_COLOR);
			else
				p.setColor(NOSHOWTEXT_COLOR);
			canvas.drawText(fi0.m_sTextItem, x, y,p);
		}
		p.setColor(SHOWTEXT_COLOR);
		// This fixed last row is not in m_MenuItemList; GetTextItemIndexByXY reports it as index
		// iSize.
		canvas.drawText("返回", x, m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*(iSize+1) - dip2px(15), p);
	}
	/**
	 * Slides the view up from nHeight pixels below over 300 ms, shows it, and takes focus so the
	 * back key reaches onKeyUp.
	 */
	public void AnimationShow(int nWidth,int nHeight,View view)
	{
		m_view = view;
		 translateAnimation = new TranslateAnimation(0, 0, nHeight, 0);
		 translateAnimation.setDuration(300);
		 startAnimation(translateAnimation);
		 setVisibility(VISIBLE);
		 setFocusableInTouchMode(true);
		 requestFocus();
	}
	
	/**
	 * Slides the view sideways by its right edge, rightward when bNext is true. When the animation
	 * ends, it reports -1 with option 0 and hides the view.
	 */
	private void DoCancelMoveWnd(boolean bNext)
	{
		if(bNext)
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
	          @Override
	          public void onAnimationStart(Animation animation) 
	          {
	              //动画开始时调用
	          }
	           
	          @Override
	          public void onAnimationRepeat(Animation animation) 
	          {
	              //动画播放完毕，自己将要再次播放时调用
	          }
	           
	          @Override
	          public void onAnimationEnd(Animation animation) 
	          {
	              //动画播放完毕时调用
	        	  m_Command.OnCommand(-1, m_view, 0);
	  			  PopMenuView.this.setVisibility(View.INVISIBLE);
	          }
			});
		startAnimation(translateAnimation);
	}

	private void getCurrentLeftTopOnScreen(int [] location)
	{
		location[0] = this.getLeft();
		location[1] = this.getTop();
	}
	/**
	 * Maps a point to a row index by testing each row from the first item to the fixed last row.
	 * It returns -1 outside them, including over the title. Before testing, the point is shifted
	 * by the view's left and top within its parent.
	 */
	int GetTextItemIndexByXY(int nx,int ny)
	{
		int x,y;
		int[] location = new int[2];
		getCurrentLeftTopOnScreen(location);
		x = nx+location[0];
		y = ny+location[1];
		
		int iSize = m_MenuItemList.size();
		Rect rect = new Rect();
		int nTop;
		
		// The loop runs to iSize+1 so the fixed last row is hit-tested too.
		for(int i = 0;i < iSize+1;i++)
		{
			nTop = m_StartY + dip2px(m_TitleHeight) + dip2px(m_subHeight)*i;
			rect.set(m_StartX ,nTop,m_StartX + dip2px(m_width),nTop + dip2px(m_subHeight));
			if(rect.contains(x,y))
				return i;
		}
		return -1;
	}
	/**
	 * Tap: if the 400 ms task has already highlighted a row, touch-up dispatches at once through
	 * the handler; otherwise it highlights the row and the 100 ms task dispatches. Fling: a move
	 * within 30 degrees of horizontal, longer than three slops and faster than MIN_MOUSEMOVE_SPEED
	 * reports -1. Any other move past the slop only clears the highlight.
	 */
	@SuppressLint("HandlerLeak") @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean bResult = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			bResult = true;
			beforeX = (int)event.getX();
			beforeY = (int)event.getY();
			afterX = beforeX;
			afterY = beforeY;
			if(vTracker == null)
			    vTracker = VelocityTracker.obtain();
			else
			    vTracker.clear();
			vTracker.addMovement(event);
			m_bTouch = true;
			
			// Each Timer cancels itself after its single task runs. The task only posts a message,
			// so view state changes only on the handler's thread.
			final Timer timer = new Timer();
			StartDrawSelect_task = new TimerTask()
			{
				public void run() 
				{
					Message message = new Message();
					message.what = 512;
					handler.sendMessage(message);
					timer.cancel();
				}
			};
			
			timer.schedule(StartDrawSelect_task, 400);
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if(m_bTouch)
			{
				bResult = true;
				vTracker.addMovement(event);
				afterX = (int)event.getX();
				afterY = (int)event.getY();
				if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop)
				{
					// 1.7321 is about the square root of 3, so this holds when the move is within
					// 30 degrees of horizontal. Example: dx 100 and dy 50 pass, since 100 > 86.6.
					if(Math.abs(afterX - beforeX) > 1.7321*Math.abs(afterY - beforeY))
					{
						if(m_bDrawBackground)
						{
							m_selectItem = -1;
							invalidate();
							m_bDrawBackground = false;
						}
						// Horizontal drags return here without calling super.onTouchEvent.
						return true;
					}
					else
					{
						if(m_bDrawBackground)
						{
							m_selectItem = -1;
							invalidate();
							m_bDrawBackground = false;
						}
					}
				}
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) 
		{
			if(m_bTouch)
			{
				bResult = true;
				m_bTouch = false;
				vTracker.addMovement(event); 
				// A unit of 1000 gives velocity in pixels per second.
				vTracker.computeCurrentVelocity(1000);
				afterX = (int)event.getX();
				afterY = (int)event.getY();
				if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
				{
					//check item
					int nItem = GetTextItemIndexByXY(afterX,afterY);
					if(nItem >= 0)
					{
						// The 400 ms task has already shown the highlight, so clear it and
						// dispatch now; a disabled item sends nothing.
						if(m_bDrawBackground)
						{
							m_selectItem = -1;
							invalidate();
							m_bDrawBackground = false;
							
							Message message = new Message();
							if(nItem == m_MenuItemList.size())
							{
								message.what = 528;
								message.arg1 = 0;
								handler.sendMessage(message);
							}
							else
							{
								if(m_MenuItemList.get(nItem).m_bEnable)
								{
									message.what = 530;
									message.arg1 = nItem;
									message.arg2 = m_nValueID;
									handler.sendMessage(message);
								}
							}
						}
						else
						{
							// On a quick tap, show the highlight briefly so the press is visible;
							// the 514 message then clears it and dispatches.
							m_selectItem = nItem;
							invalidate();
							m_bDrawBackground = true;
							
							final Timer timer = new Timer();
							ClearDrawSelect_task = new TimerTask()
							{
								public void run() 
								{
									Message message = new Message();
									message.what = 514;
									handler.sendMessage(message);
									timer.cancel();
								}
							};
							
							timer.schedule(ClearDrawSelect_task, 100);
						}
						return true;
					}
				}
				else
				{
					// Example: with a slop of 24 px, a leftward move of 100 px and 20 px down at
					// 1500 px/s passes all three tests and sends option 0.
					if(Math.abs(afterX - beforeX) > 1.7321*Math.abs(afterY - beforeY) && 
						Math.abs(afterX - beforeX) > 3*mTouchSlop && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)
					{
						Message message = new Message();
						message.what = 528;
						if(afterX > beforeX)
						{
							message.arg1 = 1;
							handler.sendMessage(message);
						}
						else
						{
							message.arg1 = 0;
							handler.sendMessage(message);
						}
						return true;
					}
					else
					{
						if(m_bDrawBackground)
						{
							m_selectItem = -1;
							invalidate();
							m_bDrawBackground = false;
						}
					}
				}
			}
		}
		super.onTouchEvent(event);
		return bResult;
	}
	@Override
	public boolean onKeyUp(int nKeyCode, KeyEvent event)
	{
		switch (nKeyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			// The back key slides the menu out rightward, and the animation end reports the
			// cancel.
			DoCancelMoveWnd(true);
			return true;
		default:
			break;
		}
		return super.onKeyUp(nKeyCode, event);
	}

	/**
	 * Bound to the Looper of the thread that constructs the view, so timer tasks running on other
	 * threads reach view state only through here.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 512)//start draw
			{
				// Highlights only while the finger is still down and within the slop of where it
				// landed.
				if(m_bTouch && Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)
				{
					int nItem = GetTextItemIndexByXY(afterX,afterY);
					if(nItem >= 0)
					{
						if(!m_bDrawBackground)
						{
							m_selectItem = nItem;
							invalidate();
							m_bDrawBackground = true;
						}
					}
				}
			}
			else if(msg.what == 514 && m_bDrawBackground)//clear select
			{
				// Skipped when the highlight was already cleared, for example by a move, so no
				// command fires. The row is found from the touch-up position stored in afterX and
				// afterY.
				m_selectItem = -1;
				invalidate();
				m_bDrawBackground = false;
				int nItem = GetTextItemIndexByXY(afterX,afterY);
				if(nItem >= 0)
				{
					if(nItem == m_MenuItemList.size())
					{
						m_Command.OnCommand(-1,m_view,0);
					}
					else
					{
						if(m_MenuItemList.get(nItem).m_bEnable)
							m_Command.OnCommand(nItem,m_view,m_nValueID);
					}
				}
			}
			else if(msg.what == 528)//cancel move
			{
				// arg1 is 1 after a rightward fling and 0 otherwise.
				int noption = msg.arg1;
				m_Command.OnCommand(-1,m_view,noption);
			}
			else if(msg.what == 530)//menu item command
			{
				// arg1 is the item index, and arg2 is the value ID captured at touch-up.
				m_Command.OnCommand(msg.arg1,m_view,msg.arg2);
			}
			super.handleMessage(msg);
		}
	};
}
