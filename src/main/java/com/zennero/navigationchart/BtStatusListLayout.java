/*
 * A slide-in Bluetooth device panel. It shows the device entries held by BtStatusListAdapter and
 * moves its child views between four vertical levels held in WndType: 0 bottom, 1 original, 2 one
 * third of the height, 3 top. Taps, long presses, the search button and closing are reported
 * through one OnCommandListener as integer command codes, together with the current level.
 * CreateListView must run before any data method or AnimationShow, because btstatuslistAdapter
 * stays null until then. AnimationShow supplies m_view, and when its slide-in ends MakeViewRect
 * builds m_ViewItemArray and m_StartTitleRect, which SetMoveWnd needs. Title-bar commands, list
 * commands, swipes and the back key all end in level moves or in the slide-out close.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Callbacks call mCommand without a null check, so setOnCommandListener must be called before any
 * button, list or close event can fire.
 */
public class BtStatusListLayout extends RelativeLayout {
	/**
	 * Null until the first MakeViewRect call builds it, so any level move before that point has no
	 * items to move.
	 */
	private ArrayList<ViewItem> m_ViewItemArray;//控件数组
	/**
	 * Command codes sent from this class: -1 after the close slide ends, 0 item tap, 1 item long
	 * press, 2 forwarded adapter command, 5 search button; nWindType is WndType at the time of the
	 * call.
	 */
	public interface OnCommandListener {
		public void OnCommand(int nCmd, View view,int nPosition,int nWindType); 
	}
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener pCommand){
		mCommand = pCommand;
	}	
	/**
	 * Touch-down and touch-up points in screen coordinates, compared in onTouchEvent to classify a
	 * tap or a swipe.
	 */
	private int beforeX,beforeY,afterX,afterY;
	/**
	 * Starts at 1000 and increases by one for each AppendData call, so entries appended to one
	 * layout get distinct m_nID values.
	 */
	private int m_nPrivateID = 1000;	
	float m_fDensity = 3; 
	/**
	 * The view passed to AnimationShow, handed back unchanged in every OnCommand callback; it is
	 * null before AnimationShow runs.
	 */
	private View m_view;
	/**
	 * Direction of the last stepwise or fast move (true means down), read again in the
	 * animation-end listener to decide whether the layout is applied after the slide.
	 */
	private boolean m_bDownUpFlag;
	/**
	 * Set when a slide-out close starts; the long-press handler checks it so that presses during
	 * the close are swallowed.
	 */
	private boolean m_bCancelWnd = false;	
	private BtStatusListAdapter btstatuslistAdapter = null;
	private final int NOSEL_BACKGROUND_COLOR = 0xfff7f7f7;
	private final int SEL_BACKGROUND_COLOR = 0xff63bfe2;
	/**
	 * Toggled by a tap on the checkbox or its label; the checkbox shows the inverse value, so
	 * checked means no auto close.
	 */
	private boolean m_bAutoCloseFlag = true;//窗口是否自动关闭
	private boolean m_bScreen_portrait = true;//横竖屏标志
	private Animation translateAnimation = null;
	/**
	 * Milliseconds per pixel. AnimationShow sets it to 300/nHeight, so a slide over the full panel
	 * height lasts about 300 ms, and shorter moves are scaled down by their distance.
	 */
	private float fAnimaSpeed = 0.1f;//时间系数(windbar)
	private int last_windtype;//弹出bluetoothlist-layout之前，windbar所在位置
	/**
	 * -1 until MakeViewRect first runs and sets 1; the level handlers check WndType>=0 so that
	 * nothing moves before the item rectangles exist.
	 */
	private int WndType = -1;//主窗口位置
	private final int VIEW_TYPE = 0;    
	private final int TEXTVIEW_TYPE = 1; 
	private final int IMAGEVIEW_TYPE = 2; 
	private final int EDITTEXT_TYPE = 3; 
	private final int BUTTON_TYPE = 4; 
	private final int IMAGEBUTTON_TYPE = 5; 
	private final int LISTVIEW_TYPE = 6; 
	
	/**
	 * Passed to AppendViewItem. SetMoveWnd hides any item whose m_nMoveStyle equals
	 * KEEPUP_KEEPDOWN at level 0 instead of shifting it.
	 */
	private final int MOVEUP_MOVEDOWN = 0; 
	private final int MOVEUP_KEEPDOWN = 1; 
	private final int KEEPUP_KEEPDOWN = 2; 
	/**
	 * Title area relative to this layout, with its top replaced by WorkView's top; every level
	 * offset in SetMoveWnd, DoMoveToWnd and the move methods is computed from it.
	 */
	private Rect m_StartTitleRect = null;
	/**
	 * Movement under this distance on both axes counts as a tap; a swipe needs more than three
	 * times this distance.
	 */
	private int mTouchSlop;
	/**
	 * True only when ACTION_DOWN landed inside WorkView; MOVE and UP events are consumed only
	 * while it is set.
	 */
	private boolean bTouchDown = false;
	private VelocityTracker vTracker = null;
	/**
	 * Pixels per second, because the velocity is computed with a unit of 1000 ms.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	/**
	 * Direction of the title's cycling command: true steps up until level 3, false steps down
	 * until level 0.
	 */
	private boolean m_bLoopFlag = true;

	/**
	 * The context is cast to Activity to reach its layout inflater, so it must be an Activity. The
	 * orientation flag chooses between the portrait and landscape layouts, and portrait or
	 * landscape also decides how later level moves behave.
	 */
	public BtStatusListLayout(Context context,boolean bScreen_portrait) {
		super(context);
		m_bScreen_portrait = bScreen_portrait;    
		if(m_bScreen_portrait)
			((Activity) getContext()).getLayoutInflater().inflate( R.layout.bluetoothlist_layout, this);
		else
			((Activity) getContext()).getLayoutInflater().inflate( R.layout.bluetoothlist_layout_land, this);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();		
		
        DisplayMetrics dm;
    	dm = context.getResources().getDisplayMetrics();
    	m_fDensity = dm.density;						
       
        TitleBarView titleView = (TitleBarView)findViewById(R.id.WorkTitleView);
        // The title bar and the search button come from the inflated layout, so both ids must
        // exist in both layout resources.
        titleView.SetTitleString(R.drawable.ic_bluetooth, "蓝牙设备");
        ButtonNewView buttonNewView = (ButtonNewView)findViewById(R.id.BlueToothListButton1);
        buttonNewView.SetTitle("搜索新蓝牙设备");
        buttonNewView.SetEnable(true);
        buttonNewView.setOnCommandListener(new ButtonNewView.OnCommandListener() {
			public void OnCommand(int nCmd, int nValue) {
				// Ignores nCmd and nValue and always reports command 5; m_view is still null if
				// AnimationShow has not run.
				mCommand.OnCommand(5,m_view,0,WndType);
			}   
        });
		titleView.setOnCommandListener(new TitleBarView.OnCommandListener() {  
			public void OnCommand(int nCmd,int nValue) { 
				// Close command: a positive nValue slides the panel out to the right, and zero or
				// a negative value slides it out to the left.
				if(nCmd==-1){//关闭窗口
					if(nValue>0)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);				
				}else if(nCmd==0){
					// Fast move is allowed only once the levels exist; a positive nValue moves
					// down, any other value moves up.
					if(WndType>=0){
						if(nValue>0)
							fastDoMoveWnd(true);
						else
							fastDoMoveWnd(false);
					}
				}else if(nCmd==1){				
					// Cycles through the levels. Traced in portrait starting at level 1 with the
					// flag true: 1 up to 2, 2 up to 3, at 3 a down move lands on 1 and clears the
					// flag, 1 down to 0, at 0 an up move lands on 1 and sets the flag again.
					// Landscape uses the fast move, which goes from 1 straight to 3.
					if(m_bScreen_portrait ==true){
						if(WndType>=0){
							if(m_bLoopFlag){
								if(WndType==3){//到达3级后反向
									DoMoveWnd(true);	
									m_bLoopFlag = false;
								}else
									DoMoveWnd(false);
							}else{
								if(WndType==0){//到达0级后反向
									DoMoveWnd(false); 
									m_bLoopFlag = true;
								}else
									DoMoveWnd(true);
							}
						}
					}else{						
						if(WndType>=0){
							if(m_bLoopFlag){
								if(WndType==3){//到达3级后反向
									fastDoMoveWnd(true);
									m_bLoopFlag = false;
								}else
									fastDoMoveWnd(false);
							}else{
								if(WndType==0){//到达0级后反向
									fastDoMoveWnd(false); 
									m_bLoopFlag = true;
								}else
									fastDoMoveWnd(true);
							}
						}				
					}			
				}else if(nCmd==2){			
					// Raises the panel only when it sits at the bottom level; from any other level
					// this command does nothing.
					if(WndType==0)
						DoMoveWnd(false);
				}
			}	
		});    
	}
	/**
	 * Rounds to the nearest pixel, e.g. 130 dip at density 3 gives 390 + 0.5 and truncates to 390.
	 */
	private int dip2px(float dipValue) {
        return (int) (dipValue * m_fDensity + 0.5);
    }
	/**
	 * Builds the adapter and wires the list. It must run before AppendData, the Set and Remove
	 * methods and AnimationShow, because all of them dereference btstatuslistAdapter.
	 */
	public void CreateListView(Context context)
    {  	
		btstatuslistAdapter = new BtStatusListAdapter(context); 
		btstatuslistAdapter.setOnCommandListener(new BtStatusListAdapter.OnCommandListener()
		{
			public void OnCommand(int nCmd,int nSelectItem) { 
				// Only adapter command 2 is forwarded, as code 2 carrying the adapter's item
				// index.
				if(nCmd==2)
					mCommand.OnCommand(2,m_view,nSelectItem,WndType);				
			}
		});	
		ScrollListView mListView = (ScrollListView)findViewById(R.id.BlueToothListView1);
		mListView.setAdapter(btstatuslistAdapter); 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id)
		    {   					
				// Entries with a non-negative m_nDeviceType are selected, highlighted and reported
				// as command 0. Any other entry clears the selection and is not reported.
				BtDeviceStatus btStatus = btstatuslistAdapter.m_BtDeviceStatusList.get(position);
				if(btStatus.m_nDeviceType>=0){//有效的蓝牙设备
					btstatuslistAdapter.m_SelectItem = position;
					updateView(position,btStatus.m_bBonded);
					mCommand.OnCommand(0,m_view,position,WndType);			
				}
				else{
					btstatuslistAdapter.m_SelectItem = -1;	
					updateView(-1,false);
				} 
		   }  
		});	
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
				// Returns true even when ignored, so the long press is still consumed and does not
				// fall through to a click.
				if(m_bCancelWnd)
					return true;
				BtDeviceStatus btStatus = btstatuslistAdapter.m_BtDeviceStatusList.get(position);
				if(btStatus.m_nDeviceType>=0){//有效的蓝牙设备
					btstatuslistAdapter.m_SelectItem = position;
					updateView(position,btStatus.m_bBonded);
					mCommand.OnCommand(1,m_view,position,WndType);		
				}
				else{
					btstatuslistAdapter.m_SelectItem = -1;	
					updateView(-1,false);
				}
				return true;
			}
		} );	
		mListView.setOnCommandListener(new ScrollListView.OnCommandListener() {  
			public void OnCommand(int nCmd,int nValue) { 
				// Unlike the title bar, only nValue equal to 1 slides out to the right; every
				// other value slides out to the left.
				if(nCmd==-1){//关闭窗口
					if(nValue==1)
						DoCancelMoveWnd(true);
					else
						DoCancelMoveWnd(false);			
				}	
			}	
		});
    }    
	/**
	 * Repaints only the rows currently on screen instead of notifying the adapter. A child index
	 * is position minus the first visible position, e.g. first 5 and position 7 gives child 2.
	 * Every visible row is reset first, and then the selected row is highlighted if it is visible.
	 */
	private void updateView(int selectView,boolean bBonded) {         
    	ScrollListView mListView = (ScrollListView)findViewById(R.id.BlueToothListView1);

		int wFirst = mListView.getFirstVisiblePosition();       
        int wLast = mListView.getLastVisiblePosition(); 
        //更改所有与列表一一对应的项目状态
        for( int wIndex = wFirst; wIndex <= wLast; ++wIndex )        
        {         
            View view = mListView.getChildAt(wIndex-wFirst);
            view.setBackgroundColor(NOSEL_BACKGROUND_COLOR);
            // Relies on list positions matching indexes of m_BtDeviceStatusList one to one, so the
            // list must have no header rows.
            BtDeviceStatus status = btstatuslistAdapter.m_BtDeviceStatusList.get(wIndex);
            // Only valid device rows have their switch refreshed; the title color is set for every
            // row from its bonded state.
            if(status.m_nDeviceType>=0){//有效的蓝牙设备
            	SwitchView switchTextView = (SwitchView) view.findViewById(R.id.ItemSwitch);        	
            	switchTextView.SetSwitchStatus(status.m_bSwitch);
            }
            TextView itemTitleTextView2 = (TextView) view.findViewById(R.id.ItemTitle);
            if(status.m_bBonded)
            	itemTitleTextView2.setTextColor(0xff202020); //深灰色
            else
            	itemTitleTextView2.setTextColor(0xff0000c0); //蓝色 
        }   
        // The selected row takes its title color from the bBonded argument, not from the list
        // entry.
        if(selectView>=wFirst && selectView<=wLast){//处于可见范围
            View view = mListView.getChildAt(selectView-wFirst);  
    		view.setBackgroundColor(SEL_BACKGROUND_COLOR);
          	TextView itemTitleTextView2 = (TextView) view.findViewById(R.id.ItemTitle);
            if(bBonded)
            	itemTitleTextView2.setTextColor(0xff202020); //深灰色
            else
            	itemTitleTextView2.setTextColor(0xff0000c0); //蓝色     		     		        	
        }
    }	
	 /**
	  * Appends a newly built BtDeviceStatus rather than the caller's object, with a fresh m_nID
	  * and m_nWork reset to 0. The device field is the same reference as the caller's.
	  */
	 void AppendData(BtDeviceStatus BtDeviceStatus){
		 BtDeviceStatus BtDeviceStatusTemp = new BtDeviceStatus(BtDeviceStatus.m_nDeviceType,BtDeviceStatus.m_sDeviceName,
				 BtDeviceStatus.m_sDeviceAddress,BtDeviceStatus.m_bBonded,BtDeviceStatus.m_bSwitch,BtDeviceStatus.m_nStatus);
		 BtDeviceStatusTemp.m_nID = m_nPrivateID;
		 m_nPrivateID++;
		 BtDeviceStatusTemp.m_nWork = 0;
		 BtDeviceStatusTemp.m_bDataOK = BtDeviceStatus.m_bDataOK;	
		 BtDeviceStatusTemp.device = BtDeviceStatus.device; 
		 BtDeviceStatusTemp.m_bActivity = BtDeviceStatus.m_bActivity;
		 btstatuslistAdapter.m_BtDeviceStatusList.add(BtDeviceStatusTemp);
		 // Appending clears the selection index, so a previously highlighted row loses its
		 // selection after the refresh.
		 btstatuslistAdapter.m_SelectItem=-1;
	     btstatuslistAdapter.notifyDataSetChanged();
	}
	 /**
	  * Matches on both name and address and updates only the first match in place, keeping its
	  * m_nID, m_nWork and m_bActivity. The adapter is notified even when nothing matched.
	  */
	 void SetBtDeviceStatus(BtDeviceStatus BtDeviceStatus){
		 int nSize=btstatuslistAdapter.m_BtDeviceStatusList.size();
		 for(int i=0;i<nSize;i++){
			 BtDeviceStatus BtDeviceStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			 if(BtDeviceStatusTemp.m_sDeviceName.equals(BtDeviceStatus.m_sDeviceName) && BtDeviceStatusTemp.m_sDeviceAddress.equals(BtDeviceStatus.m_sDeviceAddress) ){
				 BtDeviceStatusTemp.m_nDeviceType = BtDeviceStatus.m_nDeviceType;
				 BtDeviceStatusTemp.m_sDeviceName = BtDeviceStatus.m_sDeviceName;
				 BtDeviceStatusTemp.m_sDeviceAddress = BtDeviceStatus.m_sDeviceAddress;
				 BtDeviceStatusTemp.m_bDataOK = BtDeviceStatus.m_bDataOK;
				 BtDeviceStatusTemp.m_bBonded  = BtDeviceStatus.m_bBonded ;
				 BtDeviceStatusTemp.m_bSwitch  = BtDeviceStatus.m_bSwitch ;
				 BtDeviceStatusTemp.m_nStatus = BtDeviceStatus.m_nStatus;
				 BtDeviceStatusTemp.device = BtDeviceStatus.device; 
				 btstatuslistAdapter.m_BtDeviceStatusList.set(i, BtDeviceStatusTemp);
				 break;
			 }
		 }
	     btstatuslistAdapter.notifyDataSetChanged();	
	 }  
	 /**
	  * Every matching status code is stored. Code 106 also marks the entry active, and code 109
	  * increments m_nWork, which wraps to 0 on reaching 100000 (99999 plus one gives 0).
	  */
	 void SetBtDeviceStatus(String sDeviceName,String sDeviceAddress,int nStatus){
		 int nSize=btstatuslistAdapter.m_BtDeviceStatusList.size();
		 for(int i=0;i<nSize;i++){
			 BtDeviceStatus BtDeviceStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			 if(BtDeviceStatusTemp.m_sDeviceName.equals(sDeviceName) && BtDeviceStatusTemp.m_sDeviceAddress.equals(sDeviceAddress) ){
				 if(nStatus == 106)//接收到蓝牙设备数据
					 BtDeviceStatusTemp.m_bActivity = true;
				 if(nStatus == 109){//工作计数
					 BtDeviceStatusTemp.m_nWork++;
					 if(BtDeviceStatusTemp.m_nWork>=100000)
						 BtDeviceStatusTemp.m_nWork = 0;
				}
				BtDeviceStatusTemp.m_nStatus = nStatus;					
				btstatuslistAdapter.m_BtDeviceStatusList.set(i, BtDeviceStatusTemp);     
				break;
			 }
		 }  
	     btstatuslistAdapter.notifyDataSetChanged();	
	}		
	 /**
	  * Unlike the other updates, the adapter is notified only when an entry matched.
	  */
	 void SetSwitch(String sDeviceName,String sDeviceAddress,boolean bSwitch){
		 int nSize=btstatuslistAdapter.m_BtDeviceStatusList.size();
		 for(int i=0;i<nSize;i++){
			 BtDeviceStatus btStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			 if(btStatusTemp.m_sDeviceName.equals(sDeviceName) && btStatusTemp.m_sDeviceAddress.equals(sDeviceAddress) ){
				 btStatusTemp.m_bSwitch = bSwitch;
				 btstatuslistAdapter.m_BtDeviceStatusList.set(i, btStatusTemp);
				 btstatuslistAdapter.notifyDataSetChanged();	
				 break;
			}
		} 
	}
	 /**
	  * Linear search on the same name-and-address pair used by the update methods.
	  */
	 boolean CheckInBtStatusList(String sDeviceName,String sDeviceAddress){
		 int nSize=btstatuslistAdapter.m_BtDeviceStatusList.size();
		 for(int i=0;i<nSize;i++){
			 BtDeviceStatus btStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			 if(btStatusTemp.m_sDeviceName.equals(sDeviceName) && btStatusTemp.m_sDeviceAddress.equals(sDeviceAddress) )
				 return true;
		} 
		return false;
	}
	 /**
	  * Out-of-range indexes give null instead of throwing, e.g. size 3 with index 3 or index -1.
	  */
	 BtDeviceStatus GetBtDeviceStatus(int nIndex){
		 if(nIndex>= btstatuslistAdapter.m_BtDeviceStatusList.size())
			 return null;
		 if(nIndex<0)
			 return null;
	     return btstatuslistAdapter.m_BtDeviceStatusList.get(nIndex);	
	}
	/**
	 * Walks backwards so that a removal does not shift entries still to be visited; e.g. with
	 * [bonded, unbonded, unbonded], i=2 and then i=1 are removed and index 0 stays.
	 */
	void RemoveAllNoBondedFromList(){//清除没有配对的设备
		int nSize = btstatuslistAdapter.m_BtDeviceStatusList.size();
		for(int i = nSize-1;i>=0;i--){
			BtDeviceStatus btStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			if(btStatusTemp.m_bBonded==false)
				btstatuslistAdapter.m_BtDeviceStatusList.remove(i);
		}		
	    btstatuslistAdapter.notifyDataSetChanged();	   
	}
	/**
	 * ArrayList.remove throws IndexOutOfBoundsException when nIndex is outside the list.
	 */
	void RemoveBtDeviceStatus(int nIndex){//删除蓝牙设备
		btstatuslistAdapter.m_BtDeviceStatusList.remove(nIndex);			
	    btstatuslistAdapter.notifyDataSetChanged();	   
	}	
	/**
	 * Writes three CRLF-terminated lines for each valid device whose switch is on and overwrites
	 * the file. With no such device the file is left empty. The bytes use the platform default
	 * charset. A failed open or write is ignored, and a failed close prints a stack trace.
	 */
	void WriteBtDeviceSwitch(String sFileName){
		OutputStream outputStream = null;
		String sData = new String();
		int nSize=btstatuslistAdapter.m_BtDeviceStatusList.size();
		for(int i=0;i<nSize;i++){
			 BtDeviceStatus btStatusTemp= btstatuslistAdapter.m_BtDeviceStatusList.get(i);
			 boolean bSave  = btStatusTemp.m_bSwitch && (btStatusTemp.m_nDeviceType >= 0);
			 if(bSave){
				 sData = sData+String.format("BtDeviceName=\"%s\"\r\n",btStatusTemp.m_sDeviceName); 
				 sData = sData+String.format("BtDeviceAddress=\"%s\"\r\n",btStatusTemp.m_sDeviceAddress); 
				 sData = sData+String.format("Switch=\"true\"\r\n");
			}
		}
		 try {  
			File file=new File(sFileName); 
			outputStream = new FileOutputStream(file, false);   
			byte[] bytes = sData.getBytes();    
			outputStream.write(bytes);    
			outputStream.flush();	                
		} catch (IOException e) {
			//写入失败时忽略
		}finally{	
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}					
			}
		} 			
	} 		
	/**
	 * Stores the flag and shows its inverse on the checkbox, keeping the box and m_bAutoCloseFlag
	 * in step.
	 */
	private void SetAutoCloseFlag(boolean bAutoCloseFlag){
		m_bAutoCloseFlag = bAutoCloseFlag;
		CheckBoxView checkBoxView = (CheckBoxView) findViewById(R.id.checkBox1);	
		checkBoxView.SetCheckedStatus(!bAutoCloseFlag);	
	}	
	public boolean getAutoCloseFlag(){
		return m_bAutoCloseFlag;
	}
	/**
	 * Slides the panel in from nHeight pixels below over about 300 ms (e.g. nHeight 1200 gives
	 * 0.25 ms/px times 1200). When the slide ends the item rectangles are captured, and a previous
	 * level of 2 or 3 is restored with DoMoveToWnd. Landscape always restores level 3.
	 */
	void AnimationShow(int nType,int nHeight,View v,int nLastWindType){//windowbar -> bluetoothlist layout动画
		btstatuslistAdapter.nItemTextWidth = dip2px(130);
		
		m_view = v;
		fAnimaSpeed = (float)(300.0/nHeight);//定义bluetoothlist layout动画的速度
		int nH;//startY					
		last_windtype = nLastWindType;
		if(m_bScreen_portrait==false)//横屏
			last_windtype = 3;
		// nH is assigned inline here, so the duration on the next line is fAnimaSpeed times
		// nHeight.
		translateAnimation = new TranslateAnimation(0,0,nH=nHeight,0);
		translateAnimation.setDuration((long)(fAnimaSpeed*nH));//从下方移入
    	startAnimation(translateAnimation);
		setFocusableInTouchMode(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {   //设置动画事件监听   
  			public void onAnimationEnd(Animation animation) {

				setVisibility(View.VISIBLE);
        		MakeViewRect();
				// Previous levels 0 and 1 need no further move; the panel stays at whatever
				// WndType holds, which is 1 after the first MakeViewRect.
				if(last_windtype==0 || last_windtype==1){
					return;
				}
				DoMoveToWnd(last_windtype);
			}
  			public void onAnimationRepeat(Animation animation) { 
            }  
            public void onAnimationStart(Animation animation) {  
            }  
        });  
	}
	/**
	 * Slides the panel sideways by its right edge over 300 ms, then reports -1 and hides it.
	 * m_bCancelWnd is set at once so that long presses made during the slide are ignored.
	 */
	private void DoCancelMoveWnd(boolean bRightExit){
		m_bCancelWnd  = true; 
		if(bRightExit)	
			translateAnimation = new TranslateAnimation(0,this.getRight(),0,0);
		else
			translateAnimation = new TranslateAnimation(0,-this.getRight(),0,0);			
        translateAnimation.setDuration(300);
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() {   //设置动画事件监听   
  			public void onAnimationEnd(Animation animation) {
    				mCommand.OnCommand(-1,m_view,0,WndType);	
    				setVisibility(View.INVISIBLE);
            }

  			public void onAnimationRepeat(Animation animation) { 
            }  
            public void onAnimationStart(Animation animation) {  
            }  
        });
    	startAnimation(translateAnimation);     
	}
	/**
	 * Same slide-out to the right as the close path, but m_bCancelWnd is left unchanged.
	 */
	void CloseWorkWnd(){	
		translateAnimation = new TranslateAnimation(0,this.getRight(),0,0);//向右滑动出去
        translateAnimation.setDuration(300);
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() { //设置动画事件监听   
  			public void onAnimationEnd(Animation animation) {
  				mCommand.OnCommand(-1,m_view,0,WndType);	
	    		setVisibility(View.INVISIBLE); 
            }
  			public void onAnimationRepeat(Animation animation) { 
            }  
            public void onAnimationStart(Animation animation) {  
            }  
        });
    	startAnimation(translateAnimation);			
	}
 	int getWndType(){
 		return WndType;
 	}
 	private void AppendViewItem(int nViewID,int nMoveStyle,int nKeepStyle){
		ViewItem viewItem = new ViewItem();
		viewItem.SetViewID(nViewID,nMoveStyle,nKeepStyle);
		m_ViewItemArray.add(viewItem);	
 	}   	
	/**
	 * getGlobalVisibleRect fills ptWindow with this view's screen offset, which converts between
	 * screen and layout coordinates.
	 */
	private void getCurrentLeftTopOnScreen(int [] location) {
		Point ptWindow = new Point();
		this.getGlobalVisibleRect(new Rect(), ptWindow);
		location[0] = ptWindow.x;
		location[1] = ptWindow.y;
	}
 	/**
 	 * Runs its body only while WndType is below 0, i.e. once. It sets level 1, records each item's
 	 * rectangle relative to the layout, and builds the title reference rectangle. Landscape also
 	 * tracks LineView.
 	 */
 	private void MakeViewRect(){
		int [] location = new int[2];
		getCurrentLeftTopOnScreen(location); 
 		if(WndType<0){//还没有处理
 			WndType = 1;
 			m_ViewItemArray = new ArrayList<ViewItem>();
 			//每个项目：控件ID、控件类型、移动样式
 			if(m_bScreen_portrait){
 				AppendViewItem(R.id.WorkView,MOVEUP_MOVEDOWN,MOVEUP_KEEPDOWN);
 				AppendViewItem(R.id.WorkTitleView,MOVEUP_MOVEDOWN,MOVEUP_MOVEDOWN);
 	 			AppendViewItem(R.id.BlueToothListView1,LISTVIEW_TYPE,MOVEUP_KEEPDOWN); 
 	 			AppendViewItem(R.id.BlueToothListButton1,MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);	
 	 			AppendViewItem(R.id.checkBox1,MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);
 	 			AppendViewItem(R.id.TextCheckBox,TEXTVIEW_TYPE,KEEPUP_KEEPDOWN);
 			}else{
 				AppendViewItem(R.id.WorkView,MOVEUP_MOVEDOWN,MOVEUP_KEEPDOWN);
 				AppendViewItem(R.id.WorkTitleView,MOVEUP_MOVEDOWN,MOVEUP_MOVEDOWN);
 	 			AppendViewItem(R.id.BlueToothListView1,LISTVIEW_TYPE,MOVEUP_KEEPDOWN); 
 	 			AppendViewItem(R.id.LineView,MOVEUP_MOVEDOWN,MOVEUP_KEEPDOWN);
 	 			AppendViewItem(R.id.BlueToothListButton1,MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);	
 	 			AppendViewItem(R.id.checkBox1,MOVEUP_MOVEDOWN,KEEPUP_KEEPDOWN);
 	 			AppendViewItem(R.id.TextCheckBox,TEXTVIEW_TYPE,KEEPUP_KEEPDOWN);			
 			}
 			m_StartTitleRect = new Rect();
 			

      		int i;
 			for( i = 0;i < m_ViewItemArray.size() ;i++){
 				m_ViewItemArray.get(i).MakeViewRect(this, location[0], location[1]);
 			}
 			
 			TitleBarView workTitleView = (TitleBarView)this.findViewById(R.id.WorkTitleView);
 	 		workTitleView.getGlobalVisibleRect(m_StartTitleRect);
 	 		
 	 		// Converts the title rectangle from screen coordinates to layout coordinates.
 	 		m_StartTitleRect.offset(-location[0], -location[1]); 
 	 		Rect workViewRect0 = new Rect();
 	 		View workView = (View)this.findViewById(R.id.WorkView);
 	 		workView.getGlobalVisibleRect(workViewRect0);
 	 		workViewRect0.offset(-location[0], -location[1]); 
 	 		// Using WorkView's top means the level offsets place the whole work area, not just the
 	 		// title bar.
 	 		m_StartTitleRect.top = workViewRect0.top;//标题区域的上边取WorkView的上边
 		}
  }
    
	/**
	 * Requires MakeViewRect to have run. Example with height 1800 and title top 600, bottom 700:
	 * level 0 gives 1800-700=1100, level 1 gives 0, level 2 gives 600-600=0, level 3 gives -600.
	 * Both horizontal offsets shift the title's left edge to x=0.
	 */
	private void SetMoveWnd(int nType) {
 		WndType = nType;//指定WndType
		int off_y;
		if(WndType==0)//底部
			off_y = getHeight() - m_StartTitleRect.bottom;
		else if(WndType==1)//原始位置
			off_y = 0;
		else if(WndType==2)//1/3高度处
			off_y = getHeight()*1/3 - m_StartTitleRect.top;
		else//顶部
			off_y = 0 - m_StartTitleRect.top;

		int off_x = 0 - m_StartTitleRect.left;
		int off_r = 0 - m_StartTitleRect.left;
		int i;
		for( i = 0;i < m_ViewItemArray.size() ;i++){
			ViewItem viewItem = m_ViewItemArray.get(i);
			// At the bottom level the keep-style items are hidden instead of moved, leaving only
			// the title strip in place.
			if(WndType==0 &&  viewItem.m_nMoveStyle == KEEPUP_KEEPDOWN){
				viewItem.HideKeepUpDownItem(this);
			}else
				viewItem.MoveViewRect(this, off_x, off_y, off_r, off_y);	
		}
	}
	 
	/**
	 * Accepts only levels 2 and 3. It applies the final layout first and then slides the content
	 * from offy pixels below into place; e.g. title top 600 and target 3 give offy 600, which at
	 * 0.25 ms/px lasts 150 ms.
	 */
	private void DoMoveToWnd(int nType){
		int offy = 0;
 		if(nType==2)//1/3高度处
		{
 			WndType = 2;
			offy = m_StartTitleRect.top - getHeight()*1/3;
		}else if(nType==3)//顶部
		{
 			WndType = 3;
			offy = m_StartTitleRect.top - 0;
		}else
			return;
  		
  		SetMoveWnd(WndType);   
  		translateAnimation = new TranslateAnimation(0 ,0 ,offy ,0);

  		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(offy)));
 		translateAnimation.setAnimationListener(new Animation.AnimationListener() {   //设置动画事件监听   
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and reapplying the layout leaves the views at their final
				// positions once the translation is gone.
				clearAnimation();
 	    		
		  		SetMoveWnd(WndType);
 	    	    setVisibility(View.VISIBLE);  
           }  

 			public void onAnimationRepeat(Animation animation) { 
           }  

           public void onAnimationStart(Animation animation) {  
           }  
       });   
 		startAnimation(translateAnimation);		
	}
	/**
	 * Moves one level. Down: 3 and 2 both go to 1, and 1 goes to 0. Up: 0 to 1, 1 to 2, 2 to 3.
	 * Down at 0 or up at 3 returns without moving. WndType changes before the animation runs.
	 */
	private void DoMoveWnd(boolean bDownUpFlag){//逐级移动窗口
 		int offy = 0;
     	m_bDownUpFlag = bDownUpFlag;
		if(bDownUpFlag){//向下
			if(WndType==3)
			 {
		 		WndType = 1;
		 		offy = m_StartTitleRect.top;

			}else if(WndType==2)
			{
		 		WndType = 1;
		 		offy = m_StartTitleRect.top - getHeight()*1/3 ;
			}		
			else if(WndType==1)
			{
				WndType = 0;
				offy = getHeight()- m_StartTitleRect.bottom;
			}
			else
				return;
		}else{//向上
			if(WndType==0)
			{
				WndType++;
		 		offy = getHeight()- m_StartTitleRect.bottom;
			}
			else if(WndType==1){
				WndType++;
				offy = m_StartTitleRect.top - getHeight()*1/3;
			}
			else if(WndType==2){
				WndType++;
				offy = getHeight()*1/3;
			}
			else
				return;
		}
		// A down move slides to the offset first and relayouts at the end; an up move relayouts
		// first and slides in from offy below, so neither direction jumps before the slide.
		if(m_bDownUpFlag)	
	    		translateAnimation = new TranslateAnimation(0,0,0,offy);
		else{
			SetMoveWnd(WndType);   
			translateAnimation = new TranslateAnimation(0,0,offy,0);
		}
 		// The duration scales with distance, so at 0.25 ms/px a 400-pixel move lasts 100 ms.
 		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(offy )));
 		translateAnimation.setAnimationListener(new Animation.AnimationListener() {   //设置动画事件监听   
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag)	
		    		SetMoveWnd(WndType);   	    	    
	    	    setVisibility(View.VISIBLE);  
         }

 			public void onAnimationRepeat(Animation animation) { 
           }  

           public void onAnimationStart(Animation animation) {  
           }  
       });   
 		startAnimation(translateAnimation);
	}
	/**
	 * Same as DoMoveWnd except that an up move from level 1 goes straight to 3, sliding in from
	 * the title top's distance.
	 */
	private void fastDoMoveWnd(boolean bDownUpFlag){//快速移动窗口
 		int offy = 0;
     	m_bDownUpFlag = bDownUpFlag;	
		if(bDownUpFlag){//向下
			if(WndType==3)
			 {
				WndType = 1;
		 		offy = m_StartTitleRect.top;

			}else if(WndType==2)
			{
				WndType = 1;
		 		offy = m_StartTitleRect.top - getHeight()*1/3 ;
			}		
			else if(WndType==1)
			{
		 		WndType = 0;
				offy = getHeight()- m_StartTitleRect.bottom;
			}
			else
		 		return;
		}else{//向上
			if(WndType == 0)
			{
		 		WndType++;
  		 		offy = getHeight()- m_StartTitleRect.bottom; 
			}
			else if(WndType==1){//直接移到顶部
		 		WndType+=2;
		 		offy = m_StartTitleRect.top; 
			}
			else if(WndType==2){
		 		WndType++;
		 		offy = getHeight()*1/3; 
			}
			else
				return;
		}
		if(m_bDownUpFlag)	
	    		translateAnimation = new TranslateAnimation(0,0,0,offy);
		else{
			SetMoveWnd(WndType);   
			translateAnimation = new TranslateAnimation(0,0,offy,0);
		}
 		translateAnimation.setDuration((long)(fAnimaSpeed*Math.abs(offy)));
 		translateAnimation.setAnimationListener(new Animation.AnimationListener() {   //设置动画事件监听   
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				if(m_bDownUpFlag)	
		    		SetMoveWnd(WndType);   	    	    
	    	    setVisibility(View.VISIBLE);  
           }

 			public void onAnimationRepeat(Animation animation) { 
           }  

           public void onAnimationStart(Animation animation) {  
           }  
       });   
 		startAnimation(translateAnimation);
	}
    /**
     * Handles single-pointer gestures only. Event coordinates are rounded and shifted into screen
     * space so they can be compared with global rectangles. A touch-down outside WorkView is not
     * consumed.
     */
    @Override  	
    public boolean onTouchEvent(MotionEvent e) {  
    	int [] location = new int[2];     	
        Rect workViewRect = new Rect();
		View workView = (View)this.findViewById(R.id.WorkView);
		workView.getGlobalVisibleRect(workViewRect);
		getCurrentLeftTopOnScreen(location); 
     	int ex = (int)(e.getX()+0.5)+location[0];  
    	int ey = (int)(e.getY()+0.5)+location[1];  
     	if (e.getPointerCount() == 1) {  
        	if (e.getAction() == MotionEvent.ACTION_DOWN) {
            	if(workViewRect.contains(ex, ey)){            		
            		beforeX = ex;  
            		beforeY = ey;  
            		if(vTracker == null){
            			vTracker = VelocityTracker.obtain();
            		}else{
            			vTracker.clear();
            		}
            		vTracker.addMovement(e);
            		bTouchDown = true;
            		return true;
            	}
        	} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
        		if(bTouchDown){
        			vTracker.addMovement(e);
        			return true;
        		}
         	} else if (e.getAction() == MotionEvent.ACTION_UP){
         		if(bTouchDown){
         			vTracker.addMovement(e);
         			// Units of 1000 ms make the velocities pixels per second, matching
         			// MIN_MOUSEMOVE_SPEED.
         			vTracker.computeCurrentVelocity(1000); 
	        		afterX = ex; afterY = ey;
	        		bTouchDown = false;
	        		
	                // A tap (both deltas under the slop) on the checkbox or on its label toggles
	                // auto close and ends the gesture.
	                if(Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop){//无几何变化,确认是否在checkBox1内
	                	Rect rect = new Rect();
	                	((CheckBoxView)findViewById(R.id.checkBox1)).getGlobalVisibleRect(rect);
	            		if(rect.contains(afterX, afterY)){//在自动关闭的复选框内
	            			SetAutoCloseFlag(!m_bAutoCloseFlag);
	            			return true;
	            		}
                		rect = new Rect();
                		((TextView)findViewById(R.id.TextCheckBox)).getGlobalVisibleRect(rect);
                		if(rect.contains(afterX, afterY)){//在自动关闭的文字内
                			SetAutoCloseFlag(!m_bAutoCloseFlag);
                			return true;
                		}
	                }
	                
	                int nHerX,nHerY;
	                nHerX = Math.abs(afterX-beforeX);
	                nHerY = Math.abs(afterY-beforeY);
	                // Horizontal swipe: the x distance must exceed the y distance by the factor
	                // 1.7321, be over three slops, and be faster than 1000 px/s. E.g. slop 24, dx
	                // 200, dy 100 and x velocity 1500 qualify, since 200 > 173.21 and 200 > 72.
	                if((nHerX>nHerY*1.7321) && nHerX>mTouchSlop*3 && Math.abs(vTracker.getXVelocity())>MIN_MOUSEMOVE_SPEED){
	                	if(afterX>beforeX)
	                		DoCancelMoveWnd(true);//横向滑动关闭窗口
	                	else
	                		DoCancelMoveWnd(false);	                		
	                	return true;
	                }
	                // A vertical swipe under the same rules steps one level: moving the finger
	                // down lowers the panel.
	                if((nHerY>nHerX*1.7321) && nHerY>mTouchSlop*3 && Math.abs(vTracker.getYVelocity())>MIN_MOUSEMOVE_SPEED){
	                	if(afterY>beforeY)
	                		DoMoveWnd(true);//纵向滑动移动窗口
	                	else
	                		DoMoveWnd(false);	                		
	                	return true;
	                }	           	        	 			
         			// Any gesture that started inside WorkView is consumed even when it matched
         			// neither swipe.
         			return true;
         		}
        	}
		}
     	// Multi-touch and events that were not claimed fall through unconsumed.
     	return false;
    }  
 	@Override
 	protected void onLayout(boolean changed, int l, int t, int r, int b) {
 		super.onLayout(changed, l, t, r, b); 
 		// Layout passes reset the child positions, so levels 0 to 3 are reapplied here. Level -1
 		// is skipped.
 		if(WndType>=0)
 			SetMoveWnd(WndType);
		
		Rect rect = new Rect(l, t, r, b);
	}
	
	@Override  
	public boolean onKeyUp(int nKey,KeyEvent keyEvent){		
		// Back closes the panel with a slide to the right; other keys go to the default handling.
		// AnimationShow makes the view focusable in touch mode so it can receive key events.
		if(nKey==KeyEvent.KEYCODE_BACK){//处理返回键
			DoCancelMoveWnd(true);
			return true;
		}					
		return super.onKeyUp(nKey,keyEvent); 				
	}
}
