/*
 * Shows a scrollable menu inflated from a layout and turns touches on it into item commands
 * delivered through OnCommandListener. Items are registered with AppendToMenuItemList as view IDs
 * for a label, image, info view and optional SwitchView. Every lookup and hit test walks that list
 * and resolves views with findViewById. onInterceptTouchEvent hands touches that start on a switch
 * to that switch and keeps the rest. onTouchEvent sorts the kept touches into long press, tap,
 * scroll or horizontal swipe, and delayed tasks plus the Handler carry out highlighting and
 * command dispatch.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MenuScrollView extends ScrollView
{	
	
	//动作命令监听事件...
	public interface OnCommandListener 
	{
		/**
		 * commandID is the item's label view ID, or -1 for a horizontal swipe. param is the switch
		 * state (1 on, 0 off), or for a swipe 1 rightward and 0 leftward. The flag comes from the
		 * item's close setting and is false whenever a switch item's resulting state is off.
		 */
		void OnCommand(int commandID,int param,boolean bCloseWindowWhenCancel);		
	}
	/**
	 * Dereferenced without a null check when a command fires, so it must be set before any tap,
	 * switch change or swipe is handled.
	 */
	public OnCommandListener mCommand=null;

	public void setOnCommandListener(OnCommandListener mCommand)
    {
        this.mCommand = mCommand;
    }
	
	private final int BACKGROUND_COLOR=0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR=0xFF63BFE2;
	/**
	 * Set when a touch starts inside a switch; while true, moves and the up event are left to the
	 * child, and up or cancel resets it.
	 */
	public boolean m_bTouchInChild=false;
	/**
	 * Stays null until the first AppendToMenuItemList, and the touch and lookup methods call
	 * size() on it, so items must be appended before touches arrive; positions in this list are
	 * the item indexes used throughout.
	 */
	private ArrayList<MenuItemA> m_MenuItemList=null;
	
	/**
	 * The lookups below treat a negative switch or info ID as meaning the item has no such view.
	 */
	public void AppendToMenuItemList(int textItemID,int BMPItemID,int infoItemID,
			                         int switchItemID,int nIndex,boolean bCloseWhenCancel)			
	{
		if(m_MenuItemList==null)
			m_MenuItemList=new ArrayList<MenuItemA>();
		MenuItemA item=new MenuItemA(textItemID,BMPItemID,infoItemID,switchItemID,nIndex,bCloseWhenCancel);
		m_MenuItemList.add(item);
	}
	
	public MenuItemA GetMenuItemByPos(int nPos)
	{
		return m_MenuItemList.get(nPos);
	}
	
	public int GetMenuItemListSize()
	{
		return m_MenuItemList.size();
	}
	
	/**
	 * True from a down handled by onTouchEvent until its up; message 512 checks it so a late
	 * long-press timer does nothing after the finger lifts.
	 */
	private boolean m_bTouch=false;	
	/**
	 * True while an item shows the selection colour; a tap uses it to tell whether a long-press
	 * highlight already exists.
	 */
	private boolean m_bDrawBackground=false;
	private int mTouchSlop;
	/**
	 * beforeX/Y hold the down position in view coordinates, afterX/Y the latest move or up
	 * position; their difference against mTouchSlop decides tap versus drag.
	 */
	public int beforeX,beforeY;
	private int afterX,afterY;
	private VelocityTracker vTracker=null;
	/**
	 * Horizontal velocity threshold in pixels per second, matching computeCurrentVelocity(1000) in
	 * onTouchEvent.
	 */
	private final float MIN_MOUSEMOVE_SPEED=1000.0f;
	
	private Handler handler;
	
	private TimerTask StartDrawSelect_task;
	private TimerTask ClearDrawSelect_task;	
	
	/**
	 * Returns false for every point, so the seek bar branch in onInterceptTouchEvent does not take
	 * effect here.
	 */
	boolean CheckInSeekBar(int rawx,int rawy)
	{
		return false;
	}	
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{	
    	// True takes the gesture from the children and routes it to onTouchEvent; false lets the
    	// touched child, here a switch, receive it.
    	boolean bIntercept=false;
        int action = ev.getAction();        
    	// getAction is compared without masking, so pointer actions of a second finger match no
    	// case and return false.
    	switch (action) 
    	{
	    	case MotionEvent.ACTION_DOWN:
	    	{
	        	int[] pt=new int[2];
	        	getViewLeftTopOnScreen(pt);
	        	// These are view-local coordinates shifted by this view's place in the window.
	        	// They are compared against getGlobalVisibleRect of the switch.
	        	int rawx=(int)ev.getX()+pt[0];
	        	int rawy=(int)ev.getY()+pt[1];
	        	beforeX=(int)ev.getX();
		   		beforeY=(int)ev.getY();
	        	// Intercept by default so taps on labels reach onTouchEvent, unless the loop below
	        	// finds the touch on a switch.
	        	bIntercept=true;
				Rect rc=new Rect();
				for(int i=0;i<m_MenuItemList.size();i++)
				{
					MenuItemA item=m_MenuItemList.get(i);
					if(item.m_nSwitchItemID>=0)
					{
						SwitchView sw=(SwitchView) findViewById(item.m_nSwitchItemID);	
						sw.getGlobalVisibleRect(rc);
						// The first switch whose visible rectangle contains the point wins, and
						// m_bTouchInChild then keeps the following moves and the up event with it.
						if(rc.contains(rawx, rawy))
						{
							m_bTouchInChild=true;
							bIntercept=false;							
							break;
						}
					}					
				}
				
				if(CheckInSeekBar(rawx,rawy))
    			{
    				m_bTouchInChild=true;
    				bIntercept=false;
    				break;
    			}
				break;
			}
	    	case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
	        	if(m_bTouchInChild)
	        	{
	        		m_bTouchInChild=false;        		
	        	}
	        	else
	        	    bIntercept=true;	        	
				break;
			case MotionEvent.ACTION_MOVE:
				if(!m_bTouchInChild)
				    bIntercept=true;
				break;
	    	}

		// Called so ScrollView keeps its own gesture state; its result is discarded in favour of
		// bIntercept.
		super.onInterceptTouchEvent(ev);
		return bIntercept;
	}	
		
	/**
	 * The context must be an Activity, since it is cast to inflate the layout as children of this
	 * view. The Handler is built with no looper argument, so it runs on the constructing thread,
	 * where the delayed tasks from onTouchEvent update the views.
	 */
	public MenuScrollView (Context context,AttributeSet attrs,int layout)
    {
        super(context, attrs);
        ((Activity)getContext()).getLayoutInflater().inflate(layout, this);
        //获取TouchSlop值
        mTouchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();  
        handler =new Handler()
    	{
    		public void handleMessage(Message msg)
    		{
    			// Message 512 comes from the 400 ms task posted on down: if the finger is still
    			// down and has moved less than the touch slop on both axes, the item under it is
    			// highlighted as a long press.
    			if (msg.what==512)
    			{
    				//长按 
    				if(m_bTouch&&Math.abs(afterX-beforeX)<mTouchSlop&&Math.abs(afterY-beforeY)<mTouchSlop)
    				{						
    	    			int nItem=GetTextItemIndexByXY((int)afterX, (int)afterY);	
    	    			if(nItem>=0&&m_bDrawBackground==false)
    	    			{
    	    				ReDrawItem(nItem);    				
    	    				m_bDrawBackground=true;   		    				
    	    			}
    				}
    			}
    			else if (msg.what==514)
    			{
    				//清除选中背景并执行选中项目
    				ReDrawItem(-1);
    				// Message 514 arrives 100 ms after a quick tap's highlight; once the highlight
    				// is cleared, the item under the up position runs if enabled, with a switch
    				// flipped first and its new state reported, and a plain item reports state 0.
    				m_bDrawBackground=false;
    				int nItem=GetTextItemIndexByXY((int)afterX, (int)afterY);	
        			if(nItem>=0)
        			{
        				MenuItemA item=m_MenuItemList.get(nItem);
        				if(item.CheckEnable())
        				{
        					if(item.m_nSwitchItemID>0)
        					{
        						//带Switch的...
        						if(GetSwitchStatus(item.m_nTextItemID)==0)
        						{
        							SetItemSwitch(item.m_nTextItemID,true);
        							// Example: a switch that was off becomes on, so OnCommand gets
        							// param 1 and the item's close flag; turning it off sends 0
        							// and false.
        							mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),item.m_bCloseWhenCancel);
        						}
        						else 
        						{
        							SetItemSwitch(item.m_nTextItemID,false);
        							mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),false);
        						}
        					}
        					else
        					
        					       mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),item.m_bCloseWhenCancel);
        				}
        			}
    			}
    			else if(msg.what==516)
    			{
    				//子项目功能切换							
    				int nItem=msg.arg1;
    				// Message 516 follows a switch that has already been flipped, either by its
    				// own listener or by a tap after a long press; arg1 is used as a list
    				// position, and the close flag is passed only when the switch is now on.
    				if(nItem>=0)
    				{
    	    			MenuItemA item=m_MenuItemList.get(nItem);
    	    			if(item.CheckEnable())
    					{
    	    				if(item.m_nSwitchItemID>0)
    	    				{
    	    					//带Switch的...
    	    					if(GetSwitchStatus(item.m_nTextItemID)==1)
    	    							mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),item.m_bCloseWhenCancel);
    	    					else 	
    	    							mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),false);
    	    				}
    	    				else 
    	    						mCommand.OnCommand(item.m_nTextItemID,GetSwitchStatus(item.m_nTextItemID),item.m_bCloseWhenCancel);
    					}
    				}
    			}
    			super.handleMessage(msg);
    		}
    	};       
    }

	/**
	 * Must run after the items are appended: one shared listener is attached to each item's
	 * switch, and SetViewID gives each switch its ID so the callback can find the item that
	 * changed and post message 516 with its m_nIndex.
	 */
	public void MakeListenerToSwitch()
	{
	    SwitchView.OnCommandListener swOnCommandListener =new SwitchView.OnCommandListener()
		{
			public void OnCommand(int param,int nViewID)						
			{
				for(int i=0;i<m_MenuItemList.size();i++)
		   		{
		   			MenuItemA iteminfo=m_MenuItemList.get(i);
		   			if(iteminfo.m_nSwitchItemID<0)
		   				continue;
		   			if(iteminfo.m_nSwitchItemID==nViewID)
		   			{
		   				Message msg = new Message();
						msg.what = 516;						
						msg.arg1=iteminfo.m_nIndex;		 
						handler.sendMessage(msg);
		   				break;
		   			}		   			
		   		}
			}		    
		};		
		
	   	for(int i=0;i<m_MenuItemList.size();i++)
	   	{
	   		MenuItemA iteminfo=m_MenuItemList.get(i);
	   		if(iteminfo.m_nSwitchItemID<0)
	   			continue;
	   		SwitchView sw = (SwitchView)findViewById(iteminfo.m_nSwitchItemID);
	   		sw.SetViewID(iteminfo.m_nSwitchItemID);						
			sw.setOnCommandListener(swOnCommandListener); //注册
	   	}
	}
	
	/**
	 * Returns the top edge of the item's label in window coordinates, taken from its visible
	 * rectangle.
	 */
	public int GetItemYpos(int nItem)
	{	
		TextView lb= (TextView)findViewById(m_MenuItemList.get(nItem).m_nTextItemID);
		Rect rect=new Rect();
		lb.getGlobalVisibleRect(rect);
		return rect.top;
	}
		
	/**
	 * Matches by label view ID, not position; only the first match is updated, and false means no
	 * item has that ID.
	 */
	public boolean SetItemText(int textItemID,String str)
	{
		for(int i=0;i<GetMenuItemListSize();i++)
		{
			MenuItemA item=GetMenuItemByPos(i);
			if(item.m_nTextItemID==textItemID)
			{
				TextView lb= (TextView)findViewById(item.m_nTextItemID);
				lb.setText(str);
				return true;	    			
			}
		}
		return false;
	}
	
	/**
	 * Looks the item up by its label ID but sets the image on that item's bitmap view.
	 */
	public boolean SetItemBmp(int textItemID,int nRes)
	{
		for(int i=0;i<GetMenuItemListSize();i++)
		{
			MenuItemA item=GetMenuItemByPos(i);
			if(item.m_nTextItemID==textItemID)
			{
				ImageView bmp= (ImageView)findViewById(item.m_nBmpItemID);
				bmp.setImageResource(nRes);
				return true;	    			
			}
		}
		return false;
	}
	
	/**
	 * Returns false both for an unknown ID and for an item registered without an info view.
	 */
	public boolean SetItemInfo(int TextItemID,String value)
	{
		for(int i=0;i<m_MenuItemList.size();i++)
		{
			MenuItemA item=m_MenuItemList.get(i);
			if(item.m_nTextItemID==TextItemID)
			{
				if(item.m_nItemInfoID<0)
					return false;
				TextInforView tv = (TextInforView)findViewById(item.m_nItemInfoID);
				tv.SetInfoString(value );						
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false for an unknown ID or an item without a switch; the touch handlers use it to
	 * flip a switch before dispatching.
	 */
	public boolean SetItemSwitch(int TextItemID,boolean bOn)
	{
		for(int i=0;i<m_MenuItemList.size();i++)
		{
			MenuItemA  item=m_MenuItemList.get(i);
			if(item.m_nTextItemID==TextItemID)
			{
				if(item.m_nSwitchItemID<0)
					return false;
				SwitchView sw = (SwitchView)findViewById(item.m_nSwitchItemID);						
				sw.SetSwitchStatus(bOn);		
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps the switch to 1 (on) or 0 (off); items without a switch and unknown IDs both give 0,
	 * which is the param plain items send with their command.
	 */
	private int GetSwitchStatus(int TextItemID)
	{		
		for(int i=0;i<m_MenuItemList.size();i++)
		{
			MenuItemA  item=m_MenuItemList.get(i);
			if(item.m_nTextItemID==TextItemID)
			{
				if(item.m_nSwitchItemID<0)
					return 0;
				SwitchView sw = (SwitchView)findViewById(item.m_nSwitchItemID);						
				if(sw.GetSwitchStatus()==true)
					return 1;
				else
					return 0;
			}
		}
		return 0;
	}
    
	/**
	 * Disabled items are greyed and fail the Handler's CheckEnable tests, but taps on them are
	 * still highlighted.
	 */
	public void SetItemEnable(int TextItemID,boolean bEnable)
	{
		for(int i=0;i<m_MenuItemList.size();i++)
		{	
			MenuItemA  item=m_MenuItemList.get(i);
			if(item.m_nTextItemID==TextItemID)
			{
				item.SetEnable(bEnable);				
				int nColor=0xFF000000;
				if(bEnable==false)
					nColor=0xFFA0A0A0;				
				TextView lb= (TextView)findViewById(item.m_nTextItemID);
				lb.setTextColor(nColor);
				break;
			}					
		}	
	}
	
	/**
	 * Paints the label at npos with the selection colour and resets every other label; -1 matches
	 * none, so it clears all highlights.
	 */
	private void ReDrawItem(int npos)
	{
		for(int i=0;i<m_MenuItemList.size();i++)
    	{   		
			TextView tv = (TextView)findViewById(m_MenuItemList.get(i).m_nTextItemID);			
			if(i==npos)
				tv.setBackgroundColor(SEL_BACKGROUND_COLOR);
			else
				tv.setBackgroundColor(BACKGROUND_COLOR);			
    	}    	   			
	}

	/**
	 * pt receives the offset getGlobalVisibleRect reports for this view plus the current scroll;
	 * adding it to event coordinates gives points comparable with children's global rectangles.
	 */
	private void getViewLeftTopOnScreen(int []pt)
	{
		Point ptWindow = new Point();
		this.getGlobalVisibleRect(new Rect(), ptWindow);
		pt[0] = ptWindow.x + getScrollX();
		pt[1] = ptWindow.y + getScrollY();
	}
	
	/**
	 * Takes view-local touch coordinates and returns the list position of the first label
	 * containing them, or -1; labels scrolled fully out of sight make getGlobalVisibleRect return
	 * false and are skipped.
	 */
	private int GetTextItemIndexByXY(int rawx,int rawy)	 	
	 {
	    	int [] pt=new int[2];    	
	    	getViewLeftTopOnScreen(pt);		
	    	rawx+=pt[0];
	    	rawy+=pt[1];
	    	
	    	Rect rc=new Rect();
	    	for(int i=0;i<m_MenuItemList.size();i++)
	    	{   		
	    		MenuItemA item=m_MenuItemList.get(i);    		
	    		TextView tv = (TextView)findViewById(item.m_nTextItemID);
	    		
		    	if(tv.getGlobalVisibleRect(rc)&&rc.contains(rawx, rawy))
		    	{
		    		return i;
		    	} 
			
	    	}
	    	   
	    return -1;
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Down, move and up are consumed; other actions, and moves or ups without a handled down,
		// return false.
		boolean bProcess=true;		
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN)
		{
			beforeX=(int)ev.getX();
		   	beforeY=(int)ev.getY();
		   	afterX=beforeX;
		   	afterY=beforeY;
		   	// One VelocityTracker is kept across gestures and cleared on each down, so the
		   	// velocity on up reflects only this gesture.
		   	if(vTracker==null)
		   		vTracker=VelocityTracker.obtain();
		   	else
		   		vTracker.clear();
		   	vTracker.addMovement(ev);
		   		   	
		   	m_bTouch=true;		  
		   	StartDrawSelect_task=new TimerTask() {
			    @Override
			    public void run()
			    {
					Message msg = new Message();
					msg.what = 512;						
					handler.sendMessage(msg);	
			    }		     
			};		
			// The TimerTask runs as a plain Runnable on the Handler's thread after 400 ms; it is
			// not removed on up, so message 512 re-checks m_bTouch and the slop before
			// highlighting.
			handler.postDelayed(StartDrawSelect_task, 400);	
		}
		else if(ev.getAction()==MotionEvent.ACTION_MOVE)
    	{
			if(m_bTouch)
    		{
    			vTracker.addMovement(ev);
    			afterX=(int)ev.getX();
		    	afterY=(int)ev.getY();		    	
		    	// Only once the finger leaves the touch slop is the gesture a drag, which drops
		    	// any highlight.
		    	if(Math.abs(afterX-beforeX)>=mTouchSlop||Math.abs(afterY-beforeY)>=mTouchSlop)
		    	{		    		
		    		// Example: dx=100, dy=50 gives 100 > 86.6, so the move is mostly horizontal;
		    		// returning early skips super.onTouchEvent so ScrollView does not scroll on
		    		// it.
		    		if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)) //大于60度
    				{    					
    					if(m_bDrawBackground)
        				{
        					ReDrawItem(-1);
            				m_bDrawBackground=false;
        				}
		    			return true;	
		    		}
		    		else //小于60度...
		    		{		    			
		    			if(m_bDrawBackground)
    					{
    						ReDrawItem(-1);
        					m_bDrawBackground=false;
    					}		    			 
		    		}
		    	}		    	
    		}
			else
		    	bProcess=false;
    	}
		else if(ev.getAction()==MotionEvent.ACTION_UP)   //action up 
		{
	    	if(m_bTouch)
	    	{	
	    		m_bTouch=false;	 		    
	    		vTracker.addMovement(ev);
	    		// Units of 1000 give getXVelocity in pixels per second, compared with
	    		// MIN_MOUSEMOVE_SPEED below.
	    		vTracker.computeCurrentVelocity(1000);  
		    	afterX=(int)ev.getX();
		    	afterY=(int)ev.getY();	
		    	
		    	// A tap: neither axis moved as far as the touch slop.
		    	if(Math.abs(afterX-beforeX)<mTouchSlop&&Math.abs(afterY-beforeY)<mTouchSlop)
		    	{			    		
		    		int nItem=GetTextItemIndexByXY((int)afterX, (int)afterY);
		    		if(nItem>=0)			    		
		    		{
		    			// A highlight already present means the long-press timer fired, so the
		    			// switch is flipped at once and message 516 dispatches the command.
		    			if(m_bDrawBackground)
		    			{
		    				ReDrawItem(-1);
		        			m_bDrawBackground=false;
		    			
			    			MenuItemA item=m_MenuItemList.get(nItem);
			    			if(item.m_nSwitchItemID>0)
		    				{
			    				//带Switch的...
		    					if(GetSwitchStatus(item.m_nTextItemID)==0)
		    						SetItemSwitch(item.m_nTextItemID,true);
		    					else 
		    						SetItemSwitch(item.m_nTextItemID,false);
		    				}
			    			
			    			Message msg = new Message();
							msg.what = 516;
							msg.arg1=nItem;
							handler.sendMessage(msg);
		    			}
		    			else
		    			{
		    				// A quick tap highlights the item first and lets message 514, 100 ms
		    				// later, clear it and run the command, so the selection colour shows
		    				// briefly.
		    				ReDrawItem(nItem);
		            		m_bDrawBackground=true;
		            		ClearDrawSelect_task=new TimerTask() {
							    @Override
							    public void run()
							    {
							    	//清除选中项目的背景色
									Message msg = new Message();
									msg.what = 514;
									handler.sendMessage(msg);
							    }		     
							};		
							handler.postDelayed(ClearDrawSelect_task, 100);		
		    			}						
		    		}
		    	}
		    	else //非点击
		    	{
		    		//横向滑动
				    if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)&&                    //大于60度
				    	Math.abs(afterX-beforeX)>3*mTouchSlop&&
				    	Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED)
					{		    			
						// A swipe needs a mostly horizontal path, more than three touch slops of
						// travel and over 1000 px/s horizontal speed; with a 16 px slop the finger
						// must cover over 48 px.
						if(afterX>beforeX)
						{
							mCommand.OnCommand(-1,1,true);
						}
						else
						{
							mCommand.OnCommand(-1,0,true);
						}
						return true;			    		
					}
				    
		    		// Any other drag, such as a vertical scroll, just drops the highlight.
		    		if(m_bDrawBackground)
					{
						ReDrawItem(-1);
	    				m_bDrawBackground=false;				    			 
					}				    	
				}	    		
		    }
	    	else
	    		bProcess=false;
		}
		else 
		{
			bProcess=false;
		}
		
		// ScrollView receives every event except the early horizontal returns, so vertical drags
		// scroll the list.
		super.onTouchEvent(ev);
		return bProcess;
	}
}
