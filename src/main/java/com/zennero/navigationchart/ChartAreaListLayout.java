/*
 * Shows a panel that lists chart areas, lets the user toggle or pick one, and slides the panel
 * between four stacked vertical positions with translate animations. The constructor inflates a
 * portrait or landscape layout and wires two buttons, the title bar and the list. Each of them
 * reports to one outer OnCommandListener as a numeric command code, passing along the view given
 * to AnimationShow and the current WndType. CreateListView must run before AppendData,
 * UpdateAreaStatus, SetToChartAreaIndex or AnimationShow, because they all read its adapter.
 * AnimationShow's slide-in ends by calling MakeViewRect, which records the child rectangles once
 * and sets WndType to 1. From then on, title bar commands, vertical flings and onLayout move every
 * recorded child through SetMoveWnd, while horizontal flings, the back key and CloseView slide the
 * panel away.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChartAreaListLayout extends RelativeLayout {

	/**
	 * Command codes sent from this class: -1 after a dismiss, 0 for a row toggle, 1 for a long
	 * press, 4 from SetToChartAreaIndex, 5 and 6 from the two buttons, and 8 for a tap on a row
	 * whose status is neither 0 nor 1.
	 */
	public interface OnCommandListener {
		public void OnCommand(int nCommand, View v, int nValue, int nValue2, int windtype);
	}

	/**
	 * The callbacks call this listener without a null check, so it has to be set before the panel
	 * gets any input.
	 */
	private OnCommandListener mCommand = null;

	public void setOnCommandListener(OnCommandListener l) {
		mCommand = l;
	}

	/**
	 * The context is cast to Activity to reach its layout inflater, so it must be an Activity.
	 */
	public ChartAreaListLayout(Context context, boolean bScreen_portrait) {
		super(context);
		this.m_bScreen_portrait = bScreen_portrait;

		if (m_bScreen_portrait == true)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.chartarealist_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.chartarealist_layout_land, this);

		// The touch slop separates a tap from a drag in onTouchEvent and scales the minimum fling
		// distance there.
		m_TouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		m_fDensity = context.getResources().getDisplayMetrics().density;
		ButtonNewView b1 = (ButtonNewView) findViewById(R.id.ChartAreaListButton1);
		b1.SetTitle("图上定位");
		// The button stays disabled until a caller enables it through SetEnableButton1.
		b1.SetEnable(false);
		b1.setOnCommandListener(new ButtonNewView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nValue) {
				// No row has been chosen yet: the id starts at -1 and CreateListView resets it to
				// -1.
				if (m_nSelectChartAreaID < 0)
					return;
				mCommand.OnCommand(5, m_view, m_nSelectChartAreaID, 0, WndType);

			}
		});
		ButtonNewView b2 = (ButtonNewView) findViewById(R.id.ChartAreaListButton2);
		b2.SetTitle("下载海区数据");
		b2.SetEnable(false);
		b2.setOnCommandListener(new ButtonNewView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nValue) {
				{
					// Unlike the first button, this one sends command 6 with no selection check.
					mCommand.OnCommand(6, m_view, 0, 0, WndType);
				}
			}
		});

		TitleBarView tb = (TitleBarView) findViewById(R.id.WorkTitleView);
		tb.SetTitleString(R.drawable.ic_title_selarea, "选择海区下载");

		tb.setOnCommandListener(new TitleBarView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nValue) {
				// Command -1 dismisses the panel; a positive value slides it out to the right,
				// otherwise to the left.
				if (nCommand == -1) {
					if (nValue > 0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				} else if (nCommand == 0) {
					// A negative WndType means MakeViewRect has not run yet, and m_StartTitleRect
					// is still null, so no move is attempted.
					if (WndType < 0)
						return;
					if (nValue > 0) {
						fastDoMoveWnd(true);
					} else
						fastDoMoveWnd(false);

				} else if (nCommand == 1) {
					// Command 1 steps through the positions. In portrait, starting at 1 with the
					// flag set, the sequence is 1, 2, 3, then down to 1 (flag cleared), 0, then up
					// to 1 (flag set) again.
					if (m_bScreen_portrait) {
						if (WndType < 0)
							return;
						if (m_bLoopFlag) {
							if (WndType == 3) {
								DoMoveWnd(true);
								m_bLoopFlag = false;
							} else
								DoMoveWnd(false);
						} else {
							if (WndType == 0) {
								DoMoveWnd(false);
								m_bLoopFlag = true;
							} else
								DoMoveWnd(true);
						}
					} else {
						// Landscape uses fastDoMoveWnd, whose upward step from 1 jumps straight to
						// 3, so here the cycle is 1, 3, 1, 0, 1.
						if (WndType < 0)
							return;
						if (m_bLoopFlag) {
							if (WndType == 3) {
								fastDoMoveWnd(true);
								m_bLoopFlag = false;
							} else
								fastDoMoveWnd(false);
						} else {
							if (WndType == 0) {
								fastDoMoveWnd(false);
								m_bLoopFlag = true;
							} else
								fastDoMoveWnd(true);
						}

					}
				} else if (nCommand == 2) {
					// Command 2 only lifts the panel from position 0 to position 1.
					if (WndType == 0)
						DoMoveWnd(false);
				}
			}
		});
	}

	void SetEnableButton1(boolean u) {
		ButtonNewView b1 = (ButtonNewView) findViewById(R.id.ChartAreaListButton1);
		b1.SetEnable(u);
	}

	void SetEnableButton2(boolean u) {
		ButtonNewView b2 = (ButtonNewView) findViewById(R.id.ChartAreaListButton2);
		b2.SetEnable(u);
	}

	/**
	 * Rounds to the nearest pixel; for example, 100 dp at density 3.0 gives 300.5, which truncates
	 * to 300.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5);
	}

	/**
	 * Black text marks rows whose status updateView treats as active, grey marks the rest, and
	 * white is used on the selected row's blue background.
	 */
	private final int SHOWTEXT_COLOR = 0xFF000000;
	private final int NOSHOWTEXT_COLOR = 0xFFA0A0A0;
	private final int SEL_NOSHOWTEXT_COLOR = 0xFFFFFFFF;

	private final int NOSEL_BACKGROUND_COLOR = 0xFFF7F7F7;
	private final int SEL_BACKGROUND_COLOR = 0xFF63BFE2;

	/**
	 * This 3.0 is only a default; the constructor replaces it with the display density.
	 */
	float m_fDensity = 3.0f;
	private int m_nSelectChartAreaID = -1;
	private ChartAreaListAdapter chartArealistAdapter = null;
	private boolean m_bScreen_portrait = true;

	/**
	 * Builds a fresh adapter and clears the selection, so any rows added earlier are dropped.
	 */
	public void CreateListView(Context context) {
		chartArealistAdapter = new ChartAreaListAdapter(context);
		m_nSelectChartAreaID = -1;

		ScrollListView c = (ScrollListView) findViewById(R.id.ChartAreaListView1);
		c.setAdapter(chartArealistAdapter);
		c.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int m_SelectItem = position;

				ChartAreaIndex pItem = chartArealistAdapter.m_ChartAreaIndexList.get(m_SelectItem);

				// A tap flips status 0 and 1. Any other status is left as it is and is reported as
				// command 8 instead of command 0.
				if (pItem.m_nStatus == 0)
					pItem.m_nStatus = 1;
				else if (pItem.m_nStatus == 1)
					pItem.m_nStatus = 0;
				else {
					chartArealistAdapter.m_ChartAreaIndexList.set(m_SelectItem, pItem);

					// The rows are repainted before the listener hears about the tap.
					updateView(m_SelectItem, pItem.m_nStatus);
					chartArealistAdapter.m_SelectItem = m_SelectItem;
					m_nSelectChartAreaID = pItem.m_nID;

					mCommand.OnCommand(8, m_view, pItem.m_nID, pItem.m_nStatus, WndType);

					return;
				}

				chartArealistAdapter.m_ChartAreaIndexList.set(m_SelectItem, pItem);

				updateView(m_SelectItem, pItem.m_nStatus);
				chartArealistAdapter.m_SelectItem = m_SelectItem;
				m_nSelectChartAreaID = pItem.m_nID;

				mCommand.OnCommand(0, m_view, pItem.m_nID, pItem.m_nStatus, WndType);

			}
		});
		c.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Once a dismiss has started, long presses are consumed and do nothing.
				if (m_bCancelWnd)
					return true;

				int m_SelectItem = position;

				ChartAreaIndex pItem = chartArealistAdapter.m_ChartAreaIndexList.get(m_SelectItem);

				updateView(m_SelectItem, pItem.m_nStatus);
				chartArealistAdapter.m_SelectItem = m_SelectItem;
				m_nSelectChartAreaID = pItem.m_nID;

				// Command 1 carries the row's status unchanged.
				mCommand.OnCommand(1, m_view, pItem.m_nID, pItem.m_nStatus, WndType);

				return true;
			}
		});
		c.setOnCommandListener(new ScrollListView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, int nValue) {
				if (nCommand == -1) {
					// A list command -1 with value 1 dismisses to the right; any other value
					// dismisses to the left.
					if (nValue == 1)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}
			}
		});
	}

	/**
	 * Searches by area id and updates only the first match; an unknown id changes nothing.
	 * notifyDataSetChanged makes the adapter rebind the rows.
	 */
	public void UpdateAreaStatus(int nAreaID, int nStatus) {
		int nSize = chartArealistAdapter.m_ChartAreaIndexList.size();
		for (int i = 0; i < nSize; i++) {
			ChartAreaIndex item = chartArealistAdapter.m_ChartAreaIndexList.get(i);
			if (item.m_nID == nAreaID) {
				item.m_nStatus = nStatus;
				chartArealistAdapter.m_ChartAreaIndexList.set(i, item);
				chartArealistAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Works in two passes. First, every visible row gets the unselected background and a text
	 * color based on its own stored status. Then, only if index is on screen, that row gets the
	 * selected background and an icon, label and colors based on the status argument.
	 */
	private void updateView(int index, int status) {
		ScrollListView ll = (ScrollListView) findViewById(R.id.ChartAreaListView1);
		int firstIndex = ll.getFirstVisiblePosition();
		int lastIndex = ll.getLastVisiblePosition();
		for (int i = firstIndex; i <= lastIndex; i++) {
			// 取出itemView
			View item = ll.getChildAt(i - firstIndex);
			item.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
			TextView tv1 = (TextView) item.findViewById(R.id.ItemTitle);
			TextView tv2 = (TextView) item.findViewById(R.id.ItemText);

			ChartAreaIndex pItem = chartArealistAdapter.m_ChartAreaIndexList.get(i);
			// Statuses 1, 3, 4, 5, 6 and 8 get black text; every other status gets grey.
			if (pItem.m_nStatus == 1 || pItem.m_nStatus == 3 || pItem.m_nStatus == 4 || pItem.m_nStatus == 5 || pItem.m_nStatus == 6 || pItem.m_nStatus == 8) {
				tv1.setTextColor(SHOWTEXT_COLOR);
				tv2.setTextColor(SHOWTEXT_COLOR);
			} else {
				tv1.setTextColor(NOSHOWTEXT_COLOR);
				tv2.setTextColor(NOSHOWTEXT_COLOR);
			}
		}
		// A selected row that is off screen is left with only the first-pass colors.
		if (index < firstIndex || index > lastIndex)
			return;

		View item = ll.getChildAt(index - firstIndex);
		item.setBackgroundColor(SEL_BACKGROUND_COLOR);

		// 图标
		int nDrawableID = R.drawable.ic_null;
		String szTitle = String.format("未知");
		int color = 0xFF208010;
		if (status == 0) {
			nDrawableID = R.drawable.ic_checkboxnull;
			szTitle = String.format("");
			color = 0xFFFFFFFF;
		} else if (status == 1) {
			nDrawableID = R.drawable.ic_checkbox;
			szTitle = String.format("选择");
		} else if (status == 3) {
			nDrawableID = R.drawable.ic_download1;
			szTitle = String.format("下载中");
		} else if (status == 4) {
			nDrawableID = R.drawable.ic_error1;
			szTitle = String.format("错误");
			color = 0xFFFF0000;
		} else if (status == 5) {
			nDrawableID = R.drawable.ic_error2;
			szTitle = String.format("错误");
			color = 0xFFFF0000;
		} else if (status == 6) {
			nDrawableID = R.drawable.ic_process;
			szTitle = String.format("处理中");
		} else if (status == 8) {
			nDrawableID = R.drawable.ic_chart;
			szTitle = String.format("已安装");
			color = 0xFFC08010;
		} else {
			color = 0xFFE0B000;
		}
		ImageView imageView = (ImageView) item.findViewById(R.id.ItemImage);
		imageView.setImageDrawable(getResources().getDrawable(nDrawableID));

		TextView tv3 = (TextView) item.findViewById(R.id.ItemStatus);
		tv3.setText(szTitle);
		tv3.setTextColor(color);

		TextView tv1 = (TextView) item.findViewById(R.id.ItemTitle);
		TextView tv2 = (TextView) item.findViewById(R.id.ItemText);

		// The selected row's text is white, but statuses 1 through 5 switch it to black. That
		// covers status 2 as well, which the first pass painted grey.
		tv1.setTextColor(SEL_NOSHOWTEXT_COLOR);
		tv2.setTextColor(SEL_NOSHOWTEXT_COLOR);
		if (status == 1 || status == 2 || status == 3 || status == 4 || status == 5) {
			tv1.setTextColor(SHOWTEXT_COLOR);
			tv2.setTextColor(SHOWTEXT_COLOR);
		}

	}

	/**
	 * Selects the first row with the given id, repaints, reports command 4 and scrolls the list to
	 * it. If no row matches, nothing happens.
	 */
	void SetToChartAreaIndex(int nAreaID) {

		for (int i = 0; i < chartArealistAdapter.m_ChartAreaIndexList.size(); i++) {
			ChartAreaIndex pItem = chartArealistAdapter.m_ChartAreaIndexList.get(i);

			if (pItem.m_nID != nAreaID)
				continue;
			ScrollListView ll = (ScrollListView) findViewById(R.id.ChartAreaListView1);
			updateView(i, pItem.m_nStatus);
			chartArealistAdapter.m_SelectItem = i;
			m_nSelectChartAreaID = pItem.m_nID;

			mCommand.OnCommand(4, m_view, pItem.m_nID, pItem.m_nStatus, WndType);
			ll.smoothScrollToPosition(i);
			break;

		}
	}

	/**
	 * The view passed to AnimationShow and handed back with every command; it is null until
	 * AnimationShow runs.
	 */
	private View m_view;

	private int last_windtype;

	/**
	 * Sets fAnimaSpeed in milliseconds per pixel so that the slide-in over m_toheight always takes
	 * 300 ms. For example, a height of 1500 gives 0.2 ms per pixel, so a later 500 px move lasts
	 * 100 ms.
	 */
	void AnimationShow(int m_towidth, int m_toheight, View m_pactview, int windtype) {
		// Row text gets the panel width minus 100 dp.
		chartArealistAdapter.nItemTextWidth = m_towidth - dip2px(100);

		fAnimaSpeed = (float) (300. / m_toheight);
		m_view = m_pactview;
		last_windtype = windtype;

		// In landscape, the panel always goes to position 3 after sliding in.
		if (!m_bScreen_portrait)
			last_windtype = 3;

		translateAnimation = new TranslateAnimation(0.0f, 0.0f, m_toheight, 0.0f);
		translateAnimation.setDuration((long) (fAnimaSpeed * m_toheight));

		startAnimation(translateAnimation);
		this.setFocusableInTouchMode(true);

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

				// The rectangles are measured only after the slide-in, once the panel is visible.
				// Positions 0 and 1 then stay at the state MakeViewRect sets, which is 1.
				MakeViewRect();

				if (last_windtype == 0 || last_windtype == 1)
					return;

				DoMoveToWnd(last_windtype);
			}
		});

	}

	/**
	 * Slides the whole panel sideways by its right edge, then reports -1 and hides it. Setting
	 * m_bCancelWnd first blocks long presses while the slide runs.
	 */
	private void DoCancelMoveWnd(boolean b) {
		m_bCancelWnd = true;

		if (b)
			translateAnimation = new TranslateAnimation(0.0f, getRight(), 0.0f, 0.0f);
		else
			translateAnimation = new TranslateAnimation(0.0f, -getRight(), 0.0f, 0.0f);

		translateAnimation.setDuration((long) (300));

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mCommand.OnCommand(-1, m_view, 0, 0, WndType);
				setVisibility(View.INVISIBLE);

			}
		});
		startAnimation(translateAnimation);
	}

	/**
	 * The same slide to the right as a dismiss, but it sends no command and leaves m_bCancelWnd
	 * unchanged.
	 */
	void CloseWorkWnd() {
		translateAnimation = new TranslateAnimation(0.0f, getRight(), 0.0f, 0.0f);

		translateAnimation.setDuration((long) (300));

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.INVISIBLE);

			}
		});
		startAnimation(translateAnimation);
	}

	public void CloseView() {
		DoCancelMoveWnd(true);
	}

	/**
	 * Returns -1 until MakeViewRect has run, otherwise a position from 0 to 3.
	 */
	int getWndType() {
		return WndType;
	}

	/**
	 * Of these type codes, only LISTVIEW_TYPE is used here, as the list's second argument to
	 * SetViewID.
	 */
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;

	/**
	 * SetMoveWnd hides items whose style is KEEPUP_KEEPDOWN at position 0 and moves every other
	 * item.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;

	/**
	 * Position 0 puts the title's bottom at the panel's bottom, 1 keeps the laid-out places, 2
	 * puts the title's top at one third of the height, and 3 puts it at the top. The value -1
	 * means not yet measured.
	 */
	private int WndType = -1;

	private void AppendViewItem(int nViewID, int nViewMoveUpType, int keepUpDownStyle) {
		// 各类属性添加
		ViewItem pItem = new ViewItem();

		pItem.SetViewID(nViewID, nViewMoveUpType, keepUpDownStyle);

		m_ViewItemArray.add(pItem);
	}

	private ArrayList<ViewItem> m_ViewItemArray;
	/**
	 * The title bar's rectangle relative to the panel, with its top replaced by WorkView's top;
	 * every vertical offset is measured from it.
	 */
	private Rect m_StartTitleRect = null;

	/**
	 * Gives the layout's left and top in the window, the space of getGlobalVisibleRect.
	 */
	private void getCurrentLeftTopOnScreen(int[] xy) {
		ViewGroup layout = ChartAreaListLayout.this;
		Point ptWindow = new Point();
		// Only the offset point is kept; the visible rectangle is thrown away.
		layout.getGlobalVisibleRect(new Rect(), ptWindow);
		xy[0] = ptWindow.x;
		xy[1] = ptWindow.y;
	}

	/**
	 * Records the children's rectangles relative to the panel origin, once; later calls return at
	 * the WndType guard.
	 */
	private void MakeViewRect() {
		int[] xy = new int[2];
		getCurrentLeftTopOnScreen(xy);
		if (WndType >= 0)
			return;
		WndType = 1;
		m_ViewItemArray = new ArrayList<ViewItem>();
		AppendViewItem(R.id.WorkView, MOVEUP_MOVEDOWN, MOVEUP_KEEPDOWN);
		AppendViewItem(R.id.WorkTitleView, MOVEUP_MOVEDOWN, MOVEUP_MOVEDOWN);
		AppendViewItem(R.id.ChartAreaListView1, LISTVIEW_TYPE, MOVEUP_KEEPDOWN);
		if (!m_bScreen_portrait)
			AppendViewItem(R.id.LineView, MOVEUP_MOVEDOWN,MOVEUP_KEEPDOWN);

		AppendViewItem(R.id.ChartAreaListButton1, MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);
		AppendViewItem(R.id.ChartAreaListButton2, MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);

		m_StartTitleRect = new Rect();

		int i = 0;
		for (i = 0; i < m_ViewItemArray.size(); i++) {
			ViewItem pItem = m_ViewItemArray.get(i);
			pItem.MakeViewRect(this, xy[0], xy[1]);
		}

		TitleBarView tb = (TitleBarView) findViewById(R.id.WorkTitleView);
		tb.getGlobalVisibleRect(m_StartTitleRect);
		m_StartTitleRect.offset(-xy[0], -xy[1]);

		Rect workViewRect = new Rect();
		View workview = (View) findViewById(R.id.WorkView);
		workview.getGlobalVisibleRect(workViewRect);
		workViewRect.offset(-xy[0], -xy[1]);

		m_StartTitleRect.top = workViewRect.top;
	}

	/**
	 * Applies the same vertical offset to every recorded item. For example, with height 1200 and a
	 * title rectangle from 60 to 180, position 0 gives 1020, 1 gives 0, 2 gives 400 - 60 = 340 and
	 * 3 gives -60.
	 */
	private void SetMoveWnd(int nWndType) {
		WndType = nWndType;

		int nToTop = (WndType == 0) ? getHeight() - m_StartTitleRect.bottom : ((WndType == 1) ? 0 : ((WndType == 2) ? getHeight() * 1 / 3 - m_StartTitleRect.top
				: 0 - m_StartTitleRect.top));
		int i = 0;
		int t = -m_StartTitleRect.left;
		int b = -m_StartTitleRect.left;
		for (i = 0; i < m_ViewItemArray.size(); i++) {
			ViewItem pItem = m_ViewItemArray.get(i);
			// At position 0 the buttons are hidden instead of moved.
			if (WndType == 0 && pItem.m_nMoveStyle == KEEPUP_KEEPDOWN)
				pItem.HideKeepUpDownItem(this);
			else {
				pItem.MoveViewRect(this, t, nToTop, b, nToTop);
			}
		}
	}

	/**
	 * Jumps from position 1 straight to 2 or 3 and ignores any other value. The children are
	 * placed at the target first, and the animation starts displaced by nToTop, which is the
	 * negative of the target offset, so the slide begins where the children were.
	 */
	private void DoMoveToWnd(int windtype) {
		if (windtype == 2) {
			WndType = 2;
		} else if (windtype == 3) {
			WndType = 3;
		} else
			return;
		int nToTop = (WndType == 2) ? (m_StartTitleRect.top - getHeight() * 1 / 3) : ((WndType == 3) ? (m_StartTitleRect.top) : 0);
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0.0f, 0.0f, nToTop, 0.0f);
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nToTop)));
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the animation ends, clearing it and reapplying the offsets leaves the
				// children at their real positions with no animation transform left on them.
				clearAnimation();
				SetMoveWnd(WndType);
				ChartAreaListLayout.this.setVisibility(View.VISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}

	/**
	 * Shared by every slide; starting a new one replaces the previous animation.
	 */
	private Animation translateAnimation = null;

	/**
	 * The end listener reads this flag, so a new move that starts before the last one ends changes
	 * which branch runs there.
	 */
	private boolean m_bDownUpFlag = false;
	/**
	 * Milliseconds per pixel of movement; AnimationShow replaces this default.
	 */
	private float fAnimaSpeed = ((float) 0.1);

	/**
	 * True steps down (3 to 1, 2 to 1, 1 to 0), and false steps up one place (0 to 1, 1 to 2, 2 to
	 * 3). Any other starting state returns without moving. nToTop is the difference between the
	 * two positions' offsets.
	 */
	private void DoMoveWnd(boolean bDownUpFlag) {
		m_bDownUpFlag = bDownUpFlag;
		int nToTop = 0;
		if (m_bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				nToTop = m_StartTitleRect.top;
			} else if (WndType == 2) {
				WndType = 1;
				nToTop = m_StartTitleRect.top - getHeight() * 1 / 3;

			} else if (WndType == 1) {
				WndType = 0;
				nToTop = getHeight() - m_StartTitleRect.bottom;
			} else {
				return;
			}
		} else {
			if (WndType == 0) {
				WndType++;
				nToTop = getHeight() - m_StartTitleRect.bottom;
			} else if (WndType == 1) {
				WndType++;
				nToTop = m_StartTitleRect.top - getHeight() * 1 / 3;
			} else if (WndType == 2) {
				WndType++;
				// From 2 to 3 the offset changes from height/3 - top to -top, a difference of
				// exactly height/3.
				nToTop = getHeight() * 1 / 3;
			} else {
				return;
			}
		}
		if (m_bDownUpFlag)
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, nToTop);
		else {
			// Upward moves apply the new state first and animate from the old place, which lies
			// nToTop below.
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, nToTop, 0.0f);
		}

		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nToTop)));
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
				if (m_bDownUpFlag) {
					SetMoveWnd(WndType);
				}
				ChartAreaListLayout.this.setVisibility(View.VISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}

	/**
	 * The same as DoMoveWnd except that moving up from position 1 goes straight to 3, a distance
	 * equal to the title's top.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag) {
		m_bDownUpFlag = bDownUpFlag;
		int nToTop = 0;
		if (m_bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				nToTop = m_StartTitleRect.top;
			} else if (WndType == 2) {
				WndType = 1;
				nToTop = m_StartTitleRect.top - getHeight() * 1 / 3;

			} else if (WndType == 1) {
				WndType = 0;
				nToTop = getHeight() - m_StartTitleRect.bottom;
			} else {
				return;
			}
		} else {
			if (WndType == 0) {
				WndType++;
				nToTop = getHeight() - m_StartTitleRect.bottom;
			} else if (WndType == 1) {
				WndType += 2;
				nToTop = m_StartTitleRect.top;
			} else if (WndType == 2) {
				WndType++;
				nToTop = getHeight() * 1 / 3;
			} else {
				return;
			}
		}
		if (m_bDownUpFlag)
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, nToTop);
		else {
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, nToTop, 0.0f);
		}

		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(nToTop)));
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
				if (m_bDownUpFlag) {
					SetMoveWnd(WndType);
				}
				ChartAreaListLayout.this.setVisibility(View.VISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}

	/**
	 * Set by DoCancelMoveWnd, and checked by the long-press handler.
	 */
	private boolean m_bCancelWnd = false;

	/**
	 * Appends a row to the adapter and clears the adapter's selected index; the panel's own
	 * selected id is left unchanged.
	 */
	void AppendData(int nID, int m_nStatus, int m_FileSize, String m_sAreaName, String m_sAreaNo, float m_dLeft, float m_dTop, float m_dRight, float m_dBottom) {
		ChartAreaIndex pItem = new ChartAreaIndex();

		pItem.m_nID = nID;
		pItem.m_nStatus = m_nStatus;
		pItem.m_FileSize = m_FileSize;
		pItem.m_sAreaName = m_sAreaName;
		pItem.m_sAreaNo = m_sAreaNo;
		pItem.m_dLeft = m_dLeft;
		pItem.m_dTop = m_dTop;
		pItem.m_dRight = m_dRight;
		pItem.m_dBottom = m_dBottom;

		chartArealistAdapter.m_ChartAreaIndexList.add(pItem);

		chartArealistAdapter.m_SelectItem = -1;

	}

	/**
	 * Returns the top-left corner of WorkView's visible part in window coordinates.
	 */
	Point GetWorkViewPoint() {
		View workview = (View) findViewById(R.id.WorkView);
		Rect rect = new Rect();
		workview.getGlobalVisibleRect(rect);

		return new Point(rect.left, rect.top);
	}

	/**
	 * These touch points are in window coordinates, the same space as WorkView's global rectangle.
	 */
	private int beforeX = 0;

	private int beforeY = 0;
	private int afterX = 0;

	private int afterY = 0;

	private boolean bTouchDown = false;
	private int m_TouchSlop;
	private VelocityTracker vTracker = null;
	/**
	 * Pixels per second, because velocities are computed with 1000 as the units argument.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] rrr = new int[2];
		Rect rect = new Rect();
		View workview = (View) findViewById(R.id.WorkView);
		workview.getGlobalVisibleRect(rect);

		getCurrentLeftTopOnScreen(rrr);

		int px = rrr[0] + (int) (event.getX() + 0.5);
		int py = rrr[1] + (int) (event.getY() + 0.5);

		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && rect.contains(px, py)) {
				beforeX = px;
				beforeY = py;
				if (vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && bTouchDown)// 手指处于拖动状态
			{
				vTracker.addMovement(event); // 将数据添加到VelocityTracker实例
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP && bTouchDown)// 手指离开屏幕
			{
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);
				afterX = px;
				afterY = py;
				bTouchDown = false;// bTouchDown 是否有点击事件发生标志，初始化时为false
				if (Math.abs(afterX - beforeX) < m_TouchSlop && Math.abs(afterY - beforeY) < m_TouchSlop) {
					// movement within touch slop: treated as a tap
				} else if (Math.abs(afterX - beforeX) > 1.7321 * Math.abs(afterY - beforeY) && Math.abs(afterX - beforeX) > m_TouchSlop * 3
						&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
					if (afterX > beforeX) {// 向右侧滑动
						DoCancelMoveWnd(true);
					} else {// 向左侧滑动
						DoCancelMoveWnd(false);
					}

				} else if (Math.abs(afterY - beforeY) > 1.7321 * Math.abs(afterX - beforeX) && Math.abs(afterY - beforeY) > 3 * m_TouchSlop
						&& Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
					if (afterY > beforeY) {// 向下侧滑动
						DoMoveWnd(true);
					} else {// 向上侧滑动
						DoMoveWnd(false);
					}
				}
				// The up event is consumed whether or not it counted as a gesture.
				return true;
			}

		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key dismisses the panel to the right and reports -1.
			DoCancelMoveWnd(true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	};

	/**
	 * While this is true, title command 1 raises the panel; it turns false when the panel reaches
	 * the top position.
	 */
	private boolean m_bLoopFlag = true;

	/**
	 * The WndType guard keeps SetMoveWnd from reading m_StartTitleRect before MakeViewRect has
	 * created it.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// A layout pass puts children back at their inflated positions, so every recorded state is
		// reapplied here.
		if (WndType >= 0)
			SetMoveWnd(WndType);
	}
}
