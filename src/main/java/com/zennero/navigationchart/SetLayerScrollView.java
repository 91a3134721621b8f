/*
 * Turns an inflated layout into a scrolling menu of seventeen text entries, fifteen of them paired
 * with a checkbox view, and turns touches on it into commands. onInterceptTouchEvent claims each
 * gesture from the children, so onTouchEvent decides whether it is a tap, a drag or a fast
 * horizontal swipe by comparing the down point (beforeX/Y) with the latest point (afterX/Y). Taps
 * find the entry by hit-testing screen rects, flash its background, toggle its checkbox if it has
 * one and report through the listener. Timer threads post messages to the handler, which shares
 * the touch fields and flags with onTouchEvent. A listener must be set before the first tap or
 * swipe reaches mCommand.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SetLayerScrollView extends ScrollView {
	public interface OnCommandListener
	{
		/**
		 * iCmdItemIndex is a position in the menu list, or -1 for a swipe; iCheckedStatus is 1
		 * when the toggled checkbox ended checked and 0 otherwise, and for a swipe it is 1 for
		 * rightward and 0 for leftward.
		 */
		public void OnCommand(int iCmdItemIndex, int iCheckedStatus, boolean bCloseWhenCancel);
	}
	private OnCommandListener mCommand = null;

	public void setOnCommandListener(OnCommandListener command)
	{
		this.mCommand = command;
	}
	
	private final int BACKGROUND_COLOR = 0xFFF7F7F7;				//淡灰
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;			//淡蓝
	/**
	 * Compared with velocity in pixels per second, because onTouchEvent calls
	 * computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;
	
	/**
	 * Created with no looper argument in the constructor, so it runs handleMessage on the
	 * constructing thread while the Timer tasks that send to it run on their own threads.
	 */
	private Handler handler;
	/**
	 * The entry's position in m_MenuItemList, not iItemIndex, is the index used by hit testing,
	 * highlighting and OnCommand.
	 */
	public void AppendToMenuItemList(int iItemIndex, int iMenuType, int nTextItemID, int nTextItemTextID, int nSwitchItemID, boolean bCloseWhenCancel)
	{
		MenuItemA Item = new MenuItemA(iItemIndex, iMenuType, nTextItemID,nTextItemTextID, nSwitchItemID, bCloseWhenCancel);
		m_MenuItemList.add(Item);
	}
	
	/**
	 * Layer indices start two entries into the list, because entries 0 and 1 have no checkbox;
	 * setItemChecked(0, true) reaches entry 2, whose switch is R.id.ImageItem1.
	 */
	void setItemChecked(int iItemIndex, boolean bChecked)
	{
		CheckBoxView clb = (CheckBoxView) findViewById(m_MenuItemList.get(iItemIndex+2).m_nSwitchItemID);
		clb.SetCheckedStatus(bChecked);
	}
	/**
	 * Uses the same offset of two as setItemChecked, so getItemChecked(n) reads the checkbox of
	 * list entry n+2.
	 */
	boolean getItemChecked(int iItemIndex)
	{
		CheckBoxView clb = (CheckBoxView) findViewById(m_MenuItemList.get(iItemIndex+2).m_nSwitchItemID);
		boolean bChecked = clb.GetCheckedStatus();
		return(bChecked);
	}
	/**
	 * Changes only the label of list entry 0; one text is shown for false and another for true.
	 */
	void SetSelAllItemText(boolean bAllLayerChecked)
	{
		TextView tv = (TextView) findViewById(m_MenuItemList.get(0).m_nTextItemID);
		if(!bAllLayerChecked)
		{
			tv.setText("全部清除");
		}
		else
		{
			tv.setText("选择全部分层显示");
		}
	}
	//得到指定TextView的Y轴屏幕坐标
	public int GetItemYpos(int iItemIndex)
	{
		// Unlike the checkbox methods, this index is a list position with no offset of two.
		TextView tvTemp = (TextView) findViewById(m_MenuItemList.get(iItemIndex).m_nTextItemID);
		Rect rect = new Rect();
		tvTemp.getGlobalVisibleRect(rect);
		return(rect.top);
	}
	
	private ArrayList<MenuItemA> m_MenuItemList;	//菜单项列表

	 /**
	  * The context must be an Activity, since its inflater is taken by a cast; the layout is
	  * inflated directly into this ScrollView before the entry ids are looked up.
	  */
	 public SetLayerScrollView(Context context, AttributeSet attrs) {   
		 super(context,attrs);
		 
		LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
		inflater.inflate(R.layout.setlayer_scrollview,this);
		mTouchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
	    
	    m_MenuItemList = new ArrayList<MenuItemA>();
	        
	    // Entries 0 and 1 pass -1 as switch id, which the tap code's "> 0" test treats as having
	    // no checkbox.
	    AppendToMenuItemList(0, -1, R.id.TextItem01, -1, -1, false);
	    AppendToMenuItemList(1, -1, R.id.TextItem02, -1, -1, false);
	    AppendToMenuItemList(2, -1, R.id.TextItem1, -1, R.id.ImageItem1, false);
	    AppendToMenuItemList(3, -1, R.id.TextItem2, -1, R.id.ImageItem2, false);
	    AppendToMenuItemList(4, -1, R.id.TextItem3, -1, R.id.ImageItem3, false);
	    AppendToMenuItemList(5, -1, R.id.TextItem4, -1, R.id.ImageItem4, false);
	    AppendToMenuItemList(6, -1, R.id.TextItem5, -1, R.id.ImageItem5, false);
	    AppendToMenuItemList(7, -1, R.id.TextItem6, -1, R.id.ImageItem6, false);
	    AppendToMenuItemList(8, -1, R.id.TextItem7, -1, R.id.ImageItem7, false);
	    AppendToMenuItemList(9, -1, R.id.TextItem8, -1, R.id.ImageItem8, false);
	    AppendToMenuItemList(10, -1, R.id.TextItem9, -1, R.id.ImageItem9, false);
	    AppendToMenuItemList(11, -1, R.id.TextItem10, -1, R.id.ImageItem10, false);
	    AppendToMenuItemList(12, -1, R.id.TextItem11, -1, R.id.ImageItem11, false);
	    AppendToMenuItemList(13, -1, R.id.TextItem12, -1, R.id.ImageItem12, false);
	    AppendToMenuItemList(14, -1, R.id.TextItem13, -1, R.id.ImageItem13, false);
	    AppendToMenuItemList(15, -1, R.id.TextItem14, -1, R.id.ImageItem14, false);
	    AppendToMenuItemList(16, -1, R.id.TextItem15, -1, R.id.ImageItem15, false);

	    // Message 0x200 comes 400 ms after a press and shows the held highlight; 0x202 comes 100
	    // ms after a quick tap and completes it.
	    handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg){    
	        	
	        	CheckBoxView clb;
	            
	            if(msg.what==0x200){    	            	
	            	
	            	// m_bTouch is cleared on up and cancel, so a 0x200 that arrives after the
	            	// finger lifted does nothing.
	            	if(m_bTouch)
	            	{
	            		if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)	//判断为点击
	                	{
	            			// Uses the latest move position, so the highlight goes to the entry
	            			// now under a finger that stayed within the slop.
	            			int iTouchItemIndex = GetTextItemIndexByXY(afterX,afterY);
	            			if(iTouchItemIndex >= 0)
	            			{
	            				if(m_bDrawBackground == false)
	            				{
	            					ReDrawItem(iTouchItemIndex);
	            					m_bDrawBackground = true;
	            				}
	            			}
	                	}
	            	}            	
	            }
	            else if(msg.what==0x202)
	            {
	            	// Repeats the up-path action of a held tap: clear the highlight, toggle the
	            	// checkbox if any, then report.
	            	ReDrawItem(-1);
	            	m_bDrawBackground = false;
	            	
	            	int iTouchItemIndex = GetTextItemIndexByXY(afterX,afterY);
        			if(iTouchItemIndex >= 0)
        			{
        				MenuItemA TouchItem = m_MenuItemList.get(iTouchItemIndex);
	    				// List position 2 holds TextItem1 with ImageItem1, so that checkbox
	    				// changes only through setItemChecked(0, ...).
	    				if(iTouchItemIndex != 2){	//第2项不响应点击
		    				int iCheckedStatus = 0;
		    				if(TouchItem.m_nSwitchItemID > 0){
		    					clb = (CheckBoxView) findViewById(TouchItem.m_nSwitchItemID);
		        				boolean checked = !clb.GetCheckedStatus();
		    					clb.SetCheckedStatus(checked);
		    					if(checked) iCheckedStatus = 1;
		    				}
		    				mCommand.OnCommand(iTouchItemIndex, iCheckedStatus, TouchItem.m_bCloseWhenCancel);
	    				}
	    			}
	            }	            
	            super.handleMessage(msg);    
	        }    
	
	    };

	 }
	 private int mTouchSlop; // 系统用来识别solid touch是否为滑动的一个阈值
	 /**
	  * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	  */
	 private boolean m_bTouch = false;
	 /**
	  * True while one entry is painted with SEL_BACKGROUND_COLOR; every path that clears it also
	  * repaints all entries.
	  */
	 private boolean m_bDrawBackground = false;
	 private int beforeX,beforeY;
	 private int afterX,afterY;
	 private TimerTask StartDrawSelect_task;
	 private TimerTask ClearDrawSelect_task;
	 /**
	  * Repaints every entry, so at most one is highlighted; -1 matches no index and resets all to
	  * BACKGROUND_COLOR.
	  */
	 private void ReDrawItem(int iSelIndex)	//-1为取消
	 {
		TextView tv;
   		for(int i=0;i<  m_MenuItemList.size();i++)
    	{
   			tv= (TextView) findViewById(m_MenuItemList.get(i).m_nTextItemID);
        	if(iSelIndex == i)
    		{
        		tv.setBackgroundColor(SEL_BACKGROUND_COLOR);
    		}
    		else
    		{
    			tv.setBackgroundColor(BACKGROUND_COLOR);
    		}
    	}
	 }
	 /**
	  * Obtained once and cleared on each later ACTION_DOWN, so velocity covers only the current
	  * gesture.
	  */
	 private VelocityTracker vTracker = null;

	 //本视图左上角在窗口中的位置
	 private void getViewLeftTopOnScreen(int[] loc){
			// Sums the offset that getGlobalVisibleRect reports for this view with its scroll
			// amounts, giving the base to which local event coordinates are added.
			Point ptWindow = new Point();
			getGlobalVisibleRect(new Rect(), ptWindow);
			loc[0] = ptWindow.x + getScrollX();
			loc[1] = ptWindow.y + getScrollY();
	}
	 
	 private int GetTextItemIndexByXY(int x, int y)
	 {
		 TextView tvTemp;
		 Rect rect;
		 int[] loc = new int[2];
		 // Event coordinates are local to this view. Adding this view's place in the window
		 // puts them in the space compared with each item's global visible rect. The first
		 // matching entry is returned, or -1 when no visible entry is hit.
		 getViewLeftTopOnScreen(loc);
		 loc[0] += x;
		 loc[1] += y;
		 //判断x,y落在哪个TextItem里
		 for(int i=0;i<  m_MenuItemList.size();i++)
	     {
			tvTemp = (TextView) findViewById(m_MenuItemList.get(i).m_nTextItemID);
	        rect = new Rect();
	        // Entries scrolled completely out of view return false here and can never match.
	        if(tvTemp.getGlobalVisibleRect(rect)==true)
			{
					if(rect.contains(loc[0], loc[1]) == true)
					{
						return(i);
					}
			}
	     }
		 return(-1);
    }
	 
	@Override
 	public boolean onInterceptTouchEvent(MotionEvent ev) {
 		
	 		// Returning true for down, move, up and cancel means children never get these events,
	 		// so every tap is resolved by hit testing in onTouchEvent.
	 		boolean flag = true;		//表示是否处理返回状态
	        switch(ev.getAction())
	        {
	             case MotionEvent.ACTION_DOWN:
	             {
	        		 int[] loc = new int[2];
	        		 getViewLeftTopOnScreen(loc);
	        		 int xp = loc[0];
	        		 int yp = loc[1];
	        		 xp += ev.getX();
	        		 yp += ev.getY();
	        		 beforeX = (int) ev.getX(); 
	                 beforeY = (int) ev.getY();
	                 
	            	 Rect rect;
	        		 rect=new Rect();
	        		 break;
	             }
	             case MotionEvent.ACTION_MOVE:
	             {

	            	 break;
	             }
	             case MotionEvent.ACTION_UP:
	             case MotionEvent.ACTION_CANCEL:
	             {
	            	 break;
	             }
	             default:
	            	 flag = false;
	            	 break;
	        }
	        // ScrollView still sees every event for its own bookkeeping, but its answer is
	        // discarded in favour of flag.
	        super.onInterceptTouchEvent(ev);
	        return(flag);

 	}
 	
 	@Override
 	public boolean onTouchEvent(MotionEvent ev) {
 		
 		boolean flag = true;		//表示是否处理返回状态
        if(ev.getAction()== MotionEvent.ACTION_DOWN)
        {
        	beforeX = (int) ev.getX(); 
            beforeY = (int) ev.getY();
            
            afterX = beforeX;
            afterY = beforeY;
            
            if(vTracker == null)
			{
				vTracker =VelocityTracker.obtain();//产生一个VelocityTracker对象 
			}
			else
			{
				vTracker.clear();
			} 
			vTracker.addMovement(ev);
			
    		// Each press makes a new Timer; the task cancels its own timer when it runs, so the
    		// timer thread ends after firing.
    		m_bTouch = true;		//记录状态，并启动计时器，到点后若还在down状态，则需绘制选择项的底色。
    		
    		final Timer timer = new Timer();
    		StartDrawSelect_task = new TimerTask(){

				@Override
				public void run() {
					timer.cancel();
					Message msg = new Message();
	                msg.what = 0x200;
	                handler.sendMessage(msg);
	                
				}
        	};
        	timer.schedule(StartDrawSelect_task, (long) 400);     //计时结束，显示选择项底色提示。
        }
        else if(ev.getAction() == MotionEvent.ACTION_MOVE)
        {
        	if(m_bTouch)
        	{
        		vTracker.addMovement(ev);
        		afterX = (int) ev.getX(); 
            	afterY = (int) ev.getY();
            	// Once the finger leaves the slop square, the press is no longer a tap and any
            	// highlight is removed.
            	if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop)		//移动超出范围
				{
					// 1.7321 is about tan 60°, so a move counts as horizontal when it is within
					// 30° of the x axis; dx 20, dy 10 gives 20 > 17.3, which is horizontal.
					if(Math.abs(afterX - beforeX)  > 1.7321 * Math.abs(afterY - beforeY))
                	{//横向移动
            			if(m_bDrawBackground == true)
            			{
            				ReDrawItem(-1);
            				m_bDrawBackground = false;
            			}
            			// Returning before super.onTouchEvent keeps ScrollView from scrolling on a
            			// horizontal drag, while vertical drags fall through and scroll.
            			return true;
                	}
            		else
            		{
            			if(m_bDrawBackground == true)
            			{
            				ReDrawItem(-1);
            				m_bDrawBackground = false;
            			}
            		}
				}
        	}
        	else
        	{
        		flag = false;
        	}
        	
        }
        else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
        	if(m_bTouch)
        	{
        		m_bTouch = false;
        		if(StartDrawSelect_task != null)
        		{
        			// Stops a pending 400 ms highlight; if its message is already queued, the
        			// cleared m_bTouch makes it a no-op.
        			StartDrawSelect_task.cancel();
        		}
        		if(m_bDrawBackground == true)
        		{
        			ReDrawItem(-1);
        			m_bDrawBackground = false;
        		}
        	}
        	else
        	{
        		flag = false;
        	}
        }
        else if(ev.getAction() == MotionEvent.ACTION_UP)
        {
        	if(m_bTouch)
        	{
        		m_bTouch = false;		//抬起后重新允许判定
        		
        		vTracker.addMovement(ev);
        		
        		vTracker.computeCurrentVelocity(1000);//设置units的值为1000，意思为一秒时间内运动了多少个像素
        		
        		afterX = (int) ev.getX(); 
            	afterY = (int) ev.getY();
            	
            	if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)	//判断为点击
            	{
            		int iTouchItemIndex = GetTextItemIndexByXY(afterX,afterY);
        			if(iTouchItemIndex >= 0)
        			{
        				// A highlight here means the 400 ms timer already fired, so the command
        				// runs at once; otherwise the entry is flashed now and 0x202 runs the
        				// command 100 ms later.
        				if(m_bDrawBackground == true)
        				{
        					ReDrawItem(-1);
    	            		m_bDrawBackground = false;
	        				MenuItemA TouchItem = m_MenuItemList.get(iTouchItemIndex);
		    				if(iTouchItemIndex != 2){	//第2项不响应点击
			    				int iCheckedStatus = 0;
			    				if(TouchItem.m_nSwitchItemID > 0){
			    					CheckBoxView clb = (CheckBoxView) findViewById(TouchItem.m_nSwitchItemID);
			        				boolean checked = !clb.GetCheckedStatus();
			    					clb.SetCheckedStatus(checked);   					
			    					if(checked) iCheckedStatus = 1;
			    				}
			    				mCommand.OnCommand(iTouchItemIndex, iCheckedStatus, TouchItem.m_bCloseWhenCancel);
		    				}
        				}
        				else
        				{
        					ReDrawItem(iTouchItemIndex);
        					m_bDrawBackground = true;	//画了开关选择底色状态
        					
        					final Timer timer = new Timer();
        					ClearDrawSelect_task = new TimerTask(){

								@Override
								public void run() {
									Message msg = new Message();
					                msg.what = 0x202;
									timer.cancel();
					                handler.sendMessage(msg);
								}
		        			};
		        			timer.schedule(ClearDrawSelect_task, (long) 100);     //计时结束，消除选择项底色提示。
        					
        				}
        			}
            		
            	}
        		else
        		{
        			// A swipe needs a horizontal angle and more than three slops of travel; with a
        			// slop of 8 px, dx must exceed 24 px and the x velocity must exceed 1000 px/s.
        			if(Math.abs(afterX - beforeX)  > 1.7321 * Math.abs(afterY - beforeY)
                		&& Math.abs(afterX - beforeX) > 3 * mTouchSlop)
        			{
        				float fxv = Math.abs(vTracker.getXVelocity());
                		if(fxv > MIN_MOUSEMOVE_SPEED)
                		{
                			//横向，且速度够，相当于按下取消
                			if(afterX > beforeX)
        	            	{
        	            		mCommand.OnCommand(-1 , 1, true);		//取消其它，向右滑动
        	            	}
        	            	else
        	            	{
        	            		mCommand.OnCommand(-1 , 0, true);		//取消其它，向左滑动
        	            	}
        	            	return(true);
                		}
                		else
                		{
                			if(m_bDrawBackground == true)
                			{
                				ReDrawItem(-1);
                				m_bDrawBackground = false;
                			}
                		}
                		
                	}
        			else
            		{
        				if(m_bDrawBackground == true)
            			{
        					ReDrawItem(-1);
            				m_bDrawBackground = false;
            			}
        			}
        			
        		}
            
        	}
        	else
        	{
        		flag = false;
        	}
        	
        }
        else
        {
        	flag = false;
        }
        
        // Reached for every action that did not return early, so vertical scrolling and flinging
        // stay with ScrollView; the caller receives flag, which is false for actions that arrive
        // while no press is being tracked.
        super.onTouchEvent(ev);
        return(flag);

	}
	
}
