/*
 * Shows a panel for editing a course's name, color and line type, inflated from a portrait or
 * landscape layout. AnimationShow slides it up into place, then records the child positions once
 * and sets the fully open state. Swipes on the work area, title-bar commands and the back key
 * either close it sideways or move it between a lowered and a fully open position, tracked in
 * WndType. Closing sends -2 to the listener when IsModify reports edits; otherwise the panel
 * slides out and then sends -1. Save sends 1 and the color button sends 0, each with the view
 * passed to AnimationShow, so the listener must be set before the panel takes input.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class CourseNameEditLayout extends RelativeLayout
{

	/**
	 * Receives integer command codes together with the view that was passed to AnimationShow.
	 */
	public interface OnCommandListener
	{
		public abstract void OnCommand(int command, View current);
	}

	private OnCommandListener mCommand = null;
	private boolean m_bModify = false;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;

	/**
	 * While the value is below zero, title-bar move commands, touches outside the work area and
	 * onLayout skip repositioning.
	 */
	private int WndType = -1; // -1->未初始化 0->下移 1->全開
	private boolean m_bEnableSaveButton = false;
	private int m_CourseNameEditType = 0;

	private String m_curCourseName;
	private int m_curCourseColor;
	private int m_curCourseType;

	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int MOVEUP_MOVEDOWN = 0;

	private final int MOVEUP_KEEPDOWN = 1;

	private final int KEEPUP_KEEPDOWN = 2;
	/**
	 * Holds the title bar bounds relative to the panel, with top replaced by WorkView's top. Its
	 * bottom sets how far the panel drops when lowered, and its left becomes the horizontal offset
	 * for every child.
	 */
	private Rect m_StartTitleRect = null;
	private boolean bTouchDown = false;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	private VelocityTracker vTracker = null;
	/**
	 * Measured in pixels per second, because the tracker's velocity is computed with a 1000 ms
	 * unit.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private Context nowcontext;
	private boolean m_bLoopFlag = false;
	private View m_view;
	/**
	 * Holds the direction of the last DoMoveWnd; the animation end callback reads it to decide
	 * whether child offsets are applied after the move.
	 */
	private boolean m_bDownUpFlag;
	private int mTouchSlop;
	private ArrayList<ViewItem> m_ViewItemArray;

	/**
	 * The context must be an Activity, since it is cast to reach its layout inflater.
	 */
	public CourseNameEditLayout(Context context, boolean bPortrait)
	{
		super(context);
		m_bScreen_portrait = bPortrait;
		if (m_bScreen_portrait == true) // 直
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.coursename_layout, this);
		else
			// 橫
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.coursename_layout_land, this);
		nowcontext = context;

		m_curCourseName = new String();
		m_curCourseColor = Color.RED;
		m_curCourseType = 0;
		// 加入TouchSlop判斷
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		TitleBarView titleView = (TitleBarView) findViewById(R.id.WorkTitleView);
		titleView.SetTitleString((-1), "航线参数");
		ButtonView btnview = (ButtonView) findViewById(R.id.save_btn);
		btnview.SetTitle("确定");

		titleView.setOnCommandListener(new TitleBarView.OnCommandListener()
		{

			// Title-bar codes: -1 closes, forward when value is positive; 0 moves down for a
			// positive value and up otherwise; 1 toggles; 2 only raises a lowered panel.
			public void OnCommand(int command, int value)
			{
				if (command == (-1))
				{
					if (value > 0)
						DoCloseWnd(true);
					else
						DoCloseWnd(false);
				} else if (command == 0)
				{
					if (WndType >= 0)
					{
						if (value > 0)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
					}
				} else if (command == 1)
				{
					if (WndType == 0)
						DoMoveWnd(false);
					else
						DoMoveWnd(true);
				} else if (command == 2)
				{
					if (WndType == 0)
						DoMoveWnd(false);
				}
			}
		});
	}

	public void setOnCommandListener(OnCommandListener listener)
	{
		mCommand = listener;
	}

	// 是否已對航線名稱、顏色、類型做過修改
	public boolean IsModify()
	{

		String name = ((EditText) findViewById(R.id.CourseNameEditEditText1)).getText().toString();
		if (!name.equals(m_curCourseName))
			return true;
		else
			return m_bModify;
	}

	/**
	 * Stores the values as the baseline that IsModify compares the edited name against, and shows
	 * them in the three child views.
	 */
	public void SetCourseName(String sName, int Color, int Linetpye)
	{
		m_curCourseName = sName;
		m_curCourseColor = Color;
		m_curCourseType = Linetpye;
		((EditText) findViewById(R.id.CourseNameEditEditText1)).setText(m_curCourseName);// 航線名稱
		((ButtonColorView) findViewById(R.id.CourseNameEditImageButton1)).SetColor(m_curCourseColor);
		((CourseTypeView) findViewById(R.id.CourseNameEditEditText2)).SetLineType(m_curCourseType);
		invalidate();
	}

	/**
	 * Slides the panel up from startY pixels below its place over 300 ms. Measuring children and
	 * setting the open state wait for the animation to end, so positions are taken at rest.
	 */
	public void AnimationShow(int startX, int startY, View view)
	{
		m_view = view;
		translateAnimation = new TranslateAnimation(0, 0, startY, 0);
		translateAnimation.setDuration(300);

		this.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(View.VISIBLE);
				setFocusableInTouchMode(true);
				requestFocus();
				MakeViewRect();
				SetMoveWnd(1);

			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		ButtonView btnview = (ButtonView) findViewById(R.id.save_btn);

		btnview.setOnCommandListener(new ButtonView.OnCommandListener()
		{
			@Override
			public void OnCommand(int command, int value)
			{
				// Only command 1 from the save button counts, and the keyboard is hidden before
				// the result is reported.
				if (command == 1)
				{

					CloseSoftInput();
					// 回傳航線屬性
					mCommand.OnCommand(1, m_view);

				}
			}
		});
		ButtonColorView cview = (ButtonColorView) findViewById(R.id.CourseNameEditImageButton1);
		cview.setOnCommandListener(new ButtonColorView.OnCommandListener()
		{
			@Override
			public void OnCommand(int command, int value)
			{
				mCommand.OnCommand(0, m_view);

			}
		});
	}

	private void AppendViewItem(int ViewID, int ItemType, int resType)
	{
		ViewItem Item = new ViewItem();
		Item.SetViewID(ViewID, ItemType, resType);
		m_ViewItemArray.add(Item);
	}

	/**
	 * The point argument receives this view's left and top in root coordinates. These are later
	 * used to convert touches and child rectangles into one shared frame.
	 */
	private void getCurrentLeftTopOnScreen(int[] xy)
	{
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		xy[0] = ptWindow.x;
		xy[1] = ptWindow.y;
	}

	private void MakeViewRect()
	{
		int[] screenxy = new int[2];
		getCurrentLeftTopOnScreen(screenxy);

		// Runs only once, on the first call, and registers eleven child views, each measured
		// against the panel's screen origin.
		if (WndType < 0)
		{
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();

			AppendViewItem(R.id.WorkView, VIEW_TYPE, 0);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditView1, VIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditView2, VIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditView3, VIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditText1, TEXTVIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditText2, TEXTVIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditEditText1, EDITTEXT_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditEditText2, VIEW_TYPE, 0);
			AppendViewItem(R.id.CourseNameEditImageButton1, VIEW_TYPE, 0);
			AppendViewItem(R.id.save_btn, VIEW_TYPE, 0);

			m_StartTitleRect = new Rect();

			for (int i = 0; i < m_ViewItemArray.size(); i++)
			{
				m_ViewItemArray.get(i).MakeViewRect(CourseNameEditLayout.this, screenxy[0],
						screenxy[1]);
			}

			TitleBarView tView = (TitleBarView) findViewById(R.id.WorkTitleView);
			tView.getGlobalVisibleRect(m_StartTitleRect);
			// Shifts the title rectangle from root coordinates into panel coordinates.
			m_StartTitleRect.offset((-screenxy[0]), (-screenxy[1]));

			Rect r = new Rect();
			View v = (View) findViewById(R.id.WorkView);
			v.getGlobalVisibleRect(r);
			r.offset((-screenxy[0]), (-screenxy[1]));

			// The rectangle now spans from WorkView's top to the title bar's bottom.
			m_StartTitleRect.top = r.top;
		}
	}

	/**
	 * In the lowered state (0), the vertical offset is getHeight minus the title bottom; for
	 * example, 800 and 120 give 680. In any other state it is 0. The horizontal offset is always
	 * the negated title left.
	 */
	private void SetMoveWnd(int type)
	{
		WndType = type;
		int startTopOffset = 0;
		if (WndType == 0)
			startTopOffset = getHeight() - m_StartTitleRect.bottom;

		int startLeftOffset = (-m_StartTitleRect.left);
		int endLeftOffset = (-m_StartTitleRect.left);
		int endTopOffset = startTopOffset;

		for (int i = 0; i < m_ViewItemArray.size(); i++)
			m_ViewItemArray.get(i).MoveViewRect(this, startLeftOffset, startTopOffset,
					endLeftOffset, endTopOffset);
	}

	/**
	 * An edited panel is not closed here; the listener gets -2 and decides.
	 */
	private void DoCloseWnd(boolean bForward)
	{
		if (IsModify())
		{
			mCommand.OnCommand(-2, m_view);
		} else
			DoCancelMoveWnd(bForward);
	}

	/**
	 * Slides the panel out horizontally by getRight pixels, to the right when bForward is set. The
	 * listener is notified before the panel is hidden.
	 */
	private void DoCancelMoveWnd(boolean bForward)
	{
		CloseSoftInput();
		if (bForward)
		{
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		} else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);

		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationEnd(Animation animation)
			{
				mCommand.OnCommand(-1, m_view);
				setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		this.startAnimation(translateAnimation);
	}

	public void CloseWorkWindow()
	{
		DoCancelMoveWnd(true);
	}

	/**
	 * Down moves only from 1 to 0 and up only from 0 to 1; any other state returns without
	 * animating. The direction flag is set before that check.
	 */
	private void DoMoveWnd(boolean bUpDown)
	{
		int moveY;
		m_bDownUpFlag = bUpDown;
		if (bUpDown == true)
		{
			if (WndType == 1)
				WndType--;
			else
				return;
			moveY = getHeight() - m_StartTitleRect.bottom;
		}
		// up move
		else
		{
			if (WndType == 0)
				WndType++;
			else
				return;
			moveY = getHeight() - m_StartTitleRect.bottom;
		}
		// Down animates the drop first and applies the lowered offsets at the end. Up applies the
		// open offsets first, then animates from moveY back to 0.
		if (bUpDown == true)
			translateAnimation = new TranslateAnimation(0, 0, 0, moveY);
		else
		{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, moveY, 0);
		}
		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				// The translation is cleared at the end. After a drop, SetMoveWnd then keeps the
				// children in the lowered position so they do not snap back.
				clearAnimation();
				if (m_bDownUpFlag == true)
				{
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		this.startAnimation(translateAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int[] screenxy = new int[2];
		Rect r = new Rect();
		View v = (View) findViewById(R.id.WorkView);
		v.getGlobalVisibleRect(r);

		getCurrentLeftTopOnScreen(screenxy);
		// Touch coordinates are rounded to the nearest pixel and moved into root coordinates so
		// they can be tested against WorkView's global rectangle.
		int x = (int) (event.getX() + 0.5) + screenxy[0];
		int y = (int) (event.getY() + 0.5) + screenxy[1];
		// Multi-touch gestures are not handled.
		if (event.getPointerCount() != 1)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{

			if (r.contains(x, y) == true)
			{
				bTouchDown = true;
				beforeX = x;
				beforeY = y;
				afterX = beforeX;
				afterY = beforeY;
				// 加入標準速度判斷
				if (vTracker == null)
				{
					vTracker = VelocityTracker.obtain();
				} else
				{
					vTracker.clear();
				}
				vTracker.addMovement(event);
				return true;
			} else
			{
				// A press outside the work area lowers the children at once, without animation,
				// and leaves the event unconsumed.
				if (WndType >= 0)
					SetMoveWnd(0);
				return false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (bTouchDown)
			{
				vTracker.addMovement(event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			afterX = x;
			afterY = y;
			if (bTouchDown)
			{
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				afterX = x;
				afterY = y;
				bTouchDown = false;
				// A release within the touch slop on both axes counts as a tap: it is consumed and
				// nothing else happens.
				if (Math.abs(afterX - beforeX) < mTouchSlop
						&& Math.abs(afterY - beforeY) < mTouchSlop)
				{
					return true;
				}
				int moveX = Math.abs(afterX - beforeX);
				int moveY = Math.abs(afterY - beforeY);
				// 1.7321 is about tan 60°, so a swipe must lie within 30° of horizontal. It must
				// also exceed three slop widths and move faster than 1000 px/s along x. For
				// example, with a slop of 16, moveX 100 and moveY 50 passes, since 100 > 86.6 and
				// 100 > 48.
				if (moveX > moveY * 1.7321 && moveX > mTouchSlop * 3
						&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)// 判定為左右滑動
				{
					if (afterX > beforeX)
					{
						// right
						DoCloseWnd(true);
					} else
					{
						// left
						DoCloseWnd(false);
					}
				} else if (moveY > moveX * 1.7321 && moveY > 3 * mTouchSlop
						&& Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)// 上下滑動
				{
					if (afterY > beforeY)
					{
						// Down
						DoMoveWnd(true);
					} else
					{
						// Up
						DoMoveWnd(false);
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Layout resets child positions, so the current offsets are reapplied here.
		if (WndType >= 0)
			SetMoveWnd(WndType);
		// Each layout pass shows the panel and raises it above its siblings.
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back closes forward, so it goes through the same modification check as a right swipe.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			DoCloseWnd(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public String GetCourseLineName()
	{
		// Returns the live text of the field, not the baseline from SetCourseName.
		return ((EditText) findViewById(R.id.CourseNameEditEditText1)).getText().toString();
	}

	public int GetCourseLineColor()
	{
		return m_curCourseColor;
	}

	public int GetCourseLineType()
	{
		return m_curCourseType;
	}

	/**
	 * Marks the panel as modified. Within this class, only SetLineColor changes the color, and
	 * only SetCourseName changes the type.
	 */
	public void SetLineColor(int color)
	{
		m_curCourseColor = color;
		ButtonColorView btnColor = (ButtonColorView) findViewById(R.id.CourseNameEditImageButton1);
		btnColor.SetColor(m_curCourseColor);

		m_bModify = true;
	}

	void CloseSoftInput()
	{
		EditText name = (EditText) findViewById(R.id.CourseNameEditEditText1);
		InputMethodManager m = (InputMethodManager) nowcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the name field's window token; HIDE_NOT_ALWAYS leaves the keyboard up if it was
		// opened explicitly.
		m.hideSoftInputFromWindow(name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
