/*
 * Shows a mark menu that inflates a portrait or landscape layout, slides in from below, and then
 * lets its content shift between four vertical positions or slide away sideways. Title bar taps,
 * scroll-list picks, swipes on the work area and the back key all lead into a few animation
 * methods. These methods update WndType and report through OnCommandListener. The first finished
 * show animation captures the start rectangles. After that, SetMoveWnd turns WndType into offsets
 * for every registered ViewItem, and onLayout reapplies them.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MarkMenuLayout extends RelativeLayout {
	/**
	 * Gets the menu's results: nPos is -1 when the menu was dismissed, otherwise it is a command
	 * from the scroll list, and the current WndType is always passed along.
	 */
	public interface OnCommandListener {
		void OnCommand(int nPos, View v, int nValue, int nWndType);
	}
	private OnCommandListener mCommand = null;
	/**
	 * Scale factors, each 1.25 times the previous one, indexed by seek bar position; index 4 is
	 * 1.0.
	 */
	float[] m_fMarkZoomTable = {0.4096F,0.512F,0.64F,0.8F,1.0F,1.25F,1.5625F,1.9531F,2.4414F,3.0518F,3.8147F};
	private boolean m_bScreen_portrait = true;
	
	private Animation translateAnimation = null;
	/**
	 * Milliseconds per pixel for every slide, set by AnimationShow.
	 */
	private float fAnimaSpeed = (float) 0.1;
	private int m_nCommand = -1;
	private int m_nCommandValue = 0;
	// 0 = title at the bottom, 1 = start position, 2 = title at one third of the height, 3 = title at the top
	private int WndType = -1;
	private final int VIEW_TYPE = 0, TEXTVIEW_TYPE = 1,IMAGEVIEW_TYPE = 2,EDITTEXT_TYPE = 3,BUTTON_TYPE = 4, IMAGEBUTTON_TYPE = 5,LISTVIEW_TYPE = 6, 
                RLAYOUT_TYPE = 7,SEEKBAR_TYPE = 8,RADIOBUTTON_TYPE = 9,CHECKBOX_TYPE = 10,SCROLLVIEW_TYPE = 11;
	
	private final int	MOVEUP_MOVEDOWN = 0;
	private final int	MOVEUP_KEEPDOWN = 1;
	private final int	KEEPUP_KEEPDOWN = 2;
	/**
	 * Title bar bounds in this layout's coordinates, captured once with WorkView's top; all
	 * position offsets are measured from it.
	 */
	private Rect m_StartTitleRect = null;

	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Pixels per second, since the tracker computes velocity per 1000 ms.
	 */
	private final float		MIN_MOUSEMOVE_SPEED = 1000;

	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	/**
	 * True while the title bar cycle climbs toward position 3, false while it falls back to 0.
	 */
	private boolean m_bLoopFlag = true;
    private int mTouchSlop;
    private ArrayList<ViewItem> m_ViewItemArray;
    private View m_view;
    private int last_windtype;
    
	/**
	 * The context must be an Activity, because its inflater is fetched through a cast.
	 */
	public MarkMenuLayout(Context context,boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		
		if(m_bScreen_portrait){
			LayoutInflater inflater = (LayoutInflater) ((Activity) getContext()).getLayoutInflater();
			inflater.inflate(R.layout.markmenu_layout, this);
		}else{
			LayoutInflater inflater = (LayoutInflater) ((Activity) getContext()).getLayoutInflater();
			inflater.inflate(R.layout.markmenu_layout_land, this);
		}
		ViewConfiguration conf = ViewConfiguration.get(getContext());
        mTouchSlop = conf.getScaledTouchSlop();
       ((TitleBarView)findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_mark, "图形标注");
       ((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override
			public void OnCommand(int nPos, int nValue) {
				// -1 dismisses the menu sideways: to the right for a positive value, to the left
				// otherwise.
				if (nPos == -1) {
					if (nValue > 0) {
						DoCancelMoveWnd(true);
					} else {
						DoCancelMoveWnd(false);
					}
				} else if (nPos == 0) {
					// Moves wait until MakeViewRect has set WndType.
					if(WndType >= 0){
						if(nValue > 0){
							fastDoMoveWnd(true);
						}else{
							fastDoMoveWnd(false);
						}
					}
				}else if (nPos == 1) {
					// Each tap steps once, so from 1 the sequence is 2, 3, then 1 (flag false), 0,
					// then 1 (flag true), and so on.
					if(m_bScreen_portrait){
						if(WndType >= 0){
							if(m_bLoopFlag){
								if(WndType == 3){
									DoMoveWnd(true);
									m_bLoopFlag = false;
								}else{
									DoMoveWnd(false);
								}
							}else{
								if(WndType == 0){
									DoMoveWnd(false);
									m_bLoopFlag = true;
								}else{
									DoMoveWnd(true);
								}
							}
						}
					}else{
						// Landscape uses the fast variant, so its cycle is 1, 3, 1, 0, 1.
						if(WndType >= 0){
							if(m_bLoopFlag){
								if(WndType == 3){
									fastDoMoveWnd(true);
									m_bLoopFlag = false;
								}else{
									fastDoMoveWnd(false);
								}
							}else{
								if(WndType == 0){
									fastDoMoveWnd(false);
									m_bLoopFlag = true;
								}else{
									fastDoMoveWnd(true);
								}
							}
						}
					}
				}else if (nPos == 2) {
					if(WndType == 0)
					DoMoveWnd(false);
				}
			}
		}); 
	}

	public void setOnCommandListener(OnCommandListener mCallback) {
		mCommand = mCallback;
	}
	/**
	 * Caps fScale at the last entry, then picks the closest entry lying within 0.1 of it; if none
	 * is that close, index 4 is used. Example: 0.7 lies 0.06 from 0.64 and 0.1 from 0.8, so it
	 * gets index 2; 0.3 gets index 4.
	 */
	public void SetMarkScaleZoom(float fScale){
		if(fScale >= m_fMarkZoomTable[m_fMarkZoomTable.length - 1]){
			fScale = m_fMarkZoomTable[m_fMarkZoomTable.length - 1];
		}
		SeekBarView pSeekBarView = (SeekBarView) findViewById(R.id.MenuSeekBar12);
		float dScaleDiff = (float) 0.1,fdslt;
		int nPos = -1;
		for(int i=0;i<m_fMarkZoomTable.length;i++){
			fdslt = Math.abs(fScale- m_fMarkZoomTable[i]);
			if(fdslt < dScaleDiff){
				dScaleDiff = fdslt;
				nPos = i;
			}
		}
		if(nPos == -1){
			pSeekBarView.SetSeekBarPosition(4);
		}else{
			pSeekBarView.SetSeekBarPosition(nPos);
		}
	}
	public float GetMarkScaleZoom(){
		SeekBarView pSeekBarView = (SeekBarView) findViewById(R.id.MenuSeekBar12);
		int nPos = pSeekBarView.GetSeekBarPosition();
		return m_fMarkZoomTable[nPos];
	}
	
	/**
	 * Slides in from j pixels below. fAnimaSpeed is 300/j, so this slide takes about 300 ms and
	 * later moves keep the same pixel rate. For example, j = 600 gives 0.5 ms per pixel, so a
	 * 200-pixel move takes 100 ms. Landscape always ends at position 3.
	 */
	public void AnimationShow(int i, int j,View v,int k) {
		fAnimaSpeed = (float) (300.0 / j);
		m_view	= v;
		last_windtype = k;
		if(!m_bScreen_portrait) last_windtype = 3;
		translateAnimation = new TranslateAnimation(0, 0, j, 0);
		translateAnimation.setDuration((long) (fAnimaSpeed * j));
		startAnimation(translateAnimation);
		setFocusableInTouchMode(true);
		requestFocus();
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
				// Measuring only after the slide means the rectangles reflect the resting start
				// place.
				MakeViewRect();
				if(last_windtype == 0 || last_windtype == 1)
					;
				else
					DoMoveToWnd(last_windtype);
		        // Scrolls to item 0's y position less the list's global top.
		        MarkMenuScrollView pView = (MarkMenuScrollView) findViewById(R.id.ScrollView);
		        int ypos = pView.GetItemYpos(0);
		        Rect rect = new Rect();
		        pView.getGlobalVisibleRect(rect);
		        pView.scrollTo(0, ypos - rect.top);
			}
		});
		((MarkMenuScrollView) findViewById(R.id.ScrollView)). setOnCommandListener(new MenuScrollView.OnCommandListener() {
			@Override
			public void OnCommand(int nPos, int nValue, boolean bCloseWhenCancel) {
				if (nPos == -1) {
					if (nValue == 1) {
						DoCancelMoveWnd(true);
					} else {
						DoCancelMoveWnd(false);
					}
				} else {
					// Items flagged true slide the menu away before reporting; the rest report at
					// once and leave the menu open.
					if(bCloseWhenCancel == true)
						DoSetMenuWork(nPos,nValue);
					else{
						mCommand.OnCommand(nPos, m_view,nValue,WndType);
					}
						
				}
			}
		});
	}

	/**
	 * The command waits in fields until the 300 ms slide to the right ends; mCommand must be set
	 * by then or the callback fails.
	 */
	private void DoSetMenuWork(int nCommand,int nValue) {
		m_nCommand = nCommand;
		m_nCommandValue  = nValue;
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(m_nCommand, m_view,m_nCommandValue,WndType);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}

	/**
	 * Slides out by the right edge coordinate, rightward when bFlag is true, then reports -1 with
	 * value 0 and hides.
	 */
	private void DoCancelMoveWnd(boolean bFlag) {
		if (bFlag) {
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		} else {
			translateAnimation = new TranslateAnimation(0,-getRight(), 0, 0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1, m_view,0,WndType);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}
	
	private void AppendViewItem(int nResID,int nClassType,int nMoveFlag){
		ViewItem viewObject = new ViewItem();
		viewObject.SetViewID(nResID, nClassType, nMoveFlag);
		m_ViewItemArray.add(viewObject);
	}
	/**
	 * Puts this layout's top-left offset, in getGlobalVisibleRect coordinates, into nPos so that
	 * local positions can be compared with global rects.
	 */
	private void getCurrentLeftTopOnScreen(int []nPos){
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		nPos[0] = ptWindow.x;
		nPos[1] = ptWindow.y;
	}
	/**
	 * Acts only while WndType is -1, so the rectangles are captured once; setting WndType to 1
	 * then enables moves and reapplication in onLayout.
	 */
	private void MakeViewRect(){
		int nTopPos[] = new int[2];
		getCurrentLeftTopOnScreen(nTopPos);
		if(WndType < 0){
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView,VIEW_TYPE,1);
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,0);
			AppendViewItem(R.id.ScrollView,SCROLLVIEW_TYPE,1);
			if(!m_bScreen_portrait) AppendViewItem(R.id.LineView,VIEW_TYPE,1);
			m_StartTitleRect = new Rect();
			for(int i=0;i<m_ViewItemArray.size();i++){
				m_ViewItemArray.get(i).MakeViewRect(this,nTopPos[0],nTopPos[1]);
			}
			((TitleBarView)findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
			// The kept rect has the title's left, right and bottom in local coordinates but
			// WorkView's top.
			m_StartTitleRect.offset(-nTopPos[0], -nTopPos[1]);
			Rect rect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
			rect.offset(-nTopPos[0], -nTopPos[1]);
			m_StartTitleRect.top = rect.top;
		}
	}
	/**
	 * Offsets every item vertically by the chosen position's distance from the start, and
	 * horizontally so the start rect's left sits at 0. Example with height 1200, top 300 and
	 * bottom 380: type 0 gives 820, type 1 gives 0, type 2 gives 100, and type 3 or above gives
	 * -300.
	 */
	private void SetMoveWnd(int nType){
		WndType = nType;
		int dyItemDiff,dxItemDiff;
		if(WndType == 0) {
			dyItemDiff = getHeight() - m_StartTitleRect.bottom;
		}
		else if(WndType == 1) {
			dyItemDiff = 0;
		}
		else if(WndType == 2) {
			dyItemDiff = getHeight() * 1/ 3 - m_StartTitleRect.top;
		}
		else{
			dyItemDiff = 0 - m_StartTitleRect.top;
		}
	    dxItemDiff = -m_StartTitleRect.left;
		dxItemDiff = -m_StartTitleRect.left;
		for(int i=0;i<m_ViewItemArray.size();i++){
			m_ViewItemArray.get(i).MoveViewRect(this, dxItemDiff, dyItemDiff, dxItemDiff, dyItemDiff);
		}
	}
    /**
     * Handles only types 2 and 3. The views move first, and the translation runs from lenAnima
     * (the start place) to 0; with the example above, type 2 gives -100 and type 3 gives 300.
     */
    private void DoMoveToWnd(int nWndType){
    	int lenAnima;
    	if(nWndType  == 2){
    		WndType = 2;
    		lenAnima = m_StartTitleRect.top - getHeight() * 1 / 3;
    	}else if(nWndType  == 3){
    		WndType = 3;
    		lenAnima = m_StartTitleRect.top + 0;
     	}else{
    		return;
    	}
		SetMoveWnd(WndType);
    	translateAnimation = new TranslateAnimation(0, 0, lenAnima, 0);
    	translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(lenAnima)));
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});
		startAnimation(translateAnimation);
    }
	private boolean m_bDownUpFlag;
	/**
	 * false steps up (0, 1, 2, 3) and true steps down (3 or 2 to 1, then to 0); past either end it
	 * returns unchanged. lenAnima is the gap between the two offsets, for example 820 for 1 to 0
	 * and 400 for 2 to 3.
	 */
	private void DoMoveWnd(boolean bDownUpFlag) {
		int lenAnima;
		m_bDownUpFlag = bDownUpFlag;
		if (m_bDownUpFlag) {
			if(WndType == 3){
				WndType = 1;
				lenAnima = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType = 1;
				lenAnima = m_StartTitleRect.top - getHeight() * 1 / 3;
			}else if(WndType == 1){
				WndType = 0;
				lenAnima = getHeight() - m_StartTitleRect.bottom;
			}else{
				return;
			}
		} else {
			if(WndType == 0){
				WndType++;
				lenAnima = getHeight() - m_StartTitleRect.bottom;
			}else if(WndType == 1){
				WndType++;
				lenAnima = m_StartTitleRect.top - getHeight() * 1 / 3;
			}else if(WndType == 2){
				WndType++;
				lenAnima = getHeight()*1/3;
			}else{
				return;
			}
		}
		// Up moves relocate the views now and animate in from the old place. Down moves animate
		// from the current place and relocate in the end callback, which reads m_bDownUpFlag at
		// that time.
		if (m_bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0, 0,0,lenAnima);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0,lenAnima,0);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(lenAnima)));
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});

		startAnimation(translateAnimation);
	}
	
	/**
	 * Like DoMoveWnd, except that stepping up from 1 goes straight to 3 across the start top, 300
	 * pixels in the example.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag) {
		int lenAnima;
		m_bDownUpFlag = bDownUpFlag;
		if (m_bDownUpFlag) {
			if(WndType == 3){
				WndType = 1;
				lenAnima = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType = 1;
				lenAnima = m_StartTitleRect.top - getHeight() * 1 / 3;
			}else if(WndType == 1){
				WndType = 0;
				lenAnima = getHeight() - m_StartTitleRect.bottom;
			}else{
				return;
			}
		} else {
			if(WndType == 0){
				WndType++;
				lenAnima = getHeight() - m_StartTitleRect.bottom;
			}else if(WndType == 1){
				WndType+=2;
				lenAnima = m_StartTitleRect.top;
			}else if(WndType == 2){
				WndType++;
				lenAnima = getHeight()*1/3;
			}else{
				return;
			}
		}
		if (m_bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0, 0,0,lenAnima);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0,lenAnima,0);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(lenAnima)));
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}
		});

		startAnimation(translateAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int nTopPos[] = new int[2];
		int xpos, ypos;
		Rect rect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		getCurrentLeftTopOnScreen(nTopPos);
		// Adds this layout's offset so the touch can be tested against WorkView's global rect;
		// only single-pointer presses inside that rect are tracked.
		xpos = (int) (event.getX() + 0.5) + nTopPos[0];
		ypos = (int) (event.getY() + 0.5) + nTopPos[1];
		if (event.getPointerCount() != 1)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(rect.contains(xpos, ypos)){
				beforeX = xpos;
				beforeY = ypos;
				if (vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bTouchDown) {
				vTracker.addMovement(event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bTouchDown) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				afterX = xpos;
				afterY = ypos;
				bTouchDown = false;
				// Moving less than the slop on both axes counts as a tap, which is consumed with
				// no action.
				if (Math.abs(afterX - beforeX) < mTouchSlop
						&& Math.abs(afterY - beforeY) < mTouchSlop)
					return true;
				else {
					// A swipe counts as horizontal when dx exceeds 1.7321 (the square root of 3)
					// times dy, which is within 30 degrees of the axis, and also exceeds three
					// slops. With slop 24, dx 100 and dy 40 pass, since 69.3 and 72 are both below
					// 100, so a drag faster than 1000 px/s dismisses the menu in its direction.
					if (Math.abs(afterX - beforeX) > Math.abs(afterY - beforeY)
							* 1.7321
							&& Math.abs(afterX - beforeX) > 3 * mTouchSlop) {
						float horSpeed;
						horSpeed = vTracker.getXVelocity();
						if (Math.abs(horSpeed) > MIN_MOUSEMOVE_SPEED) {
							if (afterX > beforeX) {
								DoCancelMoveWnd(true);
							} else {
								DoCancelMoveWnd(false);
							}
							return true;
						}
					} else if (Math.abs(afterY - beforeY) > Math.abs(afterX - beforeX)
							* 1.7321
							&& Math.abs(afterY - beforeY) > 3 * mTouchSlop) {
						float verSpeed;
						verSpeed = vTracker.getYVelocity();
						if (Math.abs(verSpeed) > MIN_MOUSEMOVE_SPEED) {
							// A downward drag steps the menu down, and an upward drag steps it up.
							if (afterY > beforeY)
								DoMoveWnd(true);
							else
								DoMoveWnd(false);
							return true;
						}
					}
				}
				// Slow or diagonal swipes are still consumed.
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplies the offset after each layout so the moved position is kept. Only types 0 and
		// above are reapplied.
		if(WndType >= 0)
			SetMoveWnd(WndType);
	}
}
