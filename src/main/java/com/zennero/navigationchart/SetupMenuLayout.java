/*
 * Hosts an Android settings menu that slides onto the screen, can be parked at several vertical
 * positions and slides off sideways when dismissed. The constructor inflates a portrait or
 * landscape layout and wires the title bar and the item scroll view to shared animation helpers.
 * AnimationShow must run first: when its slide-in ends, MakeViewRect captures the child rectangles
 * once and moves WndType off -1. Until then every vertical move is ignored. Vertical moves step
 * WndType through states 0 to 3, and SetMoveWnd re-applies the current state's offsets to each
 * captured child. Dismissal and item commands reach the registered OnCommandListener only after
 * the sideways slide ends.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SetupMenuLayout extends RelativeLayout {
	private ArrayList<ViewItem> m_ViewItemArray;
	private OnCommandListener m_Command = null;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;
	private float fAnimaSpeed = 0.10F;
	private int m_nCommand = -1, m_nCommandValue = 0;
	private View m_view;
	/**
	 * WndType is -1 until the first MakeViewRect, then holds a state from 0 to 3; state 3 has no
	 * named constant. last_windtype is the state to restore after AnimationShow.
	 */
	private int WndType = -1,last_windtype;
	private boolean m_bDownUpFlag;
	/**
	 * Direction of the title-bar cycle: true steps down toward state 3, false steps up toward
	 * state 0.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Type codes passed to AppendViewItem; only VIEW_TYPE and SCROLLVIEW_TYPE are used in this
	 * class.
	 */
	private final int VIEW_TYPE = 0, TEXTVIEW_TYPE = 1, IMAGEVIEW_TYPE = 2,
			EDITTEXT_TYPE = 3, BUTTON_TYPE = 4, IMAGEBUTTON_TYPE = 5,
			LISTVIEW_TYPE = 6, RLAYOUT_TYPE = 7, SEEKBAR_TYPE = 8,
			RADIOBUTTON_TYPE = 9, CHECKBOX_TYPE = 10 ,SCROLLVIEW_TYPE= 11;
	
	private final int MOVEUP_MOVEDOWN = 0, MOVEUP_KEEPDOWN = 1,
			KEEPUP_KEEPDOWN = 2;
	/**
	 * Title bar rect relative to this layout's top-left, with its top replaced by WorkView's top;
	 * all vertical offsets are computed from it.
	 */
	private Rect m_StartTitleRect = null;
	
	public interface OnCommandListener {
		public void OnCommand(int nCmd, View currentView, int value, int windtype);
	}

	/**
	 * Seek bar position to zoom factor. The chart table grows about 1.25× per step with 1.00 at
	 * index 5; the info table grows about 1.15× per step with 1.00 at index 3.
	 */
	float m_fChartZoomTable[] = new float[] { 0.33F, 0.41F, 0.512F, 0.64F,
			0.80F, 1.00F, 1.25F, 1.56F, 1.95F, 2.44F, 3.05F },
			m_fZoomTable[] = new float[] { 0.66F, 0.76F, 0.87F, 1.00F, 1.15F,
					1.32F, 1.52F, 1.75F, 2.01F, 2.31F, 2.66F };

	public SetupMenuLayout(Context context, boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;

		if (m_bScreen_portrait) {
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.setupmenu_layout,
					this);
		} else {
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.setupmenu_layout_land,
					this);
		}

		// Minimum movement, in pixels, that onTouchEvent counts as a drag rather than a tap.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		((TitleBarView) findViewById(R.id.WorkTitleView)).SetTitleString(
				R.drawable.ic_title_setup, "设置");
		((TitleBarView) findViewById(R.id.WorkTitleView))
				.setOnCommandListener(new TitleBarView.OnCommandListener() {

					@Override
					public void OnCommand(int nCmd, int value) {
						// nCmd -1 dismisses sideways, to the right when value is positive; it is
						// not blocked by the WndType guard.
						if (nCmd == -1) {
							if (value > 0) {
								DoCancelMoveWnd(true);
							} else {
								DoCancelMoveWnd(false);
							}
						} else if (nCmd == 0) {
							if (WndType < 0)
								return;
							if (value > 0) {
								fastDoMoveWnd(true);
							} else {
								fastDoMoveWnd(false);
							}
						} else if (nCmd == 1) {
							if (m_bScreen_portrait) {
								if (WndType < 0)
									return;
								if (m_bLoopFlag) {
									if (WndType == 3) {
										DoMoveWnd(true);
										m_bLoopFlag = false;
									} else {
										DoMoveWnd(false);
									}
								} else {
									if (WndType == MOVEUP_MOVEDOWN) {
										DoMoveWnd(false);
										m_bLoopFlag = true;
									} else {
										DoMoveWnd(true);
									}
								}
							} else {
								if (WndType < 0)
									return;
								if (m_bLoopFlag) {
									if (WndType == 3) {
										fastDoMoveWnd(true);
										m_bLoopFlag = false;
									} else {
										fastDoMoveWnd(false);
									}
								} else {
									if (WndType == MOVEUP_MOVEDOWN) {
										fastDoMoveWnd(false);
										m_bLoopFlag = true;
									} else {
										fastDoMoveWnd(true);
									}
								}
							}
						} else if (nCmd == 2) {
							// nCmd 2 only acts in state 0, where it steps down to state 1.
							if(WndType == MOVEUP_MOVEDOWN)
								DoMoveWnd(false);
						}
					}
				});

		((SetupMenuScrollView) findViewById(R.id.ScrollView))
				.setOnCommandListener(new MenuScrollView.OnCommandListener() {

					@Override
					public void OnCommand(int nCmd, int value, boolean bSetWorkmenu) {
						if (nCmd == -1) {
							if (value == 1) {
								DoCancelMoveWnd(true);
							} else {
								DoCancelMoveWnd(false);
							}
							return;
						}
						
						// Work-menu commands slide the menu out first and report when the slide
						// ends; other commands reach the listener at once. Either way m_Command is
						// called directly, so setOnCommandListener must come before any item is
						// tapped.
						if (bSetWorkmenu)
							DoSetMenuWork(nCmd, value);
						else
							m_Command.OnCommand(nCmd, m_view, value, WndType);
					}

				});
	}

	public void setOnCommandListener(OnCommandListener l) {
		m_Command = l;
	}

	/**
	 * Slides the menu up from iHeight pixels below and records the view and the state to restore.
	 * fAnimaSpeed is milliseconds per pixel chosen so that the slide lasts about 300 ms: for
	 * iHeight 600 it is 0.5, giving 300 ms. Later vertical moves reuse it, so a 200-pixel move
	 * takes about 100 ms.
	 */
	public void AnimationShow(int nTransFlag, int iHeight,
			View currentView,int last_windtype) {
		fAnimaSpeed = (float) (300.0 / iHeight);

		m_view = currentView;
		this.last_windtype = last_windtype;
		// Landscape always restores state 3.
		if(!m_bScreen_portrait)
			this.last_windtype = 3;
		translateAnimation = new TranslateAnimation(0.0F, 0.0F, iHeight, 0.0F);
		translateAnimation.setDuration((long) (fAnimaSpeed * iHeight));
		SetupMenuLayout.this.startAnimation(translateAnimation);

		this.setFocusableInTouchMode(true);
		this.requestFocus();
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
				// Rects can be captured only once the layout sits at its final place. Capturing
				// sets state 1, so restoring is needed only for states 2 and 3.
				MakeViewRect();
				if (SetupMenuLayout.this.last_windtype != MOVEUP_MOVEDOWN&&SetupMenuLayout.this.last_windtype != MOVEUP_KEEPDOWN){
					DoMoveToWnd(SetupMenuLayout.this.last_windtype);
				}
				SetupMenuScrollView SSV = (SetupMenuScrollView) findViewById(R.id.ScrollView);
				int viewY = SSV.GetItemYpos(0);
				Rect ScrollRect = new Rect();
				SSV.getGlobalVisibleRect(ScrollRect);
				// Scrolls so the first item's screen y lines up with the scroll view's top.
				SSV.scrollTo(0, viewY - ScrollRect.top);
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
	 * The command is kept in fields because the end listener reads them. A second call before the
	 * first slide ends overwrites them.
	 */
	private void DoSetMenuWork(final int nCmd, final int nCmdValue) {
		m_nCommand = nCmd;
		m_nCommandValue = nCmdValue;

		translateAnimation = new TranslateAnimation(0.0F, SetupMenuLayout.this
				.getWidth(), 0.0F, 0.0F);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				m_Command.OnCommand(m_nCommand, m_view, m_nCommandValue, WndType);
				setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		SetupMenuLayout.this.startAnimation(translateAnimation);
	}

	/**
	 * Slides the whole layout its own width to the right or left over 300 ms, then reports command
	 * -1 with value 0 and hides.
	 */
	private void DoCancelMoveWnd(boolean bRightFlag) {
		if (bRightFlag) {
			translateAnimation = new TranslateAnimation(0.0F,
					SetupMenuLayout.this.getWidth(), 0.0F, 0.0F);
		} else {
			translateAnimation = new TranslateAnimation(0.0F,
					-SetupMenuLayout.this.getWidth(), 0.0F, 0.0F);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				m_Command.OnCommand(-1, m_view, 0, WndType);
				setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		SetupMenuLayout.this.startAnimation(translateAnimation);
	}

	private void AppendViewItem(int id, int nType, int bShow) {
		ViewItem vItem = new ViewItem();
		vItem.SetViewID(id, nType, bShow);
		m_ViewItemArray.add(vItem);
	}

	/**
	 * The Point filled by getGlobalVisibleRect is the view's offset in global coordinates, i.e.
	 * its top-left on screen.
	 */
	private void getCurrentLeftTopOnScreen(int[] pXY) {
		Point ptWindow = new Point();
		SetupMenuLayout.this.getGlobalVisibleRect(new Rect(), ptWindow);
		pXY[0] = ptWindow.x;
		pXY[1] = ptWindow.y;
	}

	/**
	 * Runs its body only while WndType is negative, so the item list and start rect are built
	 * once. Screen rects are shifted by the layout's own screen offset to make them
	 * layout-relative.
	 */
	private void MakeViewRect() {
		int[] pXY = new int[2];
		getCurrentLeftTopOnScreen(pXY);
		if (WndType < 0) {
			WndType = MOVEUP_KEEPDOWN;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, VIEW_TYPE, 1);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, 0);
			AppendViewItem(R.id.ScrollView, SCROLLVIEW_TYPE,
					1);
			if (!m_bScreen_portrait) {
				AppendViewItem(R.id.LineView, VIEW_TYPE,
						1);
			}
			m_StartTitleRect = new Rect();
			for (int i = 0; i < m_ViewItemArray.size(); i++) {
				m_ViewItemArray.get(i).MakeViewRect(this, pXY[0], pXY[1]);
			}
			((TitleBarView) findViewById(R.id.WorkTitleView))
					.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-pXY[0], -pXY[1]);

			Rect mRect = new Rect();
			findViewById(R.id.WorkView).getGlobalVisibleRect(mRect);
			mRect.offset(-pXY[0], -pXY[1]);
			m_StartTitleRect.top = mRect.top;
		}
	}

	/**
	 * Applies state nType by passing one shared offset to every ViewItem. For height 900 and a
	 * title rect from top 40 to bottom 100, the deltaY values are 800 for state 0, 0 for state 1,
	 * 260 for state 2 and -40 for state 3. deltaX always cancels the title's left inset.
	 */
	private void SetMoveWnd(int nType) {
		WndType = nType;
		int deltaX, deltaY;

		if (WndType == MOVEUP_MOVEDOWN) {
			deltaY = SetupMenuLayout.this.getHeight() - m_StartTitleRect.bottom;
		} else if (WndType == MOVEUP_KEEPDOWN) {
			deltaY = m_StartTitleRect.top - m_StartTitleRect.top;
		} else if (WndType == KEEPUP_KEEPDOWN) {
			deltaY = SetupMenuLayout.this.getHeight() * 1 / 3
					- m_StartTitleRect.top;
		} else {
			deltaY = (m_bScreen_portrait ? 0 : 0 )- m_StartTitleRect.top;
		}
		deltaX = -m_StartTitleRect.left + (m_bScreen_portrait ? 0 : 0 );

		for (int i = 0; i < m_ViewItemArray.size(); i++) {
			m_ViewItemArray.get(i).MoveViewRect(this, deltaX, deltaY, deltaX,
					deltaY);
		}

	}

	/**
	 * Jumps straight to state 2 or 3 and ignores any other value. Children are placed at the
	 * target first, then the animation starts displaced by actionY and runs back to zero. With
	 * height 900 and top 40, state 2 gives actionY -260 and lasts 0.5 × 260 = 130 ms at that
	 * speed.
	 */
	private void DoMoveToWnd(int toType) {
		int deltaY = 0, actionY = deltaY;
		if (toType == KEEPUP_KEEPDOWN) {
			WndType = KEEPUP_KEEPDOWN;
			actionY = 0 - SetupMenuLayout.this.getHeight() * 1 / 3
					+ m_StartTitleRect.top;
		} else if (toType == 3) {
			WndType = 3;
			actionY = 0 + m_StartTitleRect.top;
		} else {
			return;
		}
		deltaY = actionY;
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0.0F, 0.0F, deltaY, 0.0F);
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(deltaY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				SetupMenuLayout.this.clearAnimation();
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
		SetupMenuLayout.this.startAnimation(translateAnimation);
	}

	/**
	 * Steps one state: up goes 3→1, 2→1 or 1→0, and down goes 0→1, 1→2 or 2→3; any other case
	 * returns without animating. Upward moves animate from the current placement and apply the new
	 * state when the animation ends. Downward moves apply the new state first and animate in from
	 * the old offset.
	 */
	private void DoMoveWnd(boolean bUpFlag) {
		// Kept in a field because the end listener decides from it whether the state still has to
		// be applied.
		m_bDownUpFlag = bUpFlag;
		int deltaY = 0, actionY = deltaY;
		if (bUpFlag) {
			if (WndType == 3) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 + m_StartTitleRect.top;
			} else if (WndType == KEEPUP_KEEPDOWN) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 - SetupMenuLayout.this.getHeight() * 1 / 3
						+ m_StartTitleRect.top;
			} else if (WndType == MOVEUP_KEEPDOWN) {
				WndType = MOVEUP_MOVEDOWN;
				actionY = 0 + SetupMenuLayout.this.getHeight()
						- m_StartTitleRect.bottom;
			} else {
				return;
			}
		} else {
			if (WndType == MOVEUP_MOVEDOWN) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 + SetupMenuLayout.this.getHeight()
						- m_StartTitleRect.bottom;
			} else if (WndType == MOVEUP_KEEPDOWN) {
				WndType = KEEPUP_KEEPDOWN;
				actionY = 0 - SetupMenuLayout.this.getHeight() * 1 / 3
						+ m_StartTitleRect.top;
			} else if (WndType == KEEPUP_KEEPDOWN) {
				WndType = 3;
				actionY = 0 + SetupMenuLayout.this.getHeight() * 1 / 3;
			} else {
				return;
			}
		}
		deltaY = actionY;

		if (bUpFlag) {
			translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
					deltaY);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0.0F, 0.0F, deltaY,
					0.0F);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(deltaY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				SetupMenuLayout.this.clearAnimation();
				if (m_bDownUpFlag)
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
		SetupMenuLayout.this.startAnimation(translateAnimation);
	}

	/**
	 * Same transitions as DoMoveWnd, except that stepping down from state 1 jumps to state 3.
	 */
	private void fastDoMoveWnd(boolean bUpFlag) {
		m_bDownUpFlag = bUpFlag;
		int deltaY = 0, actionY = deltaY;
		if (bUpFlag) {
			if (WndType == 3) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 + m_StartTitleRect.top;
			} else if (WndType == KEEPUP_KEEPDOWN) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 - SetupMenuLayout.this.getHeight() * 1 / 3
						+ m_StartTitleRect.top;
			} else if (WndType == MOVEUP_KEEPDOWN) {
				WndType = MOVEUP_MOVEDOWN;
				actionY = 0 + SetupMenuLayout.this.getHeight()
						- m_StartTitleRect.bottom;
			} else {
				return;
			}
		} else {
			if (WndType == MOVEUP_MOVEDOWN) {
				WndType = MOVEUP_KEEPDOWN;
				actionY = 0 + SetupMenuLayout.this.getHeight()
						- m_StartTitleRect.bottom;
			} else if (WndType == MOVEUP_KEEPDOWN) {
				// KEEPUP_KEEPDOWN + MOVEUP_KEEPDOWN is 2 + 1, i.e. state 3.
				WndType = KEEPUP_KEEPDOWN + MOVEUP_KEEPDOWN;
				actionY = 0 + m_StartTitleRect.top;
			} else if (WndType == KEEPUP_KEEPDOWN) {
				WndType = 3;
				actionY = 0 + SetupMenuLayout.this.getHeight() * 1 / 3;
			} else {
				return;
			}
		}
		deltaY = actionY;

		if (bUpFlag) {
			translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
					deltaY);
		} else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0.0F, 0.0F, deltaY,
					0.0F);
		}
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(deltaY)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				SetupMenuLayout.this.clearAnimation();
				if (m_bDownUpFlag)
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
		SetupMenuLayout.this.startAnimation(translateAnimation);
	}

	/**
	 * Selects the table entry closest to fZoom within 0.10. Because the comparison is strict, a
	 * tie keeps the earlier index. Values of 10 or more count as 1.0. Example: 2.0 is 0.05 from
	 * 1.95, giving index 8; 0.2 is 0.13 from 0.33, so nothing matches and index 4 (0.80) is used.
	 */
	public void SetChartFontZoom(float fZoom) {
		if (fZoom >= 10)
			fZoom = 1.0F;

		SeekBarView msbv = (SeekBarView) findViewById(R.id.MenuSeekBar12);
		float fmin = 0.10F;
		int index = -1;
		for (int i = 0; i < m_fChartZoomTable.length; i++) {
			if (Math.abs(fZoom - m_fChartZoomTable[i]) < fmin) {
				fmin = Math.abs(fZoom - m_fChartZoomTable[i]);
				index = i;
			}
		}
		if (index == -1) {
			index = 4;
			msbv.SetSeekBarPosition(index);
		} else {
			msbv.SetSeekBarPosition(index);
		}
	}

	/**
	 * Expects the seek bar position to be a valid index of the 11-entry table.
	 */
	public float GetChartFontZoom() {
		SeekBarView msbv = (SeekBarView) findViewById(R.id.MenuSeekBar12);
		int index = msbv.GetSeekBarPosition();

		return m_fChartZoomTable[index];
	}

	public float GetInfoTextZoom() {
		SeekBarView msbv = (SeekBarView) findViewById(R.id.MenuSeekBar17);
		int index = msbv.GetSeekBarPosition();

		return m_fZoomTable[index];
	}

	/**
	 * Same matching as SetChartFontZoom on the info table; its fallback index 4 maps to 1.15, not
	 * 1.00.
	 */
	public void SetInfoTextZoom(float fZoom) {
		if (fZoom >= 10.0F)
			fZoom = 1.0F;

		SeekBarView msbv = (SeekBarView) findViewById(R.id.MenuSeekBar17);
		float fmin = 0.10F;
		int index = -1;
		for (int i = 0; i < m_fZoomTable.length; i++) {
			if (Math.abs(fZoom - m_fZoomTable[i]) < fmin) {
				fmin = Math.abs(fZoom - m_fZoomTable[i]);
				index = i;
			}
		}
		if (index == -1) {
			index = 4;
			msbv.SetSeekBarPosition(index);
		} else {
			msbv.SetSeekBarPosition(index);
		}
	}

	private void SetItemInfo(int nItemID, String szValue) {
		SetupMenuScrollView v = (SetupMenuScrollView) findViewById(R.id.ScrollView);
		v.SetItemInfo(nItemID, szValue);
	}

	private void SetItemSwitch(int nItemID, boolean bSwitch) {
		SetupMenuScrollView v = (SetupMenuScrollView) findViewById(R.id.ScrollView);
		v.SetItemSwitch(nItemID, bSwitch);
	}
	
	public void SetItemEnable(int nItemID, boolean bSwitch){
		SetupMenuScrollView v = (SetupMenuScrollView) findViewById(R.id.ScrollView);
		v.SetItemEnable(nItemID, bSwitch);
	}

	/**
	 * Each wrapper below forwards a fixed item id. TextItem31 and TextItem41 take both a switch
	 * and an info text.
	 */
	public void SetShowTrackSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem14, bSwitch);
	}

	public void SetShowAISSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem15, bSwitch);
	}

	public void SetShowArpaSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem16, bSwitch);
	}

	public void SetCompassSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem21, bSwitch);
	}

	public void SetGpsStatusSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem23, bSwitch);
	}
	public void SetChartTitleSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem24, bSwitch);
	}
	public void SetChartIndexSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem25, bSwitch);
	}
	public void SetLocalShipSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem31, bSwitch);
	}
	public void SetDownLoadChartSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem41, bSwitch);
	}
	
	public void SetHelpSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem61, bSwitch);
	}
	
	public void SetPortraitSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem62, bSwitch);
	}
	
	public void SetSystemUpdateSwitch(boolean bSwitch) {
		SetItemSwitch(R.id.TextItem66, bSwitch);
	}
	
	void SetChartShowModeInfo(String szInfo) {
		SetItemInfo(R.id.TextItem13, szInfo);
	}

	public void SetShipSizeInfo(String szInfo) {
		SetItemInfo(R.id.TextItem31, szInfo);
	}

	public void SetVectorLength(String szInfo) {
		SetItemInfo(R.id.TextItem32, szInfo);
	}
	
	public void SetRegisterCode(String szInfo){
		SetItemInfo(R.id.TextItem65, szInfo);
	}
	
	public void SetDownLoadWayInfo(String szInfo){
		SetItemInfo(R.id.TextItem41,szInfo);
	}
	
	public void SetDownLoadStatus(String szInfo){
		SetItemInfo(R.id.TextItem43,szInfo);
	}
	
	public void SetVersionInfo(String szInfo){
		SetItemInfo(R.id.TextItem64,szInfo);
	}
	
	/**
	 * Touch start and end points in screen coordinates, and the touch slop read in the
	 * constructor.
	 */
	private int beForeX, beForeY, afterFiX, afterFiY, mTouchSlop;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Fling threshold in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	
 	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] pXY = new int[2];
		Rect mRect = new Rect();
		
		findViewById(R.id.WorkView).getGlobalVisibleRect(mRect);
		getCurrentLeftTopOnScreen(pXY);
		
		// event coordinates are relative to this view; adding its screen offset makes them
		// comparable with WorkView's global rect.
		int x = (int) (event.getX() + 0.5)+pXY[0];
		int y = (int) (event.getY() + 0.5)+pXY[1];
		// Multi-touch gestures are not handled here.
		if (event.getPointerCount()!=1)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press inside WorkView starts tracking; presses elsewhere fall through and
			// return false.
			if(mRect.contains(x, y)) {
				beForeX = x;
				beForeY = y;
				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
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
				afterFiX = x;
				afterFiY = y;
				bTouchDown = false;
				// Movement under the slop on both axes is a tap and is consumed without action.
				if ((Math.abs(afterFiX - beForeX) < mTouchSlop)
						&& (Math.abs(afterFiY - beForeY) < mTouchSlop)) {
					return true;
				} else if (Math.abs(afterFiX - beForeX) > 1.7321
						* Math.abs(afterFiY - beForeY)
						&& (Math.abs(afterFiX - beForeX) > 3 * mTouchSlop)
						&& (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)) {
					if (afterFiX > beForeX) {
						DoCancelMoveWnd(true);
					} else {
						DoCancelMoveWnd(false);
					}
					return true;
				} else if (Math.abs(afterFiY - beForeY) > 1.7321
						* Math.abs(afterFiX - beForeX)
						&& (Math.abs(afterFiY - beForeY) > 3 * mTouchSlop)
						&& (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)) {
					if (afterFiY > beForeY) {
						DoMoveWnd(true);
					} else {
						DoMoveWnd(false);
					}
					return true;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back dismisses the menu to the left and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(false);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
 	
 	@Override
 	protected void onLayout(boolean changed, int left, int top, int right,
 			int bottom) {
 		super.onLayout(changed, left, top, right, bottom);

 		// A relayout would put the children back at their XML positions, so a moved state is
 		// applied again here. Nothing is applied before the rects are captured.
 		if (WndType >= 0) {
 			SetMoveWnd(WndType);
 		}

 	}	
}
