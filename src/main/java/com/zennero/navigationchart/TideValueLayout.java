/*
 * Shows the tide panel. It inflates a portrait or landscape layout, slides itself in vertically,
 * and slides out sideways on a horizontal fling, a back key, or a fling reported by its title bar
 * or tide graph. Each outcome goes to one OnCommandListener as an integer code, with the view
 * passed to AnimationShow: 0 after showing, -1 after closing, 1 and 2 for taps on the two
 * date-side images, 3 for a tap on the date, and 4 when the graph sends command 0. Dates and the
 * port are pushed down to the date and graph child views. A listener must be set before any of
 * these paths runs, since each one calls it directly.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class TideValueLayout extends RelativeLayout{
	
	public interface OnCommandListener
	{
		public void OnCommand(int nCommandType, View thisView);
	}
	private OnCommandListener mCommand = null;

	/* 移动动画 */
	private Animation translateAnimation = null;
	
	private View m_view;
	
	/**
	 * Starting at -1 lets MakeViewRect build its item list only on the first show.
	 */
	private int WndType = -1; //当前的移动状态类型       0 上下移动           1  只做上移动  		2  不动

    private final int VIEW_TYPE = 0, TEXTVIEW_TYPE = 1, IMAGEVIEW_TYPE = 2,  
    	EDITTEXT_TYPE = 3,	BUTTON_TYPE = 4, 	IMAGEBUTTON_TYPE = 5;

    private final int MOVEUP_MOVEDOWN = 0,  MOVEUP_KEEPDOWN = 1,  KEEPUP_KEEPDOWN = 2;
    
    /* 视图所有视图都加入数组里，根据视图类型使用不同的对视图的属性偏移*/
    private ArrayList<ViewItem> m_ViewItemArray;
    
    private final float MIN_MOUSEMOVE_SPEED = 1000.0f;

    /**
     * Reused across gestures: it is obtained on the first accepted down and cleared on later ones.
     */
    private VelocityTracker vTracker = null;
    
    /**
     * Down and up positions in global coordinates, the same space getGlobalVisibleRect uses, so
     * they can be tested against the child rectangles.
     */
    private int beforeX;
    private int beforeY;
    private int afterX;
    private int afterY;
    
    private boolean	m_bLoopFlag = true;

    private int mTouchSlop;
    
    private boolean m_bScreen_portrait;
	
	private Context nowcontext;
	
	/**
	 * The title bar rectangle relative to this layout, with its top replaced by the WorkView top;
	 * its bottom sets the step for move type 0.
	 */
	private Rect m_StartTitleRect = null;
	
	/**
	 * True only between a down inside WorkView and its matching up, so moves and ups from gestures
	 * that began elsewhere are ignored.
	 */
	private boolean bTouchDown=false;
	
	private Calendar m_tideDate;

    /**
     * The context is cast to Activity to reach its inflater, so it must be one; the flag picks
     * which layout resource is inflated into this view.
     */
    public TideValueLayout(Context context, boolean bScreenPortrait) {
        super(context);
        
        m_bScreen_portrait = bScreenPortrait;
        
        if( m_bScreen_portrait )
        	((Activity)getContext()).getLayoutInflater().inflate(R.layout.tidevalue_layout, this);
        else
        	((Activity)getContext()).getLayoutInflater().inflate(R.layout.tidevalue_layout_land, this);
        
        nowcontext = context;
        
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        m_tideDate = Calendar.getInstance();
        
        TitleBarView titleview = (TitleBarView) findViewById(R.id.WorkTitleView);

        titleview.SetTitleString( R.raw.ic_tide, "潮汐" );
        titleview.SetMoveImageType( -1 );
        
        ((TidePhotoView)findViewById(R.id.TidePhoto)).setOnCommandListener(new TidePhotoView.OnCommandListener(){

			@Override
			public void OnCommand(int nCmdType, int nParam) {
				// Command -1 from the graph is a fling; the sign of nParam picks which way this
				// layout slides out.
				if(nCmdType == -1)
				{
					 if( nParam > 0)	//direction right
					 	DoCancelMoveWnd(true);
					 else	//direction left
						DoCancelMoveWnd(false);
				}
				
				else if(nCmdType == 0){
					mCommand.OnCommand(4, m_view);
				}
				
			}
        	
        });
        
        ((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener(){

			@Override
			public void OnCommand(int nCmdType, int nParam) {
				if(nCmdType == -1)
				{
					 if( nParam > 0)	//direction right
					 	DoCancelMoveWnd(true);
					 else	//direction left
						DoCancelMoveWnd(false);
				}
				
			}
        	
        });
        
        // Built on the constructing thread, so a tap on the date is reported on a later turn of
        // that thread's looper rather than during touch dispatch.
        handler = new Handler()
        {

		    @Override
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);

		    	if(msg.what == 512)
		    	{
		    		mCommand.OnCommand(3, m_view);
		    	}
		    }
        };

    }
    
	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}
	
	private Handler handler;
	
	/**
	 * Returns the internal Calendar itself, so a caller that changes it changes this layout's
	 * date.
	 */
	Calendar GetTideDate(){
		return m_tideDate;
	}
	
	/**
	 * Copies dt's time into the layout's own Calendar, so later changes to dt do not reach it;
	 * datemid goes only to the graph view.
	 */
	void SetTideDate(Calendar dt, Calendar datemid){
		
		//set the tide date
		m_tideDate.setTime(dt.getTime());
		TideDateView dateview = (TideDateView) findViewById(R.id.DateBack);
		dateview.SetTideDate(m_tideDate);
		dateview.invalidate();
		
		TidePhotoView photoview = (TidePhotoView) findViewById(R.id.TidePhoto);
		photoview.SetTideDate(m_tideDate, datemid);
		photoview.invalidate();
	}
	
	/**
	 * Puts the port name before the fixed suffix in the title and hands the id to the graph view.
	 */
	void setPortName(int nPortID, String strPortName){
		//set the tide name and portid, then show 
		TitleBarView titleview = (TitleBarView) findViewById(R.id.WorkTitleView);
		 titleview.SetTitleString( R.raw.ic_tide, strPortName+"  "+"潮汐" );
		 titleview.invalidate();
		 
		TidePhotoView photoview = (TidePhotoView) findViewById(R.id.TidePhoto);
		photoview.SetPortIndex(nPortID);
		photoview.invalidate();
	}
	
	/**
	 * Read straight from the graph view; this layout keeps no copy.
	 */
	Calendar getTideTime(){
		return ((TidePhotoView) findViewById(R.id.TidePhoto)).GetTideTime();
	}

	/**
	 * Slides in from offset pixels away vertically to its resting place over 300 ms, so an offset
	 * of 500 starts the content 500 px lower. It also takes focus so that the back key reaches
	 * onKeyUp.
	 */
	public void AnimationShow(int index, int offset, View currentview){
		m_view = currentview;

		translateAnimation = new TranslateAnimation(0, 0, offset, 0);
		
		translateAnimation.setDuration(300);

		this.startAnimation(translateAnimation);
		
		this.setFocusableInTouchMode(true);
		this.requestFocus();

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					 
					 TideValueLayout.this.setVisibility(View.VISIBLE);
					 // MakeViewRect must run first, because it creates the item list that
					 // SetMoveWnd walks.
					 MakeViewRect();
					 SetMoveWnd(1);
					 
					 mCommand.OnCommand( 0, m_view);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}

			});
    }
	
		private void AppendViewItem(int nResId, int nType, int ud)
	 	{
		  ViewItem item = new ViewItem();
	  	  item.SetViewID( nResId, nType, ud );
	  	  m_ViewItemArray.add(item);
	 	}
		
	 	private  void getCurrentLeftTopOnScreen(int[] location)
	 	{
		  Point ptWindow = new Point();
		  // The Point receives this layout's top-left in the coordinates getGlobalVisibleRect
		  // uses; the Rect is discarded.
		  this.getGlobalVisibleRect(new Rect(), ptWindow);
		  location[0] = ptWindow.x;
		  location[1] = ptWindow.y;
	 	}
		
		private void MakeViewRect()
		{
			int[] scrxy = new int[2];
			getCurrentLeftTopOnScreen(scrxy);
			// Later shows skip this block and keep the rectangles measured on the first one.
			if( WndType < 0)
			{
				WndType = 1;
				m_ViewItemArray = new ArrayList<ViewItem>();		
				AppendViewItem( R.id.WorkView, VIEW_TYPE, MOVEUP_MOVEDOWN );
				AppendViewItem( R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN );
				AppendViewItem( R.id.TidePhotoBack, VIEW_TYPE, MOVEUP_KEEPDOWN );

				m_StartTitleRect = new Rect();
				int i;
				for( i = 0;  i < m_ViewItemArray.size();  i ++ )
				{
					m_ViewItemArray.get(i).MakeViewRect (this, scrxy[0],  scrxy[1]);
			    }
				
				TitleBarView vTitleView = (TitleBarView)findViewById( R.id.WorkTitleView  );
				vTitleView.getGlobalVisibleRect( m_StartTitleRect);
				// Shifts the rectangle into coordinates relative to this layout.
				m_StartTitleRect.offset(-scrxy[0], -scrxy[1]);
				
				Rect rectwork = new Rect();
				View works = (View)findViewById( R.id.WorkView );
				works.getGlobalVisibleRect(rectwork);
				rectwork.offset(-scrxy[0], -scrxy[1]);
				m_StartTitleRect.top = rectwork.top;
			}
		}
		private void SetMoveWnd(int movetype)
		{
		  WndType = movetype;
		  int step = 0;
		  int i;
		  // Only move type 0 gets a nonzero step: the distance from the title bottom to this
		  // layout's bottom. For example, height 800 and title bottom 120 give 680. Type 1, used
		  // after showing, passes 0.
		  if( WndType == 0 )
		      step = this.getHeight() - m_StartTitleRect.bottom;
		  int titleheight = 0;
		  for( i = 0;  i < m_ViewItemArray.size();  i ++ )
		  {
		    m_ViewItemArray.get(i).MoveViewRect (this, 0,  step , titleheight,  step );
		  }
		}
		/**
		 * Slides out horizontally by getRight() over 400 ms, which clears its full width when its
		 * left edge is 0. The listener hears -1 before the layout is made invisible.
		 */
		private  void DoCancelMoveWnd( boolean bDir)	//bDir means direction.left or right.  
		{
		  if( bDir)	//right
		  {
			  translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		  }
		  else
		  {
			  translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		  }

			translateAnimation.setDuration(400);
			
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						mCommand.OnCommand(-1, m_view);
						
						TideValueLayout.this.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}

				});

			this.startAnimation(translateAnimation);

		}
	
		public void CloseWorkWindow()
		{
			DoCancelMoveWnd( true );
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] scrxy = new int[2];
		Rect rectwork = new Rect();

		Rect rectback = new Rect();
		((TideDateView)findViewById(R.id.DateBack)).getGlobalVisibleRect(rectback);
		Rect rectback1 = new Rect();
		((ImageView)findViewById(R.id.DateBack1)).getGlobalVisibleRect(rectback1);
		Rect rectback2 = new Rect();
		((ImageView)findViewById(R.id.DateBack2)).getGlobalVisibleRect(rectback2);
		
		getCurrentLeftTopOnScreen(scrxy);
		// Rounds the local touch point and shifts it to global coordinates to match the rectangles
		// above.
		int curX = (int) (event.getX() + 0.5) + scrxy[0];
		int curY = (int) (event.getY() + 0.5) + scrxy[1];

		// Events with more than one pointer are not handled and fall through to false.
		if(event.getPointerCount() == 1)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				View works = (View) findViewById(R.id.WorkView);
				works.getGlobalVisibleRect(rectwork);
				// Returning true only here keeps the later moves and the up of this gesture coming
				// to this view; a down outside WorkView is not claimed.
				if( rectwork.contains(curX, curY) )
				{
					beforeX = curX;
					beforeY = curY;
					if(vTracker == null) {
						vTracker = VelocityTracker.obtain();
					} else {
						vTracker.clear();
					}
					vTracker.addMovement(event);

					bTouchDown = true;

					return true;
				}
			} 
			else if (event.getAction() == MotionEvent.ACTION_MOVE) { 
				if(bTouchDown)
				{
					vTracker.addMovement(event);
					return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				if ( bTouchDown)
				{
					vTracker.addMovement(event);
					// Velocity is in pixels per second and is compared with MIN_MOUSEMOVE_SPEED
					// below.
					vTracker.computeCurrentVelocity(1000);

					afterX = curX;
					afterY = curY;
					
					bTouchDown = false;
					
					// Movement under the slop on both axes counts as a tap, and it is consumed
					// even when it hits none of the three date rectangles.
					if( ( Math.abs(afterX - beforeX) < mTouchSlop ) && (Math.abs(afterY - beforeY)) < mTouchSlop)	//the same point
					{
						if( rectback.contains( afterX, afterY) 	)				//on date
						{
							Message msg = new Message();
							msg.what = 512;
							handler.sendMessage(msg);
							return true;
						}
						else if( rectback1.contains( afterX, afterY))				//before date
						{
							mCommand.OnCommand( 1, m_view);
							return true;
						}
						else if( rectback2.contains( afterX, afterY))				//after date
						{
							mCommand.OnCommand( 2, m_view);
							return true;
						}
						return true;
					}

					int xdiff = Math.abs( afterX - beforeX);
					// A fling must lie within about 30 degrees of horizontal, since 1.7321 is tan
					// 60°. It must also be longer than three slops and faster than 1000 px/s
					// across. For example, dx 150 and dy 60 pass the angle test, because 150 >
					// 103.9.
					if( xdiff > 1.7321 * (Math.abs( afterY - beforeY))
						&& ( xdiff > 3*mTouchSlop )
						&& (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED))
					{
						if( afterX > beforeX)
						{
							DoCancelMoveWnd( true );					//Move right   cancel this window
						}
						else
						{
							DoCancelMoveWnd( false );		//move left
						}
					}

					// Any other up from a gesture that began inside WorkView is consumed without
					// action.
					return true;
				}
			}
		}

		return false;
	}
	
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
	  switch( keyCode )
	  {
		  // Back closes the panel to the right, like a rightward fling; other keys go to the
		  // default handling.
		  case KeyEvent.KEYCODE_BACK:
		  DoCancelMoveWnd( true );
		  return true;
  
	  }
	  return super.onKeyUp(keyCode, event);
	 }
}
