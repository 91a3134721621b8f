/*
 * Shows a sliding panel that holds a checkable list of course entries and two action buttons, and
 * reports what the user does to an OnCommandListener as numbered commands. The caller must
 * register a listener and call CreateListView before AppendData, AnimationShow or any touch,
 * because those paths use the adapter and the listener without null checks. AnimationShow slides
 * the panel in and, when that animation ends, MakeViewRect records each child's starting rect.
 * SetMoveWnd then offsets those children for one of four vertical positions in WndType, and the
 * movers change that position in response to title-bar commands and vertical swipes. Sideways
 * swipes, the back key and title or list commands dismiss the panel through DoCancelMoveWnd.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BTcourseListLayout extends RelativeLayout {
    
	/**
	 * Command codes sent by this layout: 0 row click, 1 row long click, 2 show flag set, 3 row
	 * removed, 4 scrolled to a course, 5 first button, 6 second button, 7 checked state set, and
	 * -1 panel closed. For -1 the course ID is -1 after a cancel and 0 after CloseWorkWnd.
	 */
	public interface OnCommandListener { 
		public abstract void OnCommand(int nCommand, View view, int nCourseID, boolean bShowFlag, boolean bSelected, int nWndType);
	}

private OnCommandListener mCommand = null; 

public void setOnCommandListener(OnCommandListener listener){ 
	mCommand = listener; 
}
	
/**
 * ARGB colours. Shown rows get black text and hidden rows grey. On the highlighted row, hidden
 * entries get white text on the blue background.
 */
private final int SHOWTEXT_COLOR = 0xff000000;
private final int NOSHOWTEXT_COLOR = 0xffa0a0a0;
private final int SEL_NOSHOWTEXT_COLOR = 0xffffffff;
private final int NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;
private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;

/**
 * Course ID of the highlighted row, or -1 when no row is highlighted. The first button ignores
 * clicks while this value is negative.
 */
private int m_nSelectCourseID = -1;

void SetEnableButton1(boolean bEnable) {
	ButtonNewView buttonnewview1 = (ButtonNewView)findViewById(R.id.CourseListButton1);
	buttonnewview1.SetEnable(bEnable);
}

void SetEnableButton2(boolean bEnable) {
	ButtonNewView buttonnewview2 = (ButtonNewView)findViewById(R.id.CourseListButton2);
	buttonnewview2.SetEnable(bEnable);
}

/**
 * Holds 3 only until the constructor reads the real display density. dip2px rounds by adding 0.5
 * before truncating: 54 dp at density 2.75 gives 148.5 + 0.5, which becomes 149 px.
 */
float m_fDensity = 3;

private int dip2px(float dpValue) {    
    return (int) (dpValue * m_fDensity + 0.5);
} 

/**
 * The context is cast to Activity to inflate the portrait or landscape layout, so it must be an
 * Activity. Both buttons start disabled, and the caller enables them with SetEnableButton1 and
 * SetEnableButton2.
 */
