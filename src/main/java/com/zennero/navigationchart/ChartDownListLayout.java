/*
 * Hosts a download list of chart areas inside a panel that slides up from the bottom of the screen
 * and can be dragged between four vertical positions or swiped away sideways. CreateListView must
 * run after construction and before AppendData, UpdateListItem or AnimationShow, because all three
 * use the adapter it creates. AnimationShow slides the panel in, and when that slide ends
 * MakeViewRect records the title-bar geometry that every later move uses. Title-bar commands, list
 * callbacks, vertical swipes and the back key then drive the shared WndType through DoMoveWnd,
 * fastDoMoveWnd, DoMoveToWnd and SetMoveWnd. Long presses and the end of a dismiss slide are
 * reported to the single OnCommandListener.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChartDownListLayout extends RelativeLayout {
    /**
     * Receives long-press (command 1) and dismiss (command -1) events; the code calls it without a
     * null check, so setOnCommandListener must be called before either can happen.
     */
    private OnCommandListener mCommand = null;
	
	// 定义listview的颜色
	private final int SHOWTEXT_COLOR=Color.BLACK;                    // 显示文本项的颜色
	private final int NOSHOWTEXT_COLOR=0xFFA0A0A0;                   // 非显示文本项的颜色
	private final int SEL_NOSHOWTEXT_COLOR=Color.WHITE;              // 选择的非显示文本项的颜色
	private final int NOSEL_BACKGROUND_COLOR=0xFFF7F7F7;             // 非选择的背景颜色
	private final int SEL_BACKGROUND_COLOR=0xFF63BFE2;               // 选择的背景颜色
	/**
	 * Views shifted together by SetMoveWnd; built once in MakeViewRect, so it stays null until the
	 * first show animation ends.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;
	/**
	 * Replaced by the real display density in the constructor; dip2px relies on it.
	 */
	float m_fDensity = 3;
    /**
     * Position to jump to once the show animation ends; landscape forces 3, and only 2 or 3 cause
     * a move.
     */
    private int last_windtype;
    /**
     * View passed back to the listener as its View argument.
     */
    private View m_view;
    /**
     * Set when a dismiss starts; from then on long presses are consumed without being reported.
     */
    private boolean m_bCancelWnd = false;
	private ChartDownListAdapter chartdownlistAdapter = null;
	private boolean m_bScreen_portrait = true;
    private Animation translateAnimation = null;
    /**
     * Milliseconds per pixel of travel, set in AnimationShow as 300 / window height, so crossing
     * the whole height always takes about 300 ms.
     */
    private float fAnimaSpeed = 0.1f;
    /**
     * Panel position: -1 before the first layout capture, 0 collapsed to just the title bar at the
     * bottom, 1 at its laid-out place, 2 title at one third of the height, 3 title at the top.
     */
    private int WndType = -1;
        
    public void setOnCommandListener(OnCommandListener l) {
        mCommand = l;
    }
    public interface OnCommandListener {  
        void OnCommand( int nCmd, View v, int nParam1, int nParam2,
        				int nParam3 );
    }	
	/**
	 * Rounds to the nearest pixel; for example 100 dip at density 2.0 gives 200.5, truncated to
	 * 200.
	 */
	private int dip2px(float fDip) {
	    return (int) (fDip * m_fDensity + 0.5);
	}
	
	/**
	 * Each tap moves the highlight and records the selection in the adapter.
	 */
	public void CreateListView(Context context) {
		chartdownlistAdapter = new ChartDownListAdapter(context);
        ScrollListView listview =
        	(ScrollListView) findViewById(R.id.DownLoadListView1);
        
        listview.setAdapter(chartdownlistAdapter);
       
    	// 监听Item的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, 
        							int position, long id) {

        		updateView(position);
        		chartdownlistAdapter.m_SelectItem = position;	
            }
        });
        
    	// 监听Item的长按事件
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
				
				// A dismiss is already under way, so the press is consumed and not reported.
				if( m_bCancelWnd ) return true;
				
				DownLoadChartIndex chartIndex =
					chartdownlistAdapter.m_DownLoadChartList.get(position);

				updateView(position);
	    		chartdownlistAdapter.m_SelectItem = position;

	    		// The listener gets the chart ID, its current status and the panel position.
	    		mCommand.OnCommand(1, m_view, chartIndex.m_nID,
	    						   chartIndex.m_nStatus, WndType);
								

        		return true;
            }
        });
		    
        listview.setOnCommandListener(new ScrollListView.OnCommandListener() {
        	@Override
        	public void OnCommand( int nCmd, int nParam1 ) {
        		// Only command -1 is handled; a param of 1 dismisses to the right, anything else
        		// to the left.
        		if( nCmd == -1 ) {
        			if( nParam1 == 1 )
        				DoCancelMoveWnd( true );
        			else
        				DoCancelMoveWnd( false );
        		}	
        	}
        });                
	}

    /**
     * The context is cast to Activity to inflate the layout, so it must be an Activity; the
     * orientation flag chooses between the portrait and landscape layouts.
     */
    public ChartDownListLayout(Context context, boolean bScreen_portrait) {
		super(context);
        m_bScreen_portrait = bScreen_portrait;
        
        if ( m_bScreen_portrait )
        	((Activity) getContext()).getLayoutInflater()
        		.inflate(R.layout.downloadlist_layout, this);
        else
        	((Activity) getContext()).getLayoutInflater()
        		.inflate(R.layout.downloadlist_layout_land, this);

		// Minimum finger travel that onTouchEvent treats as a swipe rather than a tap.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        m_fDensity = context.getResources().getDisplayMetrics().density;
        
		((TitleBarView) findViewById(R.id.WorkTitleView)).SetTitleString(
				R.drawable.ic_title_status, "海图数据下载");		
		
				
		((TitleBarView) findViewById(R.id.WorkTitleView)).setOnCommandListener(
				new TitleBarView.OnCommandListener() {
					@Override
					public void OnCommand(int nCmd, int nParam1) {
						// Command -1 dismisses sideways, right when param is positive.
						if( nCmd == -1 ) {
							if( nParam1 > 0 )
								DoCancelMoveWnd( true );
							else
								DoCancelMoveWnd( false );
						}
						else if( nCmd == 0 ) {
							// Command 0 takes one fast step, down when param is positive; it does
							// nothing until MakeViewRect has set a position.
							if( WndType >= 0 ) {
								if( nParam1 >0 )
									fastDoMoveWnd( true );
								else
									fastDoMoveWnd( false );
							}
						}
						else if( nCmd == 1 ) {
        					// Command 1 bounces the panel between collapsed and top. While
        					// m_bLoopFlag is true each tap moves up, and at 3 it moves down
        					// instead and clears the flag. While it is false each tap moves down,
        					// and at 0 it moves up and sets the flag. Starting at 1 this gives 2,
        					// 3, 1, 0, 1, 2 and so on. Portrait uses the animated single steps,
        					// landscape the fast steps that skip position 2.
        					if( m_bScreen_portrait ) {
        						if( WndType >= 0 ) {
									if( m_bLoopFlag ) {
										if (WndType == 3) {
											DoMoveWnd( true );
											m_bLoopFlag = false;
								        }
										else {
											DoMoveWnd( false );
										}
									}
									else {
										if (WndType == 0) {
											DoMoveWnd( false );
											m_bLoopFlag = true;
										}
										else
											DoMoveWnd( true );
									}
								}
        					}
        					else {
        						if( WndType >= 0 ) {
									if( m_bLoopFlag ) {
										if (WndType == 3) {
											fastDoMoveWnd( true );
											m_bLoopFlag = false;
										}
										else {
											fastDoMoveWnd( false );
										}
									}
									else {
										if (WndType == 0) {
											fastDoMoveWnd( false );
											m_bLoopFlag = true;
										}
										else
											fastDoMoveWnd( true );
									}
								}        						
        					}
						} 
						else if( nCmd == 2 ) {
							// Command 2 only lifts a collapsed panel one step.
							if( WndType == 0 )
								DoMoveWnd( false );
						}						
					}			 
		});

	}

	/**
	 * Repaints rows directly instead of reloading the adapter. Only rows on screen exist as
	 * children, so child indexes are offset by the first visible position.
	 */
	private void updateView(int position) {
        ScrollListView downlistView = 
        	(ScrollListView) findViewById(R.id.DownLoadListView1);

        int visibleFirstPosi = downlistView.getFirstVisiblePosition();
        int visibleLastPosi = downlistView.getLastVisiblePosition();
        
        // Resets every visible row to the unselected background and black text before the new
        // selection is highlighted.
        for (int index = visibleFirstPosi; index <= visibleLastPosi; ++index) {
        	View view = downlistView.getChildAt(index - visibleFirstPosi);   
            
            view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);            
        	
			TextView textViewItemTitle =
				(TextView) (view.findViewById(R.id.ItemTitle));
			TextView textViewItemText = 
				(TextView) (view.findViewById(R.id.ItemText));				
	        	
			DownLoadChartIndex SelChartIndex =
				chartdownlistAdapter.m_DownLoadChartList.get(index);	
	        
			textViewItemTitle.setTextColor(SHOWTEXT_COLOR);
			textViewItemText.setTextColor(SHOWTEXT_COLOR);
		}

        // A selection scrolled off screen gets no highlight here.
        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            View viewSelected = downlistView.getChildAt(position - visibleFirstPosi);
            
            viewSelected.setBackgroundColor(SEL_BACKGROUND_COLOR);                        
        }                    
    }	
	
     /**
      * Stores the new progress in the first list entry whose area number matches, then redraws
      * that row's widgets only if the row is on screen. Unknown area numbers are ignored.
      */
     void UpdateListItem(String AreaNo, int nStatus, int nCur, int nMax) {
        int nUpdateItem = -1; 

        int count = chartdownlistAdapter.m_DownLoadChartList.size();
        int i=0;
        // Stops at the first match, so a duplicate area number would leave the later entries
        // stale.
        for( i=0; i<count; i++ ) {
        	DownLoadChartIndex UpdateChartIndex =
    			chartdownlistAdapter.m_DownLoadChartList.get( i );
        	
        	if( UpdateChartIndex.m_sAreaNo.equals(AreaNo) ) {
        		UpdateChartIndex.m_nStatus = nStatus;
        		UpdateChartIndex.m_nCurDownBytes = nCur;
        		UpdateChartIndex.m_nTotalDownBytes = nMax;
        		chartdownlistAdapter.m_DownLoadChartList.set( i, UpdateChartIndex );
        		
        		nUpdateItem = i;        		
        		break;
        	} 
        }
        
        if( nUpdateItem < 0 ) return;
        
        ScrollListView downlistView = 
            	(ScrollListView) findViewById(R.id.DownLoadListView1);

        int visibleFirstPosi = downlistView.getFirstVisiblePosition();
        int visibleLastPosi = downlistView.getLastVisiblePosition();
        
        // Rows off screen keep the updated data but get no repaint.
        if( nUpdateItem < visibleFirstPosi ) return;
        if( nUpdateItem > visibleLastPosi ) return;
        
        View viewSelected = downlistView.getChildAt(nUpdateItem - visibleFirstPosi);
        ProgressBar progressBar =
    		(ProgressBar) (viewSelected.findViewById(R.id.progressBar));           
		TextView textView =
			(TextView) (viewSelected.findViewById(R.id.ItemText));
		TextView viewStatus =
			(TextView) (viewSelected.findViewById(R.id.ItemStatus));        	
		ImageView imageView =
			(ImageView) (viewSelected.findViewById(R.id.ItemImage));
		TextView viewSize =
			(TextView) (viewSelected.findViewById(R.id.ItemFileSize));
                
        String  sItemStatus = null;
        String  sItemDownload = null;
        int     nItemTextColor = 0xFFFF0000;
        int     nDrawableID = R.drawable.ic_error1;
        int     nPercent = 0;
        
    	// The status code picks the label, colour and icon; any code other than 3, 4, 5, 6 or 8 is
    	// shown as preparing with 0 percent.
    	if( nStatus == 3 ) {   // 下载中
            sItemStatus = String.format( "下载中" );
            // Percent is rounded to the nearest whole number and is 0 when the total is 0; for
            // example 512 of 2048 gives 25.
            if( nMax == 0 )
            	nPercent = 0;
            else
            	nPercent = (int) (100.0 * (float) nCur/(float) nMax + 0.5);
            
            nItemTextColor = 0xFF208010;
            nDrawableID = R.drawable.ic_download1;
        } else if( nStatus == 4 ) {   // 下载错误
        	sItemStatus = String.format( "错误" );
        	if( nMax == 0 )
        		nPercent = 0;
        	else
        		nPercent = (int) (100.0 * (float) nCur/(float) nMax + 0.5);
        	
        	nItemTextColor = 0xFFFF0000;
            nDrawableID = R.drawable.ic_error1;
        } else if( nStatus == 5 ) {   // 错误
        	sItemStatus = String.format( "错误" );
        	if( nMax == 0 )
        		nPercent = 0;
        	else
        		nPercent = (int) (100.0 * (float) nCur/(float) nMax + 0.5);
        	
        	nItemTextColor = 0xFFFF0000;
        	nDrawableID = R.drawable.ic_error2;
        } else if( nStatus == 6 ) {   // 数据处理中
        	sItemStatus = String.format( "处理中" );
        	if( nMax == 0 )
        		nPercent = 0;
        	else
        		nPercent = (int) (100.0 * (float) nCur/(float) nMax + 0.5);
	    
           	nItemTextColor = 0xFF208010;
           	nDrawableID = R.drawable.ic_process;
		} else if( nStatus == 8 ) {   // 数据已安装
        	sItemStatus = String.format( "已安装" );
        	nPercent = 100;
	    
           	nItemTextColor = 0xFFC08010;
           	nDrawableID = R.drawable.ic_chart;				
        } else {   // 数据准备中
        	sItemStatus = String.format( "准备中" );
        	nPercent = 0;
        	
        	nItemTextColor = 0xFFE0B000;
        	nDrawableID = R.drawable.ic_checkbox;
        }
    	
    	// The percent text is padded to three characters, so 25 shows as " 25%".
    	imageView.setImageDrawable(this.getResources().getDrawable(nDrawableID));
        viewStatus.setText( sItemStatus );
        viewStatus.setTextColor( nItemTextColor );
        
        if( nPercent < 0 )
        	textView.setText( "" );
        else {
	        sItemDownload = String.format( "%3d", nPercent ) + "%";
	        textView.setText( sItemDownload );
	        
	        progressBar.setProgress( nPercent );
        }
        
        // 显示文件长度
        if( nMax != 0 ) {        	
        	// nMax is treated as a byte count and shown in the largest unit that fits; a total of
        	// 0 leaves the size label untouched.
        	float m_fFileSizeKB = nMax;
        	// 100 MB and over are shown as whole megabytes.
        	if( m_fFileSizeKB >=  1024.0f * 100.0f * 1024.0f ) {
        		int nData = (int) (m_fFileSizeKB / 1024.0f /1024.0f + 0.5);
        		sItemDownload = String.format("%3dMB", nData);
        	}
        	else if( m_fFileSizeKB >=  1024.0f * 10.0f * 1024.0f ) {
        		// 10 MB up to 100 MB are shown with one decimal.
        		float fdata = m_fFileSizeKB / 1024.0f /1024.0f;
        		sItemDownload = String.format("%4.1fMB", fdata);       			
        	}
        	else if( m_fFileSizeKB >=  1024.0f * 1000.0f ) {
        		// From 1,024,000 bytes the value is shown as megabytes with two decimals; for
        		// example 5,000,000 gives 4.77MB.
        		float fdata = m_fFileSizeKB / 1024.0f /1024.0f;
        		sItemDownload = String.format("%4.2fMB", fdata);
        	}
        	else if( m_fFileSizeKB >=  1024.0f * 100.0f ) {
        		int nData = (int) (m_fFileSizeKB / 1024.0f + 0.5);
        		sItemDownload = String.format("%3dKB", nData);
        	}
    		else if( m_fFileSizeKB >=  1024.0f * 10.0f ) {
    			float fdata = m_fFileSizeKB / 1024.0f;
    			sItemDownload = String.format("%4.1fKB", fdata);
    		}      	
    		else if( m_fFileSizeKB >=  1000.0f ) {
    			float fdata = m_fFileSizeKB / 1024.0f;
    			sItemDownload = String.format("%4.2fKB", fdata);
    		}            			
        	else {
        		int nData = (int) (m_fFileSizeKB + 0.5);
        		sItemDownload = String.format("%3dB", nData);
        	}
        	
        	viewSize.setText( sItemDownload );
        }
	}

	
	/**
	 * Starts the slide-in. Layout geometry is captured only when this animation ends, so the move
	 * methods must not run before then.
	 */
	void AnimationShow(int nWindowWidth, int nWindowHeight, View v, int nWindowType) {
        // Leaves 100 dip of each row width for the icon and the status column.
        chartdownlistAdapter.nItemTextWidth = nWindowWidth - dip2px(100.0f);
		// For example a 1920-pixel window gives 0.15625 ms per pixel, so the 1920-pixel slide
		// below lasts 300 ms.
		fAnimaSpeed = (float)(300.0/(float)nWindowHeight);
		m_view = v;
		last_windtype = nWindowType;
		if( !m_bScreen_portrait ) last_windtype = 3;
		
		// Slides from one full window height below its place up to its laid-out position.
		translateAnimation = new TranslateAnimation(0, 0, nWindowHeight, 0);
		translateAnimation.setDuration((long)(fAnimaSpeed * nWindowHeight));
		this.startAnimation(translateAnimation);
    	// 这行代码取得控件的焦点  
    	setFocusableInTouchMode(true);		
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() {  
 
    		@Override
    		public void onAnimationRepeat(Animation arg0) {
    		}
    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}
	        @Override  
	        public void onAnimationEnd(Animation arg0) {  
	        	setVisibility(View.VISIBLE);  
	        	MakeViewRect();
	        	// Positions 0 and 1 need no extra move, since MakeViewRect leaves the panel at
	        	// position 1.
	        	if( last_windtype != 0 && last_windtype != 1 )
	        		DoMoveToWnd( last_windtype );
	        } 
    	});         
    }
	
	@Override
    public boolean  onKeyUp(int keyCode, KeyEvent event) {
        // Back dismisses to the right and consumes the key; other keys go to the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
        	DoCancelMoveWnd( true );
        	return true;
        } else {
        	return super.onKeyUp(keyCode, event);
        }
    }	
	
	/**
	 * Slides the panel off by its right edge in the chosen direction over 300 ms, then reports
	 * command -1 and hides it.
	 */
	private void DoCancelMoveWnd( boolean bRight ) {
		m_bCancelWnd = true;
		
		if( bRight )
			translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		else
			translateAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
		translateAnimation.setDuration(300);
    	
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			 
			@Override  
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	        @Override  
	        public void onAnimationEnd(Animation arg0) {  
	        	mCommand.OnCommand(-1, m_view, 0, 0, WndType);
	        	setVisibility(View.INVISIBLE);
	        } 
		}); 
				    	
		this.startAnimation(translateAnimation);
	}
		    
	/**
	 * Same rightward slide as a dismiss, but it neither reports to the listener nor sets the
	 * dismiss flag.
	 */
	void CloseWorkWnd() {
		translateAnimation = new TranslateAnimation(0, getRight(), 0, 0);
		translateAnimation.setDuration(300);
    	
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			 
			@Override  
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	        @Override  
	        public void onAnimationEnd(Animation arg0) {  
	        	setVisibility(View.INVISIBLE);
	        } 
		}); 
				    	
		this.startAnimation(translateAnimation);
	}
	
	/**
	 * Returns -1 until the first show animation has finished.
	 */
	int  getWndType() {
		return WndType;
	}
	
	private void AppendViewItem(int nViewID, int nBottomDiff, int nRightDiff) {
		
		ViewItem item = new ViewItem();
		item.SetViewID(nViewID, nBottomDiff, nRightDiff);
		m_ViewItemArray.add(item);
	}
	
	/**
	 * Fills the two-element array with this view's offset in the window coordinates used by
	 * getGlobalVisibleRect, so other global rects can be made relative to this view.
	 */
	private void  getCurrentLeftTopOnScreen( int[]LeftTop )
	{
		// These are the position in the window, the space that getGlobalVisibleRect gives rects in.
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		LeftTop[0] = ptWindow.x;
		LeftTop[1] = ptWindow.y;
	}
	
	/**
	 * Direction of the next tap in the title-bar cycle; true means up.
	 */
	private boolean m_bLoopFlag = true;
	
	/**
	 * Runs its body only once, the first time WndType is still negative; later calls do nothing,
	 * so the recorded geometry never follows later layout changes.
	 */
	private void MakeViewRect() {
		int[] LeftTop = new int[2];
		getCurrentLeftTopOnScreen( LeftTop );

		// Setting position 1 here also makes onLayout start reapplying offsets from now on.
		if (WndType < 0) {
			WndType = 1;
			//构造窗口数据
			m_ViewItemArray = new ArrayList<ViewItem>();
			AppendViewItem(R.id.WorkView, 0, 1);
			AppendViewItem(R.id.WorkTitleView, 0, 0); 
			AppendViewItem(R.id.DownLoadListView1, 6, 1);
			if( !m_bScreen_portrait ) {				  
				AppendViewItem(R.id.LineView, 0, 1); 
			}
			
			m_StartTitleRect = new Rect();

			int count = m_ViewItemArray.size();
			for (int i=0; i<count; i++) {
				ViewItem item = m_ViewItemArray.get(i);
				item.MakeViewRect(this, LeftTop[0],LeftTop[1]);
			}

			((TitleBarView) findViewById(R.id.WorkTitleView))
				.getGlobalVisibleRect(m_StartTitleRect);

			// Makes the title rectangle relative to this view.
			m_StartTitleRect.offset(-LeftTop[0], -LeftTop[1]);

			Rect WorkWndRect = new Rect();

			findViewById(R.id.WorkView).getGlobalVisibleRect(WorkWndRect);
			WorkWndRect.offset(-LeftTop[0], -LeftTop[1]);
			// The top edge is replaced with the work area's top, so vertical targets are measured
			// from where the whole panel starts, not from the title bar alone.
			m_StartTitleRect.top  = WorkWndRect.top;
		}
	}	
	
	/**
	 * Title geometry captured at first show; SetMoveWnd, DoMoveToWnd, DoMoveWnd and fastDoMoveWnd
	 * all read it and fail if it is still null.
	 */
	private Rect m_StartTitleRect = null;
	/**
	 * Turns a position into a vertical offset and passes the same left, top, right and bottom
	 * offsets to every recorded view.
	 */
	private void SetMoveWnd(int nWindowType) {
		WndType =  nWindowType;
		
		int nShowTop=0;
		
		// Position 0 pushes the panel down so only the title bar stays above the bottom edge;
		// position 2 puts the work area's top at one third of the height; position 3 puts it at
		// the top.
		if(WndType == 0)
			nShowTop =getHeight() - m_StartTitleRect.bottom;
		else if (WndType == 1)
			nShowTop = 0; 
		else if (WndType ==  2)
			nShowTop = getHeight() * 1/3 - m_StartTitleRect.top;
		else
			nShowTop = 0-m_StartTitleRect.top;
		
		int nLeftDiff = 0;
		int nRightDiff = 0;

		// Left and right offsets are equal, so each view is moved horizontally rather than
		// stretched.
		nLeftDiff = -m_StartTitleRect.left;
		nRightDiff = -m_StartTitleRect.left;
		
		int count = m_ViewItemArray.size();
		for (int i=0; i<count; i++) {
			ViewItem item = m_ViewItemArray.get(i);
			item.MoveViewRect(this, nLeftDiff, nShowTop, nRightDiff, nShowTop);
		}	
	}
	
	/**
	 * Remembers the direction of the last step so the animation-end callback knows whether the
	 * layout still has to be moved.
	 */
	private boolean m_bDownUpFlag;
	
	/**
	 * Jumps straight to position 2 or 3; other values return without doing anything.
	 */
	private void DoMoveToWnd( int nWndType ) {  
		int DiffY = 0;

		if (nWndType == 2) {
			WndType = 2;
			DiffY = m_StartTitleRect.top - getHeight() * 1 / 3;
		} else if (nWndType == 3) {
			WndType = 3;
			DiffY = m_StartTitleRect.top + 0;
		} else
			return;

		SetMoveWnd(WndType);

		// The layout is moved first, then the panel is drawn DiffY pixels lower and slides up into
		// the new place.
		translateAnimation = new TranslateAnimation(0, 0, DiffY, 0);
		translateAnimation.setDuration((long) (fAnimaSpeed * Math.abs(DiffY)));

		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Reapplies the position after the animation is cleared so the final frame
						// and the layout agree.
						clearAnimation();
						SetMoveWnd(WndType);
						setVisibility(View.VISIBLE);
					}
				});

		this.startAnimation(translateAnimation);
	}  	
	
	/**
	 * Moves one position per call: true steps down (3 or 2 to 1, 1 to 0), false steps up (0 to 1
	 * to 2 to 3). Beyond either end it returns without animating.
	 */
	private void DoMoveWnd( boolean bDownUp ) {  
		float DiffY = 0;
		
		m_bDownUpFlag = bDownUp;

		// A downward step keeps the old layout during the animation and moves the views only when
		// it ends.
		if( bDownUp ) {
			if (WndType == 3) {
				WndType = 1;
				DiffY = m_StartTitleRect.top;
			} else if( WndType == 2 ) {
				WndType = 1;
				DiffY = m_StartTitleRect.top - getHeight() * 1/ 3;
			} else if( WndType == 1 ) {
				WndType = 0;
				DiffY = getHeight() - m_StartTitleRect.bottom;
			} else
				return;
		} else {
			if( WndType == 0 ) {
				WndType = 1;
				DiffY = getHeight() - m_StartTitleRect.bottom;
			} else if( WndType == 1 ) {
				WndType = 2;
				DiffY = m_StartTitleRect.top - getHeight() * 1/ 3;
			} else if( WndType == 2 ) {
				WndType = 3;
				DiffY = getHeight() * 1/ 3;
			} else
				return;
		}
		  
		// An upward step moves the layout first and animates from the old offset back to zero, so
		// the panel appears to rise from where it was.
		if( bDownUp )
			translateAnimation =
				new TranslateAnimation(0, 0, 0, DiffY);
		else {
			SetMoveWnd(WndType);
			translateAnimation =
				new TranslateAnimation(0, 0, DiffY, 0); 
		}
	   	translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(DiffY)));
	    	
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
	    	@Override  
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	        @Override  
	        public void onAnimationEnd(Animation arg0) {  
	        	clearAnimation();  
	        		
	        	// Only a downward step still needs its layout change here; an upward one already
	        	// applied it.
	        	if( m_bDownUpFlag )
	        		SetMoveWnd(WndType);
	        
	        	setVisibility(View.VISIBLE);
	        } 
		}); 
			    	
		this.startAnimation(translateAnimation);  
	}
	
	/**
	 * Same as DoMoveWnd, except that an upward step from 1 or 2 goes straight to the top, skipping
	 * the one-third position.
	 */
	private void fastDoMoveWnd( boolean bDownUp ) {  
		float DiffY = 0;
		
		m_bDownUpFlag = bDownUp;

		if( bDownUp ) {
			if (WndType == 3) {
				WndType = 1;
				DiffY = m_StartTitleRect.top;
			} else if( WndType == 2 ) {
				WndType = 1;
				DiffY = m_StartTitleRect.top - getHeight() * 1/ 3;
			} else if( WndType == 1 ) {
				WndType = 0;
				DiffY = getHeight() - m_StartTitleRect.bottom;
			} else
				return;
		} else {
			if( WndType == 0 ) {
				WndType = 1;
				DiffY = getHeight() - m_StartTitleRect.bottom;
			} else if( WndType == 1 ) {
				WndType = 3;
				DiffY = m_StartTitleRect.top;
			} else if( WndType == 2 ) {
				WndType = 3;
				DiffY = getHeight() * 1/ 3;
			} else
				return;
		}
		  
		if( bDownUp )
			translateAnimation =
				new TranslateAnimation(0, 0, 0, DiffY);
		else {
			SetMoveWnd(WndType);
			translateAnimation =
				new TranslateAnimation(0, 0, DiffY, 0); 
		}
	   	translateAnimation.setDuration((long)(fAnimaSpeed * Math.abs(DiffY)));
	    	
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
	    	@Override  
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	        @Override  
	        public void onAnimationEnd(Animation arg0) {  
	        	clearAnimation();  
	        		
	        	if( m_bDownUpFlag )
	        		SetMoveWnd(WndType);
	        
	        	setVisibility(View.VISIBLE);
	        } 
		}); 
			    	
		this.startAnimation(translateAnimation);  
	}	
	
	// 插入下载数据数据项
	void AppendData(int nID, int nChartType, int nFileSize, String sAreaName,
			String sAreaNo) {
		
		// Adds an entry with zero progress; the chart type is stored as its initial status, and
		// any selection is cleared.
		DownLoadChartIndex chartIndex = new DownLoadChartIndex();
		chartIndex.m_nID = nID;
		chartIndex.m_nStatus = nChartType;
		chartIndex.m_nFileSize = nFileSize;
		chartIndex.m_sAreaName = sAreaName;
		chartIndex.m_sAreaNo = sAreaNo;

		chartIndex.m_nTotalDownBytes = 0;
		chartIndex.m_nCurDownBytes = 0;

		chartdownlistAdapter.m_DownLoadChartList.add(chartIndex);
		chartdownlistAdapter.m_SelectItem = -1;
	}
	
	private VelocityTracker vTracker = null;	
	/**
	 * Minimum fling speed in pixels per second, the unit set by computeCurrentVelocity(1000)
	 * below.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private boolean bTouchDown = false;
	private int mTouchSlop;
	private int beforeX;
	private int afterX;	
	private int beforeY;
	private int afterY;		
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int nDownLoadX, nDownLoadY;
		int LeftTop[] = new int[2];

		Rect chartdownlistLayoutRect = new Rect();
		findViewById(R.id.WorkView).getGlobalVisibleRect(
				chartdownlistLayoutRect);

		getCurrentLeftTopOnScreen(LeftTop);

		// Converts touch coordinates into the same window space as the work area's global
		// rectangle, rounding to whole pixels.
		nDownLoadX = ((int) (event.getX() + 0.5) + LeftTop[0]);
		nDownLoadY = ((int) (event.getY() + 0.5) + LeftTop[1]);
		
		// Multi-touch events are not handled.
		if( event.getPointerCount() != 1 )
			return false;	

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press inside the work area starts tracking; presses elsewhere pass through.
			if( chartdownlistLayoutRect.contains(nDownLoadX, nDownLoadY) ) {
				beforeX = ( nDownLoadX );
				beforeY = ( nDownLoadY );
				// One tracker is reused across gestures and cleared on each new press.
				if( vTracker == null )
					vTracker = VelocityTracker.obtain();	
				else
					vTracker.clear();

				vTracker.addMovement(event);
				bTouchDown = true;
				return true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if( bTouchDown ) {
				vTracker.addMovement(event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if( bTouchDown ) {
				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);				
				afterX = ( nDownLoadX );
				afterY = ( nDownLoadY );
				
				bTouchDown = false;
				
				// Travel below the touch slop in both directions counts as a tap and is consumed
				// without action.
				if( Math.abs( afterX - beforeX ) >= mTouchSlop
					|| Math.abs( afterY - beforeY ) >= mTouchSlop ) {
					
					// A horizontal swipe must lie within about 30 degrees of the horizontal
					// (1.7321 is about the square root of 3) and cover more than three slops. For
					// example dx 300 and dy 100 passes, since 300 > 173.2.
					if( Math.abs(afterX - beforeX) >  1.7321*Math.abs(afterY - beforeY) 
							 && Math.abs(afterX - beforeX)>mTouchSlop*3 ) { 
												
						// 左右滑动
						if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
							// A fast horizontal swipe dismisses in the direction of the finger.
							if( afterX > beforeX )
								DoCancelMoveWnd( true );
							else
								DoCancelMoveWnd( false );
							
							return true;
						}
						
					} else if( Math.abs(afterY - beforeY) > 1.7321*Math.abs(afterX - beforeX) 
								&& Math.abs(afterY - beforeY)>3*mTouchSlop ) { 

						// 上下滑动
						if (Math.abs(vTracker.getYVelocity()) > MIN_MOUSEMOVE_SPEED) {
		
							// A fast swipe down steps the panel toward collapsed, a swipe up steps
							// it toward the top.
							if( afterY > beforeY )
								DoMoveWnd( true );
							else
								DoMoveWnd( false );						
							
							return true;
						}
					}					

					// Slow or diagonal swipes are still consumed so they don't reach views below.
					return true;
				}		
				
				return true;
			}
		}

		return false;
	}	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);		
		// Reapplies the current state's offsets after each layout pass, but only once a state has
		// been set.
		if(WndType>=0)
			SetMoveWnd(WndType);		
	}		
}
