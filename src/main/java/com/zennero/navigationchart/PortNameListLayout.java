/*
 * Shows a sliding panel that holds a list of port names, and reports the user's actions to one
 * OnCommandListener as numeric commands: 0 for an item tap with its position, 1 when the slide-in
 * animation ends, and -1 once the panel has slid away. CreateListView must run before AppendData
 * or setSelTideNo, because it creates the adapter they write to. AnimationShow must run before
 * moveWndTo, because it records the parent height that moveWndTo uses. The panel leaves through
 * DoCancelMoveWnd, reached from a tap on the top-right close square, a fast horizontal swipe over
 * WorkView, the Back key, or the list's own -1 command.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PortNameListLayout extends RelativeLayout{
	/**
	 * Receiver of every command this panel emits; it is called without a null check, so it must be
	 * set before the list is tapped or any animation ends.
	 */
	private OnCommandListener mCommand = null;
	public interface OnCommandListener{
		/**
		 * nCommand is 0, 1 or -1 as sent here; nItem is the tapped position for command 0 and 0
		 * otherwise; nValue is always 0 from this class.
		 */
		public void OnCommand(int nCommand, View v,int nItem, int nValue);
	}
		
	private final int SHOWTEXT_COLOR = 0xFF000000;
	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;
	private int last_windtype; 
	
	/**
	 * Screen density used by dip2px; the constructor replaces this starting value with the
	 * display's real density.
	 */
	float m_fDensity = (float) 3;

	private boolean m_bCancelWnd = false;
	private int m_nParentHeight;
	private PortNameListAdapter portNamelistAdapter = null;
	private Animation translateAnimation = null;
	/**
	 * Milliseconds of slide-in per pixel of travel, recomputed by AnimationShow from the parent
	 * height.
	 */
	private float fAnimaSpeed = (float) 0.1;
	private int m_nCurSelTideNo = -1;
	/**
	 * View passed to AnimationShow and handed back with every command.
	 */
	private View m_view;
	