public BTcourseListLayout(Context context, boolean bScreen_portrait) {
	super(context);
	m_bScreen_portrait = bScreen_portrait;
	
	if (m_bScreen_portrait) {
	((Activity)getContext()).getLayoutInflater().inflate(R.layout.coursesellist_layout, this);
	} else {
	((Activity)getContext()).getLayoutInflater().inflate(R.layout.coursesellist_layout_land, this);	
	}
	
	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	
	m_fDensity = context.getResources().getDisplayMetrics().density;
	ButtonNewView buttonnewview1 = (ButtonNewView)findViewById(R.id.CourseListButton1);
	buttonnewview1.SetTitle("图上定位");
	buttonnewview1.SetEnable(false);
	buttonnewview1.setOnCommandListener(new ButtonNewView.OnCommandListener() {
		public void OnCommand(int nCommand, int nParam) {
		    if (m_nSelectCourseID < 0) {
		    	return;
		    }

			// Passes the highlighted course ID with command 5.
			mCommand.OnCommand(5, m_view, m_nSelectCourseID, true, false, WndType);
		}				
	});
	
	ButtonNewView buttonnewview2 = (ButtonNewView)findViewById(R.id.CourseListButton2);
	buttonnewview2.SetTitle("开始蓝牙发送");
	buttonnewview2.SetEnable(false);
	buttonnewview2.setOnCommandListener(new ButtonNewView.OnCommandListener() {
		public void OnCommand(int nCommand, int nParam) {
			// Command 6 carries no course, so the ID is 0.
			mCommand.OnCommand(6, m_view, 0, true, false, WndType);
		}				
	});
	
	// Title bar commands: -1 dismisses sideways (to the right when nParam > 0), 0 makes one fast
	// step down or up, 1 steps through the positions in turn, and 2 raises the panel from its
	// lowest position. Commands 0 and 1 do nothing before MakeViewRect has set WndType.
	TitleBarView titlebarview = (TitleBarView)findViewById(R.id.WorkTitleView);
    titlebarview.SetTitleString(R.drawable.ic_btcourse, "蓝牙发送航线");
	titlebarview.setOnCommandListener(new TitleBarView.OnCommandListener() {
		public void OnCommand(int nCommand, int nParam) {
			if (nCommand == -1) {
				if (nParam > 0) {
					DoCancelMoveWnd(true);
				} else {
					DoCancelMoveWnd(false);
				}
			} else if (nCommand == 0) {
				if (WndType >= 0) {
					if (nParam > 0) {
						fastDoMoveWnd(true);
					} else {
						fastDoMoveWnd(false);
					}
				}
			} else if (nCommand == 1) {
				// m_bLoopFlag gives the direction of the cycle. Starting at 1 going up, the
				// portrait cycle visits 2 and 3, then jumps down to 1 and turns the flag off.
				// Going down it reaches 0, then steps up to 1 and turns the flag back on.
				// Landscape uses fastDoMoveWnd, which goes from 1 straight to 3.
				if (m_bScreen_portrait) {
				if (WndType >= 0) {
					if (m_bLoopFlag) {
						if (WndType == 3) {
							DoMoveWnd(true);
							m_bLoopFlag = false;
						} else {
							DoMoveWnd(false);
						}
					} else {
						if (WndType == 0) {
							DoMoveWnd(false);							
							m_bLoopFlag = true;
						} else {
							DoMoveWnd(true);							
						}
					}
				} } else {
					if (WndType >= 0) {
						if (m_bLoopFlag) {
							if (WndType == 3) {
								fastDoMoveWnd(true);
								m_bLoopFlag = false;
							} else {
								fastDoMoveWnd(false);
							}
						} else {
							if (WndType == 0) {
								fastDoMoveWnd(false);
								m_bLoopFlag = true;
							} else {
								fastDoMoveWnd(true);							
							}
						}
					}						
				}
				
			} else if (nCommand == 2) {
				if (WndType == 0) {
					DoMoveWnd(false);
				}	
			}
		}				
	});
}

/**
 * Move styles handed to ViewItem. SetMoveWnd hides KEEPUP_KEEPDOWN items at position 0 and offsets
 * every other item.
 */
private final int MOVEUP_MOVEDOWN = 0;
private final int MOVEUP_KEEPDOWN = 1;
private final int KEEPUP_KEEPDOWN = 2;

private final int VIEW_TYPE = 0;
private final int TEXTVIEW_TYPE = 1;
private final int IMAGEVIEW_TYPE = 2;
private final int EDITTEXT_TYPE = 3;
private final int BUTTON_TYPE = 4;
private final int IMAGEBUTTON_TYPE = 5;
private final int LISTVIEW_TYPE = 6;

/**
 * Built once by MakeViewRect. Its order is the order in which SetMoveWnd moves the items.
 */
private ArrayList<ViewItem> m_ViewItemArray;

private BTcourseListAdapter btcourselistAdapter = null;

/**
 * Replaces the adapter with an empty one and clears the highlight. This must run before
 * AppendData, because every list method reads btcourselistAdapter.
 */
