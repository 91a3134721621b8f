/*
 * Shows and manages the track overlays on top of the chart: a track list, a track-to-course
 * selection list, a pop-up track menu and a dialog for converting a track into a course line. Each
 * window is built here, added to the shared view group, animated in and wired to a command
 * listener whose numeric command ids drive the chart surface. The window type is persisted under
 * "TrackList_WndType" and the conversion tolerance under "T2CourseDistance". p_tracklistlayout and
 * p_tracksellistlayout record which list is open, so the pop-up menu can route its toggle to that
 * list. SetIntoCourseMenuWork must be called before a conversion is confirmed, because a
 * successful conversion hands off to that object.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

public class WorkTrackMenu {
	
	/**
	 * Receives the course append step after a successful conversion; it stays null until
	 * SetIntoCourseMenuWork is called.
	 */
	WorkCourseMenu coursemenuwork;
	private boolean m_bScreen_portrait;
	private Context nowcontext;
	private MyViewGroup myGroup;
	private CoverView coverview;
	private StartButtonView startbuttonview;
	private ChartSurfaceView chartsurface;
	
    private SharedPreferences mySharedPreferences;
    private Editor m_editor;
    
	/**
	 * Non-null only while the matching list is open. Each close command clears it, and the pop-up
	 * menu checks it to decide where a show or hide toggle goes.
	 */
	TrackSelListLayout p_tracksellistlayout = null;
	TrackListLayout p_tracklistlayout = null;

    /**
     * Track file id and shown flag captured when the pop-up menu opens, so its callback and the
     * conversion dialog act on that track.
     */
    private int m_nFileNameTime = -1;
    private boolean m_bTrackShow = false;
    
	public WorkTrackMenu( Context versionContext, SharedPreferences mycfg, Editor m_ed, MyViewGroup mContainer, 
			CoverView m_cover, StartButtonView startbuttonview, ChartSurfaceView chartsurface, 
			boolean bScreen_portrait) {
		
		nowcontext = versionContext;
		myGroup = mContainer;

		this.startbuttonview = startbuttonview;
		this.chartsurface = chartsurface;
		coverview = m_cover;

		mySharedPreferences = mycfg;
    	m_editor = m_ed;
    	
    	m_bScreen_portrait = bScreen_portrait;
	}
	
	void SetIntoCourseMenuWork( WorkCourseMenu mywork) {
		coursemenuwork = mywork;
	}

	void SetScreenPortrait( boolean portrait ) {
		m_bScreen_portrait = portrait;
	}
	
	/**
	 * Builds the track list hidden, fills it with one row per track file, turns on track-check
	 * mode and then animates it in. The listener maps command ids to chart actions: -1 closes, 0
	 * toggles a track, 1 opens the track menu, 4 only updates the button and 5 centres the chart
	 * on a clicked point.
	 */
	void StartTrackListWork()
	{
		TrackListLayout trackListLayout = new TrackListLayout( nowcontext, m_bScreen_portrait );
		trackListLayout.CreateListView(nowcontext);
		myGroup.addView(trackListLayout);
		// Kept invisible until AnimationShow, so the rows are filled before the list appears.
		trackListLayout.setVisibility(View.INVISIBLE);
		p_tracklistlayout = trackListLayout;

		int nTrackFileCount =  chartsurface.GetTrackFileCount();
		
		for(int i=0;i<nTrackFileCount;i++)
		{
			int []myTrackInfo = chartsurface.GetTrackFileIndex(i);
			
			boolean bSelShow = false;
			// Row layout from GetTrackFileIndex: element 0 > 0 means shown, elements 1 to 3 are
			// passed through unchanged, and element 4 is a distance in hundredths, so 1234 becomes
			// 12.34.
			if ( myTrackInfo[0] > 0 ) {
				bSelShow = true;
			}
			
			float fTrackDis = (float)myTrackInfo[4] / 100;
			
			trackListLayout.AppendData(	bSelShow, myTrackInfo[1],
											myTrackInfo[2],
											myTrackInfo[3],
											fTrackDis );				
		}
		
		chartsurface.StartCheckTrackWork(true);

		int nWndType = 1;
		// A stored 0 is replaced by 1, so the list never opens with window type 0 even if it was
		// closed in that type; any other stored value is reused as is.
		int iint_status = mySharedPreferences.getInt("TrackList_WndType", 1);
		if ( iint_status != 0 ) {
			nWndType = iint_status;
		}
		
		trackListLayout.AnimationShow( myGroup.getWidth(), myGroup.getHeight(), trackListLayout, nWndType );
		trackListLayout.setOnCommandListener(new TrackListLayout.OnCommandListener() {
																
			@Override
			public void OnCommand(final int cmdid, final View view, final int data, boolean status, final int wndtype ) {
				
				if ( view == null ) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				
				TrackListLayout listLayout = (TrackListLayout)view;

				// Close: check mode is turned off before redraw, and the window type the user
				// ended with is saved for the next opening.
				if ( cmdid == -1 ) {
					chartsurface.StartCheckTrackWork(false);
					chartsurface.DrawChart( false );

					m_editor.putInt("TrackList_WndType", wndtype);
					m_editor.commit();
					
					myGroup.removeView( listLayout );
					p_tracklistlayout = null;
					
					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( cmdid == 0 ) {
					
					// The track's display flag is set before the checked file time; -1 clears the
					// check when the track is hidden.
					chartsurface.SetTrackFileIndex( status, data );

					if ( status ) {
						chartsurface.SetCheckTrackFileTime( data );
					}
					else {
						chartsurface.SetCheckTrackFileTime( -1 );
					}

					chartsurface.DrawChart( false );

					listLayout.SetEnableButton1( status );
				}
				else if ( cmdid == 1 ) {
					if ( status ) {
						chartsurface.SetCheckTrackFileTime( data );
					}
					else {
						chartsurface.SetCheckTrackFileTime( -1 );
					}
					
					chartsurface.DrawChart( false );

					listLayout.SetEnableButton1( status );
					StartTrackDelMenuWork( data, status );
				}
				else if ( cmdid == 4 ) {
					listLayout.SetEnableButton1( status );
				}
				else if ( cmdid == 5 ) {
					//点击node
					int offset_x;
					int offset_y;
					// Portrait example with a 1080x1920 group gives an x of 540 and a y of 960 in
					// window type 0, otherwise 480. In landscape, x is half the list's work view
					// point x and y is half the group height.
					if ( m_bScreen_portrait ) {
						offset_y = myGroup.getHeight();
						offset_x = myGroup.getWidth() / 2;
						
						if ( listLayout.getWndType() == 0 ) {
							offset_y = offset_y / 2;
						}
						else {
							offset_y = offset_y / 4;
						}
					}
					else {
						Point viewpoint = listLayout.GetWorkViewPoint();
						offset_x = viewpoint.x / 2;
						offset_y = myGroup.getHeight() / 2;
					}
					chartsurface.MoveChartToTrackDot( data, offset_x, offset_y );
				}
				
			}
		});
	}
	
	/**
	 * Same construction as StartTrackListWork, but it runs the chart's track-to-course check mode
	 * and adds commands 2 (show or hide a track) and 6 (convert). In this list command 0 selects a
	 * track: a non-negative data selects it and enables the second button, while a negative one
	 * clears the selection.
	 */
	public void StartTrack2CourseSelWork()
	{
		TrackSelListLayout trackSelListLayout = new TrackSelListLayout( nowcontext, m_bScreen_portrait );
		trackSelListLayout.CreateListView(nowcontext);
		myGroup.addView(trackSelListLayout);
		trackSelListLayout.setVisibility(View.INVISIBLE);
		p_tracksellistlayout = trackSelListLayout;

		int nTrackFileCount =  chartsurface.GetTrackFileCount();
		
		for(int i=0;i<nTrackFileCount;i++)
		{
			int []myTrackInfo = chartsurface.GetTrackFileIndex(i);
			
			boolean bSelShow = false;
			if ( myTrackInfo[0] > 0 ) {
				bSelShow = true;
			}
			
			float fTrackDis = (float)myTrackInfo[4] / 100;
			
			trackSelListLayout.AppendData(	bSelShow, myTrackInfo[1],
											myTrackInfo[2],
											myTrackInfo[3],
											fTrackDis );				
		}
		
		chartsurface.StartCheckTrack2CourseWork(true);

		int nWndType = 1;
		int iint_status = mySharedPreferences.getInt("TrackList_WndType", 1);
		if ( iint_status != 0 ) {
			nWndType = iint_status;
		}

		trackSelListLayout.AnimationShow( myGroup.getWidth(), myGroup.getHeight(), trackSelListLayout, nWndType );
		trackSelListLayout.setOnCommandListener(new TrackSelListLayout.OnCommandListener() {
																
			@Override
			public void OnCommand(final int cmdid, final View view, final int data, boolean status, final int wndtype ) {
				
				if ( view == null ) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				
				TrackSelListLayout listLayout = (TrackSelListLayout)view;

				if ( cmdid == -1 ) {
					chartsurface.StartCheckTrack2CourseWork(false);
					chartsurface.DrawChart( false );

					m_editor.putInt("TrackList_WndType", wndtype);
					m_editor.commit();

					myGroup.removeView( listLayout );
					p_tracksellistlayout = null;

					startbuttonview.setVisibility(View.VISIBLE);
				}
				else if ( cmdid == 0 ) {
					
					if( data >= 0 ) {
						chartsurface.SetCheckTrack2CourseFileTime( data );
						listLayout.SetEnableButton2(true);
					}
					else {
						chartsurface.SetCheckTrack2CourseFileTime( -1 );
						listLayout.SetEnableButton2(false);
					}
					
					listLayout.SetEnableButton1( status );
					
					chartsurface.DrawChart( false );
				}
				else if ( cmdid == 1 ) {
					listLayout.SetEnableButton1( status );
					StartTrackDelMenuWork( data, status );
				}
				else if ( cmdid == 2 ) {
					// Hiding a track also drops it as the conversion candidate, so the second
					// button cannot convert a hidden track.
					chartsurface.SetTrackFileIndex( status, data );
					listLayout.SetEnableButton1( status );
					if ( !status ) {
						chartsurface.SetCheckTrack2CourseFileTime( -1 );
						listLayout.SetEnableButton2(false);
					}
					
					chartsurface.DrawChart( false );
				}
				else if ( cmdid == 4 ) {
					if ( data < 0 ) {
						listLayout.SetEnableButton2(false);
					}
					else {
						listLayout.SetEnableButton2(true);
					}
					listLayout.SetEnableButton1( status );
				}
				else if ( cmdid == 5 ) {
					//点击node
					int offset_x;
					int offset_y;
					if ( m_bScreen_portrait ) {
						offset_y = myGroup.getHeight();
						offset_x = myGroup.getWidth() / 2;
						
						if ( listLayout.getWndType() == 0 ) {
							offset_y = offset_y / 2;
						}
						else {
							offset_y = offset_y / 4;
						}
					}
					else {
						Point viewpoint = listLayout.GetWorkViewPoint();
						offset_x = viewpoint.x / 2;
						offset_y = myGroup.getHeight() / 2;
					}
					chartsurface.MoveChartToTrackDot( data, offset_x, offset_y );
				}
				else if ( cmdid == 6 ) {
					//转换为航线
					listLayout.CloseWorkWnd();
					// The list closes even when data is not positive, and then no conversion
					// dialog is opened.
					if ( data > 0 ) {
						StartTrack2CourseLine(data);
					}
				}
			}
		});
	}
	
	//航迹菜单
	void StartTrackDelMenuWork( int file_time, boolean bshow)
	{
		coverview.setVisibility(View.VISIBLE);
		// The cover is raised above the open list so the list is shaded while the menu is up.
		myGroup.bringChildToFront( coverview );
		
		m_nFileNameTime = file_time;
		m_bTrackShow = bshow;
		
		PopMenuView MenuListView = new PopMenuView(nowcontext,"航迹显示");
	    myGroup.addView(MenuListView);
	    MenuListView.setVisibility(View.INVISIBLE);

	    if ( chartsurface.GetShowTrack() ) {
	    	MenuListView.AppendMenuItem("关闭当前本船航迹", true, 2);
	    }
	    else {
	    	MenuListView.AppendMenuItem("打开当前本船航迹", true, 2);
	    }
	    if ( m_nFileNameTime == 1 || m_nFileNameTime == 2 ) {
	    	MenuListView.AppendMenuItem("显示所选航迹", false, 1);
	    	MenuListView.AppendMenuItem("删除航迹", false, 2);
	    	MenuListView.AppendMenuItem("航迹转航线", false, 2);
	    }
	    else {
			if ( m_bTrackShow ) {
				MenuListView.AppendMenuItem("关闭所选航迹", true, 1);
	    		MenuListView.AppendMenuItem("删除航迹", false, 2);
	    		MenuListView.AppendMenuItem("航迹转航线", true, 2);
			}
			else {
				MenuListView.AppendMenuItem("显示历史航迹", true, 1);
	    		MenuListView.AppendMenuItem("删除航迹", false, 2);
	    		MenuListView.AppendMenuItem("航迹转航线", false, 2);
			}
	    }
	    
	    MenuListView.setStartY( -1, myGroup.getWidth(), myGroup.getHeight() );
	    MenuListView.AnimationShow( myGroup.getWidth(), myGroup.getHeight(), MenuListView );
	    
		MenuListView.setOnCommandListener(new PopMenuView.OnCommandListener() {
			
			@Override
			public void OnCommand(final int cmdid, final View view, int data) {
				
				if ( view == null ) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				
				PopMenuView PopMenuLayout = (PopMenuView)view;
				// The popup is removed before any command runs, and the cover is hidden at the end
				// unless the conversion dialog keeps it.
				myGroup.removeView( PopMenuLayout );

				if ( cmdid == 0 ) {
					// Flips own-ship track display, saves it as "bShowCurTrack" and mirrors it to
					// the setup menu switch if that menu is open. The cast assumes the context is
					// a ChartActivity.
					boolean bTmpShowTrack = !chartsurface.GetShowTrack();
					
					m_editor.putBoolean("bShowCurTrack", bTmpShowTrack );
					m_editor.commit();

					chartsurface.SetShowTrack( bTmpShowTrack );
					
					if ( ((ChartActivity)nowcontext).p_setupmenulayout != null ) {
						((ChartActivity)nowcontext).p_setupmenulayout.SetShowTrackSwitch( bTmpShowTrack );
					}
				}
				else if ( cmdid == 1 ) {
					boolean bTmpShowTrack = !m_bTrackShow;
					// 切换所选航迹显示
					
					if ( p_tracklistlayout != null ) {
						p_tracklistlayout.SetTrackShow( m_nFileNameTime, bTmpShowTrack );
					}
					else if ( p_tracksellistlayout != null ) {
						p_tracksellistlayout.SetTrackShow( m_nFileNameTime, bTmpShowTrack );
					}
					else {
						chartsurface.SetTrackFileIndex( bTmpShowTrack, m_nFileNameTime );
						chartsurface.DrawChart( false );
					}
				}
				
				// Conversion returns early so the cover stays visible for the dialog. Any other
				// command id falls through and hides the cover.
				if ( cmdid == 3 ) {
					
					if ( p_tracklistlayout != null ) {
						p_tracklistlayout.CloseWorkWnd();
					}
					if ( p_tracksellistlayout != null ) {
						p_tracksellistlayout.CloseWorkWnd();
					}
					StartTrack2CourseLine( m_nFileNameTime );
					return;
				}
				coverview.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	//航迹转航线
	void StartTrack2CourseLine(int iT2cfile )
	{
		m_nFileNameTime = iT2cfile;

		int nDistanceNM = mySharedPreferences.getInt("T2CourseDistance", 20);

		coverview.setVisibility(View.VISIBLE);
		myGroup.bringChildToFront(coverview);
		
		DlgT2CourseDistance dlgt2cLayout = new DlgT2CourseDistance( nowcontext, "转换偏差" );
		dlgt2cLayout.SetImageID( R.drawable.ic_menu_course1);
		
		dlgt2cLayout.SetT2CDistance( nDistanceNM );
		
		myGroup.addView(dlgt2cLayout);
		dlgt2cLayout.setVisibility(View.INVISIBLE);
		dlgt2cLayout.AnimationShow( myGroup.getWidth(), myGroup.getHeight(), dlgt2cLayout);
		dlgt2cLayout.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
			public void OnCommand(final int cmdid, final View view, int data ) {
				if ( view == null ) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				
				DlgT2CourseDistance modalLayout = (DlgT2CourseDistance)view;
				if ( cmdid == -2 ) {
					//枚举异常 ok操作
					Toast.makeText(nowcontext, "输入参数错误，请检查...", Toast.LENGTH_LONG)
					.show();						
				}
				else if ( cmdid == -1 ) {
					//枚举异常 cancel操作
					myGroup.removeView( modalLayout );
					coverview.setVisibility(View.INVISIBLE);
				}
				else if ( cmdid == 1 ) {
					//OK操作

					int nDistanceNM = modalLayout.GetT2CDistance();
					
					m_editor.putInt("T2CourseDistance", nDistanceNM);
					m_editor.commit();
					
					myGroup.removeView( modalLayout );
					coverview.setVisibility(View.INVISIBLE);

					// The result is copied and course append mode is started only when
					// Track2CourseLine reports success. On failure the dialog is already closed
					// and nothing else happens.
					if ( chartsurface.Track2CourseLine( m_nFileNameTime, nDistanceNM ) ) {
						chartsurface.CopyTrack2CourseLine();
						
						coursemenuwork.StartCourseAppendWork(false);
					}
					
				}
			}
		} );
	}
	
}
