/*
 * Shows a tool menu panel that slides up into view, can be parked at four vertical positions and
 * slides off sideways when dismissed, passing menu commands on to a listener. AnimationShow must
 * run first: when its animation ends, MakeViewRect records the child rectangles and the title
 * rectangle that every later position is measured from. WndType holds the position (0 title near
 * the bottom, 1 starting place, 2 work view top at one third of the height, 3 at the top).
 * Title-bar commands and vertical swipes step between positions through SetMoveWnd, while
 * horizontal swipes, the back key and command -1 run DoCancelMoveWnd, which reports -1.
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

public class ToolMenuLayout extends RelativeLayout {

    /**
     * Copy of the last move direction, read by the end listeners: true (downward) applies
     * SetMoveWnd after the slide, false has already applied it before the slide.
     */
    private boolean m_bDownUpFlag;
	private OnCommandListener mCommand = null;
	private boolean m_bScreen_portrait = true;
	private View m_view;
	/**
	 * Position to move to once the opening slide ends; landscape always forces 3.
	 */
	private int last_windtype;
	private int beforeX,beforeY,afterX,afterY;
	private ArrayList<ViewItem> m_ViewItemArray;
	private Animation translateAnimation = null;
	/**
	 * Milliseconds of animation per pixel of travel; AnimationShow sets 300/height, so a 600 px
	 * panel gives 0.5 and a 200 px move lasts 100 ms.
	 */
	private float fAnimaSpeed = (float)0.1;
	/**
	 * Command and value held by DoSetMenuWork until its slide-out ends.
	 */
	private int m_nCommand = -1,m_nCommandValue = 0;
	/**
	 * Stays -1 until the first MakeViewRect, which every title-bar move and onLayout check before
	 * touching m_StartTitleRect.
	 */
	private int WndType = -1;
	
	/**
	 * Type codes handed to ViewItem; only VIEW_TYPE and SCROLLVIEW_TYPE are passed here.
	 */
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	private final int RLAYOUT_TYPE = 7;
	private final int SEEKBAR_TYPE = 8;
	private final int RADIOBUTTON_TYPE = 9;
	private final int CHECKBOX_TYPE = 10;
	private final int SCROLLVIEW_TYPE = 11;
	
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	/**
	 * Title bar rectangle relative to this layout, with its top replaced by the work view's top;
	 * null until MakeViewRect.
	 */
	private Rect m_StartTitleRect = null;

    /**
     * command -1 means the panel was dismissed; wnd_type is the position at the time of the call.
     */
    public interface OnCommandListener{
        void OnCommand(int command,View view, int value,int wnd_type);
    }


	/**
	 * The context is cast to Activity to inflate the portrait or landscape layout, so it must be
	 * one.
	 */
	public ToolMenuLayout(Context context,boolean m_bScreen_portrait) {
		super(context);

		this.m_bScreen_portrait = m_bScreen_portrait;
		if(this.m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.toolmenu_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate(R.layout.toolmenu_layout_land, this);

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ((TitleBarView)findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_title_tool, "工具");
        ((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {
            @Override
            public void OnCommand(int command, int value) {
                // Command -1 dismisses: a positive value slides right, anything else slides left.
                if (command == -1) {
                    if (value > 0)
                        DoCancelMoveWnd(true);
                    else
                        DoCancelMoveWnd(false);
                } else if (command == 0) {
                    // Command 0 takes one fast step, downward for a positive value and upward
                    // otherwise.
                    if (WndType >= 0) {
                        if (value > 0)
                            fastDoMoveWnd(true);
                        else
                            fastDoMoveWnd(false);
                    }
                } else if (command == 1) {
                    // Command 1 cycles positions. Portrait with the flag set steps up 1→2→3, drops
                    // from 3 to 1 and clears the flag, then steps 1→0 and rises 0→1 again, setting
                    // it; landscape uses the fast moves, giving 1→3→1→0→1.
                    if (m_bScreen_portrait) {
                        if (WndType >= 0 ) {
                            if(m_bLoopFlag){
                                if(WndType == 3){
                                    DoMoveWnd(true);
                                    m_bLoopFlag = false;
                                }else
                                    DoMoveWnd(false);
                            }else{
                                if(WndType == 0){
                                    DoMoveWnd(false);
                                    m_bLoopFlag = true;
                                }else
                                    DoMoveWnd(true);
                            }
                        }
                    }else {
                        if (WndType >= 0) {
                            if(m_bLoopFlag){
                                if(WndType == 3){
                                    fastDoMoveWnd(true);
                                    m_bLoopFlag = false;
                                }else
                                    fastDoMoveWnd(false);
                            }else{
                                if(WndType == 0){
                                    fastDoMoveWnd(false);
                                    m_bLoopFlag = true;
                                }else
                                    fastDoMoveWnd(true);
                            }
                        }
                    }
                } else if (command == 2) {
                    // Command 2 only raises the panel from position 0 to 1.
                    if(WndType==0) {
                        DoMoveWnd(false);
                    }
                }
            }
        });
    }

    public void setOnCommandListener(ToolMenuLayout.OnCommandListener l) {mCommand = l;}

    /**
     * Slides the panel up from m_nHeight pixels below its place over 300 ms, then takes focus so
     * onKeyUp receives the back key.
     */
    public void AnimationShow(int Ypos,int m_nHeight,View view,int wnd_type){

		float m_nDuration;
		fAnimaSpeed = (float)(300.0/m_nHeight);
		m_view = view;
		last_windtype = wnd_type;
		if(!m_bScreen_portrait)
			last_windtype = 3;

		m_nDuration = m_nHeight;
		translateAnimation = new TranslateAnimation(0, 0, m_nDuration, 0.0f);
		translateAnimation.setDuration((long) (fAnimaSpeed * m_nDuration));
		startAnimation(translateAnimation); 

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

				setVisibility(View.VISIBLE);
				MakeViewRect();
				// DoMoveToWnd handles only 2 and 3; position 1 is where MakeViewRect leaves the
				// panel.
				if((last_windtype!=0)&&(last_windtype!=1))
					DoMoveToWnd(last_windtype);
                ToolMenuScrollView ScrollView = (ToolMenuScrollView)findViewById(R.id.ScrollView);
                int ItemYPos = ScrollView.GetItemYpos(0);
                Rect r = new Rect();
                ScrollView.getGlobalVisibleRect(r);
                // Scrolls by item 0's y position minus the scroll view's visible top on screen.
                ScrollView.scrollTo(0, ItemYPos - r.top);

            }});
		
		
		((ToolMenuScrollView)findViewById(R.id.ScrollView)).setOnCommandListener(new ToolMenuScrollView.OnCommandListener(){
			 // Command -1 dismisses; an animated command with value 1 slides the panel out before
			 // reporting, and every other command is reported at once.
			 public void OnCommand(int command,int value,boolean bAnimation){
				 if (command == -1) {
                        if (value == 1)
				            DoCancelMoveWnd(true);
				        else
				            DoCancelMoveWnd(false);
				        return;
				 }
				 if(bAnimation){	 
					 if (value == 1) {
						 DoSetMenuWork(command, value);
					 } else
						 mCommand.OnCommand(command, m_view, value,WndType);
				 }else
					 mCommand.OnCommand(command, m_view, value,WndType);

			 }
		 });
	}
	
    /**
     * Stores the command because the listener is only called when the slide to the right ends,
     * after which the panel is hidden.
     */
    private void DoSetMenuWork(int nCommand, int nValue) {
        m_nCommand = nCommand;
        m_nCommandValue = nValue;
        translateAnimation = new TranslateAnimation(0, getWidth(), 0.0f, 0.0f);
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
                mCommand.OnCommand(m_nCommand, m_view, m_nCommandValue,WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }
    
    /**
     * Slides the panel one width right (true) or left (false), then reports -1 with value 0 and
     * hides it; mCommand must be set by then.
     */
    private void DoCancelMoveWnd(boolean bDownUpFlag) {
       if(bDownUpFlag)
           translateAnimation = new TranslateAnimation(0, getWidth(), 0.0f, 0.0f);
       else
           translateAnimation = new TranslateAnimation(0, -getWidth(), 0.0f, 0.0f);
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
                mCommand.OnCommand(-1, m_view, 0,WndType);
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(translateAnimation);
    }
    
    
	private void AppendViewItem(int id,int type,int lrFlag){
		ViewItem viewitem = new ViewItem();
		viewitem.SetViewID(id,type,lrFlag);
		m_ViewItemArray.add(viewitem);
	}


	/**
	 * Runs its body only once, while WndType is -1, recording every child's rectangle relative to
	 * this layout's window position and setting the starting position 1.
	 */
	private void MakeViewRect(){
		int xpos[] = new int[2];
		getCurrentLeftTopOnScreen(xpos);
		if(WndType<0){
			WndType = 1;
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView,VIEW_TYPE,1);
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,0);
			AppendViewItem(R.id.ScrollView,SCROLLVIEW_TYPE,1);
			if(!m_bScreen_portrait)
				AppendViewItem(R.id.LineView,VIEW_TYPE,1);
			m_StartTitleRect = new Rect();
			for(int i=0;i<m_ViewItemArray.size();i++)
				m_ViewItemArray.get(i).MakeViewRect(this,xpos[0],xpos[1]);

            ((TitleBarView)findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
            m_StartTitleRect.offset(-xpos[0], -xpos[1]);
            Rect r = new Rect();
            findViewById(R.id.WorkView).getGlobalVisibleRect(r);
            r.offset(-xpos[0], -xpos[1]);
            // The title top is replaced by the work view top, so positions 2 and 3 place the whole
            // work view, not just the title.
            m_StartTitleRect.top = r.top;
		}
	}
	
	/**
	 * Moves all recorded children to position nType. With height 1000 and start top 400, position
	 * 2 gives dy 333-400 = -67, position 3 gives -400 and position 1 gives 0; dx is always minus
	 * the start title's left.
	 */
	private void SetMoveWnd(int nType){
		int i,dx1,dx2,dy1,dy2,height;
		
		WndType = nType;
		
		height = getHeight();
		if(WndType==0)	dy1 = height-m_StartTitleRect.bottom;
		else if(WndType==1) dy1 = 0; 
		else if(WndType==2) dy1 = height*1/3 - m_StartTitleRect.top;
		else dy1 = 0 - m_StartTitleRect.top;
		
		dx1 = -m_StartTitleRect.left;
		dx2 = -m_StartTitleRect.left;
		dy2 = dy1;
		
		for(i=0;i<m_ViewItemArray.size();i++){
			m_ViewItemArray.get(i).MoveViewRect(this, dx1, dy1, dx2, dy2);
		}
	}
	
	/**
	 * Places the children at once, then animates the layout from offset pixels below back to zero
	 * so the panel appears to rise there; other types do nothing.
	 */
	private void DoMoveToWnd(int nType){
		int offset,duration,height;
		if(nType==2){
			WndType = 2;
			height = getHeight();
			offset = m_StartTitleRect.top-height*1/3;
		}else if (nType==3){
			WndType = 3;
			offset = m_StartTitleRect.top+0;
		}else
			return;
		
		SetMoveWnd(WndType);
				
		translateAnimation = new TranslateAnimation(0, 0, offset, 0.0f);
		duration = (int)(fAnimaSpeed * Math.abs(offset));
		translateAnimation.setDuration(duration);

		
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
	    		SetMoveWnd(WndType);
	    		setVisibility(View.VISIBLE);
			}});
		startAnimation(translateAnimation);
	}
	
	/**
	 * Like DoMoveWnd, except that stepping up from 1 jumps straight to 3, and stepping up from 2
	 * travels height/3, the gap between positions 2 and 3.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag){
		int offset,duration,height;
		
		m_bDownUpFlag = bDownUpFlag;
		
		if (bDownUpFlag) {
			if (WndType == 3) {
				WndType = 1;
				offset = m_StartTitleRect.top - 0;
			} else if (WndType == 2) {
				WndType = 1;

				height = getHeight();
				offset = m_StartTitleRect.top - height * 1 / 3;
			} else if (WndType == 1) {
				WndType = 0;
				height = getHeight();
				offset = height - m_StartTitleRect.bottom;
			} else
				return;
		} else {
			if (WndType == 0) {
				WndType = WndType + 1;
				height = getHeight();
				offset = height - m_StartTitleRect.bottom;
			} else if (WndType == 1) {
				WndType = WndType + 2;
				offset = m_StartTitleRect.top - 0;
			} else if (WndType == 2) {
				WndType = WndType + 1;
				height = getHeight();
				offset = height*1 / 3;
			} else
				return;
		}
		
		// Downward slides the layout from zero to offset and repositions the children afterwards;
		// upward repositions first and slides from offset back to zero, so the children never jump
		// ahead of the motion.
		if(bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0, 0, 0.0f, offset);
		}else{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, offset, 0.0f);
		}
		// Duration follows distance: at 0.5 ms per pixel, an offset of -400 lasts 200 ms.
		duration = (int)(fAnimaSpeed * Math.abs(offset));
		translateAnimation.setDuration(duration);

		
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Drops the finished translation so the layout is drawn at its own place, where
				// SetMoveWnd puts the children.
				clearAnimation();
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				setVisibility(View.VISIBLE);
			}});
		startAnimation(translateAnimation);
	}
	
	/**
	 * Direction of the command-1 cycle: true while heading up toward 3, false while heading down
	 * toward 0.
	 */
	private boolean m_bLoopFlag = true;
	/**
	 * Moves one position per call, except that moving down from 3 returns to 1; moving down from 0
	 * or up from 3 does nothing.
	 */
	private void DoMoveWnd(boolean bDownUpFlag){
		int offset,duration,height;
		
		m_bDownUpFlag = bDownUpFlag;
		
		if(bDownUpFlag){
			if(WndType==3){
				WndType = 1;
				offset = m_StartTitleRect.top-0;
			}else if(WndType==2){
					WndType = 1;

					height = getHeight();
					offset = m_StartTitleRect.top-height*1/3;
			}else if(WndType==1){
					WndType = 0;
					height = getHeight();
					offset = height-m_StartTitleRect.bottom;
			}else
					return;
		}else{
				if(WndType==0){
					WndType = WndType+1;
					height = getHeight();
					offset = height-m_StartTitleRect.bottom;	
				}else if(WndType==1){
					WndType = WndType+1;
					height = getHeight();
					// From 1 to 2 the travel is the start top minus a third of the height, e.g.
					// 400 - 333 = 67 px.
					offset = m_StartTitleRect.top-height*1/3;
				}else if(WndType==2){
					WndType = WndType+1;
					height = getHeight();
					offset = height*1/3;
				}else
					return;
		}
		

		if(bDownUpFlag) {
			translateAnimation = new TranslateAnimation(0, 0, 0.0f, offset);
		}else{
			SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0, 0, offset, 0.0f);
		}
		duration = (int)(fAnimaSpeed * Math.abs(offset));
		translateAnimation.setDuration(duration);

		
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
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
	    		setVisibility(View.VISIBLE);
			}});
		startAnimation(translateAnimation);
	}

    private void SetItemSwitch(int newID,boolean bStatus){
 	   ((ToolMenuScrollView) findViewById(R.id.ScrollView)).SetItemSwitch(newID, bStatus);
    }
	
    public void SetItemEnable(int newID, boolean enabled){
 	   ((ToolMenuScrollView) findViewById(R.id.ScrollView)).SetItemEnable(newID, enabled);
    }
    
    public void SetMeasureSwitch(boolean bStatus){
    	SetItemSwitch(R.id.TextItem11,bStatus);
    }

    public void SetDestinationSwitch(boolean bStatus){
    	SetItemSwitch(R.id.TextItem12,bStatus);
    }
    
    public void SetLatlongSwitch(boolean bStatus){
    	SetItemSwitch(R.id.TextItem13,bStatus);
    }

    public void SetSimulateSwitch(boolean bStatus){
    	SetItemSwitch(R.id.TextItem22,bStatus);
    }
    
    public void SetWarningSwitch(boolean bStatus){
    	SetItemSwitch(R.id.TextItem21,bStatus);
    }
    
    /**
     * Replaces the text and image of one menu row, unlike the switch setters above, which set its
     * switch state.
     */
    public void SetNetShipMenuItem(String Item,int Bmp){
        ToolMenuScrollView ScrollView = (ToolMenuScrollView)findViewById(R.id.ScrollView);
        ScrollView.SetItemText(R.id.TextItem23, Item);
        ScrollView.SetItemBmp(R.id.TextItem23, Bmp);
    }
    
    public void SetWarningMenuItem(String Item,int Bmp){
        ToolMenuScrollView ScrollView = (ToolMenuScrollView)findViewById(R.id.ScrollView);
        ScrollView.SetItemText(R.id.TextItem31, Item);
        ScrollView.SetItemBmp(R.id.TextItem31, Bmp);
    }
    
    
    
	/**
	 * Gives the layout's position in the window, the space of getGlobalVisibleRect.
	 */
	private void getCurrentLeftTopOnScreen(int xy[]){
		// The Point receives the offset of this view's visible rectangle within the window.
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		xy[0] = ptWindow.x;
		xy[1] = ptWindow.y;
	}
	
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Swipe speed threshold in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
    private int mTouchSlop;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xy[] = new int[2];
		
		Rect r = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(r);
		
		getCurrentLeftTopOnScreen(xy);
		
		// Event coordinates are local to this layout, so the window offset is added to compare
		// them with the work view's global rectangle.
		int x = (int)(event.getX()+0.5) + xy[0];
		int y = (int)(event.getY()+0.5)	+ xy[1];
		
		// Multi-touch events are not handled and fall through to other views.
		if(event.getPointerCount()!=1)
			return false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A gesture is tracked only when it starts inside the work view; a down event
			// elsewhere returns false.
			if (r.contains(x, y)) {
				beforeX = x;
				beforeY = y;
				if (vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(bTouchDown){
				vTracker.addMovement(event);
				return true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(bTouchDown){
				vTracker.addMovement(event);
				// Computes velocity in pixels per second.
				vTracker.computeCurrentVelocity(1000);
				afterX = x;
				afterY = y;
				bTouchDown = false;
					// Movements shorter than the touch slop on both axes count as taps and are
					// consumed without action.
					if((Math.abs(afterX-beforeX)<mTouchSlop)&&(Math.abs(afterY-beforeY)<mTouchSlop))
		    			return true;
			    	int x1 = (int) Math.abs(afterX-beforeX);
			        int y1 = (int) Math.abs(afterY-beforeY);
			        // 1.7321 approximates sqrt(3): the swipe must be within 30 degrees of the axis
			        if(x1>(1.7321*y1)&&(x1>(3*mTouchSlop))&&(Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED)){
			        	if(afterX>beforeX)
		                    DoCancelMoveWnd(true);
			        	else
			                DoCancelMoveWnd(false);
		    			return true;
			        }else if(y1>(1.7321*x1)&&(y1>(3*mTouchSlop)&&(Math.abs(vTracker.getYVelocity())>MIN_MOUSEMOVE_SPEED))){
			        	if(afterY>beforeY)
		                    DoMoveWnd(true);
			        	else
			                DoMoveWnd(false);
		    			return true;
			        }else
		    			return true;
			}
		}

		return false;
	}

    /**
     * Back dismisses the panel to the left; this needs the focus that AnimationShow requested.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DoCancelMoveWnd(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reapplies the current position after each layout pass, but only once MakeViewRect has run.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(WndType>=0)
            SetMoveWnd(WndType);
    }

   
}