public void CreateListView(Context context) {
	
	btcourselistAdapter = new BTcourseListAdapter(context);	
	m_nSelectCourseID = -1;	
	final ScrollListView listview = (ScrollListView) findViewById(R.id.CourseListView1);
	listview.setAdapter(btcourselistAdapter);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int m_SelectItem, long id) {
			// A click toggles the row's checked state, highlights the row, makes it the current
			// course and reports command 0.
			ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(m_SelectItem);
			showcourseclass.m_bSelected = !showcourseclass.m_bSelected;
			btcourselistAdapter.m_CourseClassList.set(m_SelectItem, showcourseclass);
			updateView(m_SelectItem, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, true);
			btcourselistAdapter.m_SelectItem = m_SelectItem;
			m_nSelectCourseID = showcourseclass.m_nID;
			mCommand.OnCommand(0, m_view, m_nSelectCourseID, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, WndType);
		}
	});

	listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> parent, View view, int m_SelectItem, long id) {

			// Once a dismissal has begun, long clicks are swallowed. Returning true also prevents
			// a click from following the long press.
			if (m_bCancelWnd) {
				return true;
			}

			ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(m_SelectItem);
			updateView(m_SelectItem, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, true);
			btcourselistAdapter.m_SelectItem = m_SelectItem;
			m_nSelectCourseID = showcourseclass.m_nID;
			mCommand.OnCommand(1, m_view, showcourseclass.m_nID, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, WndType);
			return true;
		}
	});

	// The list forwards a sideways dismiss as command -1, going right when nParam is 1 and left
	// otherwise.
	listview.setOnCommandListener(new ScrollListView.OnCommandListener() {
		public void OnCommand(int nCommand, int nParam) {
			if (nCommand == -1) {
				if (nParam == 1) {
					DoCancelMoveWnd(true);
				} else {
					DoCancelMoveWnd(false);
				}
			}
		}				
	});

}

/**
 * Recolours only rows that are on screen. Every visible child first gets the unselected background
 * and the text colour for its show flag. Then the row at index, if visible, gets its checkbox
 * image, the highlight background when asked for, and its text colour. The child index is the
 * adapter position minus the first visible position: if the first visible position is 5, index 7
 * is child 2.
 */
private void updateView(int index , boolean bShowFlag, boolean bSelected, boolean bHighlight) {
	ScrollListView listview = (ScrollListView) findViewById(R.id.CourseListView1);  
	int visiblepos = listview.getFirstVisiblePosition();
	int lastpos = listview.getLastVisiblePosition();
	for (int i = visiblepos; i <= lastpos; i++)  {
		View view = listview.getChildAt(i - visiblepos);
		view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
		TextView titleview = (TextView) view.findViewById(R.id.ItemTitle);
		TextView textview = (TextView) view.findViewById(R.id.ItemText);
		// Looks up the entry by adapter position, so this list must be the one backing the
		// adapter.
		if (btcourselistAdapter.m_CourseClassList.get(i).m_bShowFlag) {
	    titleview.setTextColor(SHOWTEXT_COLOR);
		textview.setTextColor(SHOWTEXT_COLOR);		
		} else {
		 	titleview.setTextColor(NOSHOWTEXT_COLOR);
		    textview.setTextColor(NOSHOWTEXT_COLOR);						
		}
	}
	if (index>=visiblepos && index<=lastpos) {
		View view = listview.getChildAt(index - visiblepos);
		if (bHighlight) {
			view.setBackgroundColor(SEL_BACKGROUND_COLOR);
		}

		ImageView imageview = (ImageView) view.findViewById(R.id.ItemImage);
		int nImageID;
		if (bSelected) {
			nImageID = R.drawable.ic_checkbox;
		} else {
			nImageID = R.drawable.ic_checkboxnull;
		}
		imageview.setImageDrawable(getResources().getDrawable(nImageID));

		TextView titleview = (TextView) view.findViewById(R.id.ItemTitle);
		TextView textview = (TextView) view.findViewById(R.id.ItemText);
		// White is set first and replaced by black when the entry is shown. On the highlighted
		// row, hidden entries therefore read white on blue.
		titleview.setTextColor(SEL_NOSHOWTEXT_COLOR);
		textview.setTextColor(SEL_NOSHOWTEXT_COLOR);	
		if (bShowFlag) {
			titleview.setTextColor(SHOWTEXT_COLOR);
			textview.setTextColor(SHOWTEXT_COLOR);
		}
	}	
}

/**
 * Adds the entry at the end, unchecked, and clears the adapter's selected index.
 */
