/*
 * A sliding RelativeLayout panel for adding a chart mark, editing an existing one, or marking the
 * current ship position. It shows the mark's icon, its text and its latitude/longitude, and
 * enables the save and delete controls to suit the mode. AnimationShow slides the panel in
 * vertically; when that animation ends, MakeViewRect captures the child view rectangles once and
 * SetMoveWnd lays them out expanded. Title-bar commands and vertical flings collapse the panel
 * (WndType 0) or expand it (WndType 1) through DoMoveWnd. Horizontal flings and the back key slide
 * it off sideways and report command -1. Icon, save and delete presses reach the OnCommandListener
 * as 0, 1 and 2, together with the view given to AnimationShow.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MarkEditLayout extends RelativeLayout {
	private OnCommandListener mCommand = null;
	private ArrayList<ViewItem> m_ViewItemArray;
	private View m_view;
	private boolean m_bScreen_portrait = true;
	private Animation translateAnimation = null;
	/**
	 * Besides -1, WndType is 1 when the panel is expanded and 0 when it is collapsed to its title
	 * band; DoMoveWnd only steps between 1 and 0.
	 */
	private int WndType = -1;	//工作区位置，-1：工作区未初始化
	private boolean m_bEnableSaveButton = false;
	private int m_MarkEditType = 0; //0：无效，1: 新建模式，2：编辑已有标注模式，3：添加当前船位模式
	/**
	 * This is an index into m_IconID, so 13 selects the fourteenth drawable; it is used whenever
	 * no icon has been chosen yet.
	 */
	private int m_DefaultIconNo = 13; 
	/**
	 * -1 means no icon has been chosen; StartMarkWorkType and GetIconNo replace it with
	 * m_DefaultIconNo.
	 */
	private int m_CurIconNo = -1; 
	/**
	 * These kind codes and the move codes below are only handed to ViewItem; in this class every
	 * item is registered with MOVEUP_MOVEDOWN.
	 */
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
	 * Saves the direction of the running DoMoveWnd so that its animation-end listener knows
	 * whether to apply the collapsed offsets.
	 */
	private boolean m_bDownUpFlag;
	/**
	 * The title bar rectangle in this layout's coordinates, with its top replaced by WorkView's
	 * top; this class reads only its left and bottom.
	 */
	private Rect m_StartTitleRect = null;
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Compared against VelocityTracker values computed with units of 1000, so the threshold is
	 * 1000 pixels per second.
	 */
	private final float  MIN_MOUSEMOVE_SPEED = 1000f;
	private boolean m_bLoopFlag = false;	
	/**
	 * Touch start and end points, in the same window coordinates that getGlobalVisibleRect
	 * reports.
	 */
	private int beforeX,beforeY;
	private int afterX,afterY;
	
	private MarkClass m_CurMark;	
	private int m_IconIDCount;
	private int []m_IconID;
	private int mTouchSlop;
	private Context nowcontext;
	
	/**
	 * Commands sent are -1 after the panel has slid away, 0 for an icon press, 1 for save and 2
	 * for delete.
	 */
	public interface OnCommandListener {
		void OnCommand(int command, View view);
	}
	/**
	 * Inflating through getLayoutInflater casts the context to Activity, so this panel must be
	 * built with an Activity context.
	 */
	public MarkEditLayout(Context context, boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;
		if(m_bScreen_portrait)
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.markedit_layout, this);
		else
			((Activity)getContext()).getLayoutInflater().inflate(R.layout.markedit_layout_land, this);		
		nowcontext=context;		
		m_CurMark = new MarkClass();
	    // There are 24 icons, and an icon number is used directly as an index into this table.
	    m_IconIDCount = 24;
	    m_IconID = new int[m_IconIDCount];
	    m_IconID[0] = R.drawable.ic_mark1;
	    m_IconID[1] = R.drawable.ic_mark2;
	    m_IconID[2] = R.drawable.ic_mark3;
	    m_IconID[3] = R.drawable.ic_mark4;
	    m_IconID[4] = R.drawable.ic_mark5;
	    m_IconID[5] = R.drawable.ic_mark6;
	    m_IconID[6] = R.drawable.ic_mark7;
	    m_IconID[7] = R.drawable.ic_mark8;
	    m_IconID[8] = R.drawable.ic_mark9;
	    m_IconID[9] = R.drawable.ic_mark10;
	    m_IconID[10] = R.drawable.ic_mark11;
	    m_IconID[11] = R.drawable.ic_mark12;
	    m_IconID[12] = R.drawable.ic_mark13;
	    m_IconID[13] = R.drawable.ic_mark14;
	    m_IconID[14] = R.drawable.ic_mark15;
	    m_IconID[15] = R.drawable.ic_mark16;
	    m_IconID[16] = R.drawable.ic_mark17;
	    m_IconID[17] = R.drawable.ic_mark18;
	    m_IconID[18] = R.drawable.ic_mark19;
	    m_IconID[19] = R.drawable.ic_mark20;
	    m_IconID[20] = R.drawable.ic_mark21;
	    m_IconID[21] = R.drawable.ic_mark22;
	    m_IconID[22] = R.drawable.ic_mark23;
	    m_IconID[23] = R.drawable.ic_mark24;
	    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	    
	    ((TitleBarView)findViewById(R.id.WorkTitleView)).SetTitleString(-1, "添加图形标注");
	    		
	    ((ButtonView)findViewById(R.id.save_btn)).SetTitle("保存"); 
	    ((LinkButtonView)findViewById(R.id.delete_btn)).SetTitle("删除标注"); 
	    
	    ((TitleBarView)findViewById(R.id.WorkTitleView)).setOnCommandListener(new TitleBarView.OnCommandListener() {			
			// Command -1 slides the panel out, to the right when time > 0. Command 0 collapses
			// when time > 0 and expands otherwise. Command 1 toggles between the two states.
			// Command 2 only expands. DoMoveWnd ignores any request that does not match the
			// current WndType.
			public void OnCommand(int command, int time) {
				if(command == -1)
				{
					if(time > 0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);
				}
				else if(command == 0)
				{
					if(WndType >= 0)
					{
						if(time > 0)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);						
					}
				}
				else if(command == 1)
				{
					if(WndType == 0)
						DoMoveWnd(false);
					else
						DoMoveWnd(true);
				}
				else if(command == 2)
				{
					if(WndType == 0)
						DoMoveWnd(false);
				}
			}
		});	    
	    
	}		
	public void setOnCommandListener(OnCommandListener listener){
		mCommand = listener;
	}	

	/**
	 * Slides the panel from y pixels below its place up to 0 over 300 ms. It also sets up the
	 * save, delete and icon handlers, replacing any set by an earlier call.
	 */
	public void AnimationShow(int height, int y, View view)
	{
		m_view = view;
		translateAnimation = new TranslateAnimation(0.0f,0.0f,y,0.0f);
		translateAnimation.setDuration(300);
		startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				setVisibility(View.VISIBLE);
				// The panel needs focus so that onKeyUp receives the back key.
				setFocusableInTouchMode(true);
				requestFocus();	
				// The rectangles are captured only after the panel is visible and laid out, and
				// are then applied in the expanded state.
				MakeViewRect();	
				SetMoveWnd(1);
			}
		});
		((ButtonView)findViewById(R.id.save_btn)).setOnCommandListener(new ButtonView.OnCommandListener() {			
			public void OnCommand(int command, int time) {
				if(command == 1)
				{
					CloseSoftInput();
					mCommand.OnCommand(1, m_view);					
				}
			}
		});
		((LinkButtonView)findViewById(R.id.delete_btn)).setOnCommandListener(new LinkButtonView.OnCommandListener() {			
			public void OnCommand(int command, int time) {
				if(command == 1)
				{
					CloseSoftInput();
					mCommand.OnCommand(2, m_view);					
				}
			}
		});
		
		((ImageButton) findViewById(R.id.MarkEditImageButton1)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				CloseSoftInput();
				((ImageButton) findViewById(R.id.MarkEditImageButton1)).setBackgroundColor(0xff63bfe2);
				mCommand.OnCommand(0, m_view);
			}
		});		
	}
	
	/**
	 * Types outside 1..3 are ignored and leave the current mode and fields unchanged.
	 */
	public void StartMarkWorkType(int type)
	{
		if(type <= 0 || type > 3)
			return;
		if(m_CurIconNo < 0)
			m_CurIconNo = m_DefaultIconNo;
		m_MarkEditType = type;
		ClearNew();
	}
	
	private void AppendViewItem(int nViewID, int nType, int nMoveType) {
		ViewItem item = new ViewItem();
		item.SetViewID(nViewID, nType, nMoveType);
		m_ViewItemArray.add(item);
	}
	
	/**
	 * Resets the panel for the current mode. In mode 3 the coordinate hint and the status line are
	 * left as they were.
	 */
	public void ClearNew()
	{
		TitleBarView titlebar = (TitleBarView)findViewById(R.id.WorkTitleView);
		if(m_MarkEditType == 1)
			titlebar.SetTitleString(-1, "添加图形标注");
		else if(m_MarkEditType == 2)
			titlebar.SetTitleString(-1, "编辑图形标注");
		else if(m_MarkEditType == 3)
			titlebar.SetTitleString(-1, "标记当前船位");
		
		EditText editView = (EditText)findViewById(R.id.MarkEditEditText1);
		editView.setText("");		
		editView = (EditText)findViewById(R.id.MarkEditEditText2);
        if(m_MarkEditType == 1)
        {
	        editView.setHint("图上点击新标注位置...");
	        SetWorkInfoStatus(0);
        }
        else if(m_MarkEditType == 2)
        {
        	editView.setHint("图上点击选择标注...");
        	SetWorkInfoStatus(2);
        }
		editView.setText("");
        		
        EnableSaveButton(false);
        EnableDeleteButton(false);
        SetIconByNo(m_CurIconNo);
	}
	private void EnableDeleteButton(boolean bEnable)
	{
		((LinkButtonView)findViewById(R.id.delete_btn)).SetEnable(bEnable);
	}

	/**
	 * The two EditTexts follow the save state: they can be edited and are drawn black only while
	 * saving is allowed, and are greyed out otherwise.
	 */
	private void EnableSaveButton(boolean bEnable)
	{
		m_bEnableSaveButton = bEnable;
		ButtonView btnView = (ButtonView)findViewById(R.id.save_btn);
		btnView.setEnabled(m_bEnableSaveButton);
		btnView.SetEnable(bEnable);
		
		EditText editView = (EditText)findViewById(R.id.MarkEditEditText1);
		editView.setEnabled(m_bEnableSaveButton);
		if(m_bEnableSaveButton)
			editView.setTextColor(0xff000000);
		else
			editView.setTextColor(0xffc0c0c0);
		
		editView = (EditText)findViewById(R.id.MarkEditEditText2);
		editView.setEnabled(m_bEnableSaveButton);
		if(m_bEnableSaveButton)
			editView.setTextColor(0xff000000);
		else
			editView.setTextColor(0xffc0c0c0);
	} // EnableSaveButton

    /**
     * An out-of-range number is ignored, so the previous icon and m_CurIconNo are kept.
     */
    void SetIconByNo(int iconno)
    {
    	if(iconno >= m_IconIDCount)
    		return;
		if (iconno < 0)
			return;
		m_CurIconNo = iconno;
        ImageButton imageView = (ImageButton)findViewById(R.id.MarkEditImageButton1);
        imageView.setImageDrawable(this.getResources().getDrawable(m_IconID[m_CurIconNo]));
        imageView.setBackgroundColor(0xfff7f7f7);
    } // SetIconByNo
    
    /**
     * m_CurIconNo must already be between 0 and 23; at -1 the array lookup throws.
     */
    void ClearIconSelected()
    {
    	 ImageButton imageView = (ImageButton)findViewById(R.id.MarkEditImageButton1);
         imageView.setImageDrawable(this.getResources().getDrawable(m_IconID[m_CurIconNo]));
         imageView.setBackgroundColor(0xfff7f7f7);
    }
    
    /**
     * Unlike GetMarkIconNo, this never returns -1, because it falls back to the default icon.
     */
    public int GetIconNo() {
    	if(m_CurIconNo < 0)
    		m_CurIconNo = m_DefaultIconNo;    	
    	return m_CurIconNo;
    }
    
    /**
     * Copies the mark's fields into m_CurMark and shows its text. It then formats the position as
     * degrees and decimal minutes.
     */
    void SetMark(MarkClass mark)
    {
    	m_CurMark.m_latitude=mark.m_latitude;
    	m_CurMark.m_longitude=mark.m_longitude;
    	m_CurMark.m_sInfo=mark.m_sInfo;
    	m_CurMark.m_nIconNo=mark.m_nIconNo;
    	m_CurMark.m_CreateTime=mark.m_CreateTime;
		m_CurMark.m_nID=mark.m_nID;
		SetIconByNo(m_CurMark.m_nIconNo);
		EditText editView = (EditText)findViewById(R.id.MarkEditEditText1);        
        editView.setText(m_CurMark.m_sInfo);
        
        String myString = "";    
	    String strLat = "";
	    int iNorthSouth = 1;
	    // Zero counts as north, and below it zero also counts as east.
	    if (m_CurMark.m_latitude < 0)
            iNorthSouth = 0;

        float lat = Math.abs((float)m_CurMark.m_latitude);
        //转换为（°）整数部分
        int lati = (int)lat;

        //转换为（°）小数的尾数部分
        float latf = lat - lati;

        //转换为（′）的小数部分
        latf = latf * 60;

        // Degrees are padded to two digits and minutes to a width of six with three decimals; for
        // example, 31.5 gives lati 31 and latf 0.5 × 60 = 30, which formats as "31-30.000N".
        strLat = String.format("%02d-%06.3f", lati, latf);
        if (iNorthSouth == 1)
            strLat += "N";
        else
            strLat += "S";

        String strLong = "";
        int iEastWest = 1;
        if (m_CurMark.m_longitude < 0)
        	iEastWest = 0;

        float longitude = Math.abs((float)m_CurMark.m_longitude);
        //转换为（°）整数部分
        int longi = (int)longitude;

        //转换为（°）小数的尾数部分
        float longf = longitude - longi;

        //转换为（′）的小数部分
        longf = longf * 60;

        // Longitude uses three-digit degrees; for example, -121.25 gives 121 and 15 minutes, which
        // formats as "121-15.000W".
        strLong = String.format("%03d-%06.3f", longi, longf);
        if (iEastWest == 1)
        	strLong += "E";
        else
        	strLong += "W";
        
        myString = String.format("%s %s", strLat, strLong);
	    
        editView = (EditText)findViewById(R.id.MarkEditEditText2);        
        editView.setText(myString);
    }
    
    /**
     * Shows an existing mark that has been selected: the fields are read-only and only deletion is
     * offered.
     */
    void SetCheckedMark(MarkClass mark)
    {
    	SetMark(mark);
		EnableSaveButton(false);
		EnableDeleteButton(true);
		SetWorkInfoStatus(3);
    }
    
    /**
     * In edit mode (2) the delete button keeps whatever state it already had; in the other modes
     * it is disabled.
     */
    void SetStartAddMark(MarkClass mark) {
    	SetMark(mark);
		EnableSaveButton(true);
		if(m_MarkEditType != 2)
			EnableDeleteButton(false);
		
    	if(m_MarkEditType == 3)
    		SetWorkInfoStatus(5);
		else
			SetWorkInfoStatus(1);
    }
    
    /**
     * Editing an existing mark allows both saving and deleting.
     */
    void SetStartEditMark(MarkClass mark) {
    	SetMark(mark);
		EnableSaveButton(true);
		EnableDeleteButton(true);
    	
    	SetWorkInfoStatus(4);
    }
    
    String GetMarkTitle() {
        EditText editView = (EditText)findViewById(R.id.MarkEditEditText1);        
        return editView.getText().toString();
    }    
    String GetMarkGeoString() {
        EditText editView = (EditText)findViewById(R.id.MarkEditEditText2);        
        return editView.getText().toString();
    }   
    int GetMarkIconNo()
    {
    	return m_CurIconNo;
    }
    
    
    /**
     * The Point filled by getGlobalVisibleRect is the offset of this view's origin in window
     * coordinates; subtracting it turns global rectangles into layout coordinates.
     */
    private void getCurrentLeftTopOnScreen(int []offset)
    {
    	// These are the position in the window, the space that getGlobalVisibleRect gives rects in.
    	Point ptWindow = new Point();
    	getGlobalVisibleRect(new Rect(), ptWindow);
    	offset[0] = ptWindow.x;
    	offset[1] = ptWindow.y;
    }
    /**
     * Runs only while WndType is still -1. It then switches to the expanded state, registers every
     * child that moves, and records each one's starting rectangle relative to this layout.
     */
    private void MakeViewRect() {
		int[] location = new int[2];
		getCurrentLeftTopOnScreen(location);
		
		if(WndType < 0)
		{
			WndType = 1;
			
			m_ViewItemArray = new ArrayList<ViewItem>();
			  
			AppendViewItem(R.id.WorkView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.WorkTitleView, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.MarkEditView1, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.MarkEditView2, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.MarkEditView3, VIEW_TYPE, MOVEUP_MOVEDOWN);
			AppendViewItem(R.id.MarkEditText1, TEXTVIEW_TYPE, MOVEUP_MOVEDOWN);	
			AppendViewItem(R.id.MarkEditEditText1, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);	
			AppendViewItem(R.id.MarkEditEditText2, EDITTEXT_TYPE, MOVEUP_MOVEDOWN);	
			AppendViewItem(R.id.MarkEditImageButton1, IMAGEBUTTON_TYPE, MOVEUP_MOVEDOWN);				
			AppendViewItem(R.id.save_btn, VIEW_TYPE, MOVEUP_MOVEDOWN);		
			AppendViewItem(R.id.delete_btn, VIEW_TYPE, MOVEUP_MOVEDOWN);
		
		  	m_StartTitleRect = new Rect(); //标题区开始位置
			for(int i = 0; i < m_ViewItemArray.size(); i++){
				ViewItem item = m_ViewItemArray.get(i);
				item.MakeViewRect(this, location[0], location[1]);
			}
			
			((TitleBarView)findViewById(R.id.WorkTitleView)).getGlobalVisibleRect(m_StartTitleRect);
			m_StartTitleRect.offset(-location[0], -location[1]);
	
			Rect WorkViewRect = new Rect();
			View view = findViewById(R.id.WorkView);
			view.getGlobalVisibleRect(WorkViewRect);
			WorkViewRect.offset(-location[0], -location[1]);
	
			m_StartTitleRect.top = WorkViewRect.top;	
		}
	}//MakeViewRect
    
    /**
     * In the collapsed state every item moves down by the panel height minus the title bottom; for
     * example, 800 − 120 = 680, which leaves only the title band showing. Every item also moves
     * left by the title's left margin.
     */
    private void SetMoveWnd(int nType)
    {
    	WndType = nType;
	  
    	int offset_y = 0;
    	if(WndType == 0)
    		offset_y = this.getHeight() - m_StartTitleRect.bottom;

    	int offset_x = -m_StartTitleRect.left;
		for(int i = 0; i < m_ViewItemArray.size(); i++){
			ViewItem item = m_ViewItemArray.get(i);
			item.MoveViewRect(this, offset_x, offset_y, offset_x, offset_y);	
		}
    }    
    /**
     * Closes the keyboard, then slides the panel horizontally by its right edge over 400 ms, to
     * the right when dir is true. Only when the animation ends does it report -1 and hide the
     * panel.
     */
    private void DoCancelMoveWnd(boolean dir)
    {
    	CloseSoftInput();
		if(dir)
			translateAnimation = new TranslateAnimation(0.0f,(float) getRight(),0.0f,0.0f);
		else
			translateAnimation = new TranslateAnimation(0.0f,(float) -getRight(),0.0f,0.0f);
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				mCommand.OnCommand(-1, m_view);
				setVisibility(View.INVISIBLE);
			}
		});
		startAnimation(translateAnimation);		
    	
    }    
    public void CloseWorkWindow()
    {
    	DoCancelMoveWnd(true);
    }
    
    /**
     * downup true collapses and false expands. Collapsing animates down to nTop and applies the
     * collapsed offsets only afterwards. Expanding applies the expanded offsets first and then
     * animates up from nTop. Either way, the views are never drawn in the wrong final state.
     */
    private void DoMoveWnd(final boolean downup){
		m_bDownUpFlag = downup;
		
		if(downup)
		{
			if(WndType != 1) //当前未展开
				return;
			WndType--;
		}		
		else
		{
			if(WndType != 0) //当前未隐藏
				return;
			WndType++;			
		}		
		
		// This is the same distance SetMoveWnd uses for the collapsed state, for example 800 − 120
		// = 680.
		int nTop = this.getHeight() - m_StartTitleRect.bottom;
		
		if(m_bDownUpFlag)
		{
			translateAnimation = new TranslateAnimation(0.0f,0.0f,0.0f,nTop);
		}
		else
		{
	    	SetMoveWnd(WndType);
			translateAnimation = new TranslateAnimation(0.0f,0.0f,nTop,0.0f);
		}

		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				clearAnimation();
				if(m_bDownUpFlag)
					SetMoveWnd(WndType);
				
			  	setVisibility(View.VISIBLE);
			}
		});
		startAnimation(translateAnimation);		
	}
	/**
	 * Handles single-pointer gestures that start inside WorkView: taps are absorbed, and fast
	 * flings either slide the panel away or collapse and expand it.
	 */
	public boolean onTouchEvent(MotionEvent event) {  
		int[] location = new int[2];
		Rect CurScreenRect = new Rect();
		View view = findViewById(R.id.WorkView);
		view.getGlobalVisibleRect(CurScreenRect);
		getCurrentLeftTopOnScreen(location);
	  
	  	int y, x;
		// Adding 0.5 before the cast rounds coordinates, which are non-negative here, to the
		// nearest pixel; the layout offset is then added so that the point matches CurScreenRect.
		x = (int) (event.getX() + 0.5);
		y  = (int) (event.getY() + 0.5);
	  
	  	x = x + location[0];
	  	y = y + location[1];
	  
		// Multi-touch events are never consumed here.
		if (event.getPointerCount() != 1)
			return false;
	  	
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(CurScreenRect.contains(x, y)) {
				bTouchDown = true;
				beforeX = x; 
				beforeY = y;
				afterX = beforeX;
				afterY = beforeY;
			
				if(vTracker == null)
					vTracker = VelocityTracker.obtain();
				else
					vTracker.clear();
				vTracker.addMovement(event);
			  	return true;
			}
			// A press outside WorkView collapses the item offsets once they have been captured,
			// and is not consumed.
			if(WndType >= 0)
				SetMoveWnd(0); 
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(bTouchDown) {
		  		vTracker.addMovement(event);
		  		return true;
		  	}
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
	  		afterX = x; 
	  		afterY = y;
	  		
	  		if(bTouchDown) {
		  		vTracker.addMovement(event);
		  		vTracker.computeCurrentVelocity(1000);
		  		
				afterX = x; 
		  		afterY = y;  	

			  	bTouchDown = false;
			
		  		// A release that stays within the touch slop on both axes counts as a tap and is
		  		// absorbed without any action.
		  		if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop)  
			  		return true;
			
			  	int difx, dify;
			  	difx = Math.abs(afterX - beforeX);
			  	dify = Math.abs(afterY - beforeY);
			
			  	//横向
				if((double)difx > 1.7321 * (double)(dify) && difx > mTouchSlop * 3)  {
					if(Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)  {
						if(afterX > beforeX)
							DoCancelMoveWnd(true);
						else
							DoCancelMoveWnd(false);
					}                
				}
				//纵向
				else if((double)dify > 1.7321 * (double)(difx) && dify > 3 * mTouchSlop) {
					if(Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)  {						
						if(afterY > beforeY)
							DoMoveWnd(true);
						else
							DoMoveWnd(false);
					}
				}				  
			
			  
			  return true;
		  	}
		}    
		return false;
	}
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After each layout pass the expanded offsets are applied again. The collapsed state (0)
		// is applied too; the uninitialised state (-1) is skipped.
		if(WndType >= 0) {
			SetMoveWnd(WndType);
		}
		// Each layout pass also makes the panel visible and raises it above its siblings.
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	/**
	 * The back key is consumed and slides the panel out to the right, which only happens while the
	 * panel has focus.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoCancelMoveWnd(true);
			return true;						
		}
		return super.onKeyUp(keyCode, event);		
	}
	/**
	 * Hides the soft keyboard for the windows of both EditTexts, using the context saved in the
	 * constructor.
	 */
	void CloseSoftInput()
	{
		EditText editView1 = (EditText)findViewById(R.id.MarkEditEditText1);        
		EditText editView2 = (EditText)findViewById(R.id.MarkEditEditText2);
		
        InputMethodManager im = (InputMethodManager) nowcontext.getSystemService(Context.INPUT_METHOD_SERVICE);  
        im.hideSoftInputFromWindow(editView1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        im.hideSoftInputFromWindow(editView2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 	}
	/**
	 * Maps status codes 0 to 5 to the hint line; codes 1 and 4 share a text, and any other code
	 * shows only the prefix.
	 */
	void SetWorkInfoStatus(int nStatus)
	{
		String statusString = "操作：";
		if(nStatus == 0)
			statusString += "图上点击确定新标注位置...";
		else if(nStatus == 1)
			statusString += "图上点击更改标注位置，或保存。";
		else if(nStatus == 2)
			statusString += "图上点击选择标注...";
		else if(nStatus == 3)
			statusString += "再次点击该标注，或重新选择标注...";
		else if(nStatus == 4)
			statusString += "图上点击更改标注位置，或保存。";
		else if(nStatus == 5)
			statusString += "保存当前船位标注，或取消。";
        
		TextView statusView = (TextView)findViewById(R.id.MarkEditText1);
		statusView.setText(statusString);
	}

}
