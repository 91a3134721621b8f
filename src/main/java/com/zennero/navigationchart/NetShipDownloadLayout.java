/*
 * A sliding panel, inflated from a portrait or landscape layout, lets the user enter start and end
 * date-time values and sends commands to one OnCommandListener, which must be set before any
 * button, swipe or close can fire. AnimationShow slides it in, records the view rects once and
 * puts it in state MOVEUP_KEEPDOWN. Title-bar commands and vertical swipes then switch between
 * MOVEUP_MOVEDOWN and MOVEUP_KEEPDOWN, shifting every recorded view by the same offset. Horizontal
 * swipes, the title close command and Back slide it out sideways and report command -1. Times are
 * int seconds since the epoch, parsed from and written to four EditText fields.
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

public class NetShipDownloadLayout extends RelativeLayout{
	/**
	 * Command 1 is a checked download request, 3 comes from either image button without order
	 * checks, and -1 is sent after the panel slides out; view is whatever was last passed to
	 * AnimationShow.
	 */
	public interface OnCommandListener {
		public void OnCommand(int nCmdType, View view, int nStartTime, int nEndTime);
	}
	private OnCommandListener mCommand = null;
	private boolean m_bScreen_portrait = true;
	/**
	 * Last times written by SetStartDateTime/SetEndDateTime; used as the fallback whenever the
	 * matching fields fail to parse and as the values reported on close.
	 */
	int m_nStartTime = 0, m_nEndTime = 0;
	private Animation translateAnimation = null;
	/**
	 * -1 until MakeViewRect first runs, then MOVEUP_MOVEDOWN (0, views shifted down below the
	 * title bar), MOVEUP_KEEPDOWN (1) or KEEPUP_KEEPDOWN (2); DoMoveWnd depends on these numeric
	 * values because it steps the state with -- and ++.
	 */
	private int WndType = -1;
	private boolean m_bEnableSaveButton = false;
	private int m_CourseNameEditType = 0;
	private static final int VIEW_TYPE = 0;
	private static final int TEXTVIEW_TYPE = 1;
	private static final int IMAGEVIEW_TYPE = 2;
	private static final int EDITTEXT_TYPE = 3;
	private static final int BUTTON_TYPE = 4;
	private static final int IMAGEBUTTON_TYPE = 5;
	private static final int MOVEUP_MOVEDOWN = 0;
	private static final int MOVEUP_KEEPDOWN = 1;
	private static final int KEEPUP_KEEPDOWN = 2;
	/**
	 * Title bar rect relative to this layout, with its top replaced by WorkView's top; later code
	 * reads only its left and bottom, as the horizontal and downward shifts.
	 */
	private Rect m_StartTitleRect = null;
	private ArrayList<ViewItem> m_ViewItemArray;
	private View m_view;
	private boolean bTouchDown = false;
	private int beforeX;
	private int afterX;
	private int beforeY;
	private int afterY;
	private int mTouchSlop;
	private VelocityTracker vTracker = null;
	/**
	 * Threshold in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private static final float MIN_MOUSEMOVE_SPEED = 1000.0f;
	private Context nowcontext;
	/**
	 * Keeps DoMoveWnd's direction so its end-of-animation listener knows whether the offsets still
	 * have to be applied.
	 */
	private boolean m_bDownUpFlag;
	private boolean m_bLoopFlag = false;

	public NetShipDownloadLayout(Context context, boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		if(m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.netshipdownload_layout,this);		
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.netshipdownload_layout_land,this);
		nowcontext = context;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		TitleBarView v = (TitleBarView) findViewById(R.id.WorkTitleView);
		if(m_bScreen_portrait)
			v.SetTitleString(R.drawable.ic_netshipdown, "船位下载");
		ButtonView buttonView = (ButtonView) findViewById(R.id.Button4);
		buttonView.SetTitle("下载更新");
		buttonView.setOnCommandListener(new ButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int nCmdType, int nCmdVal)
			{
				// Only command type 1 is handled. Fields that do not parse fall back to the stored
				// times, and the request is dropped unless start is before end and before the
				// current time in seconds. Toast duration 1 is the value of Toast.LENGTH_LONG.
				if(nCmdType == 1) {
					int StartTime = procDateString(R.id.EditText1, R.id.EditText2);
					if( StartTime <= 0)	{
						StartTime = m_nStartTime;
						Toast.makeText(nowcontext, "输入的开始日期时间格式错误.", 1).show();
					}
					int EndTime = procDateString(R.id.EditText3, R.id.EditText4);
					if( EndTime <= 0)	{
						EndTime = m_nEndTime;
						Toast.makeText(nowcontext, "输入的结束日期时间格式错误.", 1).show();
					}
					if ( StartTime >= EndTime) {
						Toast.makeText(nowcontext, "开始时间不能大于结束时间.", 1).show();
						return;
					}
					int nCurrTime = (int) (Calendar.getInstance().getTimeInMillis()/1000);
					if ( StartTime >= nCurrTime) {
						Toast.makeText(nowcontext, "开始时间不能大于当前时间.", 1).show();
						return;
					}
					mCommand.OnCommand(1, m_view, StartTime, EndTime);
				}
			}
		});
		

		// Both image buttons send command 3 with the entered range after the same fallback, but
		// without the ordering checks used for the download button.
		ImageButton imgButton = (ImageButton) findViewById(R.id.Button1);
		imgButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int StartTime = procDateString(R.id.EditText1, R.id.EditText2);
				if( StartTime <= 0)	{
					StartTime = m_nStartTime;
					Toast.makeText(nowcontext, "输入的开始日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
				}
				int EndTime = procDateString(R.id.EditText3, R.id.EditText4);
				if( EndTime <= 0)	{
					EndTime = m_nEndTime;
					Toast.makeText(nowcontext, "输入的结束日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
				}
				mCommand.OnCommand(3, m_view, StartTime, EndTime);
				}});
		ImageButton imgButton1 = (ImageButton) findViewById(R.id.Button2);
		imgButton1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int StartTime = procDateString(R.id.EditText1, R.id.EditText2);
				if( StartTime <= 0)	{
					StartTime = m_nStartTime;
					Toast.makeText(nowcontext, "输入的开始日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
				}
				int EndTime = procDateString(R.id.EditText3, R.id.EditText4);
				if( EndTime <= 0)	{
					EndTime = m_nEndTime;
					Toast.makeText(nowcontext, "输入的结束日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
				}
				mCommand.OnCommand(3, m_view, StartTime, EndTime);
				}});
		
		TitleBarView TitleView = (TitleBarView)findViewById(R.id.WorkTitleView); 
		TitleView.setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override
			public void OnCommand(int nCmd, int nVal) {
				// nVal > 0 selects the rightward slide-out, any other value the leftward one.
				if( nCmd == -1) {			// Close Window
					if( nVal > 0)
						DoCloseWnd(true);
					else
						DoCloseWnd(false);
				}
				else if ( nCmd == 0) {	// Vertical Move Window
					// Ignored until MakeViewRect has set a state; nVal > 0 asks to shift down,
					// otherwise up.
					if( WndType >= 0) {
						if( nVal > 0)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
					}
				}
				else if ( nCmd == 1) {	// Move Window Up/Down
					// Acts as a toggle: state 0 moves back up, and any other state tries to move
					// down, which DoMoveWnd performs only from state 1.
					if ( WndType == MOVEUP_MOVEDOWN)
						DoMoveWnd(false);
					else
						DoMoveWnd(true);
				}
				else if ( nCmd == 2) {	// Move Window Up
					if ( WndType == MOVEUP_MOVEDOWN)
						DoMoveWnd(false);
				}
			}
		});
	}
	public void setOnCommandListener(OnCommandListener l) {
		mCommand = l;
	}
	public void EnableDownButton(boolean bEnable) {
		ButtonView buttonView = (ButtonView) findViewById(R.id.Button4);
		buttonView.SetEnable(bEnable);
	}
	/**
	 * A non-positive nLastUpdate clears the update label; otherwise it is shown as local hours,
	 * minutes and seconds.
	 */
	public void SetShipCount(int nShip, int nLastUpdate) {
		String strInfo = String.format("总船数:%d", nShip);
		TextView textView = (TextView) findViewById(R.id.TextInfo3);
		textView.setText(strInfo);
		textView = (TextView) findViewById(R.id.TextInfo2);
		if(nLastUpdate <= 0) {
			textView.setText("");
		}
		else {
			String strUpdateInfo;
			Time tt = new Time();
			// Widened to long before multiplying, because 1,700,000,000 * 1000 overflows int.
			tt.set((long)nLastUpdate*1000);
			strUpdateInfo = String.format("更新时间 %02d:%02d:%02d",tt.hour, tt.minute, tt.second);
			textView.setText(strUpdateInfo);
		}
	}
	public void SetDateTime(int nStartTime, int nEndTime) {
		SetStartDateTime(nStartTime);
		SetEndDateTime(nEndTime);
	}
	/**
	 * Stores the value as the parse fallback and writes it as a yyyy-MM-dd date and an HH:mm time,
	 * the form procDateString reads back.
	 */
	public void SetStartDateTime(int nStartTime) {
		String strTime, strDate;
		m_nStartTime = nStartTime;
		Time tt = new Time();
		tt.set((long)m_nStartTime*1000);
		// Time.month is zero-based, hence the +1.
		strDate = String.format("%d-%02d-%02d",tt.year, tt.month+1, tt.monthDay);
		strTime = String.format("%02d:%02d",tt.hour,tt.minute);
		EditText editText = (EditText) findViewById(R.id.EditText1);
		EditText editTime = (EditText) findViewById(R.id.EditText2);
		editText.setText(strDate);
		editTime.setText(strTime);
	}
	public void SetEndDateTime(int nEndTime) {
		String strTime, strDate;
		m_nEndTime = nEndTime;
		Time tt = new Time();
		tt.set((long)m_nEndTime*1000);
		strDate = String.format("%d-%02d-%02d",tt.year, tt.month+1, tt.monthDay);
		strTime = String.format("%02d:%02d",tt.hour, tt.minute);
		EditText editText = (EditText) findViewById(R.id.EditText3);
		EditText editTime = (EditText) findViewById(R.id.EditText4);
		editText.setText(strDate);
		editTime.setText(strTime);
	}
	/**
	 * Reads the start fields and falls back to the stored start time, with a toast, when they do
	 * not parse.
	 */
	public int GetStartTime() {
		int nPostTime = procDateString(R.id.EditText1, R.id.EditText2);
		if( nPostTime <= 0)	{
			nPostTime = m_nStartTime;
			Toast.makeText(nowcontext, "输入的开始日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
		}
		return nPostTime;
	}
	/**
	 * Same fallback as GetStartTime, using the end fields and the stored end time.
	 */
	public int GetEndTime() {
		int nPostTime = procDateString(R.id.EditText3, R.id.EditText4);
		if( nPostTime <= 0)	{
			nPostTime = m_nEndTime;	
			Toast.makeText(nowcontext, "输入的结束日期时间格式错误，已被忽略.", Toast.LENGTH_SHORT).show();
		}	
		return nPostTime;
	}
	/**
	 * Joins the date field, a space, the time field and ":00", so a time entry of 08:30 becomes
	 * 08:30:00, then parses the result in the default time zone. Returns -1 on a parse failure,
	 * otherwise seconds since the epoch cast to int; callers treat any value <= 0 as failure.
	 */
	int procDateString(int dateid, int timeid) {
		EditText edit1 = (EditText) findViewById(dateid);
		EditText edit2 = (EditText) findViewById(timeid);
		Editable text1 = edit1.getText();
		Editable text2 = edit2.getText();
		Calendar cl = Calendar.getInstance();
		String strDate = text1.toString();
		strDate += " ";
		strDate += text2.toString();
		strDate += ":00";
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(strDate);
			cl.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		long lPostTime = cl.getTimeInMillis()/1000;
		int nPostTime = (int) lPostTime;
		return nPostTime;
	}
	/**
	 * Slides the panel up from dy below its final place over 300 ms. Only after it lands does the
	 * panel take focus, so Back reaches onKeyUp, record the view rects and enter state
	 * MOVEUP_KEEPDOWN with the horizontal offset applied.
	 */
	public void AnimationShow(int dx, int dy, View view) {
		m_view = view;
		translateAnimation = new TranslateAnimation(0, 0, dy, 0);
		translateAnimation.setDuration(300);
		this.startAnimation(translateAnimation);
		// 动画监听
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation paramAnimation) {
				NetShipDownloadLayout.this.setVisibility(View.VISIBLE);
				NetShipDownloadLayout.this.setFocusableInTouchMode(true);
				NetShipDownloadLayout.this.requestFocus();
				MakeViewRect();
				SetMoveWnd(1);
			}
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			public void onAnimationStart(Animation animation) {
				}
			});
	}
	/**
	 * Returns WorkView's visible top-left corner in screen coordinates.
	 */
	Point GetWorkViewPoint() {
		Rect rectScreen = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rectScreen);
		Point pointLeftTopOnScreen = new Point(rectScreen.left, rectScreen.top);
		return pointLeftTopOnScreen;
	}
	private void AppendViewItem(int nViewID, int nViewType, int nViewAlign) {
		ViewItem viewItem = new ViewItem();
		viewItem.SetViewID(nViewID, nViewType, nViewAlign);
		m_ViewItemArray.add(viewItem);
	}
	/**
	 * Fills the array with this layout's global top-left offset, taken from getGlobalVisibleRect.
	 */
	private void getCurrentLeftTopOnScreen(int[] currentPointOnScreen) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		currentPointOnScreen[0] = ptWindow.x;
		currentPointOnScreen[1] = ptWindow.y;
	}
	/**
	 * The body runs only once, while WndType is -1. It builds the list of views to move, has each
	 * one record its rect relative to this layout, and derives m_StartTitleRect. LineView is
	 * tracked only in the landscape layout, with align value 1.
	 */
	private void MakeViewRect() {
		int[] currentPointOnScreen = new int[2];
		getCurrentLeftTopOnScreen(currentPointOnScreen);
		if(WndType < 0) {
			WndType = MOVEUP_KEEPDOWN;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, VIEW_TYPE, 0);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, 0);
			AppendViewItem(R.id.TextInfo1, TEXTVIEW_TYPE, 0);
			AppendViewItem(R.id.TextInfo2, TEXTVIEW_TYPE, 0);
			AppendViewItem(R.id.TextInfo3, TEXTVIEW_TYPE, 0);
			AppendViewItem(R.id.EditText1, EDITTEXT_TYPE, 0);
			AppendViewItem(R.id.EditText2, EDITTEXT_TYPE, 0);
			AppendViewItem(R.id.EditText3, EDITTEXT_TYPE, 0);
			AppendViewItem(R.id.EditText4, EDITTEXT_TYPE, 0);
			AppendViewItem(R.id.Button1, VIEW_TYPE, 0);
			AppendViewItem(R.id.Button2, VIEW_TYPE, 0);
			AppendViewItem(R.id.Button4, VIEW_TYPE, 0);
			if(!m_bScreen_portrait)
				AppendViewItem(R.id.LineView, VIEW_TYPE,1);

			m_StartTitleRect = new Rect();
			for(int i = 0;i< m_ViewItemArray.size();i++) {
				m_ViewItemArray.get(i).MakeViewRect(this, currentPointOnScreen[0], currentPointOnScreen[1]);
			}
			TitleBarView TitleView = (TitleBarView)findViewById(R.id.WorkTitleView); 
			TitleView.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-currentPointOnScreen[0], -currentPointOnScreen[1]);
			
			Rect rectScreen = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(rectScreen);
			rectScreen.offset(-currentPointOnScreen[0], -currentPointOnScreen[1]);
			
			m_StartTitleRect.top = rectScreen.top;
		}
	}
	/**
	 * Moves every recorded view left by the title's left edge, and in state MOVEUP_MOVEDOWN also
	 * down by the gap below the title bar; for example, height 800 and title bottom 120 give dy =
	 * 680. MakeViewRect must have run first.
	 */
	private void SetMoveWnd(int type) {
		WndType = type;
		int dx = 0,dy = 0;
		if( WndType == MOVEUP_MOVEDOWN)
			dy = getHeight()-m_StartTitleRect.bottom;
		dx -= m_StartTitleRect.left;
		for(int i = 0;i< m_ViewItemArray.size();i++) {
			m_ViewItemArray.get(i).MoveViewRect(this, dx, dy, dx, dy);
		}
	}
	private void DoCloseWnd(boolean bDirect) {
		DoCancelMoveWnd(bDirect);
		}
	/**
	 * Hides the keyboard, then slides the panel sideways by its right edge over 400 ms, to the
	 * right when bDirect is true. Only when the slide ends is the listener told (-1 with the
	 * stored times, not the edited ones) and the panel hidden.
	 */
	private void DoCancelMoveWnd(boolean bDirect) {
		CloseSoftInput();
		if(bDirect) {
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		}
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation paramAnimation) {
				mCommand.OnCommand(-1, m_view, m_nStartTime, m_nEndTime);
				NetShipDownloadLayout.this.setVisibility(View.INVISIBLE);
			}
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			public void onAnimationStart(Animation animation) {
				}
			});
		this.startAnimation(translateAnimation);
		}
	public void CloseWorkWindow(){
		DoCancelMoveWnd(true);
	}
	/**
	 * flag true shifts down and acts only in state 1, which becomes 0; false shifts up and acts
	 * only in state 0, which becomes 1; any other state returns at once. Going down, the views
	 * stay put during the 200 ms slide and the offsets are applied when it ends. Going up, the
	 * offsets are removed first and the animation starts dy lower, so the panel appears to rise.
	 */
	private void DoMoveWnd(boolean flag) {
		m_bDownUpFlag = flag;
		int dy = 0;
		if(flag) {
			if(WndType != MOVEUP_KEEPDOWN)
				return;
			WndType --;
			dy = getHeight()-m_StartTitleRect.bottom;
		} else {
			if(WndType != MOVEUP_MOVEDOWN)
				return;
			WndType ++;
			dy = getHeight()-m_StartTitleRect.bottom;
		}
		if(flag) {
			translateAnimation = new TranslateAnimation(0, 0, 0, dy);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, dy, 0);
		}
		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation paramAnimation) {
				clearAnimation();
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				NetShipDownloadLayout.this.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			public void onAnimationStart(Animation animation) {
				}
			});
		this.startAnimation(translateAnimation);
	}
	/**
	 * Tracks single-pointer gestures that start inside WorkView; a touch that starts elsewhere
	 * returns false and passes through.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int[] currentPointOnScreen = new int[2];
		Rect rectScreen = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rectScreen);
		getCurrentLeftTopOnScreen(currentPointOnScreen);
		// Shifts the touch point by this view's left and top in the window before comparing it
		// with the WorkView rect.
		int x = (int)(event.getX() + 0.5) + currentPointOnScreen[0];
		int y = (int)(event.getY() + 0.5) + currentPointOnScreen[1];
		if (event.getPointerCount() != 1)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(rectScreen.contains(x, y)) {
				bTouchDown = true;
				beforeX = x;
				beforeY = y;
				afterX = beforeX;
				afterY = beforeY;
				// One tracker is kept and reused across gestures, cleared at each new down event.
				if ( vTracker == null) 
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();// 速度追踪器
				vTracker.addMovement(event);
				return true;
			} else
				return false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(bTouchDown) {
				vTracker.addMovement(event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			afterX = x;
			afterY = y;
			if(bTouchDown) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				afterX = x;
				afterY = y;
				bTouchDown = false;
				// Releases within the touch slop on both axes count as taps and are consumed with
				// no action.
				if (Math.abs(afterX-beforeX) < mTouchSlop && Math.abs(afterY-beforeY) < mTouchSlop)
					return true;
				// A swipe counts as horizontal when |dx| exceeds 1.7321 (tan 60°) times |dy|, that
				// is within 30° of horizontal, and is longer than three slops; dx 120 with dy 50
				// qualifies because 120 > 86.6. It must also be faster than MIN_MOUSEMOVE_SPEED,
				// and the panel then slides out in the swipe's direction.
				if(Math.abs(afterX-beforeX) > 1.7321 * Math.abs(afterY-beforeY) && Math.abs(afterX-beforeX) > 3*mTouchSlop) {
					if(Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) 
					{
						if (afterX > beforeX) {
							DoCloseWnd(true);
						} else {
							DoCloseWnd(false);
						}
					}
				} else if(Math.abs(afterY-beforeY) > 1.7321 * Math.abs(afterX-beforeX) && Math.abs(afterY-beforeY) > 3*mTouchSlop) {
					// The vertical case mirrors the horizontal one: a fast downward swipe shifts
					// the panel down, and an upward swipe shifts it up.
					if(Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
						if(afterY > beforeY) {
							DoMoveWnd(true );
						}
						else {
							DoMoveWnd(false );
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * Re-applies the stored offsets after each layout pass in states 0, 1 and 2. In state -1 no rects
	 * are recorded yet, so the list must not be touched.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    if( WndType >= 0)
	    	SetMoveWnd(WndType);
	    // Each layout pass also forces the panel visible and brings it in front of its siblings.
	    setVisibility(View.VISIBLE);
	    bringToFront();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
	    // Back closes the panel with the rightward slide; this needs focus, which AnimationShow
	    // requests.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	DoCloseWnd(true);
			return true; 
	    }
	    else { 
	        return super.onKeyUp(keyCode, event); 
	    } 
	}
	/**
	 * Hides the soft keyboard through the window token of each date and time field.
	 */
	void CloseSoftInput() {
		EditText editTextperson1 = (EditText)findViewById(R.id.EditText1);
		EditText editTextperson2 = (EditText)findViewById(R.id.EditText2);
		EditText editTextperson3 = (EditText)findViewById(R.id.EditText3);
		EditText editTextperson4 = (EditText)findViewById(R.id.EditText4);
		InputMethodManager imm = (InputMethodManager)nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextperson1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(editTextperson2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(editTextperson3.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(editTextperson4.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
