/*
 * Runs a slide-up sheet where the user enters a voyage start and end date/time in four text
 * fields, sees total voyage time and distance, and triggers commands. Every command goes to one
 * OnCommandListener with a numeric type: 1 for calculate, 3 for either image button, 4 for the
 * locate button, and -1 once a sideways close finishes. AnimationShow slides the sheet in and then
 * records child positions once through MakeViewRect. After that, vertical flings or title-bar
 * commands move the content between two states through DoMoveWnd and SetMoveWnd. Horizontal
 * flings, the back key or CloseWorkWindow slide the sheet off sideways. setOnCommandListener must
 * be called before any of these actions, because each callback uses mCommand directly.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TotalVoyageLayout extends RelativeLayout {
	/**
	 * Registered children whose positions are recorded once by MakeViewRect and then shifted
	 * together by SetMoveWnd; the list is null until the first show animation ends.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;

    /**
     * The view given to AnimationShow, handed back as the view argument of every listener command.
     */
    private View 		m_view;
    
    public interface OnCommandListener {
		public void OnCommand(int nType, View view, int nValue, int nValue1);
	}
    
    /**
     * Receives command types -1, 1, 3 and 4 together with a pair of times in seconds.
     */
    private OnCommandListener mCommand = null;
    
	public void setOnCommandListener(OnCommandListener l) {
		this.mCommand = l;
	}
	
	/**
	 * Last start and end times in seconds since the epoch. They stand in when typed text fails to
	 * parse, and they are the times reported by the close command.
	 */
	int m_nStartTime = 0;
	int m_nEndTime = 0;
	
	public void SetDateTime(int nStartTime, int nEndTime) {
		SetStartDateTime(nStartTime);
		SetEndDateTime(nEndTime);
	}
	
	/**
	 * Time() uses the default zone and a 0-based month, hence the +1. The 1000l literal widens the
	 * product to long, so 1700000000 seconds becomes 1700000000000 ms without int overflow.
	 */
	public void SetStartDateTime(int nStartTime) {
		m_nStartTime = nStartTime;
		Time st = new Time();
    	st.set(nStartTime*1000l);
    	String sDare = String.format("%d-%02d-%02d", st.year, st.month+1, st.monthDay);
    	String sTime = String.format("%02d:%02d", st.hour, st.minute);
    	
    	EditText edit1 = (EditText)findViewById(R.id.VoyageEditText1);
		EditText edit2 = (EditText)findViewById(R.id.VoyageEditText2);
		edit1.setText(sDare);
		edit2.setText(sTime);
	}
	
	/**
	 * Same formatting as SetStartDateTime, but it fills the end date and time fields.
	 */
	public void SetEndDateTime(int nEndTime) {
		m_nEndTime = nEndTime;
		Time st = new Time();
    	st.set(nEndTime*1000l);
    	String sDare = String.format("%d-%02d-%02d", st.year, st.month+1, st.monthDay);
    	String sTime = String.format("%02d:%02d", st.hour, st.minute);
    	
    	EditText edit1 = (EditText)findViewById(R.id.VoyageEditText3);
		EditText edit2 = (EditText)findViewById(R.id.VoyageEditText4);
		edit1.setText(sDare);
		edit2.setText(sTime);
	}
	
	/**
	 * Joins the date field, a space, the time field and ":00", then parses the result as
	 * yyyy-MM-dd HH:mm:ss in the default zone. It returns whole seconds, so 90061999 ms gives
	 * 90061. A parse failure returns -1, which callers handle like any non-positive result.
	 */
	int procDateString(int nDate, int nTime)
    {
    	EditText edit1 = (EditText)findViewById(nDate);
		EditText edit2 = (EditText)findViewById(nTime);
    	Editable ss1 = edit1.getText();
		Editable ss2 = edit2.getText();
		
		Calendar calendar = Calendar.getInstance();
		
	    String sDate = ss1.toString()+" "+ss2.toString()+":00";
	  
	    // SimpleDateFormat is lenient by default, so out-of-range fields such as minute 75 roll
	    // over instead of failing.
	    SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );  
	      
	    try {  
	        Date date = dateFormat.parse( sDate );  
	        calendar.setTime( date );  
	    } catch ( ParseException e ) {  
	        e.printStackTrace();  
	        return -1;
	    }
	    
	    long dTime = calendar.getTimeInMillis();
	    
	    return (int)(dTime/1000);
    }
	
	/**
	 * f1 sets the locate button and f2 the calculate button. Calculate disables both, and they
	 * stay disabled until this is called again.
	 */
	public void setEnableButton(boolean f1, boolean f2){
		ButtonView button3 = (ButtonView)findViewById(R.id.VoyageButton3);
		button3.SetEnable(f1);

		ButtonView button4 = (ButtonView)findViewById(R.id.VoyageButton4);
		button4.SetEnable(f2);
	}
	
	/**
	 * Slides the sheet up from an offset of height to its laid-out place over 300 ms.
	 */
	public void AnimationShow(int width, int height, View view){
		this.m_view = view;
		translateAnimation = new TranslateAnimation(0,0,height, 0); 
		translateAnimation.setDuration(300); 
		
		startAnimation(translateAnimation); 
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override 
			public void onAnimationEnd(Animation animation) { 
				
				// Focus is requested here so that onKeyUp can receive the back key. Positions are
				// recorded only after the slide, so MakeViewRect measures final coordinates.
				setVisibility(View.VISIBLE);
				setFocusableInTouchMode(true);
				requestFocus();
				MakeViewRect();
				// Starts in state 1, so views sit at their recorded positions shifted left by the
				// title's recorded left edge.
				SetMoveWnd(1);
			}  
			
			@Override 
			public void onAnimationRepeat(Animation animation) { 
				
			} 
			
			@Override 
			public void onAnimationStart(Animation animation) { 
				
			} 
		});
	}
	
	/**
	 * Top-left corner of the work view in the coordinate space of getGlobalVisibleRect.
	 */
	Point GetWorkViewPoint()
    {
		Rect rect = new Rect();
		View v = this.findViewById(R.id.WorkView);
		v.getGlobalVisibleRect(rect);
		
         return new Point(rect.left, rect.top);
    }
	
	public void SetVoyageValue(float sumVDist, int sumVTime){
		TextView textView2 = (TextView)findViewById(R.id.VoyageText2);
		TextView textView3 = (TextView)findViewById(R.id.VoyageText3);
		int hour, day;
				
		// A negative distance restores both labels to their bare captions and skips the time
		// formatting.
		if (sumVDist<0){
			textView2.setText("总航时:");
			textView3.setText("总航程:");			
		}else{
			String s3;
			// Distances above 999.9 drop the decimal, so 1234.7 shows as 1234 and 12.34 shows as
			// 12.3.
			if (sumVDist>999.9f){
				s3 = String.format("总航程: %d海里", (int)sumVDist);
			}else{
				s3 = String.format("总航程: %5.1f海里", sumVDist);
			}
			
			// Integer division gives whole days, so 97200 s gives day 1.
			day = sumVTime/24/3600;
			String s2;
			
			// Beyond 999 days the whole total is rounded to days: 86400000 s is 1000.0, which
			// gives 1000.
			if (day>999){
				double fDay = (float)sumVTime/24.0/3600.0;
				day = (int)(fDay+0.5);
				s2 = String.format("总航时: %d天", day);
			}else if (day>=1){
				// The remainder after whole days is rounded to hours: 97200 - 86400 = 10800 s
				// gives 3.0, which becomes 3.
				hour = sumVTime - day*24*3600;
				float fHour = (float) ((double)hour/3600.0f);
				hour = (int)(fHour+0.5);
				s2 = String.format("总航时:%d天%d时", day, hour);
			}else{
				// Under a day, hours are rounded half up: 5400 s is 1.5, which gives 2.
				float fHour = (float) ((double)sumVTime/3600.0f);
				hour = (int)(fHour+0.5);
				s2 = String.format("总航时:%d小时", hour);
			}
			
			textView2.setText(s2);
			textView3.setText(s3);
		}
	}
	
	/**
	 * m_ViewItemArray must already exist; MakeViewRect creates it just before the first append.
	 */
	private void AppendViewItem(int nViewID, int nViewType, int nTransType){
		ViewItem item = new ViewItem();
		item.SetViewID(nViewID, nViewType, nTransType);
		m_ViewItemArray.add(item);
    }
	
	private void getCurrentLeftTopOnScreen(int[] loc)
	{
		// These are the position in the window, the space that getGlobalVisibleRect gives rects in.
		Point ptWindow = new Point();
		this.getGlobalVisibleRect(new Rect(), ptWindow);
		loc[0] = ptWindow.x;
		loc[1] = ptWindow.y;
    }
	
	// Records the initial positions of the child views and the title bar (only on first call)
	private void MakeViewRect()
	{
		// The sheet's own offset is subtracted, so recorded rects are relative to this layout.
		int[] loc = new int[2];
		getCurrentLeftTopOnScreen(loc);
		
		// WndType is -1 only before the first completed show, so the list and title rect are built
		// once and reused by later shows.
		if (WndType<0){
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageText1, TEXTVIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageText2, TEXTVIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageText3, TEXTVIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageEditText1, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageEditText2, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageEditText3, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageEditText4, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageButton1, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageButton2, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageButton3, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.VoyageButton4, VIEW_TYPE, MOVEUP_MOVEDOWN);
			// Only the landscape layout registers LineView, and it gets the MOVEUP_KEEPDOWN rule
			// instead of MOVEUP_MOVEDOWN.
			if (!m_bScreen_portrait)
				AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
			
			m_StartTitleRect = new Rect();
			for (int i=0;i<m_ViewItemArray.size();i++){
				m_ViewItemArray.get(i).MakeViewRect(this, loc[0], loc[1]);
			}
			
			TitleBarView mTitleBar = (TitleBarView) this.findViewById(R.id.WorkTitleView);
			mTitleBar.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-loc[0], -loc[1]);
			
			Rect rect = new Rect();
			View v = this.findViewById(R.id.WorkView);
			v.getGlobalVisibleRect(rect);
			rect.offset(-loc[0], -loc[1]);
			// The stored rect keeps the title's left, right and bottom but takes its top from the
			// work view. SetMoveWnd and DoMoveWnd read only its left and bottom.
			m_StartTitleRect.top = rect.top;
		}
	}
    
    /**
     * Type codes stored with each registered child through ViewItem.SetViewID.
     */
    private final int VIEW_TYPE			= 0;
	private final int TEXTVIEW_TYPE		= 1;
	private final int IMAGEVIEW_TYPE		= 2;
	private final int EDITTEXT_TYPE		= 3;
	private final int BUTTON_TYPE		= 4;
	private final int IMAGEBUTTON_TYPE	= 5;
	
	private boolean m_bScreen_portrait = true;
	
	/**
	 * The context must be an Activity, because inflation goes through its layout inflater.
	 * Portrait and landscape use different layout files, and only portrait sets a title string.
	 */
	public TotalVoyageLayout(Context context, boolean bScreen_portrait)
	{
		super(context);	
		
		m_bScreen_portrait = bScreen_portrait;
		
		if(m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.totalvoyage_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.totalvoyage_layout_land, this);
		
		nowcontext = context;
		// Touch slop scales the tap and fling thresholds used in onTouchEvent.
		mTouchSlop = ViewConfiguration.get(nowcontext).getScaledTouchSlop();
		
		TitleBarView mTitleBar = (TitleBarView) this.findViewById(R.id.WorkTitleView);
		if(m_bScreen_portrait)
			mTitleBar.SetTitleString(-1, "累计航程");
		
		//////////////////////////////////////////////////////////////////////////////////////////
        //		总航时,等的文字显示
        TextView textView;

        textView = (TextView)findViewById(R.id.VoyageText2);
        textView.setText("总航时:");
        textView = (TextView)findViewById(R.id.VoyageText3);
        textView.setText("总航程:");
        //////////////////////////////////////////////////////////////////////////////////////////
        ButtonView button = (ButtonView)findViewById(R.id.VoyageButton3);
        button.SetTitle("图上定位");
        button.SetTextSize(16);
        button.SetEnable(false);
        button.setOnCommandListener(new ButtonView.OnCommandListener() {	
			
			@Override
			public void OnCommand(int nType, int iParam) {
				switch(nType){
				// ButtonView type 1 is treated as a press. The locate button forwards command 4
				// with zero times.
				case 1: 
					mCommand.OnCommand(4, m_view, 0, 0);
				
				break;
				}
			}
		});
        
        button = (ButtonView)findViewById(R.id.VoyageButton4);
        button.SetTitle("计算");
        button.setOnCommandListener(new ButtonView.OnCommandListener() {	
			
			@Override
			public void OnCommand(int nType, int iParam) {
				switch(nType){
				case 1: 
					
		    		// Text that fails to parse falls back to the stored time with a long toast,
		    		// and the checks continue with that value.
		    		int nTime1 = procDateString(R.id.VoyageEditText1, R.id.VoyageEditText2);
		    		if(nTime1<=0){
		    			nTime1 = m_nStartTime;
		    			Toast errToast= Toast.makeText(nowcontext, "输入的开始日期时间格式错误.", Toast.LENGTH_LONG);
		        		errToast.show();
		    		}
		    		int nTime2 = procDateString(R.id.VoyageEditText3, R.id.VoyageEditText4);
		    		if(nTime2<=0){
		    			nTime2 = m_nEndTime;
		    			Toast errToast= Toast.makeText(nowcontext, "输入的结束日期时间格式错误.", Toast.LENGTH_LONG);
		        		errToast.show();
		    		}
		    		// An empty or reversed range, or a start at or after the current time, shows a
		    		// toast and sends nothing.
		    		if(nTime1 >= nTime2){
		    			Toast errToast= Toast.makeText(nowcontext, "开始时间不能大于结束时间.", Toast.LENGTH_LONG);
		        		errToast.show();
		        		
		        		return;
		    		}
		    		
		    		Calendar calendar = Calendar.getInstance();
		    		int nNowTime = (int)(calendar.getTimeInMillis()/1000);
		    		if(nTime1 >= nNowTime){
		    			Toast errToast= Toast.makeText(nowcontext, "开始时间不能大于当前时间.", Toast.LENGTH_LONG);
		        		errToast.show();

		        		return;
		    		}
		    		
		    		// Both buttons are disabled before command 1 carries the start and end
		    		// seconds.
		    		setEnableButton(false, false); 
					mCommand.OnCommand(1, m_view, nTime1, nTime2);

				break;
				}
			}
		});
        
		// Both image buttons use the same fallback parsing with a short toast, skip the range
		// checks and send command 3. The arguments do not say which button was pressed.
		ImageButton button1 = (ImageButton) findViewById(R.id.VoyageButton1);
		button1.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {

            	int nTime1 = procDateString(R.id.VoyageEditText1, R.id.VoyageEditText2);
	    		if(nTime1<=0){
	    			nTime1 = m_nStartTime;
	    			Toast errToast= Toast.makeText(nowcontext, "输入的开始日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT);
	        		errToast.show();
	    		}
	    		int nTime2 = procDateString(R.id.VoyageEditText3, R.id.VoyageEditText4);
	    		if(nTime2<=0){
	    			nTime2 = m_nEndTime;
	    			Toast errToast= Toast.makeText(nowcontext, "输入的结束日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT);
	        		errToast.show();
	    		}
            	mCommand.OnCommand(3, m_view, nTime1, nTime2);
            }
        });
		
		ImageButton button2 = (ImageButton) findViewById(R.id.VoyageButton2);
		button2.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	int nTime1 = procDateString(R.id.VoyageEditText1, R.id.VoyageEditText2);
	    		if(nTime1<=0){
	    			nTime1 = m_nStartTime;
	    			Toast errToast= Toast.makeText(nowcontext, "输入的开始日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT);
	        		errToast.show();
	    		}
	    		int nTime2 = procDateString(R.id.VoyageEditText3, R.id.VoyageEditText4);
	    		if(nTime2<=0){
	    			nTime2 = m_nEndTime;
	    			Toast errToast= Toast.makeText(nowcontext, "输入的结束日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT);
	        		errToast.show();
	    		}
            	mCommand.OnCommand(3, m_view, nTime1, nTime2);
            }
        });
		
		TitleBarView mWorkTitleView = (TitleBarView) this.findViewById(R.id.WorkTitleView);

        mWorkTitleView.setOnCommandListener(new TitleBarView.OnCommandListener() {

			@Override
			public void OnCommand(int nType, int iKey) {
				// Type -1 closes to the right for a positive iKey and to the left otherwise.
				if(nType == -1){
		            if(iKey>0)
		            	DoCloseWnd(true);
		            else
		            	DoCloseWnd(false);
		        }else if(nType == 0){
		            // Type 0 acts only after the first show: a positive iKey shifts down, and any
		            // other value shifts back up.
		            if(WndType>=0) {
		                if(iKey>0)
		                	DoMoveWnd(true);
		                else
		                	DoMoveWnd(false);
		            }
		        }else if(nType == 1){
		            // Type 1 toggles between the two states; type 2 only restores state 1 from
		            // state 0.
		            if(WndType==0)	DoMoveWnd(false);
		            else			DoMoveWnd(true);
		        }else if(nType == 2){
		            if(WndType==0)	DoMoveWnd(false);
		        }
			}
		});	
	}
	
	/**
	 * Shifts every registered view left by the title's recorded left edge. In state 0 it also
	 * shifts them down by the height below the title's bottom: height 800 with title bottom 120
	 * gives 680, which puts the title's bottom on the sheet's bottom edge. It needs
	 * m_StartTitleRect, so it must run after MakeViewRect.
	 */
	private void SetMoveWnd(int nType){
		int b, x, y1, y2;
		int i;
		
		WndType = nType;
		b = 0;
		if(WndType==0)
			b = this.getHeight() - m_StartTitleRect.bottom;
		x = -m_StartTitleRect.left;
		
		y1 = b;
		y2 = b;
		 	
		for(i=0;i<m_ViewItemArray.size();i++){
			ViewItem aViewItem = m_ViewItemArray.get(i);
			aViewItem.MoveViewRect(this, x, y1, x, y2);
		}
	}

	private void DoCloseWnd(boolean isRight){
		DoCancelMoveWnd(isRight);
	}
	
	/**
	 * Hides the keyboard, then slides the whole sheet sideways by its right coordinate over 400
	 * ms.
	 */
	private void DoCancelMoveWnd(boolean bDoRight){
		CloseSoftInput(); 
		if (bDoRight)
			translateAnimation = new TranslateAnimation(0, this.getRight(), 0, 0); 
		else
			translateAnimation = new TranslateAnimation(0, -this.getRight(), 0, 0); 
		translateAnimation.setDuration(400);
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override 
			public void onAnimationEnd(Animation animation) { 
	    		// The close command reports the stored times, not the typed ones, and the sheet is
	    		// hidden only after the slide finishes.
	    		mCommand.OnCommand(-1, m_view, m_nStartTime, m_nEndTime);

				setVisibility(View.INVISIBLE);
			}  
			
			@Override 
			public void onAnimationRepeat(Animation animation) { 
			} 
			
			@Override 
			public void onAnimationStart(Animation animation) { 
				
			} 
		});
		
		startAnimation(translateAnimation);
	}
	
	/**
	 * Public dismissal, which always slides to the right.
	 */
	public void CloseWorkWindow(){
		DoCancelMoveWnd(true);
	}
	
	/**
	 * true moves from state 1 to 0 and false from 0 to 1. Any other state returns without
	 * animating, so repeated flings cannot stack moves.
	 */
	private void DoMoveWnd(boolean bDownUp){
		int delta = 0;
		
		m_bDownUpFlag = bDownUp;
		if (bDownUp){
			if (WndType != 1) return;
			WndType --;
			delta = this.getHeight() - m_StartTitleRect.bottom;
		}else{
			if (WndType != 0) return;
			WndType ++;
			delta = this.getHeight() - m_StartTitleRect.bottom;
		}
		
		// When shifting down, the animation runs first and SetMoveWnd is applied when it ends.
		// When shifting up, the views are repositioned first and then animated in from delta. In
		// both directions the views end at their new positions without a visible jump.
		if (bDownUp)
			translateAnimation = new TranslateAnimation(0, 0, 0, delta); 
		else{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, delta, 0);
		}
		
		translateAnimation.setDuration(200);
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override 
			public void onAnimationEnd(Animation animation) { 
				clearAnimation();
				// m_bDownUpFlag passes the direction into the listener, because the listener
				// cannot see bDownUp.
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}  
			
			@Override 
			public void onAnimationRepeat(Animation animation) { 
			} 
			
			@Override 
			public void onAnimationStart(Animation animation) { 
			} 
		});
		
		startAnimation(translateAnimation);
	}
	
	/**
	 * -1 before the first show, 1 for recorded positions, 0 for shifted down. It is read by
	 * onLayout, the title-bar listener and DoMoveWnd.
	 */
	private int  WndType   				= -1;
	private boolean m_bEnableSaveButton = false;
	
	private int m_CourseNameEditType 	= 0;
	
	/**
	 * Move rules given to each ViewItem: LineView uses MOVEUP_KEEPDOWN and every other child uses
	 * MOVEUP_MOVEDOWN.
	 */
	private final int MOVEUP_MOVEDOWN 	= 0;
	private final int MOVEUP_KEEPDOWN 	= 1;
	private final int KEEPUP_KEEPDOWN 	= 2;
	
	/**
	 * Title rect relative to this layout; it stays null until MakeViewRect runs.
	 */
	private Rect m_StartTitleRect 		= null;
	
	private boolean m_bDownUpFlag = false;
	
	private Animation translateAnimation = null;
	
	/**
	 * bTouchDown is set only for a single-pointer press inside the work view. The before and after
	 * pairs hold the offset press and release coordinates.
	 */
	private boolean bTouchDown     		= false;
	private int    beforeX, beforeY;
	private int    afterX, afterY;
	
	/**
	 * Obtained on the first press and cleared on later ones. After computeCurrentVelocity(1000),
	 * velocities are in pixels per second.
	 */
	private VelocityTracker vTracker    = null;
	private final float 	MIN_MOUSEMOVE_SPEED = 1000.0f;
	
	private boolean m_bLoopFlag = false;
	
	private Context nowcontext;
	
	private int mTouchSlop;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int[] loc = new int[2];
		Rect r1 = new Rect();
		
		View v = this.findViewById(R.id.WorkView);
		v.getGlobalVisibleRect(r1);
		
		getCurrentLeftTopOnScreen(loc);
		
		// Event coordinates are local to this view, so the sheet's offset is added to compare them
		// with the work view's global rect.
		int x = (int)(event.getX()+0.5)+loc[0];
		int y = (int)(event.getY()+0.5)+loc[1];
		
		int ptCnt = event.getPointerCount();
		// Only single-pointer gestures are handled. Returning false for a press outside the work
		// view means the rest of that gesture is not delivered here.
		if(ptCnt==1){
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				if(r1.contains(x, y)){
					bTouchDown = true;
					beforeX = x;
					beforeY = y;
					afterX = beforeX;
					afterY = beforeY;
					if (vTracker==null)
						vTracker = VelocityTracker.obtain();
					else
						vTracker.clear();
					vTracker.addMovement(event);
					return true;
				}else{
					return false;
				}
			}else if (event.getAction() ==MotionEvent.ACTION_MOVE){
				if (bTouchDown){
					vTracker.addMovement(event);
				}else{
					return false;
				}
			}else if (event.getAction() ==MotionEvent.ACTION_UP){
				afterX = x;
				afterY = y;
				if (bTouchDown){
					vTracker.addMovement(event);
					vTracker.computeCurrentVelocity(1000);
				}else{
					return false;
				}
				afterX = x;
				afterY = y;
				bTouchDown = false;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
		// Only a release gets past this point; moves during a press are consumed here.
		if(bTouchDown) return true;
		
		//鼠标释放
		if (Math.abs(afterX - beforeX)<mTouchSlop && Math.abs(afterY - beforeY)<mTouchSlop){
			// A release that moves less than one touch slop on both axes is a tap, and it is
			// consumed without effect.
			return true;
		}else{
			int dx = Math.abs(afterX - beforeX);
			int dy = Math.abs(afterY - beforeY);

			// A fling needs one axis to exceed 1.7321 times the other, travel over three touch
			// slops and speed over 1000 on that axis. For example, dx 200 and dy 100 pass the
			// ratio because 200 > 173.2. A sideways fling closes toward the swipe, and a vertical
			// one shifts the content down or up.
			if (dx>1.7321*dy && dx>3*mTouchSlop && Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED){	//水平移动大于垂直移动的1.7321倍
				if(afterX>beforeX)	DoCloseWnd(true);
				else				DoCloseWnd(false);
				return true;
			}else if (dy>1.7321*dx && dy>3*mTouchSlop && Math.abs(vTracker.getYVelocity())>MIN_MOUSEMOVE_SPEED){
				if(afterY>beforeY)	DoMoveWnd(true);
				else				DoMoveWnd(false);
				return true;
			}else{
				// Drags that fail every threshold are still consumed.
				return true;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		// The current state is reapplied after layout. Every layout pass also makes the
		// sheet visible and brings it to the front.
		if (WndType>=0) SetMoveWnd(WndType);
						
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes to the right. It arrives only while the sheet holds focus, which
        // AnimationShow requests.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCloseWnd(true);
		    return true;
        }else{
        	return super.onKeyUp(keyCode, event);
        }
    }
	
	/**
	 * Hides the soft keyboard for each of the four fields' window tokens before the sheet slides
	 * away.
	 */
	void CloseSoftInput()
	{
		EditText edit1 = (EditText)findViewById(R.id.VoyageEditText1);
		EditText edit2 = (EditText)findViewById(R.id.VoyageEditText2);
		EditText edit3 = (EditText)findViewById(R.id.VoyageEditText3);
		EditText edit4 = (EditText)findViewById(R.id.VoyageEditText4);
		InputMethodManager imm = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(edit2.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(edit3.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(edit4.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
