/*
 * Drives the track overlays on the chart: a track list, a track-to-course selection list, a pop-up
 * action menu for one track, and a dialog for the conversion tolerance. Each Start method builds
 * its view, adds it hidden to the shared MyViewGroup, animates it in, and handles its commands in
 * a listener that updates ChartSurfaceView and redraws. The open list windows are kept in
 * p_tracklistlayout and p_tracksellistlayout so the pop-up menu can route show/hide toggles
 * through whichever list is open. m_nFileNameTime and m_bTrackShow carry the chosen track into the
 * menu and dialog callbacks. Window type and conversion distance persist in SharedPreferences.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

public class TrackMenuWork {
	private Context nowcontext;
	private MyViewGroup myGroup;
	private StartButtonView startbuttonview;
	private CoverView coverview;
	private ChartSurfaceView chartsurface;
	/**
	 * Stays null until SetIntoCourseMenuWork is called, and a confirmed conversion in
	 * StartTrack2CourseLine calls it, so it must be set before that dialog is confirmed.
	 */
	CourseMenuWork coursemenuwork;
	
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor m_editor;

    /**
     * Passed to each new list layout and also read at callback time by command 5, so
     * SetScreenPortrait changes how already open lists center the chart.
     */
    private boolean m_bScreen_portrait;
    /**
     * 构造函数
     * @param context   	父View的Context
     * @param sp   			SharedPreferences
     * @param sp_editor   	SharedPreferences.Editor
     * @param myview   		MyViewGroup
     * @param coverview		CoverView
     * @param startbuttonview	StartButtonView
     * @param chartsurface		ChartSurfaceView
     * 
     */
	public TrackMenuWork(Context context,SharedPreferences sp,SharedPreferences.Editor sp_editor,MyViewGroup myview,
			CoverView coverview,StartButtonView startbuttonview,ChartSurfaceView chartsurface,boolean bScreen_portrait) {
		this.nowcontext=context;
		this.myGroup=myview;
		this.startbuttonview=startbuttonview;
    	this.chartsurface=chartsurface;
    	this.coverview=coverview;
    	this.mySharedPreferences=sp;
    	this.m_editor=sp_editor;
    	this.m_bScreen_portrait=bScreen_portrait;
	}

    /**
     * 设置与TrackMenuWork对应关联的CourseMenuWork对象指针，以便进行从航迹点到航线的相应操作
     * @param coursemenuwork   	CourseMenuWork
     */
	void SetIntoCourseMenuWork(CourseMenuWork coursemenuwork){
		this.coursemenuwork=coursemenuwork;
	}
    
	/**
     * 设置TrackMenuWork工作时，是否竖屏，重新定位布局
     * @param bScreen_portrait   	boolean
     */
	void SetScreenPortrait(boolean bScreen_portrait){
		this.m_bScreen_portrait= bScreen_portrait;
	}
	
	/**
     * 启动航迹列表工作
     */
	TrackListLayout p_tracklistlayout=null;
	/**
	 * Opens the track list and turns on the surface's check-track mode, which stays on until the
	 * list sends command -1.
	 */
	void StartTrackListWork(){
		
		TrackListLayout tracklistlayout=new TrackListLayout(nowcontext,m_bScreen_portrait);
		tracklistlayout.CreateListView(nowcontext);
		myGroup.addView(tracklistlayout);
		tracklistlayout.setVisibility(View.INVISIBLE);
		this.p_tracklistlayout=tracklistlayout;
		
		// add track files with their distances
		int count=chartsurface.GetTrackFileCount();
		// Each index item is read as: [0] above zero means checked, [1] to [3] pass straight to
		// the list, [4] is the distance in hundredths, so 1234 becomes 12.34.
		for(int n=0;n<count;n++){
			int[] indexitem=chartsurface.GetTrackFileIndex(n);
			boolean bCheck=false;
			if(indexitem[0]>0) bCheck=true;
			float fDistance=((float)indexitem[4])/100.0f;
			tracklistlayout.AppendData(bCheck, indexitem[1], indexitem[2], indexitem[3], fDistance);
		}
		chartsurface.StartCheckTrackWork(true);
		
		// A stored type of 0 is replaced by 1, so the list never opens in type 0 even though
		// closing may have saved 0.
		int nWndType=this.mySharedPreferences.getInt("TrackList_WndType", 1);
	    if(nWndType==0) nWndType=1;
		tracklistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),tracklistlayout,nWndType);
		
		tracklistlayout.setOnCommandListener(new TrackListLayout.OnCommandListener() {
			
			@Override
			public void OnCommand(int nCommand,View v,int nValue,boolean bState,int nWndType){
				// A null view cannot be cast or removed, so the command is dropped after a toast.
				if(v==null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				TrackListLayout layout=(TrackListLayout) v;
				// Close: leaves check mode, redraws, saves the current window type and clears
				// p_tracklistlayout so the pop-up menu stops routing to this list.
				if(nCommand==-1) {
		    		chartsurface.StartCheckTrackWork(false);
		    		chartsurface.DrawChart(false);
		    		// record work view type
			        m_editor.putInt("TrackList_WndType", nWndType);
			        m_editor.commit();
			        
					myGroup.removeView(layout);
					p_tracklistlayout=null;
					startbuttonview.setVisibility(View.VISIBLE);
					return;
				}
				// Toggles display of track nValue and marks it as the checked track, or clears the
				// mark with -1 when hidden.
				if(nCommand==0) {
		    		int nFileNameTime=nValue;
		    		chartsurface.SetTrackFileIndex(bState, nFileNameTime);
		    		if(bState) chartsurface.SetCheckTrackFileTime(nFileNameTime);
		    		else chartsurface.SetCheckTrackFileTime(-1);
		    		chartsurface.DrawChart(false);
		    		layout.SetEnableButton1(bState);
				}
				else if(nCommand==1) {
		    		// Marks or clears the checked track like command 0 but leaves its display
		    		// state alone, then opens the action menu for it.
		    		int nFileNameTime=nValue;
		    		if(bState) chartsurface.SetCheckTrackFileTime(nFileNameTime);
		    		else chartsurface.SetCheckTrackFileTime(-1);
		    		
		    		chartsurface.DrawChart(false);
		    		layout.SetEnableButton1(bState);
		    		
		    		StartTrackDelMenuWork(nValue,bState);
				}
				else if(nCommand==4){
					layout.SetEnableButton1(bState);
				}
				else if(nCommand==5) {
			    	int x,y;
					// Works out the screen point the chosen track point is moved to. Portrait on a
					// 1080x1920 group gives (540, 960) for window type 0 and (540, 480) otherwise;
					// landscape uses half of the work view point's x and half the group height.
					if(m_bScreen_portrait==true){
						x=myGroup.getWidth()/2;
						y=myGroup.getHeight();
						if(layout.getWndType()==0){
							y/=2;
						}
						else{
							y/=4;
						}
					}
					else{
						Point point=layout.GetWorkViewPoint();
						x=point.x/2;
						y=myGroup.getHeight()/2;
					}
					
					int nSelectedItemTime=nValue;
					chartsurface.MoveChartToTrackDot((int)nSelectedItemTime,x,y);
				}
			}

		
		});

	}

	/**
     * 启动航迹转航线列表工作
     */
	TrackSelListLayout p_tracksellistlayout=null;
	/**
	 * Same set-up as StartTrackListWork but with the selection list and the surface's
	 * track-to-course mode; both lists share the TrackList_WndType key.
	 */
	public void StartTrack2CourseSelWork(){
		
		TrackSelListLayout tracksellistlayout=new TrackSelListLayout(nowcontext,m_bScreen_portrait);
		tracksellistlayout.CreateListView(nowcontext);
		myGroup.addView(tracksellistlayout);
		tracksellistlayout.setVisibility(View.INVISIBLE);
		this.p_tracksellistlayout=tracksellistlayout;
		
		// add track files with their distances
		int count=chartsurface.GetTrackFileCount();
		for(int n=0;n<count;n++){
			int[] indexitem=chartsurface.GetTrackFileIndex(n);
			boolean bCheck=false;
			if(indexitem[0]>0) bCheck=true;
			float fDistance=((float)indexitem[4])/100.0f;
			tracksellistlayout.AppendData(bCheck, indexitem[1], indexitem[2], indexitem[3], fDistance);
		}
		chartsurface.StartCheckTrack2CourseWork(true);
		
		int nWndType=this.mySharedPreferences.getInt("TrackList_WndType", 1);
	    if(nWndType==0) nWndType=1;
		tracksellistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),tracksellistlayout,nWndType);
		
		tracksellistlayout.setOnCommandListener(new TrackSelListLayout.OnCommandListener() {
			
			@Override
			public void OnCommand(int nCommand,View v,int nValue,boolean bState,int nWndType){
				if(v==null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				TrackSelListLayout layout=(TrackSelListLayout) v;
				if(nCommand==-1) {
		    		chartsurface.StartCheckTrack2CourseWork(false);
		    		chartsurface.DrawChart(false);
		    		// record work view type
			        m_editor.putInt("TrackList_WndType", nWndType);
			        m_editor.commit();
			        
					myGroup.removeView(layout);
					p_tracksellistlayout=null;
					startbuttonview.setVisibility(View.VISIBLE);
					return;
				}
				if(nCommand==0) {
		    		int nFileNameTime=nValue;
		    		
		    		// A negative nValue means no track is chosen for conversion, so the selection
		    		// is cleared and button 2 disabled.
		    		if(nFileNameTime>=0) {
		    			chartsurface.SetCheckTrack2CourseFileTime(nFileNameTime);
		    			layout.SetEnableButton2(true);
		    		}
		    		else {
		    			chartsurface.SetCheckTrack2CourseFileTime(-1);
		    			layout.SetEnableButton2(false);
		    		}
	    			layout.SetEnableButton1(bState);
	    			
		    		chartsurface.DrawChart(false);
				}
				else if(nCommand==1) {
					// Opens the action menu for track nValue without changing the conversion
					// selection.
					layout.SetEnableButton1(bState);
					int nFileNameTime=nValue;
		    		StartTrackDelMenuWork(nFileNameTime,bState);
				}
				else if(nCommand==2){
					int nFileNameTime=nValue;
		    		// Toggles display of the track; hiding it also drops it as the conversion
		    		// choice and disables button 2.
		    		chartsurface.SetTrackFileIndex(bState, nFileNameTime);
					layout.SetEnableButton1(bState);
					if(!bState){
						chartsurface.SetCheckTrack2CourseFileTime(-1);
						layout.SetEnableButton2(false);
					}
					
		    		chartsurface.DrawChart(false);
				}
				else if(nCommand==4){
					int nFileNameTime=nValue;
					// Only syncs the two buttons; nothing on the chart changes.
					if(nFileNameTime<0) layout.SetEnableButton2(false);
					else layout.SetEnableButton2(true);
					layout.SetEnableButton1(bState);
				}
				else if(nCommand==5) {
			    	int x,y;
					if(m_bScreen_portrait==true){
						x=myGroup.getWidth()/2;
						y=myGroup.getHeight();
						if(layout.getWndType()==0){
							y/=2;
						}
						else{
							y/=4;
						}
					}
					else{
						Point point=layout.GetWorkViewPoint();
						x=point.x/2;
						y=myGroup.getHeight()/2;
					}
					
					int nSelectedTrackNameTime=nValue;
					chartsurface.MoveChartToTrackDot((int)nSelectedTrackNameTime,x,y);
				}
				else if(nCommand==6) {
					// The list is closed first in all cases; only a positive time goes on to the
					// tolerance dialog, so 0 or less just closes.
					int nFileNameTime=nValue;
					
					layout.CloseWorkWnd();
					if(nFileNameTime>0){
						StartTrack2CourseLine(nFileNameTime);
					}
			    }
			}

		
		});

	}
	
	/**
     * 启动航迹删除菜单
     */
	private int m_nFileNameTime=-1;
	private boolean m_bTrackShow=false;

	void StartTrackDelMenuWork(int nFileNameTime,boolean bState){

		// The cover is raised before the menu is added, so the menu, added last, sits above it.
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		
		m_nFileNameTime=nFileNameTime;
		m_bTrackShow=bState;

		PopMenuView trackdelmenu=new PopMenuView(nowcontext,"航迹显示");
		myGroup.addView(trackdelmenu);
		trackdelmenu.setVisibility(View.INVISIBLE);

		// The first item always toggles the current own-ship track and is labelled by its current
		// state.
		if(chartsurface.GetShowTrack()) trackdelmenu.AppendMenuItem("关闭当前本船航迹", true, 2);
		else trackdelmenu.AppendMenuItem("打开当前本船航迹", true, 2);
		
		// Values 1 and 2 get the same three items as a hidden track, except the show item also
		// takes false.
		if(nFileNameTime!=1 && nFileNameTime!=2) {
			if(bState){
				trackdelmenu.AppendMenuItem("关闭所选航迹", true, 1);
				trackdelmenu.AppendMenuItem("删除航迹", false, 2);
				// Assumes nowcontext is a ChartActivity; the conversion item's flag follows its
				// m_bRegisterOK.
				ChartActivity mAct=(ChartActivity)nowcontext;
				if(mAct.m_bRegisterOK) trackdelmenu.AppendMenuItem("航迹转航线", true, 2);
				else trackdelmenu.AppendMenuItem("航迹转航线", false, 2);
			}
			else{
				trackdelmenu.AppendMenuItem("显示历史航迹", true, 1);
				trackdelmenu.AppendMenuItem("删除航迹", false, 2);
				trackdelmenu.AppendMenuItem("航迹转航线", false, 2);
			}
		}
		else {
			trackdelmenu.AppendMenuItem("显示所选航迹", false, 1);
			trackdelmenu.AppendMenuItem("删除航迹", false, 2);
			trackdelmenu.AppendMenuItem("航迹转航线", false, 2);
		}
		
		trackdelmenu.setStartY(-1,myGroup.getWidth(),myGroup.getHeight());
		trackdelmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),trackdelmenu);
					
		trackdelmenu.setOnCommandListener(new PopMenuView.OnCommandListener() {
				
			@Override
			public void OnCommand(int nCommand,View v,int nValue){
				
				if(v==null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				PopMenuView layout=(PopMenuView) v;
				// The menu is removed before any command is acted on, whatever the command.
				myGroup.removeView(layout);
				
				if(nCommand==0) {
					// Inverts the current-track display, saves it under bShowCurTrack and updates
					// the setup menu switch when that menu is open.
					boolean bState=chartsurface.GetShowTrack();
					if(bState) bState=false; else bState=true;
					
					m_editor.putBoolean("bShowCurTrack", bState);
				    m_editor.commit();
				    
				    chartsurface.SetShowTrack(bState);

		    		ChartActivity mAct=(ChartActivity)nowcontext;
		    		if(mAct.p_setupmenulayout!=null){
		    			mAct.p_setupmenulayout.SetShowTrackSwitch(bState);
		    		}
				}
				else if(nCommand==1) {
					boolean boolShow;
					// Inverts the state captured when the menu opened. Going through an open list
					// keeps its check mark and the chart in step; with no list open the surface is
					// set and redrawn directly.
					if(m_bTrackShow) boolShow=false; else boolShow=true;
					
					if(p_tracklistlayout!=null){
						p_tracklistlayout.SetTrackShow(m_nFileNameTime, boolShow);
					}
					else if(p_tracksellistlayout!=null){
						p_tracksellistlayout.SetTrackShow(m_nFileNameTime, boolShow);
					}
					else{
			    		chartsurface.SetTrackFileIndex(boolShow, m_nFileNameTime);
			    		chartsurface.DrawChart(false);
					}
    				
				}
				// Closes any open list and opens the tolerance dialog, returning early so the
				// cover stays up behind the dialog.
				if(nCommand==3) {
					if(p_tracklistlayout!=null){
						p_tracklistlayout.CloseWorkWnd();
					}
					if(p_tracksellistlayout!=null){
						p_tracksellistlayout.CloseWorkWnd();
					}
					StartTrack2CourseLine(m_nFileNameTime);
					return;
				}
			
				// The cover is hidden for every other command, including unhandled ones.
				coverview.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
     * 设置航迹转航线的垂距参数
     */
	void StartTrack2CourseLine(int nFileNameTime){
		// Saved for the dialog callback, which reads the field rather than this parameter.
		m_nFileNameTime=nFileNameTime;
		
		// Falls back to 20 when no tolerance has been saved yet.
		int nDistance=mySharedPreferences.getInt("T2CourseDistance",20);
		
		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		
		DlgT2CourseDistance dlgt2coursedistance=new DlgT2CourseDistance(nowcontext,"转换偏差");
		dlgt2coursedistance.SetImageID(R.drawable.ic_menu_course1);
		dlgt2coursedistance.SetT2CDistance(nDistance);
		myGroup.addView(dlgt2coursedistance);
		dlgt2coursedistance.setVisibility(View.INVISIBLE);
		dlgt2coursedistance.AnimationShow(myGroup.getWidth(), myGroup.getHeight(),dlgt2coursedistance);
		
		dlgt2coursedistance.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand,View v,int nValue){
				
				if(v==null){
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				DlgT2CourseDistance layout=(DlgT2CourseDistance) v;
				// Invalid input leaves the dialog and cover in place so the value can be
				// corrected.
				if(nCommand==-2){
					Toast.makeText(nowcontext, "输入参数错误，请检查...", Toast.LENGTH_LONG).show();
					return;
				}
				if(nCommand==-1) {
					myGroup.removeView(layout);
					coverview.setVisibility(View.INVISIBLE);
					return;
				}
				// Saves the tolerance and closes the dialog, then converts; only a successful
				// conversion copies the line and starts course append work.
				if(nCommand==1) {
					int nDistance=layout.GetT2CDistance();
					// record conversion distance
			        m_editor.putInt("T2CourseDistance", nDistance);
			        m_editor.commit();
			        
					myGroup.removeView(layout);
					coverview.setVisibility(View.INVISIBLE);
					
					if(chartsurface.Track2CourseLine(m_nFileNameTime, nDistance)){
						chartsurface.CopyTrack2CourseLine();
						
						coursemenuwork.StartCourseAppendWork(false);
						
					}
				    
				}
			}
		});
	}

	
}
