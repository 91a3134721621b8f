/*
 * A sliding panel that lists backup files and lets the user pick one, then delete it (command 5)
 * or restore it (command 6). It also animates the panel between four vertical positions and slides
 * it off screen sideways. The constructor inflates a portrait or landscape layout and wires the
 * two buttons and the title bar. CreateListView must run before AppendData or
 * RemoveBackupFileFromList, because both use the adapter it creates. AnimationShow must run before
 * any vertical move: its end callback calls MakeViewRect, which fills m_StartTitleRect and
 * m_ViewItemArray, and SetMoveWnd reads both. Every action reaches the caller through the single
 * OnCommandListener, which must be set before any user input, since the callbacks call it without
 * a null check.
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

public class BackupListLayout extends RelativeLayout
{
	/**
	 * bScreen_portrait picks the layout. Inflating with this as the root attaches the children
	 * here, so the findViewById calls below find them.
	 */
	public BackupListLayout(Context context,boolean bScreen_portrait)
	{
		super(context);
		
		m_fDensity = 3;
		m_bCancelWnd = false;
		m_bScreen_portrait = true;
		WndType = -1;
		m_StartTitleRect = null;
		m_ViewItemArray = null;
		m_bScreen_portrait = bScreen_portrait;
		if (m_bScreen_portrait)
		{
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.backuplist_layout, this);
		}
		else
		{
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.backuplist_layout_land, this);
		}
		
		// The scaled touch slop adapts the swipe thresholds in onTouchEvent to the device's screen
		// density.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Replaces the default of 3 with the real density. For example, at density 2.0 dip2px
		// turns 54 dp into 108 px.
		m_fDensity = context.getResources().getDisplayMetrics().density;
		// Both buttons start disabled. The caller enables them through SetEnableButton1 and
		// SetEnableButton2, for example after a selection.
		ButtonNewView pButton = (ButtonNewView) this.findViewById(R.id.BackupListButton1);
		pButton.SetTitle("删除");
		pButton.SetEnable(false);
		pButton.setOnCommandListener(new com.zennero.navigationchart.ButtonNewView.OnCommandListener()
		{
			public void OnCommand(int nCommand, int param)
			{
				// With no selection (ID -1) the press is dropped, so command 5 never reports an
				// invalid ID.
				if (m_nSelectBackupFileID < 0)
					return;
				mCommand.OnCommand(5, m_view, m_nSelectBackupFileID,WndType);
			}
		});
		pButton = (ButtonNewView) this.findViewById(R.id.BackupListButton2);
		pButton.SetTitle("开始恢复备份");
		pButton.SetEnable(false);
		pButton.setOnCommandListener(new com.zennero.navigationchart.ButtonNewView.OnCommandListener()
		{
			public void OnCommand(int nCommand, int param)
			{
				if (m_nSelectBackupFileID < 0)
					return;
				// Command 6 carries the same selected ID as the delete command. Only the command
				// code differs.
				mCommand.OnCommand(6, m_view, m_nSelectBackupFileID,WndType);
			}
		});
		((TitleBarView) this.findViewById(R.id.WorkTitleView)).SetTitleString(R.drawable.ic_backup2,"选择备份文件");
		((TitleBarView) this.findViewById(R.id.WorkTitleView))
				.setOnCommandListener(new com.zennero.navigationchart.TitleBarView.OnCommandListener()
				{
					public void OnCommand(int nCommand, int param)
					{
						// Title bar codes: -1 slides the panel out sideways (param > 0 goes
						// right), 0 makes one fast vertical step (param > 0 lowers), 1 cycles
						// through the positions, and 2 raises from the lowest position only.
						if (nCommand == -1 )
						{
							if (param > 0)
							{
								DoCancelMoveWnd(true);
							}
							else
							{
								DoCancelMoveWnd(false);
							}
						}
						else if (nCommand == 0 )
						{
							// WndType stays below 0 until MakeViewRect has run. Before then
							// m_StartTitleRect is null, so no move is attempted.
							if (WndType < 0)
								return;
							
							if (param > 0)
							{
								fastDoMoveWnd(true);
							}
							else
							{
								fastDoMoveWnd(false);
							}
						}
						else if (nCommand == 1 )
						{
							// Portrait steps one position at a time with DoMoveWnd. Landscape uses
							// fastDoMoveWnd, which skips position 2 when raising.
							if (m_bScreen_portrait)
							{
								if (WndType < 0)
									return;
								
								// m_bLoopFlag holds the cycling direction. In portrait, starting
								// at 1 with the flag true, the presses give 2, 3, then 1 (flag
								// false), then 0, then 1 (flag true), and the cycle repeats.
								if (m_bLoopFlag)
								{
									if (WndType == 3)
									{
										DoMoveWnd(true);
										m_bLoopFlag = false;
									}
									else
									{
										DoMoveWnd(false);
									}
								}
								else
								{
									if (WndType == 0)
									{
										DoMoveWnd(false);
										m_bLoopFlag = true;
									}
									else
									{
										DoMoveWnd(true);
									}
								}
							}
							else
							{
								if (WndType < 0)
									return;
								
								if (m_bLoopFlag)
								{
									if (WndType == 3)
									{
										fastDoMoveWnd(true);
										m_bLoopFlag = false;
									}
									else
									{
										fastDoMoveWnd(false);
									}
								}
								else
								{
									if (WndType == 0)
									{
										fastDoMoveWnd(false);
										m_bLoopFlag = true;
									}
									else
									{
										fastDoMoveWnd(true);
									}
								}
							}
						}
						else if (nCommand == 2 )
						{
							// Code 2 only acts in the lowest position (0), where it raises the
							// panel back to position 1.
							if (WndType != 0)
								return;
							
							DoMoveWnd(false);
						}
					}
				});
	}
	
	/**
	 * Codes sent to the caller: 0 item click, 1 long click, 3 item removed, 5 delete, 6 restore
	 * and -1 panel closed. wndType is the position at the moment the command is sent.
	 */
	public interface OnCommandListener
	{
		public void OnCommand(int nUiViewCommand, View uiView,int param,int wndType);
	}

	public void setOnCommandListener(
			final OnCommandListener listener)
	{
		mCommand = listener;
	}
	
	void SetEnableButton1( boolean bEnable )
	{
		ButtonNewView pButton = (ButtonNewView) this.findViewById(R.id.BackupListButton1);
		pButton.SetEnable(bEnable);
	}
	
	void SetEnableButton2( boolean bEnable )
	{
		ButtonNewView pButton = (ButtonNewView) this.findViewById(R.id.BackupListButton2);
		pButton.SetEnable(bEnable);
	}
	
	private OnCommandListener mCommand = null;	
	
	private final int SHOWTEXT_COLOR = 0xff404040;		
	private final int NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;		
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;			
	
    /**
     * -1 means nothing is selected. Item clicks set it, and both CreateListView and a successful
     * removal reset it.
     */
    private int m_nSelectBackupFileID = -1;
	/**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * 
     * @param dipValue
     */
    private int dip2px(float dipValue)
    {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 54 dp at density 2.75 is 148.5, which becomes 149.
        return (int) (dipValue * m_fDensity + 0.5);
    }

	private BackupListAdapter backuplistAdapter=null;
	/**
	 * Each call builds a new adapter, so earlier items and the selection are dropped. AppendData
	 * and RemoveBackupFileFromList depend on backuplistAdapter having been created here.
	 */
	public void CreateListView(Context mContext)
	{
    	//创建适配器
    	backuplistAdapter=new BackupListAdapter(mContext);
    	m_nSelectBackupFileID = -1;
    	//创建listbuilding视图
    	ScrollListView listView  = (ScrollListView)findViewById(R.id.BackupListView1);
    	listView.setAdapter(backuplistAdapter);    	
    	

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	      {
		       public void onItemClick(AdapterView<?> parent, View v, int  position, long id)
		       {
		    	   // The click position indexes the adapter list directly, so the list order is
		    	   // the display order.
		    	   BackupFileItem m_BackupFileItem  = backuplistAdapter.m_BackupFileItemList.get(position);
		    	   updateView(position,m_BackupFileItem.m_nIconID);
	    		   backuplistAdapter.m_SelectItem = position;
	    		   m_nSelectBackupFileID = m_BackupFileItem.m_nID ;
	    		   mCommand.OnCommand(0,m_view,m_BackupFileItem.m_nID,WndType);
		       }
	      });		 			 			
    	
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{	
            public boolean onItemLongClick(AdapterView<?> parent, View v,int  position, long id)
            {     	
                // Once the panel has started sliding out, long clicks are consumed and ignored.
                // m_bCancelWnd is set only in DoCancelMoveWnd and is not cleared again in this
                // view.
                if ( m_bCancelWnd ) return true;
            	
                BackupFileItem m_BackupFileItem=backuplistAdapter.m_BackupFileItemList.get(position);
                updateView(position,m_BackupFileItem.m_nIconID);
                backuplistAdapter.m_SelectItem=position;
                m_nSelectBackupFileID = m_BackupFileItem.m_nID ;
        		mCommand.OnCommand(1,m_view,m_BackupFileItem.m_nID,WndType);
        		return true;
            }     
		}); 		
		
        listView.setOnCommandListener(new ScrollListView.OnCommandListener()
		{
			public void OnCommand(int nCommand,int param)
			{
				// The list view reports a horizontal swipe as -1. param 1 sends the panel out to
				// the right, and any other value sends it left.
				if ( nCommand == -1 )
				{
	        		if ( param == 1 )
	        		{
	            		DoCancelMoveWnd(true);
	        		}
	        		else
	        		{
	            		DoCancelMoveWnd(false);
	        		}				
				}
			}
		});		
	}
    
	// 在最后一个位置添加一个项目
	void AppendData(int nID,int nIconID,String sFileName,String sInfo)
	{
		// The new item goes at the end and the highlight index is cleared. The adapter is not
		// notified here, so the caller refreshes the list.
		BackupFileItem m_BackupFileItem = new BackupFileItem();
		m_BackupFileItem.m_nID = nID;
		m_BackupFileItem.m_nIconID = nIconID;
		m_BackupFileItem.m_sFileName = sFileName;
		m_BackupFileItem.m_sInfo = sInfo;
		backuplistAdapter.m_BackupFileItemList.add(m_BackupFileItem);
		backuplistAdapter.m_SelectItem = -1;
   	}

	/**
	 * Searches linearly and acts on the first item with a matching ID. If there is none, it
	 * returns false without notifying the caller or changing the selection.
	 */
	boolean RemoveBackupFileFromList(int nBackupFileID)
	{
		int index = -1;
		int len = backuplistAdapter.m_BackupFileItemList.size();
    	for(int i=0;i<len;i++)
    	{    	    		
    		BackupFileItem item = backuplistAdapter.m_BackupFileItemList.get(i);
    		if ( item.m_nID == nBackupFileID )
    		{
    			index = i;
    			break;
    		}
    	}
    	if ( index < 0 ) return false;
		backuplistAdapter.m_BackupFileItemList.remove(index);
		backuplistAdapter.m_SelectItem = -1;
		m_nSelectBackupFileID = -1;
		backuplistAdapter.notifyDataSetChanged(); // 更新当前的数据
		// The caller hears about the removal only after the list has been refreshed, so it sees
		// the list already without the item.
		mCommand.OnCommand(3,m_view,nBackupFileID,WndType);
		return true;
	}
   	
    /**
     * Repaints every visible row as unselected, then highlights the chosen row and swaps its icon
     * if that row is on screen. Rows are reached as child (position minus first visible position):
     * with the first visible row at 4, position 6 is child 2.
     */
    private void updateView(int position,int nIconID) 
    { 
		ScrollListView listView  = (ScrollListView)findViewById(R.id.BackupListView1);
        //得到第一个可显示控件的位置， 
        int visiblePosition = listView.getFirstVisiblePosition(); 
        //只更新可见区的项  
        int lastVisiblePosition = listView.getLastVisiblePosition();
        for(int i=visiblePosition;i<=lastVisiblePosition; i++)
        { 
        	View item = listView.getChildAt(i - visiblePosition); 
        	item.setBackgroundColor(NOSEL_BACKGROUND_COLOR);    
        	TextView pItemTitle = (TextView) item.findViewById(R.id.ItemTitle);
        	TextView pItemText = (TextView) item.findViewById(R.id.ItemText);

        	BackupFileItem pv_TrackRecordItem = backuplistAdapter.m_BackupFileItemList.get(i);
        	pItemTitle.setTextColor(SHOWTEXT_COLOR);             
    		pItemText.setTextColor(SHOWTEXT_COLOR);    		
        } 
        ///最后更新选中项的UI
        if(position<visiblePosition ||position>lastVisiblePosition )  return;
        View view= listView.getChildAt(position - visiblePosition);   
        view.setBackgroundColor(SEL_BACKGROUND_COLOR);
        ImageView Item_imageview  = (ImageView)view.findViewById(R.id.ItemImage);   	
        Item_imageview.setImageDrawable(getResources().getDrawable(nIconID));//更改图标
        TextView pItemTitle = (TextView) view.findViewById(R.id.ItemTitle);
    	TextView pItemText = (TextView) view.findViewById(R.id.ItemText);
    	pItemTitle.setTextColor(SHOWTEXT_COLOR);             
		pItemText.setTextColor(SHOWTEXT_COLOR);    	
    }
    
	///////////////////////////////////////////////////////////////////////////
    // 动画相关的显示。
	private View m_view;
	private int last_windtype;
    private Animation translateAnimation = null;
	private float fAnimaSpeed = 0.1f;
	private boolean m_bScreen_portrait = true;	// 是否是竖屏模式
	
    /**
     * The text width is the first column minus 54 dp. The speed is 300 divided by the height, in
     * ms per pixel, so the opening slide always lasts about 300 ms. For example, a height of 1200
     * gives 0.25 ms/px and 300 ms.
     */
    void AnimationShow(int nFirstCollum,int nViewheight,View view,int nlast_windtype)
    {
    	backuplistAdapter.nItemTextWidth = nFirstCollum - dip2px(54);
	    m_view = view;
	    fAnimaSpeed = (float)(300.0 / nViewheight);
	    last_windtype = nlast_windtype;
	    if (!m_bScreen_portrait)
	    {
	    	// Landscape always ends the opening in position 3 (title at the top), whatever the
	    	// caller passed.
	    	last_windtype = 3;
	    }
	    translateAnimation = new TranslateAnimation(0 , 0
	    		, nViewheight, 0); 
	    // 设置Animation的持续时间
	    //  长度越大，转换的时间越长
	    translateAnimation.setDuration(
	    		(long)(fAnimaSpeed*nViewheight));
        startAnimation(translateAnimation);
        // Making the view focusable in touch mode lets it take focus, so onKeyUp can receive the
        // Back key.
        setFocusableInTouchMode(true); 
	    translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
	            setVisibility(VISIBLE);
	            
	            // Geometry can only be measured after the slide-in, once the layout has final
	            // positions. Positions 0 and 1 need no further move. 2 and 3 are animated to, and
	            // other values are ignored by DoMoveToWnd.
	            MakeViewRect();
	            
	            if ( last_windtype == 0 || last_windtype == 1 )
	            {
	            
	            }
	            else
	            {
	            	DoMoveToWnd(last_windtype);
	            }
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{
			}
		}); 
    }

    
	private boolean m_bCancelWnd = false;
    /**
     * Slides the panel horizontally by its right edge in 300 ms: right when bDirect is true, left
     * otherwise. It reports -1 and hides the panel at the end.
     */
    private void DoCancelMoveWnd(boolean bDirect)
    {
    	m_bCancelWnd = true;
        if ( bDirect )
        {
        	translateAnimation = new TranslateAnimation(0 , getRight() , 0, 0);
        }
        else 
        {
        	translateAnimation = new TranslateAnimation(0 , -getRight() , 0, 0);
        }
        translateAnimation.setDuration((long)(300));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				mCommand.OnCommand(-1,m_view,0,WndType);
		        // The translate has no fill-after, so the view returns to its place when it ends.
		        // Hiding it keeps it from flashing back on screen.
		        setVisibility( View.INVISIBLE );
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{		
			}
		}); 
        startAnimation(translateAnimation);
    }    
    
    /**
     * Same right-hand slide-out as DoCancelMoveWnd(true), except that m_bCancelWnd is left
     * unchanged, so long clicks keep working.
     */
    void CloseWorkWnd()
    {
     	translateAnimation = new TranslateAnimation(0 , getRight() , 0, 0);
        translateAnimation.setDuration((long)(300));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				mCommand.OnCommand(-1,m_view,0,WndType);
		        setVisibility( View.INVISIBLE );
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{		
			}
		}); 
        startAnimation(translateAnimation);
     }
    
    int getWndType() { return WndType; }
    
    private float m_fDensity = 3;
 
    /**
     * -1 until measured. Then 0 puts the title at the bottom edge, 1 keeps the layout position, 2
     * puts the title top at one third of the height, and 3 puts it at the top.
     */
    private int WndType = -1;	// 当前所在的页
	private final int VIEW_TYPE = 0;	
	private final int TEXTVIEW_TYPE = 1;
	private final int IMAGEVIEW_TYPE = 2;
	private final int EDITTEXT_TYPE = 3;
	private final int BUTTON_TYPE = 4;
	private final int IMAGEBUTTON_TYPE = 5;
	private final int LISTVIEW_TYPE = 6;
	private final int MOVEUP_MOVEDOWN = 0;
	private final int MOVEUP_KEEPDOWN = 1;
	/**
	 * Items with KEEPUP_KEEPDOWN are hidden instead of moved in position 0, so the buttons
	 * disappear when the panel is lowered.
	 */
	private final int KEEPUP_KEEPDOWN = 2;
	/**
	 * The title bar's rect relative to this view's window offset, with its top replaced by
	 * WorkView's top. Every vertical offset is computed from it.
	 */
	private Rect m_StartTitleRect = null;
	private ArrayList<ViewItem> m_ViewItemArray=null; 
    
	/**
	 * Gives the position in the window, the space that getGlobalVisibleRect gives rects in.
	 */
	private void getCurrentLeftTopOnScreen(int[] pos)
	{
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		pos[0] = ptWindow.x;
		pos[1] = ptWindow.y;
	}
	
    private void AppendViewItem(int nID,int nType, int nMoveStyle)
    {
    	ViewItem pViewItem = new ViewItem();
    	pViewItem.SetViewID(nID, nType, nMoveStyle);
    	// m_ViewItemArray is created only in MakeViewRect, so this is called only from there.
    	m_ViewItemArray.add(pViewItem);
    }
    
    /**
     * Runs its body once, while WndType is still -1. Later calls return without re-measuring, so
     * the first measured positions stay the baseline for all moves.
     */
    private void MakeViewRect()
    {
    	int[] pos = new int[2];
    	getCurrentLeftTopOnScreen(pos);
    	 
    	if ( WndType < 0 )
    	{
            // Set before measuring, so from here on onLayout reapplies the state offsets after
            // each layout pass.
            WndType = 1;
            m_ViewItemArray = new ArrayList<ViewItem>();
            AppendViewItem(R.id.WorkView, VIEW_TYPE,MOVEUP_KEEPDOWN);
            AppendViewItem(R.id.WorkTitleView, VIEW_TYPE,MOVEUP_MOVEDOWN);
            AppendViewItem(R.id.BackupListView1, LISTVIEW_TYPE,MOVEUP_KEEPDOWN);
            if (!m_bScreen_portrait)
            {
            	AppendViewItem(R.id.LineView, VIEW_TYPE,MOVEUP_KEEPDOWN);	
            }    		
            AppendViewItem(R.id.BackupListButton1, VIEW_TYPE,KEEPUP_KEEPDOWN);
            AppendViewItem(R.id.BackupListButton2, VIEW_TYPE,KEEPUP_KEEPDOWN);
            m_StartTitleRect = new Rect();
    		
        	int nCount = m_ViewItemArray.size();
    		for(int i=0;i<nCount;i++)
    		{
        		ViewItem pViewItem = m_ViewItemArray.get(i);
                // Each item records its own rect relative to the same window offset as the title
                // rect, so all shifts share one origin.
                pViewItem.MakeViewRect(this,pos[0],pos[1]);
        	}
    		
    		TitleBarView pTitleBarView = (TitleBarView)findViewById(R.id.WorkTitleView);
    		pTitleBarView.getGlobalVisibleRect(m_StartTitleRect);
    		m_StartTitleRect.offset(-pos[0], -pos[1]);
    		
    		Rect rcView1 = new Rect();		
    		findViewById(R.id.WorkView).getGlobalVisibleRect(rcView1);
    		rcView1.offset(-pos[0], -pos[1]);
    		m_StartTitleRect.top = rcView1.top;	    		    		
    	}
    	
    }
 
    /**
     * Applies the offsets for a position directly, with no animation. With height 1200, title top
     * 100 and bottom 150: position 0 gives dy 1050, 2 gives 400 - 100 = 300, and 3 gives -100. Any
     * value other than 0, 1 or 2 is treated as 3.
     */
    private void SetMoveWnd(int nWndType)
    {    	
		WndType = nWndType;
		
		// 移动到指定位置
		int dy = 0; 
		
		if ( WndType == 0 )
		{
			dy = (int) (getHeight() - m_StartTitleRect.bottom);
		}
		else
    		if ( WndType == 1 )
    		{
    			dy = 0;
    		}
    		else
    			if ( WndType == 2 )
    			{
    				int nTempHeight = 1*getHeight()/3;
            		dy = (int) (nTempHeight - m_StartTitleRect.top);
    			}
    			else
    			{
            		dy = (int) (0 - m_StartTitleRect.top);
    			}
		
		// dx shifts every item left by the title's left inset, so the title lines up with the
		// view's left edge.
		int dx = -m_StartTitleRect.left;
		int dx1 = -m_StartTitleRect.left;
		
    	ViewItem pViewItem;
		int nCount = m_ViewItemArray.size();
		for(int i=0;i<nCount;i++)
		{
    		pViewItem = m_ViewItemArray.get(i);
    		
    		if (( WndType == 0 )&&(pViewItem.m_nMoveStyle == KEEPUP_KEEPDOWN ) )
    		{
    			pViewItem.HideKeepUpDownItem(this);
    		}
    		else
    		{
    			pViewItem.MoveViewRect(this,dx, dy, dx1, dy);
    		}
    	}
    }
    
    /**
     * Accepts only 2 or 3. It sets the target offsets first, then animates from dy back to 0, so
     * the content appears to start at position 1 and slide to the target.
     */
    private void DoMoveToWnd(int nDesWndType )
    {
		int dy = 0;
		if (nDesWndType == 2 )
		{
			WndType = 2;
			int nTempHeight = 1*getHeight()/3;
			dy = (int) (m_StartTitleRect.top - nTempHeight );
		}
		else
			if ( nDesWndType == 3 )
			{
				WndType = 3;
	            dy = (int) (m_StartTitleRect.top - 0);
			}
			else
			{
				return ;
			}
		
		
		SetMoveWnd(WndType);
		
    	
          translateAnimation = new TranslateAnimation(0 , 0 , dy, 0);
	    // 设置Animation的持续时间
	    //  长度越大，转换的时间越长
          translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(dy)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				
				// Reapplied once the animation is cleared, so the resting offsets match WndType
				// even if a layout pass happened during the animation.
				SetMoveWnd(WndType);
				
		        setVisibility( View.VISIBLE );
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{		
			}
		}); 
        startAnimation(translateAnimation);
    }    
    
	private boolean m_bLoopFlag = true;
	private boolean m_bDownUpFlag;
	/**
	 * true lowers the panel (3 to 1, 2 to 1, 1 to 0). false raises it one step (0 to 1, 1 to 2, 2
	 * to 3). Lowering from 0, raising from 3, or any call while WndType is -1 returns with no
	 * animation.
	 */
	private void DoMoveWnd(boolean bDownUpFlag)
	{
		int dy = 0;
		m_bDownUpFlag = bDownUpFlag;
		if ( bDownUpFlag) 
		{
			if ( WndType == 3)
			{
				WndType = 1;
	            dy = (int) (m_StartTitleRect.top );			
			}
			else
				if ( WndType == 2)
				{
					WndType = 1;
					int nTempHeight = 1*getHeight()/3;
		            dy = (int) (m_StartTitleRect.top - nTempHeight);
				}
				else
    				if ( WndType == 1)
    				{
    					WndType = 0;
    					dy = (int) (getHeight() - m_StartTitleRect.bottom);
    				}
    				else
    				{
    					return ;
    				}
		}
		else
		{
			if ( WndType == 0)
			{
				WndType ++;
				dy = (int) (getHeight() - m_StartTitleRect.bottom);				
			}
			else
    			if ( WndType == 1)
    			{
    				WndType ++;
    				int nTempHeight = 1*getHeight()/3;
    	            dy = (int) (m_StartTitleRect.top - nTempHeight);				
    			}
    			else
    				if ( WndType == 2)
    				{
    					WndType ++;
    		            dy = 1*getHeight()/3;
    				}
    				else
        			{
        				return ;
        			}
		}
		
		// When lowering, the old offsets stay in place while the view animates down by dy, and the
		// new offsets are applied at the end. When raising, the new offsets are applied first and
		// the animation starts dy lower. For example, raising from 2 to 3 starts at h/3 - top,
		// which is position 2.
		if ( bDownUpFlag )
		{
	          translateAnimation = new TranslateAnimation(0 , 0 , 0, dy);
		}
		else
		{
			SetMoveWnd(WndType);
			
	          translateAnimation = new TranslateAnimation(0 , 0 , dy, 0);
		}
        translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(dy)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				
				// The stored flag tells the end callback which of the two paths started this
				// animation.
				if ( m_bDownUpFlag )	// 从最上端下来
				{
					SetMoveWnd(WndType);
				}
		        setVisibility( View.VISIBLE );
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{		
			}
		}); 
        startAnimation(translateAnimation);
	}
	
	/**
	 * Same as DoMoveWnd, except raising from 1 goes straight to 3. Here dy is the title top, so
	 * the slide starts exactly at position 1.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag)
	{
		int dy = 0;
		m_bDownUpFlag = bDownUpFlag;
		if ( bDownUpFlag) 
		{
			if ( WndType == 3)
			{
				WndType = 1;
	            dy = (int) (m_StartTitleRect.top );			
			}
			else
				if ( WndType == 2)
				{
					WndType = 1;
					int nTempHeight = 1*getHeight()/3;
		            dy = (int) (m_StartTitleRect.top - nTempHeight);
				}
				else
    				if ( WndType == 1)
    				{
    					WndType = 0;
    					dy = (int) (getHeight() - m_StartTitleRect.bottom);
    				}
    				else
    				{
    					return ;
    				}
		}
		else
		{
			if ( WndType == 0)
			{
				WndType ++;
				dy = (int) (getHeight() - m_StartTitleRect.bottom);				
			}
			else
    			if ( WndType == 1)
    			{
    				WndType += 2;
    				dy = (int) (m_StartTitleRect.top);				
    			}
    			else
    				if ( WndType == 2)
    				{
    					WndType ++;
    		            dy = 1*getHeight()/3;
    				}
    				else
        			{
        				return ;
        			}
					
		}
		
		if ( bDownUpFlag )
		{
	          translateAnimation = new TranslateAnimation(0 , 0 , 0, dy);
		}
		else
		{
			SetMoveWnd(WndType);
			
	          translateAnimation = new TranslateAnimation(0 , 0 , dy, 0);
		}
        translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(dy)));
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				
				if ( m_bDownUpFlag )	// 从最上端下来
				{
					SetMoveWnd(WndType);
				}
		        setVisibility( View.VISIBLE );
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationStart(Animation animation)
			{		
			}
		}); 
        startAnimation(translateAnimation);
	}
	
	/**
	 * Unlike MakeViewRect, this returns WorkView's top-left in raw global-visible coordinates,
	 * without subtracting the window offset.
	 */
	Point	GetWorkViewPoint()
	{
		Rect rcView1 = new Rect();		
		findViewById(R.id.WorkView).getGlobalVisibleRect(rcView1);
		return new Point(rcView1.left,rcView1.top);
	}
    
	
    private int beforeX, beforeY, afterX, afterY;
    private VelocityTracker vTracker = null;
    private int mTouchSlop;
    /**
     * Pixels per second, because computeCurrentVelocity(1000) measures velocity per 1000 ms.
     */
    private final float MIN_MOUSEMOVE_SPEED = 1000;
    private boolean bTouchDown = false;
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{			
	// Touch points are shifted by the same window offset that getGlobalVisibleRect uses, so they
	// can be compared with WorkView's rect.
	int pt[] = new int[2];
	Rect rcView1 = new Rect();		
	findViewById(R.id.WorkView).getGlobalVisibleRect(rcView1);
	    
    getCurrentLeftTopOnScreen(pt);
    float currentXinView = event.getX();
    float currentYinView = event.getY();
    int currentX = (int)(currentXinView+0.5) + pt[0];
    int currentY = (int)(currentYinView+0.5) + pt[1];

    // Multi-touch events are rejected before the action is examined.
    if ( event.getPointerCount() != 1 ) return false;
	if(event.getAction() == MotionEvent.ACTION_DOWN)
	{
		//在工作框内按下起效
		if ( rcView1.contains(currentX, currentY ))
		{
			//按下
			beforeX = currentX;
			beforeY = currentY;
			// 初始速度
            if (vTracker == null) {
                vTracker = VelocityTracker.obtain();
            }else
                vTracker.clear();
            vTracker.addMovement(event);
            bTouchDown = true;
		}
		else
		{
		    return false;
		}
        return true;
	}
	else if(event.getAction() == MotionEvent.ACTION_MOVE)
	{
        if ( bTouchDown )
        {
            vTracker.addMovement(event);
            return true;
        }
		return false;
	}
	else if(event.getAction() == MotionEvent.ACTION_UP)
	{
	    if ( !bTouchDown ) return false;
        vTracker.addMovement(event);
        vTracker.computeCurrentVelocity(1000);
		//弹起(请在这里判断是否是水平滑动还是垂直滑动)
		afterX = currentX;
		afterY = currentY;
        bTouchDown=false;
		// If the finger moved less than the slop on both axes, the event counts as a tap and is
		// consumed with no action.
		if(Math.abs(afterX - beforeX)< mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop ) 
		{
			return true;
		}
		else 
		{
			// The dominant axis must exceed 1.7321 times the other. For example, dx 200 and dy 100
			// is horizontal (200 > 173.2), while dx 150 and dy 100 matches neither branch and does
			// nothing.
			if (Math.abs(afterX - beforeX) > 1.7321* Math.abs(afterY - beforeY)) 
			{
				/* X轴偏移大，按X轴滑动处理 */	
				if (Math.abs(afterX - beforeX) > mTouchSlop*3 && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)
				{
					if (afterX > beforeX )
					{
						// 向右滑动
	            	    DoCancelMoveWnd(true);
					}
					else
					{
						// 向左滑动
	            	    DoCancelMoveWnd(false);
					}
					return true;
				}
			 return true;
			}
			else if(Math.abs(afterY-beforeY)> 1.7321* Math.abs(afterX - beforeX))
			{
				/* Y轴偏移大，按Y轴滑动处理 */
				if ( Math.abs(afterY - beforeY) > mTouchSlop*3 && Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED)
				{
					// A downward fling lowers the panel one step and an upward fling raises it one
					// step. In any position, DoMoveWnd itself ignores steps it cannot make.
					if (afterY > beforeY )
					{
						// 向下滑动
	            	    DoMoveWnd(true);						
					}
					else
					{
						// 向上滑动
	            	    DoMoveWnd(false);						
					}
					return true;
				}
				return true;
			}
		}
		return true;
	}
	else
	{
	   return false;
	}
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
   	{
    	// Runs after the base layout, so the positions set by SetMoveWnd override where the layout
    	// just placed the children.
    	super.onLayout(changed, l, t, r, b);
    	// Each layout pass puts the children back at their layout positions, so the state offsets
    	// are reapplied for states 0 and above.
    	if ( WndType >= 0 )
    	{
    		// 移动到指定位置
    		SetMoveWnd(WndType);
    	}
    	final Rect rcWork = new Rect(l, t, r, b);
   	}
    
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Back slides the panel out to the right and is consumed, so the activity does not also
    	// handle it.
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		DoCancelMoveWnd(true);
            return true;
    	}
    	
    	return super.onKeyUp(keyCode, event);
    }        
    
    
}
