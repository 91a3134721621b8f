/*
 * Shows a slide-in panel with a title bar, a text log and a scroll checkbox, and moves it between
 * four vertical positions or slides it off sideways. AnimationShow must run first: when its entry
 * slide ends, MakeViewRect records each child's starting rectangle and sets position 1, and every
 * later move depends on those rectangles. Each move computes a pixel distance, calls SetMoveWnd to
 * offset the children, and runs a TranslateAnimation whose duration is that distance times
 * fAnimaSpeed. Title bar commands, touch swipes, the back key and two text view commands end in
 * DoMoveWnd, fastDoMoveWnd or DoCancelMoveWnd, and dismissing reports command -1 to the registered
 * OnCommandListener.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommWinLayout extends RelativeLayout {
	/**
	 * Receives panel events: command -1 when a dismiss slide ends and command 4 with the text
	 * scale as a percent, each with the view given to AnimationShow and the current position.
	 */
	public interface OnCommandListener {
		void OnCommand( int nCommand, View view, int nData, boolean bOnOrOff, int wintype);
	}

	/**
	 * Set through setOnCommandListener; the callbacks call it without a null check, so it must be
	 * set before the panel can be dismissed or rescaled.
	 */
	private OnCommandListener mCommand = null;

	/**
	 * Screen coordinates of the touch at ACTION_DOWN (before) and ACTION_UP (after), compared in
	 * onTouchEvent to tell taps from swipes.
	 */
	private int beforeX, beforeY, afterX, afterY;
	/**
	 * Direction of the last DoMoveWnd or fastDoMoveWnd call (true = down), read in the animation
	 * end listener to decide whether the children are relaid out after the slide.
	 */
	private boolean m_bDownUpFlag;
	/**
	 * Replaced by the display density in the constructor; 3 applies only until then.
	 */
	float		m_fDensity		= 3;
    
	private boolean	m_bScreen_portrait = true;
	private Animation translateAnimation = null;
	/**
	 * Animation milliseconds per pixel of travel, set in AnimationShow so the entry slide lasts
	 * 300 ms; later moves reuse it and so run at the same pixel speed.
	 */
	private float fAnimaSpeed = 0.1f;
	
	private boolean m_bEnableScroll = false;

	// Window position: 0 = lowest (only the title visible) up to 3 = top of the screen
	private int WndType = -1;
	/**
	 * View type codes handed to ViewItem.SetViewID; AnimationShow also compares the target
	 * position against VIEW_TYPE and TEXTVIEW_TYPE, whose values 0 and 1 match positions 0 and 1.
	 */
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE =5;
    private final int LISTVIEW_TYPE = 6;
    
	/**
	 * Move styles per child: the title uses MOVEUP_MOVEDOWN, and KEEPUP_KEEPDOWN items are hidden
	 * rather than moved when the panel is at position 0.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	/**
	 * Title bar rectangle relative to this layout, but with its top taken from WorkView, so it
	 * spans from WorkView's top to the title's bottom; null until MakeViewRect runs.
	 */
	private Rect m_StartTitleRect = null;
	private ArrayList<ViewItem> m_ViewItemArray;
	
	private View m_view;
	
	/**
	 * True only between an ACTION_DOWN inside WorkView and the next ACTION_UP; gates MOVE and UP
	 * handling.
	 */
	private boolean	bTouchDown = false;
	/**
	 * Obtained on the first tracked touch and cleared, not replaced, on later ones.
	 */
	private  VelocityTracker vTracker = null;
	/**
	 * Minimum fling speed in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float	MIN_MOUSEMOVE_SPEED  = 1000.0f;
	
	/**
	 * Direction of the title bar's cycling command: true while stepping up toward position 3,
	 * false while stepping down toward position 0.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Position to reach after the entry slide; forced to 3 in landscape.
	 */
	private int last_windtype;
	
	private Context nowcontext;
	
	/**
	 * Platform touch slop in pixels: movement below it on both axes is a tap, and swipes must
	 * exceed three times it.
	 */
	private int mTouchSlop;
	private final int			SHOWTEXT_COLOR			= 0xFF000000;
	private final int			NOSHOWTEXT_COLOR		= 0xFFA0A0A0;
	private final int			SEL_NOSHOWTEXT_COLOR	= 0xFFFFFFFF;
	private final int			NOSEL_BACKGROUND_COLOR	= 0xFFF7F7F7;
	private final int			SEL_BACKGROUND_COLOR	= 0xFF63BFE2;
	String m_sDeviceName;
	String m_sDeviceAddress;
	
	
	
	public CommWinLayout(Context context, boolean screen_portrait) {
		super(context);
		nowcontext = context;
		m_bScreen_portrait = screen_portrait;
		// Portrait and landscape inflate different layouts; only the landscape one has LineView,
		// which MakeViewRect registers only in that orientation.
		if(m_bScreen_portrait == true)
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.commwin_layout, this);
		else
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.commwin_layout_land, this);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		m_fDensity		= context.getResources().getDisplayMetrics().density;
		((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override 
			public void OnCommand(int nCommand, int nData) {
				// Title bar command -1 dismisses sideways, to the right when nData is positive.
				if(nCommand == -1)
				{
					if( nData > 0 )
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}
				else if(nCommand == 0 ) {
					if( WndType >= 0 )
					{
						if( nData > 0 )
	                        fastDoMoveWnd(true);
	                    else 
	                        fastDoMoveWnd(false);
					}
				}
				else if(nCommand == 1 ) {
				    if(m_bScreen_portrait == true)	{
						if( WndType >= 0 )	{
                            if (m_bLoopFlag == true)    {
                                if(WndType ==3)	{
                                    DoMoveWnd(true);
                                    m_bLoopFlag = false;
                                }
                                else
                                    DoMoveWnd(false);
                            }
                            else {
                                if(WndType ==0)	{
                                    DoMoveWnd(false);
                                    m_bLoopFlag = true;
                                }
                                else
                                    DoMoveWnd(true);
                            }
						}
					}
					else {
						if( WndType >= 0 )	{
                            if (m_bLoopFlag == true)    {
                                if(WndType ==3)	{
                                    fastDoMoveWnd(true);
                                    m_bLoopFlag = false;
                                }
                                else
                                    fastDoMoveWnd(false);
                            }
                            else {
                                if(WndType ==0)	{
                                    fastDoMoveWnd(false);
                                    m_bLoopFlag = true;
                                }
                                else
                                    fastDoMoveWnd(true);
                            }
						}
					}
				}
				else if(nCommand == 2 ) {
					// Command 2 only raises the panel from position 0 to 1.
					if( WndType == 0 )
						DoMoveWnd(false);
				}
			}
		}
		);

	}
	
	public void setOnCommandListener( OnCommandListener listener ) {	
		mCommand = listener;
	}

	
	/**
	 * Rounds to the nearest pixel; for example 10 dp at density 3 gives 30.5, truncated to 30.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
    }
	
	/**
	 * Starts the entry slide from nOutY pixels below; the view and windtype are kept for the
	 * listener callbacks and for the move after the slide ends.
	 */
	void AnimationShow( int nOutX, int nOutY, View view, int windtype ) {
		m_view = view;
		// Makes the entry last 300 ms whatever the distance: nOutY 600 gives 0.5 ms per pixel, and
		// 600 × 0.5 = 300.
		fAnimaSpeed = (float)(300.0/nOutY);
		last_windtype = windtype;
		if( m_bScreen_portrait == false)
			last_windtype = 3;
		translateAnimation = new TranslateAnimation(0, 0, nOutY, 0);  
		translateAnimation.setDuration((long) (fAnimaSpeed*nOutY));  
		startAnimation(translateAnimation);  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
				// Children sit at their final places only after the slide, so the start rectangles
				// are captured here; the first call also sets position 1.
				MakeViewRect();
				// Only targets 2 and 3 need a further move, since MakeViewRect leaves the panel at
				// 1; DoMoveToWnd ignores other values.
				if( last_windtype !=VIEW_TYPE && last_windtype !=TEXTVIEW_TYPE )
					DoMoveToWnd(last_windtype);
				// Taking focus lets onKeyUp receive the back key.
				setFocusableInTouchMode(true);
				requestFocus();
			}
		});  
	}
	
	/**
	 * Resets the panel for a device: sets the title, stores name and address for
	 * checkNameAddressOK, clears the text view and routes its commands.
	 */
	void Init( String sTitle, int nTitleLen, String sDeviceName, String sDeviceAddr) {

		((TitleBarView)findViewById(R.id.WorkTitleView)).SetTitleString( nTitleLen, sTitle);
	    m_sDeviceName = sDeviceName;
	    m_sDeviceAddress = sDeviceAddr;
		((CommWinTextView)findViewById(R.id.CommWinWnd)).Clear();
		((CommWinTextView)findViewById(R.id.CommWinWnd)).setOnCommandListener(new CommWinTextView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, float m_fCommWinScaleFactor) {
				// Text view command 1 forwards the scale as command 4 in percent, for example 1.25
				// becomes 125; commands 2 and 3 dismiss right and left.
				if(nCommand == 1 )
					mCommand.OnCommand( 4, m_view, (int)(m_fCommWinScaleFactor*100), false, WndType);
				else if(nCommand == 2 )
					DoCancelMoveWnd(true);
				else if(nCommand == 3 )
					DoCancelMoveWnd(false);
			}
		});

	}
    
	/**
	 * Init must have run first so the stored name and address are non-null; both must match
	 * exactly.
	 */
	boolean	checkNameAddressOK( String sDeviceName, String sDeviceAddr ) {
		if( m_sDeviceName.equals( sDeviceName) && m_sDeviceAddress.equals(sDeviceAddr))
			return true;
		return false;
	}

	void AppendString(String sLine) {
		((CommWinTextView)findViewById(R.id.CommWinWnd)).AppendStringLine(sLine, true);
	}
	
	void SetCommWinScale(float fCommWinScaleFactor) {
		((CommWinTextView)findViewById(R.id.CommWinWnd)).SetCommWinScale(fCommWinScaleFactor);
	}
	
	/**
	 * The checkbox shows bEnable while the text view receives the opposite value.
	 */
	private void SetEnableScroll( boolean bEnable ) {
		m_bEnableScroll = bEnable;
		((CheckBoxView)findViewById(R.id.checkBox1)).SetCheckedStatus(bEnable);
		((CommWinTextView)findViewById(R.id.CommWinWnd)).SetEnableScroll(!bEnable);
	}
	
	/**
	 * Slides the panel sideways by its right edge over 300 ms, then reports command -1 with the
	 * current position and hides the panel.
	 */
	private void DoCancelMoveWnd( boolean bOutRight ) {

		if(bOutRight)
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		translateAnimation.setDuration(300);  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				mCommand.OnCommand(-1, m_view, 0, false, WndType);
				setVisibility(View.INVISIBLE);
			}
		});  
		startAnimation(translateAnimation);
	}

	/**
	 * Same slide-out and report as DoCancelMoveWnd(true).
	 */
	void CloseWorkWnd() {
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration(300);  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				mCommand.OnCommand(-1, m_view, 0, false, WndType);
				setVisibility(View.INVISIBLE);
			}
		});  
		startAnimation(translateAnimation);
	}	
	
	int getWndType() {
		return WndType;
	}
	
	private void AppendViewItem( int nViewID, int nViewType, int nMoveStyle ) {
		ViewItem myItem = new ViewItem();
		myItem.SetViewID( nViewID, nViewType, nMoveStyle );
		m_ViewItemArray.add(myItem);
	}
	
	/**
	 * Takes the screen position of this layout's own origin from the global offset that
	 * getGlobalVisibleRect fills, used to convert between screen and layout coordinates.
	 */
	private void getCurrentLeftTopOnScreen(int[] locationXY) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		locationXY[0] = ptWindow.x;
		locationXY[1] = ptWindow.y;
	}
	
	/**
	 * The body runs only once, while WndType is still -1; later calls do nothing, so the
	 * rectangles always describe the layout as first shown.
	 */
	private void MakeViewRect() {
		int[] locationXY = new int[2];
		getCurrentLeftTopOnScreen(locationXY);
		if( WndType < 0 ) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem( R.id.WorkView, VIEW_TYPE , MOVEUP_KEEPDOWN);
			AppendViewItem( R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem( R.id.CommWinWnd, VIEW_TYPE, MOVEUP_KEEPDOWN);
			if(m_bScreen_portrait == false) {
				AppendViewItem( R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			}
			AppendViewItem( R.id.checkBox1, VIEW_TYPE, KEEPUP_KEEPDOWN);
			AppendViewItem( R.id.TextItem1, TEXTVIEW_TYPE, KEEPUP_KEEPDOWN);
			m_StartTitleRect = new Rect();
			// Each item records its rectangle relative to this layout's screen origin.
			for( int i=0; i<m_ViewItemArray.size(); i++) {
				m_ViewItemArray.get(i).MakeViewRect( this, locationXY[0], locationXY[1]  );
			}
			((TitleBarView)findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-locationXY[0], -locationXY[1]);
			Rect rect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		    rect.offset(-locationXY[0], -locationXY[1]);
		    m_StartTitleRect.top = rect.top;
		}
	}
	
	/**
	 * Lays out every child for position nWndType by shifting it vertically so the title lands at
	 * its target, and records the new position.
	 */
	private void SetMoveWnd( int nWndType ) {

		WndType = nWndType;
		int nClearTitleY;
		// With height 1200 and start title top 300, bottom 500: position 0 shifts by 700 so the
		// title sits at the bottom, 1 by 0, 2 by 100 to put its top at the one-third line, and 3
		// by -300 to reach the top edge.
		if(WndType == 0)
			nClearTitleY = getHeight() - m_StartTitleRect.bottom;
		else if( WndType == 1 )
			nClearTitleY = 0;
		else if( WndType == 2)
			nClearTitleY = (getHeight()*1/3) - m_StartTitleRect.top;
		else
			nClearTitleY = (0) - m_StartTitleRect.top;
		int nClearTitleX = (0) - m_StartTitleRect.left;
		int	nClearTopY = (0) - m_StartTitleRect.left;

		for( int i=0; i<m_ViewItemArray.size(); i++) {
			ViewItem pViewItem = m_ViewItemArray.get(i);
			// At position 0 only the title band stays in view, so KEEPUP_KEEPDOWN items are hidden
			// instead of moved.
			if( WndType == 0 && pViewItem.m_nMoveStyle == KEEPUP_KEEPDOWN)
				pViewItem.HideKeepUpDownItem(this);
			else
				pViewItem.MoveViewRect( this, nClearTitleX, nClearTitleY, nClearTopY, nClearTitleY);
		}
	}

	
	/**
	 * Moves from position 1, as left by MakeViewRect, to 2 or 3; other targets return without
	 * change. Children are relaid out first and the slide starts nTop pixels below, so the panel
	 * appears to rise from its old place.
	 */
	private void DoMoveToWnd( int nWndType ) {
		int	nNewWndType, nTop;
		
		if( nWndType == 2) {
			nNewWndType = 2;
			nTop =  m_StartTitleRect.top - (getHeight()*1/3);
		}
		else if( nWndType == 3) {
			nNewWndType = 3;
			nTop =  m_StartTitleRect.top - (0);
		}
		else
			return;

		SetMoveWnd(nNewWndType);

		translateAnimation = new TranslateAnimation(0, 0, nTop, 0);
		translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(nTop)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared and the offsets applied again so the final layout shows
				// without any leftover translation.
				clearAnimation();
				SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});  
		startAnimation(translateAnimation);		
	}

	
	/**
	 * Steps one position: down (true) goes 3→1, 2→1, 1→0, up goes 0→1, 1→2, 2→3, and any other
	 * case returns. nTop is the title's travel in pixels; for example 2→3 travels one third of the
	 * height.
	 */
	private void DoMoveWnd( boolean bDownUpFlag ) {

		m_bDownUpFlag = bDownUpFlag;

		int	nNewWndType, nTop;

		if( bDownUpFlag ) {
			if( WndType == 3 ) {
				nNewWndType = 1;
				nTop =  m_StartTitleRect.top - (0);
			}
			else if( WndType == 2) {
				nNewWndType = 1;
				nTop =  m_StartTitleRect.top - (getHeight()*1/3);
			}
			else if( WndType == 1 ) {
				nNewWndType = 0;
				nTop = getHeight() - m_StartTitleRect.bottom;
			}
			else
				return;
		}
		else {
			if( WndType == 0 ) {
				nNewWndType = 1;
				nTop = getHeight() - m_StartTitleRect.bottom;
			}
			else if( WndType == 1 ) {
				nNewWndType = 2;
				nTop = m_StartTitleRect.top - (getHeight()*1/3);
			}
			else if( WndType == 2 ) {
				nNewWndType = 3;
				nTop = (getHeight()*1/3);
			}

			else
				return;
		}
		WndType = nNewWndType;
		
		// Down moves slide away from the current layout and relay out only at the end; up moves
		// relay out first and slide in from nTop below, so both directions show the panel leaving
		// its old place.
		if( bDownUpFlag )
			translateAnimation = new TranslateAnimation(0, 0, 0, nTop);
		else {
			SetMoveWnd(nNewWndType);
			translateAnimation = new TranslateAnimation(0, 0, nTop, 0);
		}
		
		// Duration scales with distance: 0.5 ms per pixel over 700 pixels gives 350 ms.
		translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(nTop)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				// Only a downward move still needs its children relaid out; an upward one was
				// relaid out before starting.
				if (m_bDownUpFlag==true)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});  

		startAnimation(translateAnimation);
	}
	
	/**
	 * Works like DoMoveWnd, except that moving up from position 1 jumps straight to 3.
	 */
	private void fastDoMoveWnd( boolean bDownUpFlag ) {

		m_bDownUpFlag = bDownUpFlag;

		int	nNewWndType, nTop;

		if( bDownUpFlag ) {
			if( WndType == 3 ) {
				nNewWndType = 1;
				nTop =  m_StartTitleRect.top - (0);
			}
			else if( WndType == 2) {
				nNewWndType = 1;
				nTop =  m_StartTitleRect.top - (getHeight()*1/3);
			}
			else if( WndType == 1 ) {
				nNewWndType = 0;
				nTop = getHeight() - m_StartTitleRect.bottom;
			}
			else
				return;
		}
		else {
			if( WndType == 0 ) {
				nNewWndType = 1;
				nTop = getHeight() - m_StartTitleRect.bottom;
			}
			else if( WndType == 1 ) {
				nNewWndType = 3;
				nTop = m_StartTitleRect.top - (0);
			}
			else if( WndType == 2 ) {
				nNewWndType = 3;
				nTop = (getHeight()*1/3);
			}

			else
				return;
		}
		WndType = nNewWndType;
		
		if( bDownUpFlag )
			translateAnimation = new TranslateAnimation(0, 0, 0, nTop);
		else {
			SetMoveWnd(nNewWndType);
			translateAnimation = new TranslateAnimation(0, 0, nTop, 0);
		}
		
		translateAnimation.setDuration((long) (fAnimaSpeed*Math.abs(nTop)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if (m_bDownUpFlag==true)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});  

		startAnimation(translateAnimation);
	}

	/**
	 * Screen coordinates of WorkView's visible top-left corner.
	 */
	Point	GetWorkViewPoint() {
		Rect rect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		return new Point( rect.left, rect.top);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int[] locationXY = new int[2];
		Rect	rect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		getCurrentLeftTopOnScreen(locationXY);
		
		// Event coordinates are relative to this layout, so adding its screen origin makes them
		// comparable with the global rectangles; adding 0.5 rounds.
		int nMouseX = (int)(event.getX()+0.5) + locationXY[0];
		int nMouseY = (int)(event.getY()+0.5) + locationXY[1];

		// Multi-touch events are not handled and pass on.
		if (event.getPointerCount() != 1)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touches starting outside WorkView return false and pass through to other views.
			if (rect.contains(nMouseX, nMouseY) ) {

				beforeX = nMouseX;
				beforeY = nMouseY;
				if (vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(bTouchDown) {
				vTracker.addMovement(event);
				return true;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(bTouchDown) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				afterX = nMouseX;
				afterY = nMouseY;
				bTouchDown = false;
				
				// A tap must stay within the slop on both axes; only then are the checkbox and its
				// label hit-tested.
				if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {
					Rect rect1 = new Rect();
			        ((CheckBoxView)findViewById(R.id.checkBox1)).getGlobalVisibleRect(rect1);
			        if (rect1.contains(afterX, afterY)) {
			        	SetEnableScroll(!m_bEnableScroll);
				        return true;
			        }
			        
			        ((TextView)findViewById(R.id.TextItem1)).getGlobalVisibleRect(rect1);
			        if (rect1.contains(afterX, afterY)) {
			        	SetEnableScroll(!m_bEnableScroll);
				        return true;
			        }
				}
				
				// Horizontal when |dx| exceeds 1.7321 × |dy|, i.e. within about 30° of horizontal,
				// and is longer than three slops; for slop 24, dx 100 and dy 40 qualifies since
				// 100 > 69.3 and 100 > 72.
				if( (Math.abs(afterX - beforeX) > 1.7321*Math.abs(afterY - beforeY))
						&& Math.abs(afterX - beforeX) > mTouchSlop*3) {
					// Drags slower than 1000 pixels per second fall through and do nothing.
					if(Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED ) {
						if(afterX > beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
						return true;
					}
				}
				else if((Math.abs(afterY - beforeY) > 1.7321*Math.abs(afterX - beforeX)) && Math.abs(afterY - beforeY) > mTouchSlop*3) {
					if(Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED ) {
						// A downward swipe lowers the panel one position; an upward one raises it.
						if(afterY > beforeY)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
						return true;
					}
				}
				// Any tracked gesture is consumed, even when it triggers nothing.
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A layout pass puts children back at their XML positions, so the offsets for positions 0
		// to 3 are set again here.
		if( WndType >= 0 )
			SetMoveWnd(WndType);
		Rect myRect = new Rect(l, t, r, b);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back slides the panel out to the right and is consumed, so the default key handling does
		// not also run.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			DoCancelMoveWnd(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
