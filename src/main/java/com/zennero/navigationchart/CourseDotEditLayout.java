/*
 * A slide-in panel for editing one course dot's label, latitude and longitude, inflated from a
 * portrait or a landscape layout. AnimationShow slides it in, and when that animation ends
 * MakeViewRect records the child rectangles and SetMoveWnd sets WndType to state 1. Title-bar
 * commands and vertical swipes then switch between state 1 and state 0, where the children are
 * offset by the view height minus the title bottom. Horizontal swipes, the back key and the cancel
 * command slide the panel out sideways. The count view steps through the line's dots through
 * SetDotValue, and dot changes, saves and closes reach the host through OnCommandListener with the
 * view given to AnimationShow.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CourseDotEditLayout extends RelativeLayout {
	/**
	 * Host callback: nID -1 means a close animation has ended, nID 1 means the selected dot
	 * changed (nParam is the new index, -1 for the end position), and nID 2 means save was pressed
	 * (nParam is the current dot index). It must be set before any click, swipe or close, because
	 * every path calls it without a null check.
	 */
	public interface OnCommandListener {
		void OnCommand(int nID, View view, int nParam);
	};

	/**
	 * Created only in MakeViewRect, together with the first non-negative WndType, so onLayout
	 * never reaches SetMoveWnd while this is still null.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;
	private OnCommandListener mCommand = null;
	CourseLine m_curCourseLine = null;
	/**
	 * Index of the dot being edited; -1 selects the position after the last dot, which shows the
	 * last dot's values, or defaults when the line is empty.
	 */
	int m_nCurCatchDotNo = -1;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;
	/**
	 * Stays -1 until MakeViewRect runs; after that, 1 is the normal position and 0 the moved-down
	 * one, and DoMoveWnd only switches between these two.
	 */
	private int WndType = -1;
	private boolean m_bEnableSaveButton = false;

	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;

	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;

	private View m_view;
	/**
	 * Title-bar rectangle relative to this view's screen origin, with its top replaced by
	 * WorkView's top. Its bottom sets how far state 0 shifts the children, and its left gives the
	 * horizontal offset in SetMoveWnd.
	 */
	private Rect m_StartTitleRect = null;

	/**
	 * Direction of the last DoMoveWnd, read by the animation end listener to decide whether the
	 * offsets are applied after animating.
	 */
	private boolean m_bDownUpFlag;
	private int beforeX, beforeY, afterX, afterY;
	private boolean bTouchDown = false;

	private VelocityTracker vTracker = null;
	/**
	 * Minimum fling speed in pixels per second, the unit given by computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000.0f;
	private int mTouchSlop;
	private boolean m_bLoopFlag = false;
	private Context nowcontext;

	public CourseDotEditLayout(Context context, boolean nPortrateFlag,
			CourseLine curCourseLine) {
		super(context);

		m_curCourseLine = curCourseLine;
		m_bScreen_portrait = nPortrateFlag;
		if (m_bScreen_portrait) {
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.coursedotedit_layout, this);
		} else {
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.coursedotedit_layout_land, this);
		}
		nowcontext = context;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		((TitleBarView) findViewById(R.id.WorkTitleView)).SetTitleString(-1,
				"输入航点信息");
		((ButtonView) findViewById(R.id.save_btn)).SetTitle("输入");
		((TitleBarView) findViewById(R.id.WorkTitleView))
				.setOnCommandListener(new TitleBarView.OnCommandListener() {

					@Override
					public void OnCommand(int nID, int nParam) {
						// Close command: a positive nParam slides the panel out to the right,
						// anything else slides it to the left.
						if (nID == -1) {
							if (nParam > 0)
								DoCancelMoveWnd(true);
							else
								DoCancelMoveWnd(false);
						} else if (nID == 0) {
							// Moves are ignored until MakeViewRect has measured the children and
							// set a state.
							if (WndType < 0)
								return;
							if (nParam > 0)
								DoMoveWnd(true);
							else
								DoMoveWnd(false);
						} else if (nID == 1) {
							// Toggles the state: from state 0 it returns to 1, and otherwise it
							// tries the 1-to-0 move, which does nothing unless the state is 1.
							if (WndType == 0)
								DoMoveWnd(false);
							else
								DoMoveWnd(true);
						} else if (nID == 2) {
							// Only brings state 0 back to state 1.
							if (WndType == 0)
								DoMoveWnd(false);
						}
					}
				});

		((CourseDotCountView) findViewById(R.id.CourseDotCountView))
				.setOnCommandListener(new CourseDotCountView.OnCommandListener() {

					@Override
					public void OnCommand(int nID, int nParam) {
						// Read on every click so that it reflects dots added or removed since the
						// last click.
						int nCourseDotCount = m_curCourseLine
								.GetCourseDotCount();
						if (nID == 0) {
							// Stepping back from the end position goes to the last dot (5 dots: -1
							// becomes 4); with no dots nothing happens.
							if (nParam == -1) {
								if (nCourseDotCount > 0) {
									SetDotValue(nCourseDotCount - 1);
									mCommand.OnCommand(1, m_view,
											nCourseDotCount - 1);
								}
							} else {
								// Stepping back from index 0 gives -1, so the selection wraps to
								// the end position.
								SetDotValue(nParam - 1);
								mCommand.OnCommand(1, m_view, nParam - 1);
							}
						} else if (nID == 1) {
							if (nParam == -1)
								return;
							// Stepping forward past the last dot lands on the end position (5
							// dots: 4 becomes -1); from -1 the click is ignored.
							if (nParam + 1 >= nCourseDotCount) {
								SetDotValue(-1);
								mCommand.OnCommand(1, m_view, -1);
							} else {
								SetDotValue(nParam + 1);
								mCommand.OnCommand(1, m_view, nParam + 1);
							}

						}
					}
				});

	}

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	/**
	 * Stores the selection, updates the counter and fills the three edit texts. Any index other
	 * than -1 must be a valid dot index for the line.
	 */
	void SetDotValue(int nCourseDotIndex) {
		m_nCurCatchDotNo = nCourseDotIndex;
		((CourseDotCountView) findViewById(R.id.CourseDotCountView))
				.SetCount(nCourseDotIndex);
		CourseDot curDot;

		if (nCourseDotIndex == -1) {
			int nCount = m_curCourseLine.GetCourseDotCount();
			if (nCount > 0)
				curDot = m_curCourseLine.GetCourseDot(nCount - 1);
			else {
				curDot = new CourseDot();
				curDot.m_sDotInfo = "";
				curDot.m_flatitude = 38.0f;
				curDot.m_flongtitude = 121.0f;
			}
		} else {
			curDot = m_curCourseLine.GetCourseDot(nCourseDotIndex);
		}

		// Converts to degrees and decimal minutes, with only negative values marked S. For
		// example, -12.5 becomes abs 12.5, then degrees 12 and minutes 0.5*60, giving
		// "12-30.000S".
		int latflag = curDot.m_flatitude < 0.0 ? 0 : 1;
		float templatitude = (float) Math.abs(curDot.m_flatitude);
		String tempstring = String.format("%02d-%06.3f", (int) templatitude,
				(templatitude - ((int) templatitude)) * 60);
		if (latflag > 0)
			tempstring += "N";
		else
			tempstring += "S";
		String sLatString = tempstring;

		// Same conversion with three-digit degrees: 121.25 gives "121-15.000E", and the empty-line
		// default gives "121-00.000E".
		int longflag = curDot.m_flongtitude < 0.0 ? 0 : 1;
		float templongtitude = (float) Math.abs(curDot.m_flongtitude);
		tempstring = String.format("%03d-%06.3f", (int) templongtitude,
				(templongtitude - ((int) templongtitude)) * 60);
		if (longflag > 0)
			tempstring += "E";
		else
			tempstring += "W";
		String sLongString = tempstring;
		((EditText) findViewById(R.id.CourseDotEditText0))
				.setText(curDot.m_sDotInfo);
		((EditText) findViewById(R.id.CourseDotEditText1))
				.setText(sLatString);
		((EditText) findViewById(R.id.CourseDotEditText2))
				.setText(sLongString);

	}

	public String GetDotInfoString() {
		return ((EditText) findViewById(R.id.CourseDotEditText0)).getText()
				.toString();
	}

	/**
	 * Joins the two coordinate fields with one space, e.g. "12-30.000S 121-15.000E"; the text is
	 * returned without parsing or checks.
	 */
	public String GetLatLongString() {
		String srtValue;
		srtValue = String.format("%s %s", ((EditText) findViewById(R.id.CourseDotEditText1)).getText().toString(),((EditText) findViewById(R.id.CourseDotEditText2)).getText().toString());
		return srtValue;
	}

	/**
	 * Slides the panel from nRelativeYvalue pixels off its place to its place over 300 ms, and
	 * stores the view that every later callback passes to the host.
	 */
	public void AnimationShow(int nAnimType, int nRelativeYvalue, View view) {
		m_view = view;
		translateAnimation = new TranslateAnimation(0, 0, nRelativeYvalue, 0);
		translateAnimation.setDuration(300L);
		startAnimation(translateAnimation);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(View.VISIBLE);
						setFocusableInTouchMode(true);
						requestFocus();

						// Measured after the slide-in ends, so the rectangles reflect the final
						// position; because MakeViewRect runs only once, later shows reuse the
						// first measurement.
						MakeViewRect();
						SetMoveWnd(1);
					}
				});

		((ButtonView) findViewById(R.id.save_btn))
				.setOnCommandListener(new ButtonView.OnCommandListener() {

					@Override
					public void OnCommand(int nID, int nParam) {
						if (nID != 1)
							return;
						CloseSoftInput();
						mCommand.OnCommand(2, m_view, m_nCurCatchDotNo);
					}
				});
	}

	/**
	 * The order of the calls sets the order of the items in m_ViewItemArray.
	 */
	private void AppendViewItem(int viewID, int nFontSize, int nTextAlign) {
		ViewItem cItem = new ViewItem();
		cItem.SetViewID(viewID, nFontSize, nTextAlign);
		m_ViewItemArray.add(cItem);
	}

	/**
	 * Takes the view's visible top-left in screen coordinates from the offset point of
	 * getGlobalVisibleRect; callers use it to turn global rectangles into local ones.
	 */
	private void getCurrentLeftTopOnScreen(int nOffset[]) {
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		nOffset[0] = ptWindow.x;
		nOffset[1] = ptWindow.y;
	}

	private void MakeViewRect() {
		Rect rect;
		int nOffset[] = new int[2];

		getCurrentLeftTopOnScreen(nOffset);
		// Returns once a state exists, so the children are measured a single time.
		if (WndType >= 0)
			return;
		WndType = 1;

		m_ViewItemArray = new ArrayList<ViewItem>();
		AppendViewItem(R.id.WorkView, VIEW_TYPE, 0);
		AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, 0);

		AppendViewItem(R.id.CourseDotCountView, VIEW_TYPE, 0);
		AppendViewItem(R.id.CourseDotEditText0, EDITTEXT_TYPE, 0);
		AppendViewItem(R.id.CourseDotView1, 0, 0);
		AppendViewItem(R.id.CourseDotEditText1, EDITTEXT_TYPE, 0);
		AppendViewItem(R.id.CourseDotEditText2, EDITTEXT_TYPE, 0);
		AppendViewItem(R.id.CourseDotView2, 0, 0);
		AppendViewItem(R.id.save_btn, VIEW_TYPE, 0);

		m_StartTitleRect = new Rect();

		for (int i = 0; i < m_ViewItemArray.size(); i++) {
			m_ViewItemArray.get(i).MakeViewRect(this, nOffset[0], nOffset[1]);
		}
		((TitleBarView) findViewById(R.id.WorkTitleView))
				.getGlobalVisibleRect(m_StartTitleRect);
		m_StartTitleRect.offset(-nOffset[0], -nOffset[1]);

		rect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		rect.offset(-nOffset[0], -nOffset[1]);
		// The top is replaced by WorkView's top, so the rectangle runs from the top of the work
		// area down to the bottom of the title.
		m_StartTitleRect.top = rect.top;
	}

	/**
	 * Records the state and hands the offsets to every ViewItem. In state 1 the vertical offset is
	 * 0; in state 0 it is the height minus the title bottom, e.g. 800 - 120 = 680.
	 */
	private void SetMoveWnd(int nNewWndType) {
		WndType = nNewWndType;
		int nOffx = 0, nOffy = 0;

		if (WndType == 0) {
			int nDestBottom = m_StartTitleRect.bottom;
			nOffy = getHeight() - nDestBottom;
		}

		nOffx = -m_StartTitleRect.left;
		int cy = -m_StartTitleRect.left;
		for (int i = 0; i < m_ViewItemArray.size(); i++) {
			m_ViewItemArray.get(i)
					.MoveViewRect(this, nOffx, nOffy, cy, nOffy);
		}
	}

	/**
	 * Hides the keyboard, slides the panel by its full right edge to the right or left over 400
	 * ms, then reports -1 and hides the panel. WndType is left unchanged.
	 */
	private void DoCancelMoveWnd(final boolean bFlag) {
		CloseSoftInput();
		if (bFlag)
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);

		translateAnimation.setDuration(400L);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mCommand.OnCommand(-1, m_view, 0);
						setVisibility(View.INVISIBLE);
					}
				});
		startAnimation(translateAnimation);
	}

	public void CloseWorkWindow() {
		DoCancelMoveWnd(true);
	}

	/**
	 * Passing true moves state 1 to 0, and false moves state 0 to 1; calls in any other state
	 * return at once.
	 */
	private void DoMoveWnd(boolean bUpFlag) {
		m_bDownUpFlag = bUpFlag;
		int nOffx = 0, nOffy = 0;
		int nDestBottom = 0;

		if (bUpFlag) {
			if (WndType != 1)
				return;
			nDestBottom = m_StartTitleRect.bottom;
			WndType--;
			nOffy = getHeight() - nDestBottom;
		} else {
			if (WndType != 0)
				return;
			nDestBottom = m_StartTitleRect.bottom;
			WndType++;
			nOffy = getHeight() - nDestBottom;
		}
		nOffx = 0;

		// Moving to state 0 animates down by nOffy first and applies the offsets in the end
		// listener. Moving to state 1 applies the offsets at once, then animates from nOffy back
		// to 0.
		if (bUpFlag)
			translateAnimation = new TranslateAnimation(0, nOffx, 0, nOffy);
		else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, nOffy, 0);
		}

		translateAnimation.setDuration(200L);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the animation before SetMoveWnd lets the offsets replace the
						// transform.
						clearAnimation();
						if (m_bDownUpFlag)
							SetMoveWnd(WndType);
						setVisibility(View.VISIBLE);
					}
				});
		startAnimation(translateAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect;
		int nOffset[] = new int[2];
		int tempX, tempY;

		rect = new Rect();
		// The touch point is converted to screen coordinates so that it can be compared with
		// WorkView's global rectangle.
		findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
		getCurrentLeftTopOnScreen(nOffset);
		// Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
		tempX = (int) (event.getX() + 0.5);
		tempX += nOffset[0];
		tempY = (int) (event.getY() + 0.5);
		tempY += nOffset[1];

		// Multi-touch events are not handled.
		if (event.getPointerCount() != 1)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A gesture is tracked only if it starts inside the work area; later MOVE and UP
			// events count only while bTouchDown is set.
			if (rect.contains(tempX, tempY)) {
				bTouchDown = true;
				beforeX = tempX;
				beforeY = tempY;
				afterX = tempX;
				afterY = tempY;
				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
				vTracker.addMovement(event);
				return true;
			} else {
				return false;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bTouchDown) {
				vTracker.addMovement(event);
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			afterX = tempX;
			afterY = tempY;
			if (bTouchDown) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);

				afterX = tempX;
				afterY = tempY;
				bTouchDown = false;
				if (Math.abs(afterX - beforeX) >= mTouchSlop
						|| Math.abs(afterY - beforeY) >= mTouchSlop) {
					// 1.7321 is about tan 60°, so the swipe must be within about 30° of an axis:
					// for XLen 100 and YLen 50, 100 > 86.6 counts as horizontal. The swipe must
					// also cover more than three touch slops and exceed the velocity limit.
					int XLen = Math.abs(afterX - beforeX);
					int YLen = Math.abs(afterY - beforeY);

					// A fast, mostly horizontal swipe closes the window; a vertical one moves it
					if (XLen > 1.7321 * YLen
							&& XLen > 3 * mTouchSlop
							&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
						if (afterX > beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
					} else if (YLen > 1.7321 * XLen
							&& YLen > 3 * mTouchSlop
							&& Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
						// A downward swipe takes state 1 to state 0, and an upward swipe takes
						// state 0 back to state 1.
						if (afterY > beforeY)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
					}
				}
				// Any UP that ends a tracked gesture is consumed, including taps and swipes too
				// slow to act.
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The offsets from SetMoveWnd are applied again after each layout pass, but only once a state
		// is set.
		super.onLayout(changed, l, t, r, b);
		if (WndType >= 0)
			SetMoveWnd(WndType);
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the panel to the right and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Hides the keyboard using each of the three edit texts' window tokens in turn.
	 */
	void CloseSoftInput() {
		EditText edit1 = (EditText) findViewById(R.id.CourseDotEditText0);
		EditText edit2 = (EditText) findViewById(R.id.CourseDotEditText1);
		EditText edit3 = (EditText) findViewById(R.id.CourseDotEditText2);
		InputMethodManager imm = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit1.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(edit2.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(edit3.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