void AppendData(boolean bShowFlag, int nCourseID, String sCourseName, int nModifyTime, float fLatitude, float fLongitude) {
	ShowCourseClass showcourseclass = new ShowCourseClass();
	showcourseclass.m_bShowFlag = bShowFlag;
	showcourseclass.m_nID = nCourseID;
	showcourseclass.m_sCourseName = sCourseName;
	showcourseclass.m_nModifyTime = nModifyTime;
	showcourseclass.fLatitude = fLatitude;
	showcourseclass.fLongitude = fLongitude;
	showcourseclass.m_bSelected = false;
	btcourselistAdapter.m_CourseClassList.add(showcourseclass);
	
	btcourselistAdapter.m_SelectItem = -1;
}

/**
 * Acts on the first entry with a matching ID: it highlights the row, makes it current, reports
 * command 4 and scrolls it into view. With no match it does nothing. The recolouring happens
 * before the scroll, so it only covers rows visible at that moment.
 */
void SetScrollToCourse(int nCourseID) {
	int i;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_nID == nCourseID) {
		   ScrollListView listview = (ScrollListView) findViewById(R.id.CourseListView1);
		   updateView(i, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, true);
		   btcourselistAdapter.m_SelectItem = i;
		   m_nSelectCourseID = showcourseclass.m_nID;
		   mCommand.OnCommand(4, m_view, m_nSelectCourseID, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, WndType);
	       listview.smoothScrollToPosition(i);
		   break;
	   }
	}
}

/**
 * Returns false for an empty list and stops at the first checked entry.
 */
boolean CheckAnySelect() {
	int i;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_bSelected) {
		   return true;
	   }
	}	
	return false;
}

/**
 * Keeps the highlight only if the course was already the current one. It then makes the course
 * current and reports command 7. Only the first matching ID is changed.
 */
void SetCourseLineSelected(int nCourseID, boolean bSelected) {
	int i;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_nID == nCourseID) {
		   showcourseclass.m_bSelected = bSelected;
		   btcourselistAdapter.m_CourseClassList.set(i, showcourseclass);
		   if (m_nSelectCourseID == nCourseID) {
			   updateView(i, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, true);
		   } else {
			   updateView(i, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, false);   
		   }
		   btcourselistAdapter.m_SelectItem = i;
		   m_nSelectCourseID = showcourseclass.m_nID;
		   mCommand.OnCommand(7, m_view, showcourseclass.m_nID, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, WndType);
		   break;
	   }
	}		
}

/**
 * The first pass counts checked entries so the array has exactly that size, and the second pass
 * fills it in list order. For IDs 4, 9 and 6 checked as yes, no, yes, the result is {4, 6}. With
 * nothing checked it returns an empty array.
 */
int[] GetSelectedIDArray() {
	int i;
	int nSelectedCount = 0;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
		ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
		if (showcourseclass.m_bSelected) {
			nSelectedCount++;
		}
	}
	
	int nIDArray[] = new int[nSelectedCount];
	
	int j = 0;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_bSelected) {
		   nIDArray[j] = showcourseclass.m_nID;
		   j++;
	   }
	}
	return nIDArray;
}

/**
 * Works like SetCourseLineSelected, but it changes the show flag and reports command 2.
 */
void SetCourseLineShow(int nCourseID, boolean bShowFlag) {
	int i;
	for (i = 0; i < btcourselistAdapter.m_CourseClassList.size(); i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_nID == nCourseID) {
		   showcourseclass.m_bShowFlag = bShowFlag;
		   btcourselistAdapter.m_CourseClassList.set(i, showcourseclass);
		   if (m_nSelectCourseID == nCourseID) {
			   updateView(i, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, true);
		   } else {
			   updateView(i, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, false);   
		   }
		   btcourselistAdapter.m_SelectItem = i;
		   m_nSelectCourseID = showcourseclass.m_nID;
		   mCommand.OnCommand(2, m_view, showcourseclass.m_nID, showcourseclass.m_bShowFlag, showcourseclass.m_bSelected, WndType);
		   break;
	   }
	}		
}

/**
 * Returns immediately after the removal, so the loop never reads past the shortened list against
 * the old arraysize. It clears the highlight, refreshes the adapter and reports command 3 with ID
 * -1. It returns false when no entry matches.
 */
