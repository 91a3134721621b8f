/*
 * A slide-in menu panel with a title bar and five image buttons, inflated from function_layout.
 * AnimationShow slides it in; when that ends, layoutForButton fits the buttons to narrow widths,
 * MakeViewRect takes the child positions once and SetMoveWnd(1) puts the panel at the top.
 * Title-bar commands move the whole panel down to the bottom of the view (WndType 0) or back up
 * (WndType 1) through DoMoveWnd. A button tap slides the panel out and reports its menu index 0 to
 * 4, while back or cancel reports -1; each report goes to the OnCommandListener together with the
 * view given to AnimationShow, so setOnCommandListener is expected before any of them.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

//菜单功能
public class FunctionLayout extends RelativeLayout {

	/**
	 * Receives the chosen menu index, or -1 for cancel, plus the view saved by AnimationShow.
	 */
	public interface OnCommandListener {
		public void OnCommand(int NowCommandNo, View view);
	}

	private OnCommandListener mCommand = null;
	private float m_fDensity = 1.0f;
	private Animation translateAnimation = null;

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	// ==================
	private final int VIEW_TYPE = 0;//
	private final int TEXTVIEW_TYPE = 1;//
	private final int IMAGEVIEW_TYPE = 2;//
	private final int EDITTEXT_TYPE = 3;//
	private final int BUTTON_TYPE = 4;//
	private final int IMAGEBUTTON_TYPE = 5;//
	private final int LISTVIEW_TYPE = 6;//
	private final int RLAYOUT_TYPE = 7;//

	/**
	 * Command numbers the title bar sends for its move modes.
	 */
	private final int MOVEUP_MOVEDOWN = 0;//
	private final int MOVEUP_KEEPDOWN = 1;//
	private final int KEEPUP_KEEPDOWN = 2;//

	// ==================
	private int WndType = -1; // 窗口位置 0下 1上
	/**
	 * Read in the DoMoveWnd animation callback to know which way the panel went.
	 */
	private boolean m_bDownUpFlag;
	private ArrayList<ViewItem> m_ViewItemArray;// 窗口项目
	/**
	 * Title bar rect relative to the panel, with its top set to WorkView's top; its bottom sets
	 * how far the panel moves down.
	 */
	private Rect m_StartTitleRect = null;
	private View m_view;
	private int beforeX, beforeY, afterX, afterY;
	/**
	 * Menu index chosen by DoSetMenuWork, read when its slide-out animation ends.
	 */
	private int m_nDoMenuNo = 5;
	private boolean bTouchDown = false;
	private boolean m_bLoopFlag = false;

	@SuppressWarnings("deprecation")
	public FunctionLayout(Context context, String strVersion) {
		super(context);
		// 打气到外层画面.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		inflater.inflate(R.layout.function_layout, this);
		m_fDensity = context.getResources().getDisplayMetrics().density;

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.WorkTitleView);
		titleBar.SetTitleString(R.drawable.ic_title_function, "功能操作");
		if (!strVersion.isEmpty())
			titleBar.SetVerSionString(strVersion);
		ImageButtonView buttonfun1 = (ImageButtonView) findViewById(R.id.FunButton1);
		ImageButtonView buttonfun2 = (ImageButtonView) findViewById(R.id.FunButton2);
		ImageButtonView buttonfun3 = (ImageButtonView) findViewById(R.id.FunButton3);
		ImageButtonView buttonfun4 = (ImageButtonView) findViewById(R.id.FunButton4);
		ImageButtonView buttonfun5 = (ImageButtonView) findViewById(R.id.FunButton5);
		buttonfun1.SetButtonTitle(R.id.FunButton1, "航迹", 0xFF0000C0, R.drawable.ic_menu_track, 0);
		buttonfun2.SetButtonTitle(R.id.FunButton2, "航线", 0xFF0000C0, R.drawable.ic_menu_course1, 0);
		buttonfun3.SetButtonTitle(R.id.FunButton3, "标注", 0xFF0000C0, R.drawable.ic_menu_addmark, 0);
		buttonfun4.SetButtonTitle(R.id.FunButton4, "工具", 0xFF0000C0, R.drawable.ic_fun_tool2, 1);
		buttonfun5.SetButtonTitle(R.id.FunButton5, "设置", Color.BLACK, R.drawable.ic_fun_setup, 1);

		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.WorkTitleView);
		titlebarview.setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommandNo, int id) {
				// 'id' is parameter that transfer from View, used to
				// identify component to execute command in parent class
				if (nCommandNo == -1) // 返回
				{
					// A positive id slides the panel out to the right, any other to the left.
					if (id > 0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				} else if (nCommandNo == MOVEUP_MOVEDOWN) { // 闭合对换
					// Only after the first show; a positive id moves the panel down, which
					// DoMoveWnd allows only from the top, and any other id moves it up, only from
					// the bottom.
					if (WndType >= 0) {
						if (id > 0)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
					}
				} else if (nCommandNo == MOVEUP_KEEPDOWN) // 闭合固定
				{
					// Always moves to the other side.
					if (WndType == 0) // 如果在下面
						DoMoveWnd(false);// 移上去
					else
						DoMoveWnd(true); // 移下来
				} else if (nCommandNo == KEEPUP_KEEPDOWN) // 固定固定
				{
					// Only brings a lowered panel back up; a panel already at the top stays.
					if (WndType == 0) // 如果在下面
						DoMoveWnd(false); // 移上去
				}
			}
		});
		// ========================
		ImageButtonView.OnCommandListener m_funmenumove = new ImageButtonView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommandNo, int id, boolean bDownUpFlag) {
				// 'id' is parameter that transfer from View, used to
				// identify component to execute command in parent class
				if (nCommandNo == -1) // 返回
				{
					// Each of the five buttons cancels in the direction the button reports; any
					// other id does nothing.
					if (id == R.id.FunButton1)
						DoCancelMoveWnd(bDownUpFlag);
					if (id == R.id.FunButton2)
						DoCancelMoveWnd(bDownUpFlag);
					if (id == R.id.FunButton3)
						DoCancelMoveWnd(bDownUpFlag);
					if (id == R.id.FunButton4)
						DoCancelMoveWnd(bDownUpFlag);
					if (id == R.id.FunButton5)
						DoCancelMoveWnd(bDownUpFlag);
				} else {
					// Button 1 to 5 maps to menu index 0 to 4.
					if (id == R.id.FunButton1)
						DoSetMenuWork(0); // 航迹
					if (id == R.id.FunButton2)
						DoSetMenuWork(1); // 航线
					if (id == R.id.FunButton3)
						DoSetMenuWork(2); // 标注
					if (id == R.id.FunButton4)
						DoSetMenuWork(3); // 工具
					if (id == R.id.FunButton5)
						DoSetMenuWork(4); // 设置
				}
			}
		};
		buttonfun1.setOnCommandListener(m_funmenumove);
		buttonfun2.setOnCommandListener(m_funmenumove);
		buttonfun3.setOnCommandListener(m_funmenumove);
		buttonfun4.setOnCommandListener(m_funmenumove);
		buttonfun5.setOnCommandListener(m_funmenumove);

	}

	// ===============================

	public void AnimationShow(int ToViewNo, int FromViewNo, View view) {
		// Kept to be passed back in every OnCommand report.
		m_view = view; // 要回复的View
		// Slides in from a horizontal offset of ToViewNo px to the panel's own place over 100 ms.
		translateAnimation = new TranslateAnimation(ToViewNo, 0, 0, 0);
		translateAnimation.setDuration(100);

		startAnimation(translateAnimation);
		// Taking focus lets onKeyUp receive the back key.
		setFocusableInTouchMode(true);
		requestFocus();
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutForButton();
				setVisibility(View.VISIBLE);
				MakeViewRect();
				SetMoveWnd(1);
			}
		});
	}

	private int dip2px(int dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
	}

	private void layoutForButton() {
		// 看情况布局
		Rect workRect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(workRect);
		int availWidth = workRect.width();
		// At 414 dp or wider the XML layout is kept.
		if (dip2px(414) <= availWidth) {
			return;
		}

		int btnHalfSpace = dip2px(4);
		int btnNormalHeight = dip2px(50);

		// Three tall buttons share a row and two short ones stack on the right; at density 1 and
		// width 360, each tall button is (360-138)/3 = 74 px wide at x = 6, 84, 162, and buttons 4
		// and 5 start at 240 with width 360-6-240 = 114.
		int btnWidth1 = (availWidth - dip2px(138)) / 3;
		int btnHeight1 = dip2px(106);
		Point pt = new Point(dip2px(6), findViewById(R.id.WorkView).getTop() + dip2px(56));

		ImageButtonView buttonfun1 = (ImageButtonView) findViewById(R.id.FunButton1);
		buttonfun1.layout(pt.x, pt.y, pt.x + btnWidth1, pt.y + btnHeight1);
		pt.x += (btnWidth1 + btnHalfSpace);

		ImageButtonView buttonfun2 = (ImageButtonView) findViewById(R.id.FunButton2);
		buttonfun2.layout(pt.x, pt.y, pt.x + btnWidth1, pt.y + btnHeight1);
		pt.x += (btnWidth1 + btnHalfSpace);

		ImageButtonView buttonfun3 = (ImageButtonView) findViewById(R.id.FunButton3);
		buttonfun3.layout(pt.x, pt.y, pt.x + btnWidth1, pt.y + btnHeight1);
		pt.x += (btnWidth1 + btnHalfSpace);

		ImageButtonView buttonfun4 = (ImageButtonView) findViewById(R.id.FunButton4);
		int btnWidth2 = availWidth - dip2px(6) - pt.x;
		buttonfun4.layout(pt.x, pt.y, pt.x + btnWidth2, pt.y + btnNormalHeight);
		pt.y += (btnNormalHeight + dip2px(6));

		ImageButtonView buttonfun5 = (ImageButtonView) findViewById(R.id.FunButton5);
		buttonfun5.layout(pt.x, pt.y, pt.x + btnWidth2, pt.y + btnNormalHeight);
	}

	// ====================================ADD VIEW
	private void AppendViewItem(int idNo, int nType, int nMoveType) {
		ViewItem SetItemView = new ViewItem();
		SetItemView.SetViewID(idNo, nType, nMoveType);
		m_ViewItemArray.add(SetItemView);
	}

	/** 获取控件在窗口中的左上角位置，以 (x,y) 的整型数组形式返回 */
	private void getCurrentLeftTopOnScreen(int[] xy) {
		Point ptWindow = new Point();
		// The offset point gives the panel's origin in the same global coordinates the child rects
		// use.
		getGlobalVisibleRect(new Rect(), ptWindow);
		xy[0] = ptWindow.x;
		xy[1] = ptWindow.y;
	}

	private void MakeViewRect() {
		int[] xyCur = new int[2];

		getCurrentLeftTopOnScreen(xyCur);

		// Runs once; later shows reuse the positions and WndType from the first.
		if (WndType < 0) {
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, 0, 0);
			AppendViewItem(R.id.WorkTitleView, 0, 0);
			AppendViewItem(R.id.FunButton1, 0, 0);
			AppendViewItem(R.id.FunButton2, 0, 0);
			AppendViewItem(R.id.FunButton3, 0, 0);
			AppendViewItem(R.id.FunButton4, 0, 0);
			AppendViewItem(R.id.FunButton5, 0, 0);

			m_StartTitleRect = new Rect();
			for (int i = 0; i < m_ViewItemArray.size(); i++)
				m_ViewItemArray.get(i).MakeViewRect(this, xyCur[0], xyCur[1]);

			TitleBarView titleBar = (TitleBarView) findViewById(R.id.WorkTitleView);
			titleBar.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-xyCur[0], -xyCur[1]);

			Rect parentRect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(parentRect);
			// The WorkView rect is made panel-relative so its top can replace the title's top.
			parentRect.offset(-xyCur[0], -xyCur[1]);

			// 将工具条的上边定位在父窗口上边
			m_StartTitleRect.top = parentRect.top;
		}
	}

	private void SetMoveWnd(int nType) {
		int cy = 0;

		// Sets WndType and moves only when it is 0: every item drops by cy so the title's bottom
		// meets the panel's bottom; with height 800 and title bottom 120, cy is 680. WndType 1
		// applies offset 0.
		if ((WndType = nType) == 0) {
			cy = this.getHeight() - m_StartTitleRect.bottom;
		}

		for (int i = 0; i < m_ViewItemArray.size(); i++) {
			m_ViewItemArray.get(i).MoveViewRect(this, 0, cy, 0, cy);
		}
	}

	private void DoCancelMoveWnd(boolean bKeyFlag) {
		// getRight is the panel's right edge in its parent, so the slide moves it fully off that
		// side.
		if (bKeyFlag)
			translateAnimation = new TranslateAnimation(0, this.getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -this.getRight(), 0, 0);
		translateAnimation.setDuration(300);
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
				// The listener is told only after the slide ends, then the panel hides.
				mCommand.OnCommand(-1, m_view);
				setVisibility(View.INVISIBLE);
			}
		});
	}

	private void DoSetMenuWork(int nWork) {
		// Kept in a field because the result is reported in the animation callback.
		m_nDoMenuNo = nWork;
		translateAnimation = new TranslateAnimation(0, this.getRight(), 0, 0);
		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(m_nDoMenuNo, m_view);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}

	private void DoMoveWnd(boolean bUpDownFlag) {
		int cy = 0;
		m_bDownUpFlag = bUpDownFlag;
		// Down is allowed only from the top (1 to 0), up only from the bottom (0 to 1); any other
		// state returns without moving.
		if (bUpDownFlag) {// update
			if (WndType != 1) // 如果不在上面就返回
				return;
			--WndType;
			cy = this.getHeight() - m_StartTitleRect.bottom;
		} else {
			if (WndType != 0) // 如果不在下面就返回
				return;
			++WndType;
			cy = this.getHeight() - m_StartTitleRect.bottom;
		}

		// Moving down, the panel animates from its place to cy and the children are moved when it
		// ends.
		if (bUpDownFlag)// update
			translateAnimation = new TranslateAnimation(0, 0, 0, cy);
		else {
			// Moving up, the children go back to the top first and the animation starts cy lower,
			// so the panel appears to rise from the bottom.
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, cy, 0);
		}

		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the finished translation so the drawn panel matches the children's new
				// positions.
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
		int xy[] = new int[2];
		Rect title = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(title);
		getCurrentLeftTopOnScreen(xy);
		// Event coordinates are relative to the panel; adding its origin makes them comparable
		// with WorkView's global rect.
		int nowX = (int) (event.getX() + 0.5);
		int nowY = (int) (event.getY() + 0.5);
		nowX += xy[0];
		nowY += xy[1];

		// 按下,弹起或滑动要做处理.
		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press counts only inside WorkView; moves and release are consumed only while
				// that press is held, and all other events return false.
				if (title.contains(nowX, nowY)) {
					bTouchDown = true;
					beforeX = nowX;
					beforeY = nowY;
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (bTouchDown == true) {
					afterX = nowX;
					afterY = nowY;
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bTouchDown == true) {
					afterX = nowX;
					afterY = nowY;
					bTouchDown = false;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The superclass layout pass repositions the children, so the recorded rects are reapplied
		// afterwards. This is done once WndType is set.
		if (WndType >= 0) {// 如果在上面.则重新定位.
			// Reapplies the down offset at WndType 0 or offset 0 at WndType 1.
			SetMoveWnd(WndType);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back slides the panel out to the right and reports -1, consuming the key.
			DoCancelMoveWnd(true);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
