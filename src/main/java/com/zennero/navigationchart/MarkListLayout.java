/*
 * Shows a sliding panel that lists map marks, lets the user show, hide or select each mark, and
 * reports every action through OnCommandListener as a numeric command code. AnimationShow slides
 * the panel in. When that slide ends, MakeViewRect records the start rectangles of the child views
 * once and sets the panel state WndType to 1. After that, title-bar commands, vertical swipes and
 * fast moves step WndType among 0 to 3, and SetMoveWnd shifts the children for the current state,
 * both after each animated move and after each layout pass. Horizontal swipes, the back key and
 * CloseWorkWnd slide the panel sideways and hide it.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MarkListLayout extends RelativeLayout {
	/**
	 * Called without a null check from the list, button and animation callbacks, so
	 * setOnCommandListener must run before the panel gets input or its animations end.
	 */
	private OnCommandListener mCommand = null;
	/**
	 * Codes sent: 0 show flag changed, 1 long press, 3 mark removed, 4 mark checked by a caller, 5
	 * locate button, -1 panel cancelled, -2 panel closed. The last argument is the panel state at
	 * that moment.
	 */
	public interface OnCommandListener {
		void OnCommand(int nCommand,View view,int nMarkID,boolean bMarkEyes,int WndType);
	}
	/**
	 * The context must be an Activity, because its layout inflater is used. The orientation flag
	 * picks the portrait or landscape layout and also decides which movement rules the title
	 * handler and AnimationShow apply.
	 */
	public MarkListLayout(Context context,boolean m_bScreen_portrait) {
		super(context);
		this.m_bScreen_portrait = m_bScreen_portrait;
		if(this.m_bScreen_portrait)
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.marklist_layout,MarkListLayout.this);	
		else
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.marklist_layout_land,MarkListLayout.this);
		
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Distance in pixels that onTouchEvent uses as the minimum swipe length, and three times
		// it as the minimum for a dominant axis.
		mTouchSlop = configuration.getScaledTouchSlop();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		m_fDensity = dm.density;
		
		// Entries 0 to 23 are indexed directly by a mark's icon number. Entries 24 to 29 are the
		// six icons that updateView uses for a mark whose show flag is off.
		m_IconResIDCount = 30;
		m_IconResID = new int[m_IconResIDCount];
		m_IconResID[0] = R.drawable.ic_mark1;
		m_IconResID[1] = R.drawable.ic_mark2;
		m_IconResID[2] = R.drawable.ic_mark3;		
		m_IconResID[3] = R.drawable.ic_mark4;
		m_IconResID[4] = R.drawable.ic_mark5;
		m_IconResID[5] = R.drawable.ic_mark6;		
		m_IconResID[6] = R.drawable.ic_mark7;
		m_IconResID[7] = R.drawable.ic_mark8;
		m_IconResID[8] = R.drawable.ic_mark9;		
		m_IconResID[9] = R.drawable.ic_mark10;
		m_IconResID[10] = R.drawable.ic_mark11;
		m_IconResID[11] = R.drawable.ic_mark12;		
		m_IconResID[12] = R.drawable.ic_mark13;
		m_IconResID[13] = R.drawable.ic_mark14;
		m_IconResID[14] = R.drawable.ic_mark15;		
		m_IconResID[15] = R.drawable.ic_mark16;
		m_IconResID[16] = R.drawable.ic_mark17;
		m_IconResID[17] = R.drawable.ic_mark18;		
		m_IconResID[18] = R.drawable.ic_mark19;
		m_IconResID[19] = R.drawable.ic_mark20;
		m_IconResID[20] = R.drawable.ic_mark21;		
		m_IconResID[21] = R.drawable.ic_mark22;
		m_IconResID[22] = R.drawable.ic_mark23;
		m_IconResID[23] = R.drawable.ic_mark24;
		m_IconResID[24] = R.drawable.ic_mark51;
		m_IconResID[25] = R.drawable.ic_mark52;
		m_IconResID[26] = R.drawable.ic_mark53;		
		m_IconResID[27] = R.drawable.ic_mark54;
		m_IconResID[28] = R.drawable.ic_mark55;
		m_IconResID[29] = R.drawable.ic_mark56;

		ButtonNewView buttonview = (ButtonNewView)findViewById(R.id.MarkListButton1); 
        buttonview.SetTitle("图上定位");
        buttonview.SetEnable(false);
        buttonview.setOnCommandListener(new com.zennero.navigationchart.ButtonNewView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, int nMode) {
            	// Does nothing until a mark has been selected. m_nSelectMarkID is -1 after
            	// CreateListView and after a removal.
            	if(m_nSelectMarkID < 0)
            		return;
            	mCommand.OnCommand(5,m_view,m_nSelectMarkID,true,WndType);
            }           
        });	
		
		TitleBarView titleview = (TitleBarView)findViewById(R.id.WorkTitleView); 
		titleview.SetTitleString(R.drawable.ic_mark,"选择标注显示");
		titleview.setOnCommandListener(new com.zennero.navigationchart.TitleBarView.OnCommandListener() {
	            @Override
	            public void OnCommand(int nCommand, int nMode) {
	            	// Command -1 cancels the panel. A positive mode slides it to the right, any
	            	// other mode to the left.
	            	if(nCommand==-1){
	                  	if(nMode > 0){
	                  		DoCancelMoveWnd(true);
	                  	}else{
	                  		DoCancelMoveWnd(false);
	                  	}
	            	}else if(nCommand==0){
	            		// Moves are ignored before MakeViewRect has run, because the state
	            		// rectangles do not exist yet. A positive mode moves the panel one fast
	            		// step down, otherwise one fast step up.
	            		if(WndType < 0)
	            			return;
	            		if(nMode>0){
	            			fastDoMoveWnd(true);
	            		}else{
	            			fastDoMoveWnd(false);
	            		} 
	            	}else if(nCommand==1){
	            		// m_bLoopFlag starts true, so repeated commands from state 1 go 1 to 2 to
	            		// 3. Then 3 to 1 clears the flag, 1 goes to 0, and 0 to 1 sets the flag
	            		// again, so the panel cycles through all four states.
	            		if(m_bScreen_portrait){
	            			if(WndType < 0)
	            				return;
	            			if(!m_bLoopFlag){				
	        					if(WndType == 0){	
	        						DoMoveWnd(false);
	        						m_bLoopFlag = true;
	        					}
	        					else{
	        						DoMoveWnd(true);
	        					}
	        				}
	        				else{
	        					if(WndType == 3){
	        						DoMoveWnd(true);
	        						m_bLoopFlag = false;
	        					}
	        					else{
	        						DoMoveWnd(false);
	        					}
	        				}
	            		}else{
	            			// Landscape uses the fast moves, where a step up from 1 jumps straight
	            			// to 3, so the cycle is 1 to 3 to 1 to 0 to 1.
	            			if(WndType < 0)
	            				return;
	            			if(!m_bLoopFlag){				
	        					if(WndType == 0){
	        						fastDoMoveWnd(false);
	        						m_bLoopFlag = true;
	        					}
	        					else{
	        						fastDoMoveWnd(true);
	        					}
	        				}
	        				else{
	        					if(WndType == 3){
	        						fastDoMoveWnd(true);
	        						m_bLoopFlag = false;
	        					}
	        					else{
	        						fastDoMoveWnd(false);
	        					}
	        				}
	            		}
	            	}else if(nCommand==2){
	            		// Command 2 only lifts a fully lowered panel (state 0) back to state 1.
	            		if(WndType == 0){	
	                  		DoMoveWnd(false);
	                  	}
	            	}
	            }           
		    });
	}

	public void setOnCommandListener(OnCommandListener listener){
		mCommand = listener;
	}
				
	/**
	 * Enables or disables the locate button, which the constructor leaves disabled.
	 */
	void SetEnableButton1(boolean bEnable){
		ButtonNewView buttonview = (ButtonNewView)findViewById(R.id.MarkListButton1);
		buttonview.SetEnable(bEnable);
	}

	//dp转px
	private int dip2px(float dipValue){ 
        // Adding 0.5 before truncation rounds to the nearest pixel. With density 3, 50 dp gives
        // 150.5, which becomes 150 px.
        return (int)(dipValue * m_fDensity + 0.5); 
	}
	/**
	 * The text colors tell shown marks from hidden ones, and the two background colors tell the
	 * highlighted row from the rest.
	 */
	private final int SHOWTEXT_COLOR = Color.BLACK;
	private final int NOSHOWTEXT_COLOR = -6250336;
	private final int SEL_NOSHOWTEXT_COLOR = Color.WHITE;
	private final int NOSEL_BACKGROUND_COLOR = -526345;
	private final int SEL_BACKGROUND_COLOR = -10240030;
	/**
	 * ID of the mark last selected through the list or the public methods. -1 means none and keeps
	 * the locate button from sending.
	 */
	private int m_nSelectMarkID = -1;
	/**
	 * Replaced by the real display density in the constructor.
	 */
	float m_fDensity = 3;
	/**
	 * Set when a cancel slide starts and not cleared in this class, so long presses are ignored
	 * from then on.
	 */
	private boolean m_bCancelWnd = false;
	private MarkListAdapter marklistAdapter = null;
	/**
	 * Must run before AppendData, AnimationShow and the lookup methods, because they all use
	 * marklistAdapter. It also clears the current selection.
	 */
	public void CreateListView(Context context){	
		marklistAdapter = new MarkListAdapter(context);
		m_nSelectMarkID = -1; 
		ScrollListView listView = (ScrollListView)findViewById(R.id.MarkListView1);
		listView.setAdapter(marklistAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
 
				// A tap flips the mark's show flag, highlights the row and reports command 0 with
				// the new flag.
				MarkClass markclass = marklistAdapter.m_MarkClassList.get(position);
				markclass.m_bShowFlag = !markclass.m_bShowFlag;
				marklistAdapter.m_MarkClassList.set(position, markclass);
				updateView(position,markclass.m_bShowFlag,markclass.m_nIconNo);
				marklistAdapter.m_SelectItem = position; 
				m_nSelectMarkID = markclass.m_nID;
				mCommand.OnCommand(0,m_view,markclass.m_nID,markclass.m_bShowFlag,WndType);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Returning true consumes the long press, so the tap handler does not also flip
				// the flag. After a cancel the press is swallowed and no command is sent.
				if(m_bCancelWnd) 
					return true;
				
				MarkClass markclass = marklistAdapter.m_MarkClassList.get(position); 				
				updateView(position,markclass.m_bShowFlag,markclass.m_nIconNo);
				marklistAdapter.m_SelectItem = position; 
				m_nSelectMarkID = markclass.m_nID;
				mCommand.OnCommand(1,m_view,markclass.m_nID,markclass.m_bShowFlag,WndType);
				return true;
			}           
		});
		listView.setOnCommandListener(new ScrollListView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, int nMode) {
            	// A cancel from the list closes the panel like the title's cancel. Mode 1 slides
            	// right and any other mode slides left.
            	if(nCommand==-1){
                  	if(nMode == 1){
                  		DoCancelMoveWnd(true);
                  	}else{
                  		DoCancelMoveWnd(false);
                  	}
                }
            }           
	    });		
	}
	/**
	 * Repaints only the rows on screen. Each visible row gets the unselected background and a text
	 * color from its stored show flag. Then row nIndex, if visible, gets the selected background,
	 * plus an icon and text color from the passed flag. Off-screen rows are not touched.
	 */
	private void updateView(int nIndex,boolean bShowFlag,int nIconNo) {    
	    //得到第一个可显示控件的位置，  
        int visiblePosition = ((ScrollListView)findViewById(R.id.MarkListView1)).getFirstVisiblePosition();  
        int lastPosition = ((ScrollListView)findViewById(R.id.MarkListView1)).getLastVisiblePosition();
        //只有在可看到的范围内才更新  
        for(int i = visiblePosition; i  <= lastPosition; i++){
        	// Child indexes count from the first visible row, so list position i is child i minus
        	// visiblePosition.
        	View view = ((ScrollListView)findViewById(R.id.MarkListView1)).getChildAt(i - visiblePosition);       	
        	view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
        	TextView textview1 = (TextView)view.findViewById(R.id.ItemTitle);
			TextView textview2 = (TextView)view.findViewById(R.id.ItemText);
			MarkClass markclass = marklistAdapter.m_MarkClassList.get(i); 
			if(markclass.m_bShowFlag){
				textview1.setTextColor(SHOWTEXT_COLOR);
				textview2.setTextColor(SHOWTEXT_COLOR);
			}else{
				textview1.setTextColor(NOSHOWTEXT_COLOR);
				textview2.setTextColor(NOSHOWTEXT_COLOR);
			}
        		
        }
	    if(nIndex >= visiblePosition  && nIndex <= lastPosition){
            View view = ((ScrollListView)findViewById(R.id.MarkListView1)).getChildAt(nIndex - visiblePosition);
            view.setBackgroundColor(SEL_BACKGROUND_COLOR);
            ImageView imageview = (ImageView)view.findViewById(R.id.ItemImage);
            // Icon numbers outside 0 to 23 fall back to icon 0. A hidden mark uses one of the six
            // alternate icons; for example, icon 13 maps to entry 24 + 13 % 6 = 25.
            if(nIconNo < 0 || nIconNo >= 24)
				nIconNo = 0;
            int nResID = m_IconResID[nIconNo];
            if(!bShowFlag){   	   					
    			nResID = m_IconResID[24+(nIconNo%6)];
    		}
            imageview.setImageDrawable(getResources().getDrawable(nResID));
            TextView textview1 = (TextView)view.findViewById(R.id.ItemTitle);
			TextView textview2 = (TextView)view.findViewById(R.id.ItemText);
			// The text is set white first and turned black only for a shown mark, so a selected
			// hidden mark keeps white text on the selected background.
			textview1.setTextColor(SEL_NOSHOWTEXT_COLOR);
			textview2.setTextColor(SEL_NOSHOWTEXT_COLOR);
			if(bShowFlag){
				textview1.setTextColor(SHOWTEXT_COLOR);
				textview2.setTextColor(SHOWTEXT_COLOR);
			}
        }
	}
	/**
	 * Adds a new MarkClass filled from the given one, not the caller's object itself, and clears
	 * the adapter's highlighted index.
	 */
	void AppendData(MarkClass markclass){
		MarkClass markarray = new MarkClass();
		markarray.SetMark(markclass.m_nID,markclass.m_nIconNo,markclass.m_CreateTime,markclass.m_sInfo,markclass.m_bShowFlag,markclass.m_latitude,markclass.m_longitude);
		marklistAdapter.m_MarkClassList.add(markarray);
		marklistAdapter.m_SelectItem = -1;
	}
	/**
	 * Removes only the first entry with this ID, clears the selection, refreshes the list and
	 * reports command 3. The ID sent is -1 because the selection is cleared first. Returns false,
	 * with no command, when no entry matches.
	 */
	boolean RemoveMarkFromList(int nMarkID){
		int nCount = marklistAdapter.m_MarkClassList.size();		
		for(int i=0;i < nCount;i++){
			if(marklistAdapter.m_MarkClassList.get(i).m_nID == nMarkID){
				marklistAdapter.m_MarkClassList.remove(i);
				marklistAdapter.m_SelectItem = -1;
				m_nSelectMarkID = -1;
				marklistAdapter.notifyDataSetChanged();
				mCommand.OnCommand(3,m_view,m_nSelectMarkID,false,WndType);
				return true;
			}
		}
		return false;		
	}
	/**
	 * Selects the mark as a tap would but without flipping its flag, reports command 4 and scrolls
	 * the list to it. An unknown ID does nothing.
	 */
	void SetCheckedMark(int nMarkID){
		int nCount = marklistAdapter.m_MarkClassList.size();
		for(int i=0;i < nCount;i++){			
			MarkClass markclass = marklistAdapter.m_MarkClassList.get(i);
			if(markclass.m_nID == nMarkID){		
				ScrollListView listView = (ScrollListView)findViewById(R.id.MarkListView1);
				updateView(i,markclass.m_bShowFlag,markclass.m_nIconNo);				
				marklistAdapter.m_SelectItem = i; 
				m_nSelectMarkID = markclass.m_nID;		
				mCommand.OnCommand(4,m_view,markclass.m_nID,markclass.m_bShowFlag,WndType);
				listView.smoothScrollToPosition(i); 	//定位到当前选中项
				return;
			}
		}		
	}
	/**
	 * Sets the flag instead of flipping it, then highlights the row and reports command 0 like a
	 * tap. Unknown IDs are ignored.
	 */
	void SetMarkShow(int nMarkID,boolean bShowFlag){
		int nCount = marklistAdapter.m_MarkClassList.size();
		for(int i=0;i < nCount;i++){			
			MarkClass markclass = marklistAdapter.m_MarkClassList.get(i);
			if(markclass.m_nID == nMarkID){
				markclass.m_bShowFlag = bShowFlag;
				marklistAdapter.m_MarkClassList.set(i, markclass);
				updateView(i,markclass.m_bShowFlag,markclass.m_nIconNo);
				marklistAdapter.m_SelectItem = i; 
				m_nSelectMarkID = markclass.m_nID;			
				mCommand.OnCommand(0,m_view,markclass.m_nID,markclass.m_bShowFlag,WndType);
				return;
			}
		}
	}
	
	private boolean m_bScreen_portrait = true;	
	private Animation translateAnimation = null;	
	/**
	 * Milliseconds per pixel of movement. AnimationShow sets it to 300 / height, so a move across
	 * the full panel height lasts 300 ms.
	 */
	private float fAnimaSpeed = 0.1f;
	/**
	 * Panel state. It is -1 before MakeViewRect. Then 0 puts the title bottom at the panel bottom,
	 * 1 applies no vertical offset, 2 puts the title top at one third of the height, and 3 puts it
	 * at the top.
	 */
	private int WndType = -1;
	private final int VIEW_TYPE = 0;
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	/**
	 * Movement styles given to each ViewItem. In state 0, SetMoveWnd hides KEEPUP_KEEPDOWN items
	 * instead of moving them.
	 */
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	private final int KEEPUP_KEEPDOWN = 2;
	
	/**
	 * Title rectangle relative to this view, except that its top comes from WorkView. MakeViewRect
	 * sets it once, and every state offset is measured from it.
	 */
	private Rect m_StartTitleRect = null;
	/**
	 * State that AnimationShow moves to once the slide-in ends. It is forced to 3 in landscape.
	 */
	private int last_windtype = 0;
	private View m_view;
	/**
	 * Direction of the move in progress, read at animation end to decide whether the new offsets
	 * still need applying.
	 */
	private boolean m_bDownUpFlag;
	
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Fling threshold in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private int beforeX,beforeY,afterX,afterY;
	/**
	 * Direction of the title-bar cycle described in the command 1 handler.
	 */
	private boolean m_bLoopFlag = true;
	
	private int mTouchSlop;	
	private ArrayList<ViewItem> m_ViewItemArray;
	 
	private int m_IconResIDCount = 0;
	private int[] m_IconResID = null;
	/**
	 * Slides the panel up from height pixels below, taking fAnimaSpeed * height = 300 ms; for
	 * example, height 1500 gives fAnimaSpeed 0.2. Row text width is set to width minus 50 dp. The
	 * passed view is stored and sent back with every command.
	 */
	void AnimationShow(int width,int height,View view,int windtype){
		marklistAdapter.nItemTextWidth = width - dip2px(50);		
	    fAnimaSpeed = (float) (300.0/height);
	    m_view = view;
	    last_windtype = windtype;
	    if(!m_bScreen_portrait){
	        last_windtype = 3;	      
	    }
	    
	    translateAnimation = new TranslateAnimation(0.0f,0.0f,(float)height,0.0f);	
		translateAnimation.setDuration((long)(fAnimaSpeed*(float)height));
		startAnimation(translateAnimation);
		
		setFocusableInTouchMode(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {				
				setVisibility(View.VISIBLE);				
				
				// The start rectangles are captured after the slide-in, once layout has settled.
				// States 2 and 3 then animate further.
				MakeViewRect();				
				if(last_windtype == 0 || last_windtype == 1){//always show
					;
				}else{
					DoMoveToWnd(last_windtype);
				}
			}
		});
	}
	/**
	 * A positive flag slides the panel right by its right edge, otherwise left. The flag set here
	 * also blocks later long presses.
	 */
	private void DoCancelMoveWnd(boolean bFlag){
		m_bCancelWnd = true;
		 
		if(bFlag)
			translateAnimation = new TranslateAnimation(0.0f,getRight(),0.0f,0.0f);	
		else
			translateAnimation = new TranslateAnimation(0.0f,-getRight(),0.0f,0.0f);	
		
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {				
				// The listener is told only after the slide finishes, and then the panel is
				// hidden.
				mCommand.OnCommand(-1,m_view,0,false,WndType);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}
	/**
	 * Always slides right and reports -2 rather than -1. It does not set m_bCancelWnd.
	 */
	void CloseWorkWnd(){
		translateAnimation = new TranslateAnimation(0.0f,getRight(),0.0f,0.0f);		
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {				
				mCommand.OnCommand(-2,m_view,0,false,WndType);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);
	}
	/**
	 * Returns -1 until the first slide-in has finished.
	 */
	int getWndType(){
 		return 	WndType;	
	}
	
	private void AppendViewItem(int nViewID,int nMoveWndType,int nKeepWndType){
		ViewItem viewitem = new ViewItem();
		viewitem.SetViewID(nViewID,nMoveWndType,nKeepWndType);
	 	
		m_ViewItemArray.add(viewitem);
	}
	/**
	 * Fills xy with this view's top-left in window root coordinates, the same space
	 * getGlobalVisibleRect gives for children. Subtracting it turns child rectangles into
	 * positions relative to this view.
	 */
	private void getCurrentLeftTopOnScreen(int[] xy){
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		xy[0] = ptWindow.x;
		xy[1] = ptWindow.y;
	}
	private void MakeViewRect(){		
		int xy[] = new int[2];
		getCurrentLeftTopOnScreen(xy);		
		// Runs only once. WndType is -1 only until here, so later shows keep the first rectangles.
		if(WndType < 0){
			WndType = 1;
				
			m_ViewItemArray = new ArrayList<ViewItem>(); 
			
			AppendViewItem(R.id.WorkView,VIEW_TYPE,MOVEUP_KEEPDOWN);
			AppendViewItem(R.id.WorkTitleView,VIEW_TYPE,MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.MarkListView1,LISTVIEW_TYPE,MOVEUP_KEEPDOWN);
  
			if(!m_bScreen_portrait){
				AppendViewItem(R.id.LineView,VIEW_TYPE,MOVEUP_KEEPDOWN);
			}
			AppendViewItem(R.id.MarkListButton1,VIEW_TYPE,KEEPUP_KEEPDOWN);
		    
			// The title's left, right and bottom are kept, but its top is replaced by WorkView's
			// top, so state 3 lifts the whole work area to the top edge.
			m_StartTitleRect = new Rect();
			for(int i=0;i<m_ViewItemArray.size();i++){
		    	m_ViewItemArray.get(i).MakeViewRect(this, xy[0], xy[1]);
			}
			TitleBarView titleview= (TitleBarView)findViewById(R.id.WorkTitleView); 
			titleview.getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-xy[0], -xy[1]);
			 Rect temprect = new Rect();
			 View view = (View)findViewById(R.id.WorkView);
			 view.getGlobalVisibleRect(temprect);
			temprect.offset(-xy[0], -xy[1]);
			m_StartTitleRect.top = temprect.top;
		}
	}
	/**
	 * Computes one vertical offset for the state and uses -left as the horizontal offset for every
	 * item. For example, with height 1200, state 0 and title bottom 300, the offset is 900. State
	 * 2 with top 500 gives 400 - 500 = -100.
	 */
	private void SetMoveWnd(int nWndType){
		WndType = nWndType;
		int sx = 0,sy = 0;
		int ex = 0,ey = 0;		
		if(WndType == 0){
			sy=ey=getHeight() - m_StartTitleRect.bottom;
		}else if(WndType == 1){
			sy=ey=0;
		}else if(WndType == 2){
			sy=ey=getHeight()*1/3 - m_StartTitleRect.top;
		}else{
			sy=ey=-m_StartTitleRect.top;
		}
		sx=-m_StartTitleRect.left;
		ex=-m_StartTitleRect.left;		
		
		for(int i=0;i<m_ViewItemArray.size();i++){			
			ViewItem viewitem = m_ViewItemArray.get(i);
			if(WndType == 0 && viewitem.m_nMoveStyle == KEEPUP_KEEPDOWN){
				viewitem.HideKeepUpDownItem(this);
			}else{
				viewitem.MoveViewRect(this,sx,sy,ex,ey);
			}
		}
	}
	/**
	 * Handles only states 2 and 3. It applies the new offsets at once, then animates from nHeight
	 * pixels lower back to zero, so the content appears to slide up from where it was. For
	 * example, fAnimaSpeed 0.2 and nHeight 500 take 100 ms.
	 */
	private void DoMoveToWnd(int nWndType){
		int nHeight = 0; 
		if(nWndType == 2){
			WndType = 2;
			nHeight =  m_StartTitleRect.top - getHeight()*1/3; 
		}else if(nWndType==3){
			WndType = 3;
			nHeight = 0 + m_StartTitleRect.top; 
		}else{
			return;
		}					
		
		SetMoveWnd(WndType);
		
		translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float)nHeight, 0.0f);	
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(nHeight)));
		     
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the animation is cleared, the offsets are applied again so the children
				// stay at the new state's position.
				clearAnimation();
				SetMoveWnd(WndType);				
				setVisibility(View.VISIBLE); 
			}
		});
		startAnimation(translateAnimation);
	}
	
	/**
	 * True moves one step down toward state 0 (3 or 2 to 1, then 1 to 0). False moves one step up
	 * (0 to 1 to 2 to 3). At either end, or in state -1, nothing happens.
	 */
	private void DoMoveWnd(boolean bDownUp){
		m_bDownUpFlag = bDownUp;
		
		int nHeight = 0; 
		if(bDownUp){
			if(WndType == 3){
				WndType = 1;
				nHeight = m_StartTitleRect.top;
			}else if(WndType == 2){					
				WndType = 1;
				nHeight = m_StartTitleRect.top - getHeight()*1/3;
			}else if(WndType == 1){				
				WndType = 0;
				nHeight = getHeight() - m_StartTitleRect.bottom;
			}else{				
				return;
			}
		}else{
			if(WndType == 0){
				WndType++;
				nHeight = getHeight() - m_StartTitleRect.bottom;
			}else if(WndType == 1){					
				WndType++;
				nHeight = m_StartTitleRect.top - getHeight()*1/3;
			}else if(WndType == 2){				
				WndType++;
				nHeight = getHeight()*1/3;
			}else{				
				return;
			}
		}
		
		// A downward move animates the children at their old offsets and applies the new state
		// only at the end. An upward move applies it first and animates from nHeight pixels below.
		// Both start from the old picture. For example, fAnimaSpeed 0.2 and nHeight 400 give 80
		// ms.
		if(m_bDownUpFlag){
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)nHeight);
		}else{
			SetMoveWnd(WndType);	
			
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float)nHeight, 0.0f);
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(nHeight)));		
		   
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag){
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE); 
			}
		});
		startAnimation(translateAnimation);
	}
	/**
	 * Works like DoMoveWnd, except that a step up from state 1 jumps straight to 3, with nHeight
	 * equal to the title's top.
	 */
	private void fastDoMoveWnd(boolean bDownUp){
		m_bDownUpFlag = bDownUp;
		
		int nHeight = 0; 
		if(bDownUp){
			if(WndType == 3){
				WndType = 1;
				nHeight = m_StartTitleRect.top;
			}else if(WndType == 2){					
				WndType = 1;
				nHeight = m_StartTitleRect.top - getHeight()*1/3;
			}else if(WndType == 1){				
				WndType = 0;
				nHeight = getHeight() - m_StartTitleRect.bottom;
			}else{				
				return;
			}
		}else{
			if(WndType == 0){
				WndType++;
				nHeight = getHeight() - m_StartTitleRect.bottom;
			}else if(WndType == 1){					
				WndType += 2;
				nHeight = m_StartTitleRect.top;
			}else if(WndType == 2){				
				WndType++;
				nHeight = getHeight()*1/3;
			}else{				
				return;
			}
		}
		
		if(m_bDownUpFlag){
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)nHeight);
		}else{
			SetMoveWnd(WndType);	
			
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, (float)nHeight, 0.0f);
		}
		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(nHeight)));		
		   
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {	}			
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag){
					SetMoveWnd(WndType);
				}
				setVisibility(View.VISIBLE); 
			}
		});
		startAnimation(translateAnimation);
	}
 
	/**
	 * Top-left of WorkView in window root coordinates.
	 */
	Point GetWorkViewPoint(){
		Rect rect = new Rect();
		View view = findViewById(R.id.WorkView);
		view.getGlobalVisibleRect(rect);
		
		return new Point(rect.left,rect.top);
	}

	/**
	 * Only a gesture that begins inside WorkView is tracked. Returning false for a down elsewhere
	 * stops the rest of that gesture from arriving here. Touch points are rounded and moved into
	 * root coordinates so they can be compared with WorkView's global rectangle.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		Rect rect = new Rect();
		View view = (View)findViewById(R.id.WorkView);
		view.getGlobalVisibleRect(rect);
		int []xy = new int [2];
		getCurrentLeftTopOnScreen(xy);
		int x = (int)(event.getX()+0.5) + xy[0];
		int y = (int)(event.getY()+0.5) + xy[1];
		if(event.getPointerCount() != 1)
			return false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(rect.contains(x,y)){
				beforeX = x;
				beforeY = y;
				// One tracker is obtained lazily and cleared for each new gesture.
				if(vTracker == null){
					vTracker = VelocityTracker.obtain();
				}else{
					vTracker.clear();
				}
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
				vTracker.computeCurrentVelocity(1000);
				
				afterX = x;
				afterY = y;
				bTouchDown = false;
				// Example with slop 24: dx 200 and dy 50 count as horizontal, since 200 > 86.6 and
				// 200 > 72. The horizontal speed must then exceed 1000 px/s to cancel toward the
				// swipe side. Diagonal swipes do nothing, but the up event is still consumed.
				if(Math.abs(afterX - beforeX) >= mTouchSlop || Math.abs(afterY - beforeY) >= mTouchSlop){					
					int nWidth = Math.abs(afterX - beforeX);
					int nHeight = Math.abs(afterY - beforeY);
					// 1.7321 = tan(60°): the swipe must lie within 30° of the axis
					if(((double)nWidth) > 1.7321*((double)nHeight)){						
						if(nWidth > mTouchSlop*3){
							if(Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED){
								 
								if(afterX > beforeX){
									DoCancelMoveWnd(true);
								}else{
									DoCancelMoveWnd(false);
								}
							}
						}						
					}else if(((double)nHeight) > 1.7321*((double)nWidth)){						
						if(nHeight > mTouchSlop*3){
							// A fast downward swipe lowers the panel one step, and an upward one
							// raises it.
							if(Math.abs(vTracker.getYVelocity())>MIN_MOUSEMOVE_SPEED){
							  
								if(afterY > beforeY){ 
				            		
									DoMoveWnd(true);
				            		 
								}else{
								
									DoMoveWnd(false);
				            		 					
								}
							}
						}
					}
				}
				return true;
			}
		}
	return false;		 
	}
	
	@Override
	   public boolean onKeyUp(int keyCode, KeyEvent event) { 
		// Back slides the panel off to the right, like a rightward swipe.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		super.onLayout(changed, l, t, r, b);
		// The state offsets are applied again after each layout pass. State -1 is skipped
		// here.
		if(WndType >= 0){
			SetMoveWnd(WndType);
		}
		
	}
}