boolean RemoveCourseLineFromList(int nCourseID) {
	int i;
	int arraysize = btcourselistAdapter.m_CourseClassList.size();
	for (i = 0; i < arraysize; i++) {
	   ShowCourseClass showcourseclass = btcourselistAdapter.m_CourseClassList.get(i);
	   if (showcourseclass.m_nID == nCourseID) {
		   btcourselistAdapter.m_CourseClassList.remove(i);
		   btcourselistAdapter.m_SelectItem = -1;
		   m_nSelectCourseID = -1;
		   btcourselistAdapter.notifyDataSetChanged();
		   mCommand.OnCommand(3, m_view, -1, false, false, WndType);
		   return true;
	   }
	}
	return false;
}

//////////////////////////////////// animation ///////////////////////////////////
private boolean m_bScreen_portrait = true;

/**
 * Each move or close builds a new animation into this field, replacing the previous one.
 */
private Animation translateAnimation = null;

/**
 * Milliseconds per pixel of travel. AnimationShow sets it so the entry slide takes 300 ms. With a
 * 1200 px entry distance it becomes 0.25, so a later 400 px move lasts 100 ms.
 */
private float fAnimaSpeed = (float) 0.1;

// -1 until the layout is measured, then 0 (lowest position) up to 3 (highest position)
private int WndType = -1;

/**
 * The title bar's rect relative to this layout at its first measurement, with top replaced by
 * WorkView's top. Every offset in SetMoveWnd, DoMoveWnd and DoMoveToWnd is derived from it.
 */
private Rect m_StartTitleRect = null;

private boolean bTouchDown = false;

private VelocityTracker vTracker = null;

/**
 * Window coordinates of the touch at ACTION_DOWN (before) and ACTION_UP (after).
 */
private int beforeX,beforeY,afterX,afterY;

private int mTouchSlop;

/**
 * Pixels per second, because onTouchEvent computes velocity over 1000 ms units.
 */
private final float MIN_MOUSEMOVE_SPEED = 1000;

/**
 * Row text width is the given width minus 54 dp. The whole layout slides up from nDistance pixels
 * below its place. In landscape the stored position is forced to 3, so the panel ends at the top.
 */
void AnimationShow(int nWidth, int nDistance, View view, int nLastWindType) {
	
	btcourselistAdapter.nItemTextWidth = nWidth - dip2px(54);
	
	m_view = view;
	
	fAnimaSpeed = (float) (300.00 / nDistance);
	
	last_windtype = nLastWindType;
	
	if (!m_bScreen_portrait) {
	last_windtype = 3;	
	}
	
	translateAnimation = new TranslateAnimation(0, 0,nDistance, 0);
	translateAnimation.setDuration((long)(fAnimaSpeed * nDistance));
	startAnimation(translateAnimation);
	
	// Lets the layout take focus, so that onKeyUp can receive the back key.
	setFocusableInTouchMode(true);

	translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		// MakeViewRect needs the final on-screen layout, so it runs only after the slide.
		// Positions 2 and 3 are then animated to; 0, 1 and any other value leave the panel at 1.
		public void onAnimationEnd(Animation animation) {
		    setVisibility(VISIBLE);
		    MakeViewRect();

		    if (last_windtype != 0 && last_windtype != 1) {
				DoMoveToWnd(last_windtype);
		    }
		}
	});		    
}

private boolean m_bCancelWnd = false;

/**
 * Setting m_bCancelWnd blocks long clicks during the exit. The panel slides horizontally by
 * getRight() pixels over 300 ms, then reports -1 with course ID -1 and hides itself.
 */
private void DoCancelMoveWnd(boolean bToRight) {
	m_bCancelWnd = true;
	if (bToRight) {
		translateAnimation = new TranslateAnimation(0, getRight(),0, 0);
	} else {
		translateAnimation = new TranslateAnimation(0, -getRight(),0, 0);		
	}
	translateAnimation.setDuration(300);
	translateAnimation.setAnimationListener(new Animation.AnimationListener(){
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			mCommand.OnCommand(-1, m_view, -1, false, false, WndType);
			setVisibility(INVISIBLE);
		}
	});
	startAnimation(translateAnimation);
}

/**
 * Always exits to the right and leaves m_bCancelWnd unchanged. It reports course ID 0, so the
 * listener can tell this close from a cancel.
 */
void CloseWorkWnd() {
	translateAnimation = new TranslateAnimation(0, getRight(),0, 0);
	translateAnimation.setDuration(300);
	translateAnimation.setAnimationListener(new Animation.AnimationListener(){
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			mCommand.OnCommand(-1, m_view, 0, false, false, WndType);
			setVisibility(INVISIBLE);
		}
	});
	startAnimation(translateAnimation);
}

