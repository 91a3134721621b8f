/*
 * Shows a list of marks in a RelativeLayout panel, lets the user toggle each mark's selection, and
 * slides the panel between four vertical positions or off to one side. User actions, plus the
 * remove, show, select and scroll-to methods, report to one OnCommandListener as a command code
 * with the mark ID, its show and selected flags and the current position state. AnimationShow must
 * run first: when its slide-in ends, MakeViewRect records each tracked child's start rectangle,
 * and the position methods read those rectangles. Those methods share WndType, where -1 means not
 * yet measured and 0 to 3 run from lowest to highest, and onLayout reapplies the current state
 * after each layout pass.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BTmarkListLayout extends RelativeLayout
{
	/**
	 * Receives every command; it is called without a null check, so it must be set before the
	 * panel is shown or touched.
	 */
	private OnCommandListener mCommand = null;
	/**
	 * Text colours for rows: black when the mark's show flag is set, grey when not, and white for
	 * a highlighted row whose mark is hidden; backgrounds are near-white normally and blue when
	 * highlighted.
	 */
	private final int SHOWTEXT_COLOR=0xff000000;
	private final int NOSHOWTEXT_COLOR=0xffa0a0a0;
	private final int SEL_NOSHOWTEXT_COLOR=0xffffffff;
	private final int NOSEL_BACKGROUND_COLOR=0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR=0xff63bfe2;
	/**
	 * ID of the mark last tapped, long-pressed, scrolled to or changed; -1 when none, which also
	 * makes the first button do nothing.
	 */
	private int   m_nSelectMarkID=-1;
	/**
	 * Screen density; 3 only until the constructor reads the real value.
	 */
	float     m_fDensity=3;
	/**
	 * View passed to AnimationShow and handed back unchanged in every command.
	 */
	private View  m_view;
	/**
	 * Position state to jump to once the slide-in ends; forced to 3 in landscape.
	 */
	private int last_windtype;
	/**
	 * Set when a dismiss slide starts; from then on long presses are ignored, and nothing in this
	 * class clears it.
	 */
	private boolean m_bCancelWnd=false;
	private BTmarkListAdapter btmarklistAdapter=null;
	private boolean 	m_bScreen_portrait=true;
    private Animation translateAnimation=null;
    /**
     * Milliseconds of animation per pixel moved, set in AnimationShow so that a move of one full
     * screen height lasts 300 ms.
     */
    private float fAnimaSpeed=0.1f;
    /**
     * Position state: -1 until MakeViewRect has measured the children, then 0 (title bar bottom at
     * the panel bottom), 1 (the inflated layout), 2 (WorkView top at a third of the height) or 3
     * (WorkView top at the panel top).
     */
    private int WndType=-1;
    
    public interface OnCommandListener 
    {
        /**
         * Command codes used here: -1 closed, 0 row tapped, 1 row long-pressed, 2 show flag set, 3
         * mark removed, 4 scrolled to mark, 5 first button, 6 second button, 7 selection set.
         */
        void OnCommand(int command, View view, int markID,boolean showflag,boolean sel,int wndtype);
    }
    
    public void setOnCommandListener(OnCommandListener command) 
    {
        mCommand = command;
    }
    
    /**
     * The context must be an Activity, because its layout inflater is taken by cast;
     * bScreen_portrait picks the layout resource and decides how title taps move the panel.
     */
    public BTmarkListLayout(Context context,boolean bScreen_portrait) 
    {
    
    	super(context);
    	m_bScreen_portrait=bScreen_portrait;

        if(m_bScreen_portrait) 
        	((Activity)getContext()).getLayoutInflater().inflate(R.layout.markbtlist_layout, this);
        else 
        	((Activity)getContext()).getLayoutInflater().inflate(R.layout.markbtlist_layout_land, this);

		// Touch slop in pixels, the smallest drag that onTouchEvent treats as a gesture.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    	final DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
    	m_fDensity=mDisplayMetrics.density; 
   
        ButtonNewView button=(ButtonNewView)findViewById(R.id.MarkListButton1);
        button.SetTitle("图上定位");
        // Both buttons start disabled until SetEnableButton1 or SetEnableButton2 enables them.
        button.SetEnable(false);
        button.setOnCommandListener(new ButtonNewView.OnCommandListener() {
			
			@Override
			public void OnCommand(int command,int param) {
				// Needs a current mark; sends command 5 with its ID.
				if(m_nSelectMarkID<0) return;
				mCommand.OnCommand(5,m_view,m_nSelectMarkID,true,false,WndType);
			}
		});

        button=(ButtonNewView)findViewById(R.id.MarkListButton2);
        button.SetTitle("开始蓝牙发送");
        button.SetEnable(false);
        button.setOnCommandListener(new ButtonNewView.OnCommandListener() {
			
			@Override
			public void OnCommand(int command,int param) {
				// Command 6 carries no mark, so the ID is 0.
				mCommand.OnCommand(6,m_view,0,true,false,WndType);
			}
		});
        
		TitleBarView titleBar=(TitleBarView)findViewById(R.id.WorkTitleView);
		titleBar.SetTitleString(R.drawable.ic_btmark,"蓝牙发送标注");
		titleBar.setOnCommandListener(new TitleBarView.OnCommandListener() {
			
			@Override
			public void OnCommand(int command,int param) {
				// Title bar command -1 dismisses sideways, to the right when param is positive.
				if(command==-1)
				{
					if(param>0) DoCancelMoveWnd(true);
					else DoCancelMoveWnd(false);
				}
				else if(command==0)
				{
					// Command 0 moves one step with the fast rules, downward when param is
					// positive; it is ignored until the children have been measured.
					if(WndType>=0) 
					{
						if(param>0) fastDoMoveWnd(true);
						else fastDoMoveWnd(false);				
					}
					return;
				}
				else if(command==1)
				{
					// Command 1 cycles the position: while m_bLoopFlag is set each tap moves up
					// until state 3, where one tap drops straight to 1 and clears the flag; taps
					// then move down until state 0, which moves up to 1 and sets the flag again.
					// Portrait runs 1,2,3,1,0,1,2; landscape uses the fast moves, which skip 2:
					// 1,3,1,0,1,3.
					if(m_bScreen_portrait)
					{
						if(WndType>=0) 
						{	
							if(m_bLoopFlag)
							{
								if(WndType==WND_MAX_TYPE)
								{
									DoMoveWnd(true);
									m_bLoopFlag=false;
								}
								else DoMoveWnd(false);
							}
							else
							{
								if(WndType==0)
								{
								   DoMoveWnd(false);	
								   m_bLoopFlag=true;
								}
								else DoMoveWnd(true);	
							}
						}
					}
					else
					{
						if(WndType>=0) 
						{	
							if(m_bLoopFlag)
							{
								if(WndType==WND_MAX_TYPE)
								{
									fastDoMoveWnd(true);
									m_bLoopFlag=false;
								}
								else fastDoMoveWnd(false);
							}
							else
							{
								if(WndType==0)
								{
								   fastDoMoveWnd(false);	
								   m_bLoopFlag=true;
								}
								else fastDoMoveWnd(true);	
							}

						}
					}						
					return;
				}
				else if(command==2)
				{
					// Command 2 only lifts the panel out of state 0.
					if(WndType==0) DoMoveWnd(false);	
					return;
				}
			}
		});
    }

	private boolean bTouchDown=false;
	private VelocityTracker vTracker=null; 
	/**
	 * Fling speed threshold in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private final float MIN_MOUSEMOVE_SPEED=1000;
	private int     mTouchSlop;
	/**
	 * Turns touch points into window coordinates by adding this panel's window offset, so they can
	 * be tested against WorkView's global visible rect; a gesture only starts with a single-finger
	 * press inside WorkView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int[]     Offset=new int[2];
		Rect rcBack=new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(rcBack);
		getCurrentLeftTopOnScreen(Offset);
		// Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
		int x=(int) (event.getX()+0.5)+Offset[0];
		int y=(int) (event.getY()+0.5)+Offset[1];
		// Multi-touch events are not consumed.
		if(event.getPointerCount()!=1) return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			if(rcBack.contains(x, y))
			{
				beforeX=x;
				beforeY=y;
				// One tracker is reused across gestures and cleared on each new press.
				if(vTracker==null) vTracker=VelocityTracker.obtain();
				else vTracker.clear();
				vTracker.addMovement(event);
				bTouchDown=true;
				return true;
			}
		} 
		else if(event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			if(bTouchDown==true)
			{
				vTracker.addMovement(event);
				return true;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) 
		{
			if(bTouchDown==true)
			{
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);				
				afterX=x;
				afterY=y;
				bTouchDown=false;
				
				// Moves shorter than the slop on both axes are consumed as taps with no action.
				if( Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop)
				{//移动距离较小，不处理
					return true;
				}
				
				// A horizontal fling needs the move within about 30 degrees of horizontal (1.7321
				// is the square root of 3), longer than three slops and faster than 1000 px/s;
				// e.g. dx 300, dy 100, slop 24: 300 > 173 and 300 > 72, so it dismisses if fast
				// enough, to the right since afterX > beforeX.
				if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY)  
				&& Math.abs(afterX-beforeX)>3*mTouchSlop  
				&& Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED)
				{
					if(afterX>beforeX)  DoCancelMoveWnd(true);
					else  DoCancelMoveWnd(false);	
					return true;
				}   
				else if(Math.abs(afterY-beforeY)>1.7321*Math.abs(afterX-beforeX)
				&& Math.abs(afterY-beforeY)>3*mTouchSlop 
				&& Math.abs(vTracker.getYVelocity())>MIN_MOUSEMOVE_SPEED)
				{
					if(afterY>beforeY)  DoMoveWnd(true);
					else  DoMoveWnd(false);	
					return true;
				}
				// Swipes that match neither test are still consumed.
				return true;
			}
		}
		// Presses outside WorkView, and moves or releases with no tracked press, are not consumed.
		return false;
	}
    
    /**
     * Rounds dp to the nearest pixel with the current density; e.g. 50 dp at density 3 gives 150.
     */
    private int dip2px(float dpValue) 
    {  
        return (int) (dpValue * m_fDensity + 0.5);  
    } 
    
    /**
     * Direction of the title-tap cycle: true while taps move the panel up.
     */
    private boolean  m_bLoopFlag=true;
    /**
     * Creates a fresh adapter, clears the current mark and wires the list's tap, long-press and
     * side-swipe handlers; it must run before any method that reads btmarklistAdapter.
     */
    public void CreateListView(Context context)
    {
    	btmarklistAdapter  = new BTmarkListAdapter(context);
   	    m_nSelectMarkID=-1;
    	ScrollListView   listView1=(ScrollListView)findViewById(R.id.MarkListView1);
    	listView1.setAdapter(btmarklistAdapter);
    	listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View itemView, int position,
					long id) {
	    		// A tap toggles the row's selection, highlights it, makes it the current mark and
	    		// reports command 0 with the new state.
	    		MarkClass markclass=btmarklistAdapter.m_MarkClassList.get(position);
	    		markclass.m_bSelected=!markclass.m_bSelected;
	    		btmarklistAdapter.m_MarkClassList.set(position,markclass);
	    		updateView(position,markclass.m_bShowFlag,markclass.m_bSelected,true);
	    		btmarklistAdapter.m_SelectItem=position;
	    		m_nSelectMarkID=markclass.m_nID;
	    		mCommand.OnCommand(0,m_view,markclass.m_nID,markclass.m_bShowFlag,markclass.m_bSelected,WndType);
			}
		});
    	listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public boolean onItemLongClick(AdapterView parent, View itemView,
					int position, long id) {
				// Long presses are ignored once a dismiss has begun; otherwise the row is
				// highlighted and made current without changing its selection, and command 1 is
				// reported.
				if(m_bCancelWnd) return true;
	    		MarkClass markclass=btmarklistAdapter.m_MarkClassList.get(position);
				updateView(position,markclass.m_bShowFlag,markclass.m_bSelected,true);
	    		btmarklistAdapter.m_SelectItem=position;
	    		m_nSelectMarkID=markclass.m_nID;
				mCommand.OnCommand(1,m_view,markclass.m_nID,markclass.m_bShowFlag,markclass.m_bSelected,WndType);
				return true;
			}
		});
    	listView1.setOnCommandListener(new ScrollListView.OnCommandListener() {
			
			@Override
			public void OnCommand(int command,int param) {
				// The list's own command -1 is a sideways swipe: param 1 dismisses to the right,
				// anything else to the left.
				if(command==-1) 
				{
					if(param==1) DoCancelMoveWnd(true);
					else DoCancelMoveWnd(false);
					return;
				}
			}
		});
    }
    
    /**
     * Repaints only the rows on screen, since the list's children are the visible rows. It first
     * resets each visible row to the plain background and to the text colour of its show flag.
     * Then, if index is visible, it sets that row's checkbox image from sel, the blue background
     * when bhighlight is set, and black text when showflag is set or white otherwise. Positions
     * map to children by subtracting the first visible position, e.g. first 5 and index 7 give
     * child 2.
     */
    private void updateView(int index,boolean showflag,boolean sel,boolean bhighlight) 
    {  
    	  ScrollListView listView=(ScrollListView)findViewById(R.id.MarkListView1);
          int visibleFirstPosi=listView.getFirstVisiblePosition();  
      
          int visibleLastPosi=listView.getLastVisiblePosition();  
          for(int i=visibleFirstPosi; i<=visibleLastPosi; i++) 
          {  
            View itemView=listView.getChildAt(i-visibleFirstPosi); // 获取Item  
            itemView.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
            TextView itemTitle=(TextView)itemView.findViewById(R.id.ItemTitle);
            TextView itemText=(TextView)itemView.findViewById(R.id.ItemText);
            // Rows are read from the adapter list by absolute position, so the list must match
            // what is on screen.
            if(btmarklistAdapter.m_MarkClassList.get(i).m_bShowFlag) 
            {
            	itemTitle.setTextColor(SHOWTEXT_COLOR);
            	itemText.setTextColor(SHOWTEXT_COLOR);
            }
            else
            {
            	itemTitle.setTextColor(NOSHOWTEXT_COLOR);
            	itemText.setTextColor(NOSHOWTEXT_COLOR);
            }
          }  
    	  // An off-screen index gets only the reset done above.
    	  if(index<visibleFirstPosi||index>visibleLastPosi) return;

          View   itemView=listView.getChildAt(index-visibleFirstPosi); // 获取Item  
          if(bhighlight) itemView.setBackgroundColor(SEL_BACKGROUND_COLOR);
          ImageView itemImage=(ImageView)itemView.findViewById(R.id.ItemImage); 
          int image_id=R.drawable.ic_checkboxnull;
          if(sel) image_id=R.drawable.ic_checkbox;
          itemImage.setImageDrawable(getResources().getDrawable(image_id));
          TextView itemTitle=(TextView)itemView.findViewById(R.id.ItemTitle);
          TextView itemText=(TextView)itemView.findViewById(R.id.ItemText);
          itemTitle.setTextColor(SEL_NOSHOWTEXT_COLOR);
          itemText.setTextColor(SEL_NOSHOWTEXT_COLOR);
          if(showflag) 
          {
            itemTitle.setTextColor(SHOWTEXT_COLOR);
          	itemText.setTextColor(SHOWTEXT_COLOR);
          }
    }
    
    /**
     * Enables or disables the first button; it still ignores taps while no mark is current.
     */
    void SetEnableButton1(boolean enable)
    {
        ButtonNewView button=(ButtonNewView)findViewById(R.id.MarkListButton1);
        button.SetEnable(enable);
    }
    
    void SetEnableButton2(boolean enable)
    {
        ButtonNewView button=(ButtonNewView)findViewById(R.id.MarkListButton2);
        button.SetEnable(enable);
    }
    
    /**
     * Stores a new object built from the given mark's ID, icon number, creation time, info, show
     * flag and coordinates; the selected flag is not among the values passed. The highlighted row
     * index is cleared, and the adapter is not notified here.
     */
    void   AppendData(MarkClass markclass)
    {
		MarkClass mark_class=new MarkClass();
		mark_class.SetMark(markclass.m_nID,markclass.m_nIconNo,markclass.m_CreateTime,markclass.m_sInfo,markclass.m_bShowFlag,
				          markclass.m_latitude,markclass.m_longitude);
		btmarklistAdapter.m_MarkClassList.add(mark_class);
		btmarklistAdapter.m_SelectItem=-1;
    }
    
    /**
     * Removes the first mark with the ID and returns true, or returns false with nothing changed
     * if none matches. On removal the current mark and highlighted row are cleared, the list is
     * refreshed and command 3 is sent with ID -1.
     */
    boolean RemoveMarkFromList(int markID)
    {
    	int i;
    	int count=btmarklistAdapter.m_MarkClassList.size();
    	for(i=0;i<count;i++)
    	{
    		if(btmarklistAdapter.m_MarkClassList.get(i).m_nID==markID) break;
    	}
    	if(i>=count) return false;
    	btmarklistAdapter.m_MarkClassList.remove(i);
    	btmarklistAdapter.m_SelectItem=-1;
    	m_nSelectMarkID=-1;
        btmarklistAdapter.notifyDataSetChanged();
        mCommand.OnCommand(3,m_view,m_nSelectMarkID,false,false,WndType);
        return true;
    }

    /**
     * Finds the first mark with the ID, highlights it, makes it current, sends command 4 and then
     * smooth-scrolls to it. Highlighting runs before the scroll, and updateView only repaints rows
     * already visible. Unknown IDs do nothing.
     */
    void SetScrollToMark(int markID)
    {
    	int i,count=btmarklistAdapter.m_MarkClassList.size();
    	
    	MarkClass markclass;
    	for(i=0;i<count;i++)
    	{
    		markclass=btmarklistAdapter.m_MarkClassList.get(i);
    		if(markclass.m_nID==markID) 
    		{
    	    	ScrollListView   listView=(ScrollListView)findViewById(R.id.MarkListView1);
				updateView(i,markclass.m_bShowFlag,markclass.m_bSelected,true);
	    		btmarklistAdapter.m_SelectItem=i;
	    		m_nSelectMarkID=markclass.m_nID;
	    		mCommand.OnCommand(4,m_view,markclass.m_nID,markclass.m_bShowFlag,markclass.m_bSelected,WndType);
    			listView.smoothScrollToPosition(i);
    			break;
    		}
    	}
    }

    /**
     * Sets the first matching mark's show flag, and highlights its row only if it was already the
     * current mark. It then makes the mark current in any case and sends command 2. Unknown IDs do
     * nothing.
     */
    void SetMarkShow(int markID,boolean bshow)
    {
    	int i,count=btmarklistAdapter.m_MarkClassList.size();
    	
    	MarkClass markclass;
    	for(i=0;i<count;i++)
    	{
    		markclass=btmarklistAdapter.m_MarkClassList.get(i);
    		if(markclass.m_nID==markID) 
    		{
    			markclass.m_bShowFlag=bshow;
    			btmarklistAdapter.m_MarkClassList.set(i,markclass);
    			if(m_nSelectMarkID==markID) updateView(i,markclass.m_bShowFlag,markclass.m_bSelected,true);
    			else updateView(i,markclass.m_bShowFlag,markclass.m_bSelected,false);
	    		btmarklistAdapter.m_SelectItem=i;
	    		m_nSelectMarkID=markclass.m_nID;
	    		mCommand.OnCommand(2,m_view,markclass.m_nID,markclass.m_bShowFlag,markclass.m_bSelected,WndType);
    			break;
    		}
    	}
    }
    
    /**
     * Same flow as SetMarkShow but for the selected flag, ending with command 7; when the row is
     * visible, its checkbox image follows bsel.
     */
    void SetMarkSelected(int markID,boolean bsel)
    {
    	int i,count=btmarklistAdapter.m_MarkClassList.size();
    	
    	MarkClass markclass;
    	for(i=0;i<count;i++)
    	{
    		markclass=btmarklistAdapter.m_MarkClassList.get(i);
    		if(markclass.m_nID==markID) 
    		{
    			markclass.m_bSelected=bsel;
    			btmarklistAdapter.m_MarkClassList.set(i,markclass);
    			if(m_nSelectMarkID==markID) updateView(i,markclass.m_bShowFlag,markclass.m_bSelected,true);
    			else updateView(i,markclass.m_bShowFlag,markclass.m_bSelected,false);
	    		btmarklistAdapter.m_SelectItem=i;
	    		m_nSelectMarkID=markclass.m_nID;
	    		mCommand.OnCommand(7,m_view,markclass.m_nID,markclass.m_bShowFlag,markclass.m_bSelected,WndType);
    			break;
    		}
    	}
    }
    
    /**
     * True if any mark is selected; false for an empty list.
     */
    boolean CheckAnySelect()
    {
    	for(int i=0;i<btmarklistAdapter.m_MarkClassList.size();i++)
    	{
    		if(btmarklistAdapter.m_MarkClassList.get(i).m_bSelected) return true;
    	}
    	return false;
    }
    
    /**
     * Makes two passes over the list: the first counts selected marks to size the array, the
     * second fills it with their IDs in list order. With none selected the array is empty, not
     * null.
     */
    int     []GetSelectedIDArray()
    {
    	int i,count=0;
    	
    	for(i=0;i<btmarklistAdapter.m_MarkClassList.size();i++)
    	{
    		if(btmarklistAdapter.m_MarkClassList.get(i).m_bSelected) count++;
    	}
    	int [] nArray=new int[count];
    	count=0;
    	MarkClass markclass;
    	for(i=0;i<btmarklistAdapter.m_MarkClassList.size();i++)
    	{
    		markclass=btmarklistAdapter.m_MarkClassList.get(i);
    		if(markclass.m_bSelected) 
    		{
    			nArray[count++]=markclass.m_nID;
    		}
    	}
    	return nArray;
    }
    
    /**
     * Starts the panel: sets the row text width to screen width minus 50 dp, derives the speed so
     * that a move of screen_height pixels lasts 300 ms, and slides the panel up from screen_height
     * pixels below its place. E.g. screen_height 1200 gives 0.25 ms per pixel, so a 500-pixel move
     * lasts 125 ms. When the slide ends, the children are measured, and for window type 2 or 3 the
     * panel moves on to that state.
     */
    void   AnimationShow(int screen_width,int screen_height,View view, int windtype)
    {
    	btmarklistAdapter.nItemTextWidth=screen_width-dip2px(50);

	    fAnimaSpeed=(float) (300.0/screen_height);
	    m_view=view;
	    last_windtype=windtype;
	    if(m_bScreen_portrait==false) last_windtype=3; 
        translateAnimation = new TranslateAnimation(0, 0, screen_height, 0);
        translateAnimation.setDuration((long) (fAnimaSpeed*screen_height));
        this.startAnimation(translateAnimation);
        // Lets the panel hold focus in touch mode, which onKeyUp needs in order to receive the
        // back key.
        this.setFocusableInTouchMode(true);
        
        
	    translateAnimation.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.VISIBLE);
			// Measures at the end of the slide, so the rectangles are taken at the panel's final
			// place; only the first call does anything, while WndType is -1.
			MakeViewRect();
			if(last_windtype!=0&&last_windtype!=1) DoMoveToWnd(last_windtype);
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
     * Press and release points of the current gesture, in window coordinates.
     */
    private int beforeX,beforeY,afterX,afterY;
    /**
     * Slides the panel sideways by getRight() pixels over 300 ms, to the right or the left, then
     * reports command -1 and hides it. m_bCancelWnd is set first, so long presses are ignored from
     * the moment the slide starts.
     */
    private void DoCancelMoveWnd(boolean rightflag)
    {
    	m_bCancelWnd=true;
     	if(rightflag) translateAnimation = new TranslateAnimation(0,getRight(),0,0);
    	else translateAnimation = new TranslateAnimation(0,-getRight(),0,0);
    	translateAnimation.setDuration(300);
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			mCommand.OnCommand(-1,m_view,0,false,false,WndType);
			setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	   });
    	Animation   animation=translateAnimation;
    	startAnimation(animation);
    }
    
    /**
     * Same slide to the right and command -1 as a rightward dismiss, but m_bCancelWnd is left
     * unchanged.
     */
    void CloseWorkWnd()
    {
     	translateAnimation = new TranslateAnimation(0,getRight(),0,0);
    	translateAnimation.setDuration(300);
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			mCommand.OnCommand(-1,m_view,0,false,false,WndType);
			setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	   });
    	Animation   animation=translateAnimation;
    	startAnimation(animation);
    }
    
    /**
     * Returns -1 until the first slide-in ends, then a state from 0 to 3.
     */
    int     getWndType()
    {
    	return WndType;
    }
    
    /**
     * Kinds of tracked child; the kind decides how MakeViewRect measures a child and how
     * MoveViewRect places it.
     */
    private final int VIEW_TYPE=0;
    private final int TEXTVIEW_TYPE=1;
    private final int IMAGEVIEW_TYPE=2;
    private final int EDITTEXT_TYPE=3;
    private final int BUTTON_TYPE=4;
    private final int IMAGEBUTTON_TYPE=5;
    private final int LISTVIEW_TYPE=6;
        
    /**
     * Move styles: MOVEUP_MOVEDOWN follows the vertical offset and shifts right by the panel
     * width; MOVEUP_KEEPDOWN moves text and image views by the offsets and hides buttons;
     * KEEPUP_KEEPDOWN is shown, follows the keep offsets and is hidden in state 0.
     */
    private final int MOVEUP_MOVEDOWN=0;
    private final int MOVEUP_KEEPDOWN=1;
    private final int KEEPUP_KEEPDOWN=2;
    /**
     * One tracked child: its ID, kind and move style, the view found when measuring, and its start
     * rectangle in panel coordinates.
     */
    private class ViewItem
    {
     	int		 m_nViewID;
     	int      m_nViewType;
     	int 	 m_nMoveStyle;
     	View     m_View;
     	/**
     	 * Image entries get their rect in SetViewID; all others get it in MakeViewRect.
     	 */
     	private Rect   m_StartRect=null;
   	    
     	
     	void    SetViewID(int viewid,int viewtype,int movestyle)
     	{
     		m_nViewID=viewid;
     		m_nViewType=viewtype;
     		m_nMoveStyle=movestyle;
     		if(m_nViewType==IMAGEVIEW_TYPE) m_StartRect=new Rect();
     	}
     	
     	/**
     	 * Used in state 0 in place of MoveViewRect.
     	 */
     	void  HideKeepUpDownItem(RelativeLayout layOut)
     	{
     		View  titleView=layOut.findViewById(m_nViewID);
     		titleView.setVisibility(View.INVISIBLE);
     	}
     	
     	/**
     	 * Places the view at its start rectangle shifted by the offsets from SetMoveWnd, where
     	 * nUpDownOffSetX serves as the vertical shift of the state. Positions set with layout()
     	 * last only until the next layout pass, which is why onLayout calls SetMoveWnd again.
     	 */
     	void  MoveViewRect(RelativeLayout layOut,int nOffSetX,int nUpDownOffSetX,int nKeepOffSetX,int nKeepOffSetY)
     	{
            TextView textView;
            Button   button;
     		Animation  translateAnimation;
    		if(m_nMoveStyle==MOVEUP_MOVEDOWN)
    		{
   				translateAnimation = new TranslateAnimation(m_StartRect.left,layOut.getWidth()+m_StartRect.left,0,0);
        		translateAnimation.setDuration(50);
        		
        		// Laid out one panel width to the right of its start and moved by the vertical
        		// offset.
        		m_View.layout(layOut.getWidth()+m_StartRect.left,m_StartRect.top+nUpDownOffSetX,
         			  m_StartRect.right+layOut.getWidth(),m_StartRect.bottom+nUpDownOffSetX);
        		m_View.startAnimation(translateAnimation);
    		}
    		else if(m_nMoveStyle==MOVEUP_KEEPDOWN)
    		{
    			// Plain views keep their place in this style, and kinds not tested below are left
    			// unchanged too.
    			if(m_nViewType==VIEW_TYPE) return;
    			else if(m_nViewType==BUTTON_TYPE)
    			{
    			    button=(Button)layOut.findViewById(m_nViewID);
    				button.setVisibility(View.INVISIBLE);
    			}
    			else if(m_nViewType==TEXTVIEW_TYPE)
    			{
    				
    				textView=(TextView)layOut.findViewById(m_nViewID);
    				textView.layout(m_StartRect.left+nOffSetX,m_StartRect.top+nUpDownOffSetX,
    		        m_StartRect.right+nOffSetX,m_StartRect.bottom+nUpDownOffSetX);
    			}
    			else if(m_nViewType==IMAGEVIEW_TYPE)
    			{
    				ImageView imageView=(ImageView)layOut.findViewById(m_nViewID);
    				imageView.layout(m_StartRect.left+nOffSetX,m_StartRect.top+nUpDownOffSetX,
    				 m_StartRect.right+nOffSetX,m_StartRect.bottom+nUpDownOffSetX);
    			}
    			 
    	    }
    		else if(m_nMoveStyle==KEEPUP_KEEPDOWN)
     		{
   				// Shown again in case state 0 hid it, then laid out at the keep offsets and slid
   				// in over 200 ms from startLeft pixels to the left.
   				m_View.setVisibility(View.VISIBLE);
   				translateAnimation = new TranslateAnimation(0- m_StartRect.left,0,0,0);
        		translateAnimation.setDuration(200);
        
        		m_View.layout(m_StartRect.left+nKeepOffSetX,m_StartRect.top+nKeepOffSetY,
        			          m_StartRect.right+nKeepOffSetX,m_StartRect.bottom+nKeepOffSetY);
        		m_View.startAnimation(translateAnimation);
    		}
         }
     	
     	/**
     	 * Finds the view and records its rectangle in panel coordinates. Plain views and buttons
     	 * use the window-space visible rect minus the panel offset passed in; text and image views
     	 * use getHitRect, which is in their parent's coordinates. Kinds without a case, such as
     	 * LISTVIEW_TYPE, keep no view or rect.
     	 */
     	void  MakeViewRect(RelativeLayout layOut,int offset_left,int offset_top)
    	{
    		Button button;
    	    TextView textView;
    	    Rect     rect;
        	switch(m_nViewType)
        	{
        	case VIEW_TYPE:
                m_View=(View)layOut.findViewById(m_nViewID);
                rect=new Rect();
                m_View.getGlobalVisibleRect(rect);
                rect.offset(-offset_left, -offset_top);
                // A rect that is already present is widened to cover both rather than replaced.
                if(m_StartRect==null) m_StartRect=rect;
                else m_StartRect.union(rect);
     			break;
        	case TEXTVIEW_TYPE:
         	    textView=(TextView)layOut.findViewById(m_nViewID);
                rect=new Rect();
                textView.getHitRect(rect);
                m_View=textView;
                m_StartRect=rect;
                if(m_StartRect==null) m_StartRect=rect;
                else m_StartRect.union(rect);
     			break;
           	case BUTTON_TYPE:
         	    button=(Button)layOut.findViewById(m_nViewID);
                rect=new Rect();
                button.getGlobalVisibleRect(rect);
                rect.offset(-offset_left, -offset_top);
                m_View=button;
                m_StartRect=rect;
                if(m_StartRect==null) m_StartRect=rect;
                else m_StartRect.union(rect);
           		break;
           	case IMAGEVIEW_TYPE:
               	ImageView imageView=(ImageView)layOut.findViewById(m_nViewID);
                rect=new Rect();
                imageView.getHitRect(rect);
                m_View=imageView;
                // Copied into the Rect made in SetViewID.
                m_StartRect.set(rect);
                break;
        	}
        	
    	}
    }
 
    /**
     * Children that are moved per state, built once by MakeViewRect.
     */
    private ArrayList<ViewItem> m_ViewItemArray;
    private void AppendViewItem(int viewid,int viewtype,int movestyle)
    {
    	ViewItem   viewitem=new ViewItem();
    	viewitem.SetViewID(viewid, viewtype, movestyle);
    	m_ViewItemArray.add(viewitem);
    }
    

    /**
     * Both values are the position in the window, the space that getGlobalVisibleRect gives rects in.
     */
    private void  getCurrentLeftTopOnScreen(int []left_top)
    {
    	Point ptWindow = new Point();
    	// Only the offset is used; it is the panel's top-left in window coordinates, the same
    	// space as the touch test.
    	getGlobalVisibleRect(new Rect(), ptWindow);
    	left_top[0] = ptWindow.x;
    	left_top[1] = ptWindow.y;
    }
    
    /**
     * Title bar rect in panel coordinates, with its top replaced by WorkView's top; each state's
     * vertical shift is measured from it.
     */
    private Rect m_StartTitleRect=null;

    /**
     * Highest position state; with 3, state 2 puts WorkView's top at a third of the panel height.
     */
    private final int WND_MAX_TYPE=3;
    /**
     * Runs only while WndType is -1: it sets state 1, lists the children to move, measures each
     * against the panel's window offset and builds m_StartTitleRect. Later calls do nothing, so
     * the rectangles keep describing the layout as it was after the first slide-in.
     */
    private void  MakeViewRect()
    {
    	int i,left_top[]=new int[2];
    	getCurrentLeftTopOnScreen(left_top);
    	if(WndType<0)
    	{
    		WndType=1;
    		m_ViewItemArray=new ArrayList<ViewItem>();
    		AppendViewItem(R.id.WorkView,VIEW_TYPE,MOVEUP_KEEPDOWN);
    		AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,MOVEUP_MOVEDOWN);
    		AppendViewItem(R.id.MarkListView1, LISTVIEW_TYPE,MOVEUP_KEEPDOWN);
    		if(m_bScreen_portrait==false) AppendViewItem(R.id.LineView, VIEW_TYPE,MOVEUP_KEEPDOWN);
    		AppendViewItem(R.id.MarkListButton1,VIEW_TYPE,KEEPUP_KEEPDOWN);
   		
    		m_StartTitleRect=new Rect();
    		for(i=0;i<m_ViewItemArray.size();i++)
    		{
    			m_ViewItemArray.get(i).MakeViewRect(this,left_top[0],left_top[1]);
    		}

    	    TitleBarView titleBar=(TitleBarView)findViewById(R.id.WorkTitleView);
            titleBar.getGlobalVisibleRect(m_StartTitleRect);
            m_StartTitleRect.offset(-left_top[0], -left_top[1]);
            Rect rcBack=new Rect();
    		findViewById(R.id.WorkView).getGlobalVisibleRect(rcBack);
            rcBack.offset(-left_top[0], -left_top[1]);
            m_StartTitleRect.top=rcBack.top;
    	}
    }
    
    /**
     * Lays the children out for a state with no animation. tag_top is the vertical shift from the
     * state-1 layout; e.g. with panel height 1200 and title rect 600 to 700, state 0 gives 500, so
     * the title bar's bottom meets the panel bottom. State 2 gives 400 - 600 = -200, and state 3
     * gives -600, bringing WorkView's top to 0. In state 0, KEEPUP_KEEPDOWN children are hidden
     * instead of moved.
     */
    private void SetMoveWnd(int wnd_type)
    {
    	int i,tag_top,tag_bottom;
    	
        WndType=wnd_type;
   	    if(WndType==0)
 	       tag_top=getHeight()-m_StartTitleRect.bottom;
   	    else if(WndType==1)
    	   tag_top=0;
   	    else if(WndType==2)
    	   tag_top=(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE-m_StartTitleRect.top;
    	else
    	   tag_top=0-m_StartTitleRect.top;
    	
    	tag_bottom=tag_top;
    	
    	ViewItem viewItem;
    	int offset_left=0-m_StartTitleRect.left;
    	for(i=0;i<m_ViewItemArray.size();i++)
    	{
    		viewItem=m_ViewItemArray.get(i);

    		if(WndType==0&&viewItem.m_nMoveStyle==KEEPUP_KEEPDOWN)
    		{
    			viewItem.HideKeepUpDownItem(this);
    			continue;
    		}
    		
    		viewItem.MoveViewRect(this,offset_left,tag_top,0-m_StartTitleRect.left,tag_bottom);
    	}
    }
    
    /**
     * Jumps from state 1 straight to state 2 or 3; any other value does nothing. The children are
     * laid out for the new state first, then the whole panel slides from tag_top pixels below back
     * into place, with the duration set by the distance.
     */
    private void DoMoveToWnd(int wnd_type)
    {
    	int tag_top;
    	if(wnd_type==2) 
    	{   
	    	WndType=2;
	    	tag_top=m_StartTitleRect.top-(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
    	}
    	else if(wnd_type==3)
    	{
    		WndType=3;
    		tag_top=m_StartTitleRect.top+0;
    	}
    	else return;

    	SetMoveWnd(WndType);		
    	
    	translateAnimation = new TranslateAnimation(0,0,tag_top,0);
        translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(tag_top)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

   		@Override
   		public void onAnimationEnd(Animation animation) {
   			// The animation is cleared before the children are laid out again for the same state.
   			clearAnimation();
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
       Animation   animation=translateAnimation;
       startAnimation(animation);
    }
    
    /**
     * Direction of the last move, read by that move's animation listener when it ends.
     */
    private boolean m_bDownUpFlag;
    /**
     * Moves one state: down (true) goes 3 to 1, 2 to 1 or 1 to 0; up goes 0 to 1, 1 to 2 or 2 to
     * 3; down from 0 and up from 3 do nothing. tag_top is the distance between the two states,
     * e.g. with height 1200 and WorkView top 600, 1 to 2 is 600 - 400 = 200 and 2 to 3 is 400.
     */
    private void DoMoveWnd(boolean downup_flag)
    {
    	m_bDownUpFlag=downup_flag;
    	int tag_top;
    	if(downup_flag)
    	{
        	if(WndType==3)
        	{
        		WndType=1;
        		tag_top=m_StartTitleRect.top;
        	}
        	else if(WndType==2)
        	{
        		WndType=1;
        		tag_top=m_StartTitleRect.top-(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
        	}
        	else if(WndType==1)
        	{
        		WndType=0;
        		tag_top=getHeight()-m_StartTitleRect.bottom;
        	}
        	else return;
    	}
    	else
    	{
        	if(WndType==0)
        	{
        		WndType++;
        		tag_top=getHeight()-m_StartTitleRect.bottom;
        	}
        	else if(WndType==1)
        	{
        		WndType++;
        		tag_top=m_StartTitleRect.top-(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
        	}
        	else if(WndType==2)
        	{
        		WndType++;
        		tag_top=(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
        	}
        	else return;
    	}
    	
    	// Down moves slide the panel by tag_top first and lay the children out in the end
    	// listener; up moves lay the children out first, then slide from tag_top back to 0.
    	if(downup_flag)
    		translateAnimation = new TranslateAnimation(0,0,0,tag_top);
    	else 
    	{
    		SetMoveWnd(WndType);		
    		translateAnimation = new TranslateAnimation(0,0,tag_top,0);
    	}
        // Duration grows with distance, e.g. 200 px at 0.25 ms per pixel lasts 50 ms.
        translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(tag_top)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

   		@Override
   		public void onAnimationEnd(Animation animation) {
   			clearAnimation();
   			if(m_bDownUpFlag)SetMoveWnd(WndType);
   			setVisibility(View.VISIBLE);
   		}

   		@Override
   		public void onAnimationRepeat(Animation animation) {
   		}

   		@Override
   		public void onAnimationStart(Animation animation) {
   		}
   	   });
       Animation   animation=translateAnimation;
       startAnimation(animation);
    }
    
    /**
     * Same as DoMoveWnd, except that moving up from state 1 goes straight to 3, over the distance
     * of WorkView's top.
     */
    private void fastDoMoveWnd(boolean downup_flag)
    {  
    	m_bDownUpFlag=downup_flag;
    	int tag_top;
    	if(downup_flag)
    	{
        	if(WndType==3)
        	{
        		WndType=1;
        		tag_top=m_StartTitleRect.top;
        	}
        	else if(WndType==2)
        	{
        		WndType=1;
        		tag_top=m_StartTitleRect.top-(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
        	}
        	else if(WndType==1)
        	{
        		WndType=0;
        		tag_top=getHeight()-m_StartTitleRect.bottom;
        	}
        	else return;
    	}
    	else
    	{
        	if(WndType==0)
        	{
        		WndType++;
        		tag_top=getHeight()-m_StartTitleRect.bottom;
        	}
        	else if(WndType==1)
        	{
        		WndType+=2;
        		tag_top=m_StartTitleRect.top;
        	}
        	else if(WndType==2)
        	{
        		WndType++;
        		tag_top=(getHeight()*(WND_MAX_TYPE-2))/WND_MAX_TYPE;
        	}
        	else return;
    	}
    	
    	if(downup_flag)
    		translateAnimation = new TranslateAnimation(0,0,0,tag_top);
    	else 
    	{
    		SetMoveWnd(WndType);		
    		translateAnimation = new TranslateAnimation(0,0,tag_top,0);
    	}
        translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(tag_top)));

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

   		@Override
   		public void onAnimationEnd(Animation animation) {
   			clearAnimation();
   			if(m_bDownUpFlag) SetMoveWnd(WndType);
   			setVisibility(View.VISIBLE);
   		}

   		@Override
   		public void onAnimationRepeat(Animation animation) {
   		}

   		@Override
   		public void onAnimationStart(Animation animation) {
   		}
   	   });
       Animation   animation=translateAnimation;
       startAnimation(animation);
    }
    
    /**
     * Top-left of WorkView's visible rect, in window coordinates.
     */
    Point  GetWorkViewPoint()
    {
    	Rect  rcView=new Rect();
    	findViewById(R.id.WorkView).getGlobalVisibleRect(rcView);
    	return new Point(rcView.left,rcView.top);
    }

   @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
       super.onLayout(changed, left, top, right, bottom);
      
       // A layout pass puts children back at their inflated places, so positions set with layout()
       // are applied again afterwards, for every state including 0.
       if(WndType>=0)  SetMoveWnd(WndType);
    }
   	    	
    /**
     * Back dismisses to the right, like a rightward swipe; other keys get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		DoCancelMoveWnd(true);
     		return true;
    	}
    	else
    		return super.onKeyUp(keyCode, event);
    }
}