//  touch 手势检测
	private boolean bTouchDown = false;
	/**
	 * Window coordinates of the touch at ACTION_DOWN and ACTION_UP, compared to tell a tap from a
	 * swipe.
	 */
	private int beforeX,beforeY,afterX,afterY;	
	private VelocityTracker vTracker = null;
	private int mTouchSlop;
	/**
	 * Minimum horizontal fling speed, in pixels per second, for a swipe to close the panel.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private boolean m_bLoopFlag = true;



	public PortNameListLayout(Context context) {
		super(context);
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.portnamelist_layout, this);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        m_fDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setOnCommandListener(OnCommandListener l)
	{
		mCommand = l;
	}
	
	private int dip2px(float fDp){
		// Adds 0.5 before truncating so the result rounds to the nearest pixel; 40 dp at density 3
		// gives 120.5, stored as 120.
		return (int)(fDp * m_fDensity + 0.5);
	}
	
	public void CreateListView(Context context)
	{
		portNamelistAdapter = new PortNameListAdapter(context);  
		ScrollListView listView = (ScrollListView) findViewById(R.id.PortNameListView1);
		listView.setAdapter(portNamelistAdapter); 
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Get the item that was clicked
		    	PortNameIndex PortNameItem = (PortNameIndex)portNamelistAdapter.m_PortNameIndexList.get(position);
		    	portNamelistAdapter.m_SelectItem = position;
		    	
		    	// Repaints the visible rows before the listener is told, so the highlight moves at
		    	// once.
		    	updateView(position);
				mCommand.OnCommand(0, m_view, position, 0);
		    }	
		  });

		listView.setOnCommandListener(new ScrollListView.OnCommandListener() {			
			@Override
			public void OnCommand(int nCommand, int nValue) {
				// The list sends -1 to ask the panel to close; value 1 slides it out to the right,
				// any other value to the left.
				if (nCommand == -1)
				{
					if (nValue == 1)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}				
			}
		});
	}
	
	private void updateView(int nSelItem)    //更新港口名列表的视图
	{
		   ScrollListView listView = (ScrollListView) findViewById(R.id.PortNameListView1);
		   int firstIndex = listView.getFirstVisiblePosition();
		   int lastIndex = listView.getLastVisiblePosition();

		   // Resets every visible row first so only the chosen row keeps the selected background;
		   // child indexes count from the first visible row, not from the adapter start.
		   for(int i=firstIndex; i <= lastIndex; i++)
		   {
		        View view = listView.getChildAt(i-firstIndex);

		        view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		        TextView textView = (TextView)view.findViewById(R.id.ItemPortName);
		        textView.setTextColor(SHOWTEXT_COLOR);
		   }

		   if (nSelItem < firstIndex || nSelItem > lastIndex)   //如果是快速滚动，调用updateView()的时候，firstIndex,lastIndex还没更新，这时候会取得错误
		   {
			   return;
		   }

		   // Turns the adapter position into a child index; with rows 5 to 9 visible, position 7
		   // is child 2.
		   View view = listView.getChildAt(nSelItem-firstIndex);
		   view.setBackgroundColor(SEL_BACKGROUND_COLOR);
		   TextView textView = (TextView)view.findViewById(R.id.ItemPortName);
		   textView.setTextColor(SHOWTEXT_COLOR);
	}
	
	void AnimationShow(int nStartX, int nParentHeight, View view) 
	{
		//动画从右向左移动
			m_nParentHeight = nParentHeight;
			m_nCurSelTideNo = -1;
			// Duration grows with distance and shrinks with parent height; starting 1080 px away
			// in a 1920 px parent gives 0.15625 ms per px, so 168 ms.
			fAnimaSpeed = (float) (300.0 / nParentHeight);
		    m_view = view;
		    
			translateAnimation = new TranslateAnimation(nStartX, 0, 0, 0);
			translateAnimation.setDuration((long) (nStartX * fAnimaSpeed));
			startAnimation(translateAnimation);
			// Lets the panel take focus in touch mode so onKeyUp can receive the Back key.
			setFocusableInTouchMode(true);
			
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
				}
				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					
					// Command 1 tells the listener the panel has finished arriving.
					setVisibility(View.VISIBLE);
					mCommand.OnCommand(1, m_view, 0, 0);
				}
			});
	}
	
	void moveWndTo(int nMode){
		// layout() takes positions in this layout, the visible rects are in the window
		int[] pos = new int[2];
		getCurrentLeftTopOnScreen(pos);
		// Mode 0 stretches WorkView and the list down to the full parent height, mode 1 stops them
		// 180 dp short of it, and other modes change nothing; each child keeps its current left,
		// top and right edges.
		if(nMode == 0){
			{
				View view = findViewById(R.id.WorkView);
				Rect srcRect  = new Rect();
				view.getGlobalVisibleRect(srcRect);
				srcRect.offset(-pos[0], -pos[1]);
				view.layout(srcRect.left, srcRect.top, srcRect.right, m_nParentHeight);
			}
			
			{
				ScrollListView listView = (ScrollListView) findViewById(R.id.PortNameListView1);
				Rect srcRect  = new Rect();
				listView.getGlobalVisibleRect(srcRect);
				srcRect.offset(-pos[0], -pos[1]);
				listView.layout(srcRect.left, srcRect.top, srcRect.right, m_nParentHeight);
			}	
		}
		else if(nMode == 1){
			{
				View view = findViewById(R.id.WorkView);
				Rect srcRect  = new Rect();
				view.getGlobalVisibleRect(srcRect);
				srcRect.offset(-pos[0], -pos[1]);
				// For example, a 1920 px parent at density 3 puts the bottom edge at 1920 - 540 =
				// 1380.
				view.layout(srcRect.left, srcRect.top, srcRect.right, m_nParentHeight - dip2px(180));
			}	
			
			{
				ScrollListView listView = (ScrollListView) findViewById(R.id.PortNameListView1);
				Rect srcRect  = new Rect();
				listView.getGlobalVisibleRect(srcRect);
				srcRect.offset(-pos[0], -pos[1]);
				listView.layout(srcRect.left, srcRect.top, srcRect.right, m_nParentHeight - dip2px(180));
			}	
		}
	}
	
	private void DoCancelMoveWnd(boolean bToRight)
	{
		m_bCancelWnd = true;		
		if (bToRight)
		{
			// Moves by the panel's right-edge coordinate, to the right here or by the same amount
			// to the left below.
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		}
		else
		{
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		}
		translateAnimation.setDuration(300);
				
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The listener hears -1 before the panel is hidden.
				mCommand.OnCommand(-1, m_view, 0, 0);
				setVisibility(View.INVISIBLE);
			}
		});
		
		startAnimation(translateAnimation);

	}
	
	
	
	/**
	 * Slides the panel out to the right like DoCancelMoveWnd(true), but sends no command to the
	 * listener.
	 */
	void CloseWorkWnd()
	{	
		//动画关闭
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration((long) (300));		

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				setVisibility(View.INVISIBLE);
			}
		});		
		startAnimation(translateAnimation);

	}
	
	
	void AppendData(String sPortName)
	{
		PortNameIndex portnameitem = new PortNameIndex();
		portnameitem.m_sPortName = sPortName;
		portNamelistAdapter.m_PortNameIndexList.add(portnameitem);
		// Each append resets the stored selection to -1.
		portNamelistAdapter.m_SelectItem = -1;
	}
	
	void setSelTideNo(int nSelItem)
	{
		ScrollListView listView = (ScrollListView) findViewById(R.id.PortNameListView1);
		// Repaints before storing the selection and scrolling; a target outside the visible rows
		// gets no highlight here, because updateView skips it.
		updateView(nSelItem);
		portNamelistAdapter.m_SelectItem = nSelItem;
		listView.smoothScrollToPosition(nSelItem);
	}
	
	/**
	 * The layout's place in the window, so nX and nY are in the window coordinates of the
	 * WorkView rect.
	 */
	private  void getCurrentLeftTopOnScreen(int[] location){		
		Point ptWindow = new Point();
		// Only the offset output is used; the visible rect itself is discarded.
		getGlobalVisibleRect(new Rect(), ptWindow);
		location[0] = ptWindow.x;
		location[1] = ptWindow.y;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int[] currentPos = new int[2];
		Rect rect = new Rect();
		View sView = (View) findViewById(R.id.WorkView);
		sView.getGlobalVisibleRect(rect);
		
		getCurrentLeftTopOnScreen(currentPos);
		
		// Event coordinates are local to this layout; adding the layout's window offset puts them
		// in the same space as WorkView's rect and the close square.
		int nX = (int)(event.getX() + 0.5) + currentPos[0];
		int nY = (int)(event.getY() + 0.5) + currentPos[1];		
		
		// Multi-touch gestures are ignored and not consumed.
		if(event.getPointerCount() != 1){
			return false;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){       //记下MotionEvent事件名以及当前的X、Y坐标
			// A press outside WorkView is not consumed, so no gesture is tracked for it.
			if(rect.contains(nX,nY)){	
				beforeX = nX;
				beforeY = nY;			
				// The tracker is obtained once and cleared on each later press, so velocities come
				// only from the current gesture.
				if(vTracker == null){
					vTracker = VelocityTracker.obtain();
				}else{
					vTracker.clear();
				}
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE){   //按下后的MOVE事件记入速度跟踪，否则不处理
			if(bTouchDown){
				vTracker.addMovement(event);
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			if(bTouchDown){
				vTracker.addMovement(event);				
				// The unit of 1000 makes getXVelocity comparable with MIN_MOUSEMOVE_SPEED.
				vTracker.computeCurrentVelocity(1000);   //每秒多少像数		
				
				afterX = nX;
				afterY = nY;		
				bTouchDown = false;
				
				
				// A release within the touch slop of the press on both axes counts as a tap; a tap
				// anywhere but the close square is still consumed and does nothing.
				if((Math.abs(afterX - beforeX) < mTouchSlop) && (Math.abs(afterY - beforeY) < mTouchSlop)) {     //点击关闭按钮，关闭
					int nRight = getWidth();
					// The close area is the 40dp square in the top-right corner. For example,
					// width 1080 at density 3 gives the rect (960,0,1080,120), then placed in the
					// window as the touch point is.
					int nTop = nRight - dip2px(40);
					int nBottom = dip2px(40);
					Rect rect3=new Rect(nTop, 0, nRight, nBottom);
					rect3.offset(currentPos[0], currentPos[1]);
					
					if (rect3.contains(afterX, afterY))
						DoCancelMoveWnd(true);
					
					return true;
				}
				
				if(Math.abs(afterX - beforeX) > 1.7321*Math.abs(afterY - beforeY)){  //斜率tan60 =1.73，Math.abs(afterX - beforeX)/Math.abs(afterY - beforeY)1.73表示的是60度角,60度=tan60度,前面已经知道第一次DOWN的坐标;	
					// The swipe must also cover more than three slops; with a 24 px slop that is
					// over 72 px.
					if(Math.abs(afterX - beforeX) > 3*mTouchSlop){
						// Its horizontal speed must also exceed 1000 px/s in either direction.
						if(Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED){  
							if(afterX > beforeX){           //右滑，ACTIONDOWN的坐标比ACTIONUP的坐标要小	
								DoCancelMoveWnd(true);
								return true;
							}else{
								DoCancelMoveWnd(false);		
								return true;
							}
						}
					}
				}
				// A finished gesture that is neither a tap nor a qualifying swipe is still
				// consumed.
				return true;
			}
			else
			{
				return false;
			}			
		}		
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back consumes the key and slides the panel out to the right, as a right swipe does.
			DoCancelMoveWnd(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	
}