/**
 * Direction of the title-bar cycle: true means the next step goes up.
 */
private boolean m_bLoopFlag = true;

int getWndType() {
	return WndType;
}

/**
 * The position to restore once the entry slide ends.
 */
private int last_windtype;
/**
 * The view passed to every listener call. AnimationShow stores it.
 */
private View m_view;

private void AppendViewItem(int nViewID, int nViewType, int nMoveStyle) {
	ViewItem viewitem = new ViewItem();
	viewitem.SetViewID(nViewID, nViewType, nMoveStyle);
	m_ViewItemArray.add(viewitem);
}

/**
 * These are the position in the window, the space that getGlobalVisibleRect gives rects in.
 */
private void getCurrentLeftTopOnScreen(int[] location) {
	 // Fills location[0] and location[1], so the array must have at least two slots.
	 Point ptWindow = new Point();
	 getGlobalVisibleRect(new Rect(), ptWindow);
	 location[0] = ptWindow.x;
	 location[1] = ptWindow.y;
}

/**
 * Does its work only on the first call, guarded by WndType < 0. It sets position 1, the unmoved
 * layout, and lists the children to move with their styles. Landscape also moves LineView. Each
 * ViewItem records its rect relative to this layout's origin.
 */
private void MakeViewRect() {
    int location[]=new int[2];
    getCurrentLeftTopOnScreen(location);
    if (WndType < 0) {
    WndType = 1;	
    m_ViewItemArray = new ArrayList<ViewItem>();
    AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_KEEPDOWN);
    AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
    AppendViewItem(R.id.CourseListView1, LISTVIEW_TYPE, MOVEUP_KEEPDOWN);
    if (!m_bScreen_portrait) {
       AppendViewItem(R.id.LineView, VIEW_TYPE, MOVEUP_KEEPDOWN);
    }
    AppendViewItem(R.id.CourseListButton1, VIEW_TYPE, KEEPUP_KEEPDOWN);
    AppendViewItem(R.id.CourseListButton2, VIEW_TYPE, KEEPUP_KEEPDOWN);
    
    m_StartTitleRect = new Rect();
    int m;
    for (m = 0; m < m_ViewItemArray.size(); m++) {
    	ViewItem viewitem = m_ViewItemArray.get(m);
    	viewitem.MakeViewRect(this, location[0], location[1]);
    }
    
    View m_MainTitleBarView = findViewById(R.id.WorkTitleView);
    ((TitleBarView )m_MainTitleBarView).getGlobalVisibleRect(m_StartTitleRect);
    m_StartTitleRect.offset(-location[0],-location[1]); 
    
    Rect rect = new Rect();
    findViewById(R.id.WorkView).getGlobalVisibleRect(rect);
    rect.offset(-location[0],-location[1]); 
    
    // Replacing top with WorkView's top makes the upward offsets measure from the panel's upper
    // edge, not from the title's top.
    m_StartTitleRect.top = rect.top;
    }    
}

/**
 * Offsets per position: 0 puts the title's bottom at the layout bottom, 1 adds no offset, 2 puts
 * the panel top at one third of the height, and 3 puts it at the top. With height 1800, top 900
 * and bottom 1050, the offsets are 750, 0, -300 and -900. The x offset moves items to the left
 * edge.
 */
private void SetMoveWnd(int nWndType) {
	
	WndType = nWndType;
	int nYOffset;
	if (WndType == 0) {
		nYOffset = getHeight() - m_StartTitleRect.bottom;
	} else if (WndType == 1) {
		nYOffset = 0;
	} else if (WndType == 2) {
		nYOffset = getHeight() * 1 / 3 - m_StartTitleRect.top;
	} else {
		nYOffset = 0 - m_StartTitleRect.top;
	}
	int nXOffset = -m_StartTitleRect.left;

	int nXOffset2 = -m_StartTitleRect.left; 
	int nYOffset2 = nYOffset;
	
	int m;
	for (m = 0; m < m_ViewItemArray.size(); m++) {
		ViewItem viewitem = m_ViewItemArray.get(m);
		if ((WndType == 0) && (viewitem.m_nMoveStyle == KEEPUP_KEEPDOWN)) {
			viewitem.HideKeepUpDownItem(this);
		} else {
		viewitem.MoveViewRect(this, nXOffset, nYOffset, nXOffset2, nYOffset2);	
		}
	}
}
             
/**
 * Applies the final offsets first, then animates from nDistance below back to zero, so the panel
 * seems to rise from position 1. For position 3 with top 900, it starts 900 px lower. Values other
 * than 2 and 3 return without moving.
 */
private void DoMoveToWnd(int wndtype) {
	int nDistance;
	if (wndtype == 2) {
		WndType = 2;
		nDistance = m_StartTitleRect.top - getHeight()*1/3;
	} else if (wndtype == 3) {
		WndType = 3;
		nDistance = m_StartTitleRect.top + 0;
	} else {
		return;
	}
	
	SetMoveWnd(WndType);
	
	translateAnimation = new TranslateAnimation(0, 0, nDistance, 0);
	translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(nDistance)));
	translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		// Clearing the animation before reapplying the offsets stops the last frame's translation
		// from adding to the new positions.
		public void onAnimationEnd(Animation animation) {
			clearAnimation();

			SetMoveWnd(WndType);
			setVisibility(VISIBLE);
		}
	});
	startAnimation(translateAnimation);
}

private boolean m_bDownUpFlag;

/**
 * Makes one step: down when bDownUpFlag is true, up otherwise. Going down, it animates from 0 to
 * +nDistance with the old offsets and applies the new ones only at the end. Going up, it applies
 * the new offsets first and animates back from +nDistance. The flag is stored because the end
 * listener reads it. At 0 going down or 3 going up it returns without animating.
 */
private void DoMoveWnd(boolean bDownUpFlag) {
	m_bDownUpFlag = bDownUpFlag;
	int nDistance;
	if (bDownUpFlag) {
		if (WndType == 3) {
			WndType = 1;
			nDistance = m_StartTitleRect.top;
		} else 	if (WndType == 2) {
			WndType = 1;
			nDistance = m_StartTitleRect.top - getHeight()*1/3;
		} else 	if (WndType == 1) {
			WndType = 0;
			nDistance = getHeight() - m_StartTitleRect.bottom;
		} else {
			return;
		}
	} else {
		if (WndType == 0) {
			WndType = 1;
			nDistance = getHeight() - m_StartTitleRect.bottom;
		} else 	if (WndType == 1) {
			WndType = 2;
			nDistance = m_StartTitleRect.top - getHeight()*1/3;
		} else 	if (WndType == 2) {
			WndType = 3;
			nDistance = getHeight()*1/3;
		} else {
			return;
		}		
	}

	if (bDownUpFlag) {
	    translateAnimation = new TranslateAnimation(0, 0,0, nDistance);		
	} else {
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0, 0,nDistance, 0);		
	}
	translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(nDistance)));
	translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			if (m_bDownUpFlag) {
				SetMoveWnd(WndType);
			}
			setVisibility(VISIBLE);
		}
	});
	startAnimation(translateAnimation);
}

/**
 * Works like DoMoveWnd, except that going up from 1 it jumps to 3 (1 + 2) over the full title-top
 * distance instead of stopping at 2.
 */
private void fastDoMoveWnd(boolean bDownUpFlag) {
	
	m_bDownUpFlag = bDownUpFlag;
	int nDistance;
	if (bDownUpFlag) {
		if (WndType == 3) {
			WndType = 1;
			nDistance = m_StartTitleRect.top;
		} else 	if (WndType == 2) {
			WndType = 1;
			nDistance = m_StartTitleRect.top - getHeight()*1/3;
		} else 	if (WndType == 1) {
			WndType = 0;
			nDistance = getHeight() - m_StartTitleRect.bottom;
		} else {
			return;
		}
	} else {
		if (WndType == 0) {
			WndType = 1;
			nDistance = getHeight() - m_StartTitleRect.bottom;
		} else 	if (WndType == 1) {
			WndType += 2;
			nDistance = m_StartTitleRect.top;
		} else 	if (WndType == 2) {
			WndType = 3;
			nDistance = getHeight()*1/3;
		} else {
			return;
		}		
	}

	if (bDownUpFlag) {
	    translateAnimation = new TranslateAnimation(0, 0,0, nDistance);		
	} else {
		SetMoveWnd(WndType);
		translateAnimation = new TranslateAnimation(0, 0,nDistance, 0);		
	}
	translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(nDistance)));
	translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			if (m_bDownUpFlag) {
				SetMoveWnd(WndType);
			}
			setVisibility(VISIBLE);
		}
	});
	startAnimation(translateAnimation);
}

/**
 * Gives WorkView's top-left in the same window coordinates that getGlobalVisibleRect uses.
 */
Point GetWorkViewPoint() {
	Rect rect = new Rect();
	findViewById(R.id.WorkView).getGlobalVisibleRect(rect); 
    return new Point(rect.left, rect.top);	
}

@Override
public boolean onTouchEvent(MotionEvent event) {
    int location[] = new int[2];
    Rect rect = new Rect();
    findViewById(R.id.WorkView).getGlobalVisibleRect(rect); 

    getCurrentLeftTopOnScreen(location);
	
	// Adds this view's origin to the local touch point, putting it in the same space as WorkView's
	// global rect.
	int nTouchDown_X = (int) (event.getX() + 0.5) + location[0];
	int nTouchDown_Y = (int) (event.getY() + 0.5) + location[1];
	
	if (event.getPointerCount() != 1) {
		return false;			
	}

	if (event.getAction() == MotionEvent.ACTION_DOWN) {
       // A press outside WorkView returns false, so this layout does not receive the rest of that
       // gesture.
       if (!rect.contains(nTouchDown_X, nTouchDown_Y)) {
    	   return false;
       }
       		
	beforeX = nTouchDown_X;
	beforeY = nTouchDown_Y;
	// Reuses a single VelocityTracker across gestures and clears it for each new one.
	if (vTracker == null) {
	    vTracker = VelocityTracker.obtain();			
	} else {
	    vTracker.clear();
	}
	vTracker.addMovement(event);
	bTouchDown = true;
	return true;
	} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		if (bTouchDown) {
	    vTracker.addMovement(event);	
	    return true;
		}
	} else if (event.getAction() == MotionEvent.ACTION_UP) {
	if (bTouchDown) {
	    vTracker.addMovement(event);
	    vTracker.computeCurrentVelocity(1000);

	    afterX = nTouchDown_X;
	    afterY = nTouchDown_Y;			
	    bTouchDown = false;
	    
	    if (Math.abs(afterX  -beforeX) < mTouchSlop) {
	    	if (Math.abs(afterY  -beforeY) < mTouchSlop) {
	    	}	    	
	    }
	    
	    // The larger offset must exceed 1.7321 times the other. For dx 300 and dy 100, 300 >
	    // 173.2, so the swipe counts as horizontal. It must also travel more than three touch
	    // slops at over 1000 px/s.
	    int nOffsetX = Math.abs(afterX  -beforeX);
	    int nOffsetY = Math.abs(afterY  -beforeY);     	
	    
	    // a fast, mostly horizontal swipe closes the window
	    if (nOffsetX > nOffsetY * 1.7321) {
	    	if (nOffsetX > mTouchSlop * 3) {
	    		if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
	    		if (afterX > beforeX) {				
					DoCancelMoveWnd(true);
				} else {
					DoCancelMoveWnd(false);
				}
	    		return true;
	    	}
	    }			
	    }
	    
	    // a fast, mostly vertical swipe moves the window down or up
	    if (nOffsetY > nOffsetX * 1.7321) {
	    	if (nOffsetY > mTouchSlop * 3) {
	    		if (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
	    		if (afterY > beforeY) {				
					DoMoveWnd(true);
				} else {
					DoMoveWnd(false);
				}
			    return true;
	    	}
	    }			
	    }
	    
	    // Any other completed gesture that began inside WorkView is still consumed.
	    return true;
	}			
	}
	return false;
}

/**
 * Re-applies the offsets after every layout pass so a relayout does not put the items back at
 * their start rects. Type -1 is not re-applied.
 */
@Override
protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	super.onLayout(changed, left, top, right, bottom);
	if (WndType >= 0) {
		SetMoveWnd(WndType);
	}
	Rect rect = new Rect(left, top, right, bottom);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Acts on key release and consumes the back key, dismissing the panel to the right.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        DoCancelMoveWnd(true);
        return true;		
    }
	return super.onKeyUp(keyCode, event);
}
}
