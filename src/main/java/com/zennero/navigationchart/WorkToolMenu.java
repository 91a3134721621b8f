/*
 * Runs the chart screen's tool menu and the tool windows it opens: measuring, destination setting,
 * fixed-point measuring, voyage history, port tides, simulated sailing and distress alarms.
 * StartToolMenuWork adds a menu view to the shared view group. Its command listener removes the
 * menu and calls one of the Start methods. Most of those add their own view to the same group,
 * wire a listener and hand chart-side work to chartsurface. A non-null p_ field means that window
 * is open, and each close branch sets it back to null. Window scales, positions and choices
 * persist through the shared preferences editor, and some events leave as app broadcasts.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

//菜单 测量
public class WorkToolMenu {

	/**
	 * Handles to the open tool windows. Each is set when its window is added and cleared in that
	 * window's close (-1) branch. StartToolMenuWork reads some of them to set the menu's switches.
	 */
	public MeasureInfoView p_measureinfoview = null;
	public DestinationView p_destinationview = null;
	public MeasurePosView p_measureposview = null;
	public SimulateView p_simulateview = null;
	public PortNameListLayout p_portnamelistlayout = null;
	public WarningFlagView p_warningflagview = null;
	
	private Context nowcontext;
	/**
	 * This is the same object as nowcontext, cast once so the activity's title view, compass view,
	 * ship position feed and blink pause flag can be reached. The context passed in must therefore
	 * be the ChartActivity.
	 */
	private ChartActivity activity;
	private MyViewGroup myGroup;
	/**
	 * The cover is shown and brought to the front while a dialog is open, and hidden again when
	 * the dialog closes.
	 */
	private CoverView coverview;
	private ChartSurfaceView chartsurface;
	private StartButtonView startbuttonview;
	private WorkNetShipMenu worknetshipmenu;
	private PhoneBasicValue phonebasicvalue;
	/**
	 * Read for saved window settings; every write goes through m_editor followed by commit.
	 */
	private SharedPreferences mySharedPreferences ;
	private SharedPreferences.Editor m_editor;
	
	/**
	 * These follow the same null-means-closed rule as the public handles, but only this class uses
	 * them.
	 */
	private ToolMenuLayout p_toolmenulayout = null;
	private TideValueLayout p_tidevaluelayout = null;
	private TotalVoyageLayout p_totalvoyagelayout = null;

	/**
	 * Timer task and UI handler for the 10-second destination-picking timeout. ContinueDestination
	 * keeps its own pair below.
	 */
	private TimerTask task_destination = null;
	private Handler handler_destination = null;
    private TimerTask task_continue_destination = null;
	private Handler handler_continue_destination = null;
	/**
	 * Last bearing reported by the simulated voyage, forwarded with each simulated position.
	 */
	float m_fCurBearing = 0F;
	boolean m_bCheckInChart = false;  //判断触屏点是否位于海图中
	boolean m_bScreen_portrait;   //true:竖直  false:水平
	/**
	 * Non-null only while the blink check is scheduled. OpenBlinkWarnShipTimer treats it as its
	 * already-running flag, and CancelBlinkWarnShipTimer resets it.
	 */
	public Timer blinkWarnShip_timer = null;  //定时获取控制显示闪烁预警船时间
	private TimerTask blinkWarnShip_task = null;
	private Handler blinkWarnShip_handler = null;

	/**
	 * Only stores references; no view is created until StartToolMenuWork or another Start method
	 * runs.
	 */
	public WorkToolMenu(Context context, MyViewGroup viewgroup, CoverView _coverview, ChartSurfaceView _chartsurface, StartButtonView _startbuttonview, 
			SharedPreferences _mySharedPreferences, SharedPreferences.Editor _m_editor,
			WorkNetShipMenu _worknetshipmenu, PhoneBasicValue _phonebasicvalue, boolean bScreen_portrait)
	{
		nowcontext = context;
		activity = (ChartActivity)nowcontext;
		myGroup = viewgroup;
		coverview = _coverview;
		chartsurface = _chartsurface;
		startbuttonview = _startbuttonview;
		worknetshipmenu = _worknetshipmenu;
		phonebasicvalue = _phonebasicvalue;
		mySharedPreferences = _mySharedPreferences;
		m_editor = _m_editor;
        m_bScreen_portrait = bScreen_portrait;
	}
	
	void StartToolMenuWork(boolean bDynamicShip)  //开始工具菜单工作
	{
		//工具菜单
		ToolMenuLayout toolmenu = new ToolMenuLayout(nowcontext, m_bScreen_portrait);
		// The menu is added to the group and recorded before its switches are set, so the close
		// branches below can find it through p_toolmenulayout.
		myGroup.addView(toolmenu);
		p_toolmenulayout = toolmenu;
		toolmenu.setVisibility(View.INVISIBLE);

		//设置开关状态
		if(p_destinationview != null)
			toolmenu.SetDestinationSwitch(true);
		else
			toolmenu.SetDestinationSwitch(false);
		if(p_simulateview != null)
			toolmenu.SetSimulateSwitch(true);
		else
			toolmenu.SetSimulateSwitch(false);
		if(p_warningflagview != null) {
			toolmenu.SetWarningSwitch(true);
			toolmenu.SetWarningMenuItem("解除报警", R.drawable.ic_menu_warn1);
		}
		else {
			toolmenu.SetWarningSwitch(false);
			toolmenu.SetWarningMenuItem("发送遇险报警", R.drawable.ic_menu_warn0);
		}
		// Measuring and position-measuring state live in the chart surface rather than in the
		// handles.
		toolmenu.SetMeasureSwitch(chartsurface.IsInMeasureWork());
		toolmenu.SetLatlongSwitch(chartsurface.IsInMeasurePosWork());

		// Without dynamic ships the network item is relabelled as other tools and disabled.
		if(bDynamicShip) {
			toolmenu.SetNetShipMenuItem("船队船位监控", R.drawable.ic_menu_netship);
		}
		else {//网络功能不可用
			toolmenu.SetNetShipMenuItem("其它工具操作", R.drawable.ic_title_tool);
			toolmenu.SetItemEnable(R.id.TextItem23, false);
		}

		// Saved window type, default 1. A stored 0 is raised to 1, so the menu never opens with
		// type 0.
		int nWndType = mySharedPreferences.getInt("ToolMenu_WndType", 1);
		if(nWndType == 0)
			nWndType = 1;

		toolmenu.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), toolmenu, nWndType);
		
		//设置事件监听
		toolmenu.setOnCommandListener(new ToolMenuLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int wndType, int wndType2)
			{
				// wndType2 is saved on every command, before the null check, so even a failed
				// close keeps the latest window type.
				m_editor.putInt("ToolMenu_WndType", wndType2);
				m_editor.commit();

				// A null view cannot be cast or removed, so only a warning toast is shown and
				// nothing is closed.
				if(view == null) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				ToolMenuLayout toolmenu = (ToolMenuLayout) view;
				// Every branch that removes the menu also clears p_toolmenulayout. Later switch
				// updates from tool windows then skip it.
				if(nCommand == -1 ) {  //关闭窗口
					myGroup.removeView(toolmenu);
					p_toolmenulayout = null;
					startbuttonview.setVisibility(View.VISIBLE); 
				}
				else if(nCommand == R.id.TextItem11 ) {  //测量
					// wndType 0 (inner window) closes the running measuring window and keeps the
					// menu open. Any other value removes the menu and starts measuring unless the
					// chart surface reports it already running.
					if(wndType == 0) {  //内窗口
						if(p_measureinfoview != null)
							p_measureinfoview.CloseView();
					}
					else{
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 

						if(!chartsurface.IsInMeasureWork())
							StartMeasureWork();
					}
				}
				else if(nCommand == R.id.TextItem12 ) {  //航行目的地
					// Only wndType 1 starts work here. With a destination window already open it
					// picks another point on the chart; otherwise it opens a new window with no
					// given position. Values other than 0 and 1 do nothing.
					if(wndType == 0) {  //内窗口
						if(p_destinationview != null)
							p_destinationview.CloseView();
					}
					else if(wndType == 1) {  //转窗口
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 

						if(p_destinationview != null)
							ContinueDestination();
						else
							StartDestination(false, 0F, 0F);
					}
				}
				else if(nCommand == R.id.TextItem13 ) {  //定点测距
					if(wndType == 0) {  //内窗口
						if(p_measureposview != null)
							p_measureposview.CloseView();
					}
					else{
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 

						if(!chartsurface.IsInMeasurePosWork())
							StartMeasurePosWork();
					}
				}
				else if(nCommand == R.id.TextItem14) {  //历史航迹
					myGroup.removeView(toolmenu);
					p_toolmenulayout = null;

					StartTotalVoyageLayout();
				}
				else if(nCommand == R.id.TextItem15 ) {  //沿岸潮汐
					myGroup.removeView(toolmenu);
					p_toolmenulayout = null;
					startbuttonview.setVisibility(View.VISIBLE); 

					StartPortNameListLayout();
				}
				else if(nCommand == R.id.TextItem21) {  //原比例
					myGroup.removeView(toolmenu);
					p_toolmenulayout = null;
					startbuttonview.setVisibility(View.VISIBLE); 

					chartsurface.SetChartStandScale();
				}
				else if(nCommand == R.id.TextItem22) {  //模拟航行
					// This test is the reverse of the other items. wndType 1 opens the simulation
					// only when none is open, and any other value closes the open one.
					if(wndType == 1){  //转窗口  置顶不关闭
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 
						
						if(p_simulateview == null)
							StartSimulateView();
					}
					else{
						if(p_simulateview != null)
							p_simulateview.CloseView();
					}
				}
				else if(nCommand == R.id.TextItem23 ) {  //网络操作
					myGroup.removeView(toolmenu);
					p_toolmenulayout = null;

					worknetshipmenu.StartNetShipMenuWork();
				}
				else if(nCommand == R.id.TextItem31 ) {  //发送遇险报警
					// wndType 1 chooses by alarm state: the clear dialog while a flag is shown,
					// otherwise the send dialog. Any other value goes straight to the clear
					// dialog.
					if(wndType == 1) {  //转窗口
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 

						if(p_warningflagview != null)
							StartWarnCloseInfoDlg();
						else
							StartWarnOpenInfoDlg();
					}
					else
					{
						myGroup.removeView(toolmenu);
						p_toolmenulayout = null;
						startbuttonview.setVisibility(View.VISIBLE); 

						StartWarnCloseInfoDlg();
					}
				}
			}
		});
	}
	
	//*************************************************************
	//************** 测量工具 *********************************
	void StartMeasureWork()
	{
		// Opens the measuring window at its saved scale and position, defaulting to 1.25 and (0,
		// 0). The close branch writes these values back.
		MeasureInfoView measureinfo = new MeasureInfoView(nowcontext);
		float fScale = mySharedPreferences.getFloat("Measure_Scale", 1.25F);
		int nStartX = mySharedPreferences.getInt("Measure_StartX", 0);
		int nStartY = mySharedPreferences.getInt("Measure_StartY", 0);
		measureinfo.SetScaleAndXY(fScale, nStartX, nStartY);
		int nMeasureType = mySharedPreferences.getInt("Measure_Type", 0);  //0、舰船定点测量 1、海图图上测量
		// A saved type 0 falls back to 1 when the chart has no valid own-ship position. The
		// fallback is not written back, so type 0 is tried again next time.
		if(nMeasureType == 0 && !chartsurface.IsCurrentShipPosOK())
			nMeasureType = 1;
		
		myGroup.addView(measureinfo);
		p_measureinfoview = measureinfo;
		
		// Measuring is switched on in the chart surface first. Then the same type goes to both the
		// view and the surface, so both use one mode.
		chartsurface.StartMeasureWork(true);
		measureinfo.SetMeasureType(nMeasureType);
		chartsurface.SetMeasureType(nMeasureType);

		measureinfo.OpenMeasureInfoWnd(measureinfo, myGroup.getWidth(), myGroup.getHeight());
		
		measureinfo.setVisibility(View.VISIBLE);
		Toast.makeText(nowcontext, "图上单击测距，窗口双击退出", Toast.LENGTH_LONG).show();

		measureinfo.setOnCommandListener(new MeasureInfoView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, View view, float fScale, float fStartX, float fStartY)
            {
    			if(view == null) {
    				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    				return;
    			}

                // Close saves the window's scale and origin, truncating the float origin (120.7
                // becomes 120). It then turns off chart measuring, and turns off the menu switch
                // if the menu is still open.
                if (nCommand == -1)//关闭窗口
                {
    				m_editor.putFloat("Measure_Scale", fScale);
    				m_editor.putInt("Measure_StartX", (int)fStartX);
    				m_editor.putInt("Measure_StartY", (int)fStartY);
    				m_editor.commit();

                	MeasureInfoView measureinfo = (MeasureInfoView) view;
                	myGroup.removeView(measureinfo);
                	p_measureinfoview = null;
                	
                	chartsurface.StartMeasureWork(false);
                	
                	startbuttonview.setVisibility(View.VISIBLE); 

                	if(p_toolmenulayout != null)
                		p_toolmenulayout.SetMeasureSwitch(false);
                }
                else if(nCommand == 0)  //定点测量
                {
    				chartsurface.SetMeasureType(0);
    				m_editor.putInt("Measure_Type", 0);
    				m_editor.commit();
                }
                else if(nCommand == 1)  //图上测量
                {
        			chartsurface.SetMeasureType(1);
    				m_editor.putInt("Measure_Type", 1);
    				m_editor.commit();
                }
            }
            
        });
	}
	
	//**************************************************
	//************** 目的地 *********************

	//bLatLong=true:已给出目的地经纬度  false:需在海图上指定目的地
    void StartDestination(boolean bLatLong, float fDestinationX, float fDestinationY)    //开始输入目的地
    {
    	// The window is created, added, raised above its siblings and recorded in
    	// p_destinationview before its layout is applied.
    	DestinationView destinationview = new DestinationView(nowcontext);
    	myGroup.addView(destinationview);
		myGroup.bringChildToFront(destinationview);
    	destinationview.setView(destinationview);
    	destinationview.setVisibility(View.VISIBLE);
    	p_destinationview = destinationview;

    	// Saved scale and origin default to 1.25 and (0, 0); only command 0 writes them back.
    	float fScale = mySharedPreferences.getFloat("Destination_Scale", 1.25F);
		int nStartX = mySharedPreferences.getInt("Destination_StartX", 0);
		int nStartY = mySharedPreferences.getInt("Destination_StartY", 0);
		// When the chart title bar exists and IsFirstCreate is true, the window's top is pushed
		// down to the bar's height. For example, a saved y of 10 under a bar 60 high becomes 60.
		if(activity.p_charttitleview != null && activity.p_charttitleview.IsFirstCreate())
		{
			int nCharttitleheight = activity.p_charttitleview.GetWndHeight();
			if(nStartY < nCharttitleheight)
				nStartY = nCharttitleheight;
		}
		destinationview.SetScaleAndXY(fScale, nStartX, nStartY);

    	// With given coordinates, the destination is set directly and the window shows values from
    	// GetShipToDistance. The first flag passed is true when element 0 is not negative,
    	// followed by elements 1 to 3.
    	if(bLatLong)
    	{
    		chartsurface.StartDestinationWork(true);
    		chartsurface.SetDestinationLatLong(fDestinationX, fDestinationY);

    		float[] fDisAng = chartsurface.GetShipToDistance(fDestinationX, fDestinationY);
    		if(destinationview != null)
    		{
    			destinationview.SetDistanceAngle(!(fDisAng[0] < 0F), fDisAng[1], fDisAng[2], fDisAng[3]);
    		}
    	}
    	else
    	{
			// Without coordinates the user must tap the chart, and the timer below ends picking
			// after 10 seconds.
			Toast.makeText(nowcontext, "在海图上指定一个目的地...", Toast.LENGTH_LONG).show();
	    	
			chartsurface.StartDestinationWork(true);
    		chartsurface.StartCreatingDestination(true);
    	}

		// One-shot timer, scheduled only when the destination must be picked. With given
		// coordinates it is cancelled at once, so its task and handler never run.
		final Timer timer = new Timer();//10秒内未指定目的地则关闭
		// The no-argument Handler binds to the thread running this method, so the chart and view
		// calls run there rather than on the timer thread. It stops picking, and if the chart
		// reports no destination created, it shows a toast and closes the window.
		handler_destination = new Handler() {
            public void handleMessage(Message msg) {
            	chartsurface.StartCreatingDestination(false);
        		if(!chartsurface.IsCreatedDestination())
        		{
    				Toast.makeText(nowcontext, "指定航行目的地操作结束！", Toast.LENGTH_LONG).show();
    				
    				if(p_destinationview != null)
    				{
    					p_destinationview.CloseView();
    				}
        		} 
                super.handleMessage(msg);
            }
        };

		task_destination =  new TimerTask() {
	    	   public void run() {
	    		   // Cancelling the timer from inside its own task ends the timer thread after
	    		   // this single run.
	    		   timer.cancel();
	    		   Message message = new Message();  
	               message.what = 512;  
                   handler_destination.sendMessage(message); 
               }
		};
		if(!bLatLong)
			timer.schedule(task_destination, 10000);
		else
			timer.cancel();
    	
    	
        destinationview.setOnCommandListener(new DestinationView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, View view, float fScale, float fStartX, float fStartY)
            {
    			if(view == null) {
    				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    				return;
    			}

                // Close turns destination work off in the chart surface and in the saved
                // Destination_Start flag, then redraws the chart.
                if (nCommand == -1)//关闭窗口
                {
                	DestinationView destinationview = (DestinationView) view;
                	myGroup.removeView(destinationview);
                	
                	p_destinationview = null;
                	if(p_toolmenulayout != null)
                		p_toolmenulayout.SetDestinationSwitch(false);
                	chartsurface.StartDestinationWork(false);
                	m_editor.putBoolean("Destination_Start", false);
    				m_editor.commit();
                	
                	chartsurface.DrawChart(false);
                }
                else if(nCommand == 0)
                {
    				m_editor.putFloat("Destination_Scale", fScale);
    				m_editor.putInt("Destination_StartX", (int)fStartX);
    				m_editor.putInt("Destination_StartY", (int)fStartY);
    				m_editor.commit();
                }
            }
            
        });
    }

    
    //************标定测量
     void StartMeasurePosWork() {
        // Follows the same pattern as StartMeasureWork but with no type choice. The saved layout
        // defaults to 1.25 and (0, 0), chart mode is switched on, and the layout is written back
        // on close.
        MeasurePosView measurepos = new MeasurePosView(nowcontext);
        float fScale = mySharedPreferences.getFloat("MeasurePos_Scale", 1.25F);
 		int nStartX = mySharedPreferences.getInt("MeasurePos_StartX", 0);
 		int nStartY = mySharedPreferences.getInt("MeasurePos_StartY", 0);
 		measurepos.SetScaleAndXY(fScale, nStartX, nStartY);
         myGroup.addView(measurepos);
         p_measureposview = measurepos;

         chartsurface.StartMeasurePosWork(true);
         measurepos.OpenMeasureInfoWnd(measurepos, myGroup.getWidth(), myGroup.getHeight());

         measurepos.setVisibility(View.VISIBLE);
         Toast.makeText(nowcontext, "图上单击测点，窗口双击退出", Toast.LENGTH_LONG).show();
         
         measurepos.setOnCommandListener(new MeasurePosView.OnCommandListener() {
             @Override
             public void OnCommand(int nCommand, View view, float fScale, float fStartX, float fStartY)
             {
     			if(view == null) {
     				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
     				return;
     			}

                 // Close saves the layout, turns off the chart's position-measuring mode, and
                 // turns off the menu's latitude/longitude switch if the menu is open.
                 if (nCommand == -1)//关闭窗口
                 {
     				m_editor.putFloat("MeasurePos_Scale", fScale);
     				m_editor.putInt("MeasurePos_StartX", (int)fStartX);
     				m_editor.putInt("MeasurePos_StartY", (int)fStartY);
     				m_editor.commit();

                    MeasurePosView measurepos = (MeasurePosView) view;
                     myGroup.removeView(measurepos);
                     p_measureposview = null;
                      
                     chartsurface.StartMeasurePosWork(false);
                     
                     startbuttonview.setVisibility(View.VISIBLE); 
                     
                     if(p_toolmenulayout != null)
                    	 p_toolmenulayout.SetLatlongSwitch(false);
                 }
             }
             
         });
    }
         
	//多目的地时有效
	 void ContinueDestination() {
		 	// Called when a destination window is already open. It restarts picking on the chart
		 	// with its own timer and handler and adds no window. If the chart reports no
		 	// destination created 10 seconds later, the open destination window is closed.
		 	Toast.makeText(nowcontext, "在海图上指定一个目的地...", Toast.LENGTH_LONG).show();
	    	
			chartsurface.StartDestinationWork(true);
    		chartsurface.StartCreatingDestination(true);
    		
			final Timer timer = new Timer();
			handler_continue_destination = new Handler() {
	            public void handleMessage(Message msg) {
	            	chartsurface.StartCreatingDestination(false);
	        		if(!chartsurface.IsCreatedDestination())
	        		{
	    				Toast.makeText(nowcontext, "指定航行目的地操作结束！", Toast.LENGTH_LONG).show();
	    				
	    				if(p_destinationview != null)
	    				{
	    					p_destinationview.CloseView();
	    				}
	        		} 
	                super.handleMessage(msg);
	            }
	        };

			task_continue_destination =  new TimerTask() {
		    	   public void run() {
		    		   timer.cancel();
		    		   Message message = new Message();  
		               message.what = 512;  
	                   handler_continue_destination.sendMessage(message); 
	               }
			};
			// Always scheduled, unlike in StartDestination, because this path always waits for a
			// tap.
			timer.schedule(task_continue_destination, 10000);
	 }

	 
	 //******************************************************************
		//************** 历史航迹 *******************************
 		void StartTotalVoyageLayout()
 		{
 			// Opens the history window with a default range of the 30 calendar days ending
 			// yesterday. The window can then import and browse the track.
 			TotalVoyageLayout totalvoyagelayout = new TotalVoyageLayout(nowcontext, m_bScreen_portrait);
 			myGroup.addView(totalvoyagelayout);
 			p_totalvoyagelayout = totalvoyagelayout;
 			totalvoyagelayout.setVisibility(View.INVISIBLE);

 			java.util.Calendar clendar = java.util.Calendar.getInstance();
 			// Now minus 86,400,000 ms falls on yesterday, which is then set to 23:59:59 local
 			// time. Its epoch seconds become the range end.
 			long nTimeMillis1 = clendar.getTimeInMillis()-1*24*3600*1000;
 			java.util.Calendar clendar1 = java.util.Calendar.getInstance();
 			clendar1.setTimeInMillis(nTimeMillis1);
 			clendar1.set(clendar1.get(java.util.Calendar.YEAR), clendar1.get(java.util.Calendar.MONTH), clendar1.get(java.util.Calendar.DATE),//Calendar.MONTH:0-11月
 					23, 59, 59);
 			int nEndSecond = (int)(clendar1.getTimeInMillis()/1000);
 			
 			// 29 days of seconds before the end, moved to 00:00:00 of that day, gives the start.
 			// If the end is day 30 at 23:59:59, the start is day 1 at 00:00:00, so both days and
 			// every day between are covered.
 			clendar.setTimeInMillis((nEndSecond-29*24*3600)*1000L);
 			clendar.set(clendar.get(java.util.Calendar.YEAR), clendar.get(java.util.Calendar.MONTH), clendar.get(java.util.Calendar.DATE),//Calendar.MONTH:0-11月
 					0, 0, 0);
 			int nStartSecond = (int)(clendar.getTimeInMillis()/1000);

 			totalvoyagelayout.SetDateTime(nStartSecond, nEndSecond);
 			
 			totalvoyagelayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), totalvoyagelayout);
 			
            totalvoyagelayout.setOnCommandListener(new TotalVoyageLayout.OnCommandListener() {
    			@Override
    			public void OnCommand(int nCommand, View view, int nStartDateTime, int nEndDateTime)
    			{
    				if(view == null) {
    					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    					return;
    				}
    				
    				TotalVoyageLayout tv = (TotalVoyageLayout) view;
    				// Close clears the track by passing -1 and redraws before removing the window.
    				if(nCommand == -1) {  //关闭窗口
    					chartsurface.setVoyageTrack(-1, 0);
    					chartsurface.DrawChart(false);
    					
    					myGroup.removeView(tv);
    					p_totalvoyagelayout = null;
    					startbuttonview.setVisibility(View.VISIBLE); 
    				}
    				else if(nCommand == 1) {  //导入
    					int nCount = chartsurface.setVoyageTrack(nStartDateTime, nEndDateTime);
    					if( nCount> 0) {
    						tv.setEnableButton(true, true);

    						float[] fTotal = chartsurface.GetVoyageTotalDisTime();
    						if(fTotal[0] > 0)
    							tv.SetVoyageValue(fTotal[1], (int)fTotal[2]);
    						else
    							tv.SetVoyageValue(-1F, -1);
    					}
    					else {
    						tv.setEnableButton(false, true);
    						tv.SetVoyageValue(-1F, -1);
    					}
    					
    					chartsurface.DrawChart(false);
    				}
    				else if(nCommand == 3) {  //点击时间处  Calendar.MONTH:0-11月
    					Calendar clendar = Calendar.getInstance();
    					Calendar clendar1 = Calendar.getInstance();
    					clendar.setTimeInMillis(nStartDateTime*1000L);
    					clendar1.setTimeInMillis(nEndDateTime*1000L);
    					
    					StartTotalVoyageDateInDlg(clendar, clendar1);
    				}
    				else if(nCommand == 4) {  //点击轨迹显示框处，跳转相应时间处 
    					int nMoveX;
    					int nMoveY;
    					if(!m_bScreen_portrait) {  //水平时
    						Point pt = tv.GetWorkViewPoint();
    						nMoveY = (myGroup.getHeight()) / 2;
    						nMoveX = (pt.x)/2;
    					}
    					else {
    						nMoveX = myGroup.getWidth()/ 2;
    						nMoveY = (myGroup.getHeight()) / 2;
    					}
    					
    					chartsurface.MoveChartToVoyageDot(nMoveX, nMoveY);
    				}
    			}
            });
 		}

 		/**
 		 * Shows the start/end date dialog over the cover view, using the landscape layout when not
 		 * in portrait. Confirmed dates are copied into the history window as epoch seconds.
 		 */
 		void StartTotalVoyageDateInDlg(Calendar clendar, Calendar clendar1)
 		{
 		  	coverview.setVisibility(View.VISIBLE);
 		  	myGroup.bringChildToFront(coverview);
 			
			int rid = R.layout.startenddatein_dlg;
			if(!m_bScreen_portrait)  //水平
				rid = R.layout.startenddatein_land_dlg;
			DlgStartEndDateIn dlgstartenddatein = new DlgStartEndDateIn(nowcontext, "航程日期输入", rid);
    		dlgstartenddatein.SetImageID(R.drawable.ic_calendars);
 			dlgstartenddatein.SetTitleInfo("航程开始日期", "航程结束日期");
 			dlgstartenddatein.SetDateTime(clendar, clendar1);
 			
 			myGroup.addView(dlgstartenddatein);
 			dlgstartenddatein.setVisibility(View.INVISIBLE);
 			
 			dlgstartenddatein.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgstartenddatein);
 					
 			dlgstartenddatein.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
 				@Override
 				public void OnCommand(int nCommand, View view, int nValueSec)
 				{
 					if(view == null) {
 						Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
 						return;
 					}
 					
 					DlgStartEndDateIn dlgin = (DlgStartEndDateIn) view;
 					// -2 keeps the dialog open after a toast so the dates can be corrected; only
 					// -1 and 1 remove it and hide the cover.
 					if(nCommand == -2)
 					{
 						Toast.makeText(nowcontext, "开始日期晚于结束日期，或开始日期晚于当前时间，请重新输入！", Toast.LENGTH_LONG).show();
 					}
 					else if(nCommand == -1) //取消
 					{
 						myGroup.removeView(dlgin);
 						coverview.setVisibility(View.INVISIBLE);
 					}
 					else if(nCommand == 1) //确定
 					{
 						Calendar clendar = dlgin.GetStartDateTime();
 						Calendar clendar1 = dlgin.GetEndDateTime();
 						
 						// The history window may have been closed meanwhile, so dates are written
 						// only while it is still open.
 						if(p_totalvoyagelayout != null) {
 							p_totalvoyagelayout.SetStartDateTime((int)(clendar.getTimeInMillis()/1000));
 							p_totalvoyagelayout.SetEndDateTime((int)(clendar1.getTimeInMillis()/1000));
 						}

    					myGroup.removeView(dlgin);
 						coverview.setVisibility(View.INVISIBLE);
 					}
 				}
 			});
 		}
    
	//*************************************************************
	//************** 模拟航行 *********************************
    void StartSimulateView()   //开始模拟航行
    {
    	// Screen density is read from the activity's default display and passed to the simulation
    	// view.
    	DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		SimulateView simulateview = new SimulateView(nowcontext, dm.density);
		// The handle is set and the start broadcast sent before the view is added to the group.
		p_simulateview = simulateview;
    	SendSimulateStart2Back(true);
    	
    	myGroup.addView(simulateview);
		myGroup.bringChildToFront(simulateview);
    	simulateview.setVisibility(View.INVISIBLE);
		simulateview.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), simulateview);
		
		// Each simulated position goes to the activity with index 0, the stored bearing and the
		// given time interval.
		simulateview.setOnShipPositionListener(new SimulateView.OnShipPositionListener() {
            @Override
            public void OnShipPosition(int index, float enX, float enY, float enZ, float fBearing, int nTimeInterval)
            {
        		m_fCurBearing = fBearing;

				activity.AddShipPosition(0, enX, enY, enZ, m_fCurBearing, 511, nTimeInterval);
            }
            
        });
		
		simulateview.setOnCommandListener(new SimulateView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, View view, float fSwitch)
            {
    			if(view == null) {
    				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    				return;
    			}

                // -4 asks for confirmation over the cover view. The dialog is removed and the
                // cover hidden whatever the answer, and only a result of 1 closes the simulation.
                if (nCommand == -4)//模拟航行已开始，关闭按钮操作--提示关闭
                {
                	coverview.setVisibility(View.VISIBLE);
        		  	myGroup.bringChildToFront(coverview);

					DlgMessageBox1 dlgmsgbox = new DlgMessageBox1(nowcontext, "操作确认", "确定要关闭模拟航行操作？");
					
					
					myGroup.addView(dlgmsgbox);

					int nResult = dlgmsgbox.DoModal();
					
					myGroup.removeView(dlgmsgbox);
       			 	coverview.setVisibility(View.INVISIBLE);
					
					if(nResult == 1) {  //确定
                        SimulateView simulateview = (SimulateView) view;
                        simulateview.CloseView();
					}
                }
                else if (nCommand == -2)//要开始航行，没有先设置起点
                {
        			Toast.makeText(nowcontext, "先在海图上指定一个启航点...", Toast.LENGTH_LONG).show();
                	
                }
                else if (nCommand == -1)//关闭模拟航行窗口
                {
                    SimulateView simulateview = (SimulateView) view;
                    myGroup.removeView(simulateview);
                    
                    p_simulateview = null;
                    SendSimulateStart2Back(false);
                    
                    if(p_toolmenulayout != null)
                    	p_toolmenulayout.SetSimulateSwitch(false);
                }
                else if(nCommand == 0) //指定是否设置了模拟航行起点
                {
                	if(fSwitch > 0F)
                	{
            			Toast.makeText(nowcontext, "在海图上指定一个启航点...", Toast.LENGTH_LONG).show();

                		chartsurface.StartSimulateFirstShipPos(true);
                	}
                	else if(fSwitch < 0F)
                	{
                		chartsurface.StartSimulateFirstShipPos(false);
                	}
                }
            }
            
        });
    }

    /**
     * Broadcasts command string 105 with bSimulate as "true" or "false"; every extra is a string.
     */
    void SendSimulateStart2Back(boolean bSimulate)  //广播模拟航行开始/结束
    {
	 	Intent intent = new Intent();
		intent.putExtra("nCommand", "105");
		intent.putExtra("bSimulate", ""+bSimulate);
		intent.setAction("com.zennero.navigationchart.Activity"); 
		nowcontext.sendBroadcast(intent); 
    }
    
    /**
     * Broadcasts command 100 with code, value and the two strings, each built by string
     * concatenation, so a null string arrives as "null". setPackage limits delivery to this app's
     * own package.
     */
    void SendUploadCommand2Back(int code, int val, String sCurrentPos, String sVal1)  //发送上传指令
    {
		Intent intent = new Intent();
		intent.putExtra("nCommand", "100");
		intent.putExtra("code", ""+code);
		intent.putExtra("value", ""+val);
		intent.putExtra("sCurrentPos", ""+sCurrentPos);
		intent.putExtra("sValue2", ""+sVal1);
		intent.setPackage(nowcontext.getPackageName());
		intent.setAction("com.zennero.navigationchart.Activity"); 
		nowcontext.sendBroadcast(intent); 
    }
    
    //******************************************************************
    //************** 港口接口 *****************************************
    void StartPortNameListLayout()  //开始选择港口潮汐视获数据
    {
    	// When button 1 has type 0, the compass (if shown) is set north-up, the button switches to
    	// type 2 and the chart to show mode 0 before the port list opens.
    	if(startbuttonview.GetButton1Type() == 0) {  //北向上
    		if(activity.p_compassview != null) {
    			activity.p_compassview.SetNorthUp(true);
    		}
    		startbuttonview.SetButton1Type(2);
		   	chartsurface.SetChartShowMode(0);  //强制设置海图为北向上
    	}
    	startbuttonview.setVisibility(View.INVISIBLE);   //角标
    	
    	Toast.makeText(nowcontext, "计算港口潮汐数据，请稍等", Toast.LENGTH_LONG).show();
    	
    	PortNameListLayout portnamelistlayout = new PortNameListLayout(nowcontext);
    	p_portnamelistlayout = portnamelistlayout;
    	portnamelistlayout.CreateListView(nowcontext); 
    	myGroup.addView(portnamelistlayout);
    	portnamelistlayout.setVisibility(View.INVISIBLE);

    	// Adds one entry for each tide port index from 0 to count-1. A count of 0 leaves the list
    	// empty but still opens the window.
    	int nPostIndexCount = chartsurface.GetPortNameIndexCount();
    	for(int nIndex=0;nIndex<nPostIndexCount;nIndex++){

        	String sPortInfo = chartsurface.GetPortNameByIndex(nIndex);
    		portnamelistlayout.AppendData(sPortInfo);
    	}

    	float fScale = this.nowcontext.getResources().getDisplayMetrics().density;

    	{
    		// Tide index drawing stays on until the list's close branch turns it off.
    		chartsurface.SetDrawTideIndex(true);
    		chartsurface.DrawChart(false);
    	}
    	
    	portnamelistlayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), portnamelistlayout);
    	
        portnamelistlayout.setOnCommandListener(new PortNameListLayout.OnCommandListener() {
			@Override
			public void OnCommand(int nCommand, View view, int nIndex, int nValue)
			{
				if(view == null) {
					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				PortNameListLayout pnl = (PortNameListLayout) view;
				// Closing the list also closes any open tide value window and shows the start
				// button again.
				if(nCommand == -1) {  //关闭窗口
                	chartsurface.SetDrawTideIndex(false);
                	chartsurface.DrawChart(false);

					myGroup.removeView(pnl);
					p_portnamelistlayout = null;

					if(p_tidevaluelayout != null)
						p_tidevaluelayout.CloseWorkWindow();
					
					startbuttonview.setVisibility(View.VISIBLE); 
				}
				else if(nCommand == 0) {  //选定港口
                	chartsurface.SetSelPortIndex(nIndex);
                	chartsurface.DrawChart(false);
					
					StartTideValueLayout(nIndex);
					
					
					m_editor.putInt("DefaultTidePort_Index", nIndex);
					m_editor.commit();
				}
				else if(nCommand == 1) {  //显示当前选中点潮汐数据
					int nIndex1 = chartsurface.getCurTideSelNo();
	         	   if(nIndex1 >= 0) {
	        		   pnl.setSelTideNo(nIndex1);
	        		   StartTideValueLayout(nIndex1);
	         	   }
				}
			}
		});
    }
    
    //显示所选港口的潮汐数据  nIndex潮汐序号
    void StartTideValueLayout(int nIndex)
    {
        // The tide window is created only once. Later calls skip this setup and just change the
        // port shown below.
        if(p_tidevaluelayout == null)
        {

        	TideValueLayout tidevaluelayout = new TideValueLayout(nowcontext, m_bScreen_portrait);
        	myGroup.addView(tidevaluelayout);
        	p_tidevaluelayout = tidevaluelayout;
        	tidevaluelayout.setVisibility(View.INVISIBLE);
        	
        	// The window starts with the chart surface's current tide date and time.
        	tidevaluelayout.SetTideDate(chartsurface.getTideDate(), chartsurface.getTideTime());
        	
        	tidevaluelayout.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), tidevaluelayout);
        	
            tidevaluelayout.setOnCommandListener(new TideValueLayout.OnCommandListener() {
    			@Override
    			public void OnCommand(int nCommand, View view)
    			{
    				if(view == null) {
    					Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    					return;
    				}
    				
    				TideValueLayout tvl = (TideValueLayout) view;
    				// In portrait, closing the tide window moves the port list with moveWndTo(0).
    				// Command 0 moves it with moveWndTo(1) and re-selects the chart's current tide
    				// entry when that is not negative.
    				if(nCommand == -1) {  //关闭窗口
    					myGroup.removeView(tvl);
						p_tidevaluelayout = null;
						
						if(p_portnamelistlayout != null && m_bScreen_portrait)
							p_portnamelistlayout.moveWndTo(0); //显示港口列表框
    				}
    				else if(nCommand == 0) {  //显示港口列表
    					if(p_portnamelistlayout != null) {
    						if(m_bScreen_portrait)
    							p_portnamelistlayout.moveWndTo(1);
    						if(p_portnamelistlayout != null) {
        					   int nIndex = chartsurface.getCurTideSelNo();
        	         	    	if(nIndex >= 0)
        	         	    		p_portnamelistlayout.setSelTideNo(nIndex);
    						}
    					}
    				}
    				else if(nCommand == 1) {  //明天
    					//***潮汐日期跳转***//
    					Calendar clendar1 = chartsurface.getTideDate();
    					// add on DAY_OF_YEAR carries into month and year, so stepping past a
    					// month's or year's last day lands on the next one. The window and the
    					// chart surface both receive the new date.
    					clendar1.add(Calendar.DAY_OF_YEAR, +1);
    					
						tvl.SetTideDate(clendar1, chartsurface.getTideTime());
						chartsurface.setTideDate(clendar1);
    				}
    				else if(nCommand == 2) {  //昨天
    					Calendar clendar1 = chartsurface.getTideDate();
    					// Same as the next-day branch, with -1.
    					clendar1.add(Calendar.DAY_OF_YEAR, -1);
    					
						tvl.SetTideDate(clendar1, chartsurface.getTideTime());
						chartsurface.setTideDate(clendar1);
    				}
    				else if(nCommand == 3) {  //指定日期
    					Calendar clendar1 = chartsurface.getTideDate(); 
						StartSelectTideDateDlg(clendar1);
    				}
    				else if(nCommand == 4) {  //设置潮汐显示时间
    					// The time chosen in the window becomes the chart's tide display time.
    					Calendar clendar = tvl.getTideTime(); 
    					chartsurface.setTideTime(clendar);
    				}
    			}
            });
        }
        
        // Runs on every call, new window or not, so the shown port always follows nIndex.
        String spinfo = chartsurface.GetPortNameByIndex(nIndex);
        p_tidevaluelayout.setPortName(nIndex, spinfo);
    }
    
	/**
	 * Date picker over the cover view. A confirmed date updates the tide window (if still open)
	 * and the chart surface, and both cancel and confirm remove the dialog.
	 */
	void StartSelectTideDateDlg(Calendar clendar)
	{

	  	coverview.setVisibility(View.VISIBLE);
	  	myGroup.bringChildToFront(coverview);
	  	
    	DlgSelectTideDate dlgselecttidedate = new DlgSelectTideDate(nowcontext, "选择潮汐日期", clendar);
        myGroup.addView(dlgselecttidedate);
        dlgselecttidedate.setVisibility(View.INVISIBLE);
        
        dlgselecttidedate.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgselecttidedate);
        dlgselecttidedate.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
        	@Override
        	public void OnCommand(int nCommand, View view, int nValueSec)
        	{
        		if(view == null) {
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
        		DlgSelectTideDate dlg = (DlgSelectTideDate) view;
       			if(nCommand == -1) //取消
       			{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       			}
        		else if(nCommand == 1) //确定
        		{
        			if(p_tidevaluelayout != null)
        			{
        				Calendar clendar = dlg.getDate();
						p_tidevaluelayout.SetTideDate(clendar, chartsurface.getTideTime());
						chartsurface.setTideDate(clendar);
        			}

       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
        		}
        	}
        });
	}
	
	//*************************************************************
	//************** 遇险报警及消警 **************************
	void StartWarnOpenInfoDlg()
	{
	  	// First step of sending an alarm. Confirming opens the register dialog, cancel only
	  	// closes, and -2 keeps the dialog open after a toast asking for the correct calculated
	  	// number.
	  	coverview.setVisibility(View.VISIBLE);
	  	myGroup.bringChildToFront(coverview);
	  	
    	DlgWarningOpenInfo dlgwarningopeninfo = new DlgWarningOpenInfo(nowcontext, "遇险报警");
    	dlgwarningopeninfo.SetImageID(R.drawable.ic_warningflag1);
    	dlgwarningopeninfo.SetOKButtonText("报警");
    	dlgwarningopeninfo.SetCancelButtonText("放弃");
    	dlgwarningopeninfo.Init();
    	myGroup.addView(dlgwarningopeninfo);
    	dlgwarningopeninfo.setVisibility(View.INVISIBLE);
    	
    	dlgwarningopeninfo.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgwarningopeninfo);
        dlgwarningopeninfo.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
        	@Override
        	public void OnCommand(int nCommand, View view, int nValueSec)
        	{
        		if(view == null) {
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
        		DlgWarningOpenInfo dlg = (DlgWarningOpenInfo) view;
       			if(nCommand == -2)
       			{
       				Toast.makeText(nowcontext, "请正确输入计算结果数字...", Toast.LENGTH_LONG).show();
       			}
       			else if(nCommand == -1) //放弃
       			{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       			}
        		else if(nCommand == 1) //报警
        		{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       				
       				StartWarnRegisterInfoDlg();
        		}
        	}
        });
	}


	/**
	 * Second step, prefilled with the phone's number and ship name. Confirming checks the length,
	 * saves both values, sends upload command 9 and shows the alarm flag.
	 */
	void StartWarnRegisterInfoDlg()
	{
	  	coverview.setVisibility(View.VISIBLE);
	  	myGroup.bringChildToFront(coverview);
	  	
    	DlgWarnRegisterInfo dlgwarnregisterinfo = new DlgWarnRegisterInfo(nowcontext, "报警用户信息");
    	dlgwarnregisterinfo.Init(phonebasicvalue.GetAndroidNumber(), phonebasicvalue.GetShipName());
    	myGroup.addView(dlgwarnregisterinfo);
    	dlgwarnregisterinfo.setVisibility(View.INVISIBLE);
    	
    	dlgwarnregisterinfo.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgwarnregisterinfo);
        dlgwarnregisterinfo.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
        	@Override
        	public void OnCommand(int nCommand, View view, int nValueSec)
        	{
        		if(view == null) {
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
        		DlgWarnRegisterInfo dlg = (DlgWarnRegisterInfo) view;
       			if(nCommand == -2)
       			{
       				Toast.makeText(nowcontext, "请正确输入手机号码...", Toast.LENGTH_LONG).show();
       			}
       			else if(nCommand == -1) //放弃
       			{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       			}
        		else if(nCommand == 1) //报警
        		{
        			String sCallNumber = dlg.m_sCallNumber;
        			String sShipName = dlg.m_sShipName;
        			// Number and name joined by a slash must not exceed 22 characters. An 11-digit
        			// number with a 10-character name gives 22 and passes; an 11-character name
        			// gives 23, which closes the dialog and sends nothing.
        			String sTemp = String.format("%s/%s", sCallNumber, sShipName);

        			if(sTemp.length() > 22)
        			{
        				Toast.makeText(nowcontext, "手机号码和船名过长，请正确输入...", Toast.LENGTH_LONG).show();
           				myGroup.removeView(dlg);
           				coverview.setVisibility(View.INVISIBLE);
		   				return;
        			}

    				m_editor.putString("myRegisterNumber", sCallNumber);
    				m_editor.commit();
    				m_editor.putString("myRegisterShipName", sShipName);
    				m_editor.commit();
    				
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       				
       				SendUploadCommand2Back(9, 0, sCallNumber, sShipName);
       				
       				StartWarningView();
        		}
        	}
        });
	}


	/**
	 * Dialog to clear the alarm. -1 means continue alarming and only closes the dialog.
	 */
	void StartWarnCloseInfoDlg()
	{
	  	coverview.setVisibility(View.VISIBLE);
	  	myGroup.bringChildToFront(coverview);
	  	
    	DlgWarningCloseInfo dlgwarningcloseinfo = new DlgWarningCloseInfo(nowcontext, "解除报警");
    	dlgwarningcloseinfo.Init();
    	dlgwarningcloseinfo.SetOKButtonText("解除");
    	dlgwarningcloseinfo.SetCancelButtonText("继续报警");
    	myGroup.addView(dlgwarningcloseinfo);
    	dlgwarningcloseinfo.setVisibility(View.INVISIBLE);
    	
    	dlgwarningcloseinfo.AnimationShow(myGroup.getWidth(), myGroup.getHeight(), dlgwarningcloseinfo);
        dlgwarningcloseinfo.setOnCommandListener(new DlgNoModalView.OnCommandListener() {
        	@Override
        	public void OnCommand(int nCommand, View view, int nValueSec)
        	{
        		if(view == null) {
        			Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
        		DlgWarningCloseInfo dlg = (DlgWarningCloseInfo) view;
       			if(nCommand == -2)
       			{
       				Toast.makeText(nowcontext, "请正确输入计算结果数字...", Toast.LENGTH_LONG).show();
       			}
       			else if(nCommand == -1) //继续报警
       			{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);
       			}
        		else if(nCommand == 1) //解除
        		{
       				myGroup.removeView(dlg);
       				coverview.setVisibility(View.INVISIBLE);

       				// Clearing acts only while a flag window is open. It sends upload command 91,
       				// stops the blink timer, deletes alarm ships on the chart, then closes the
       				// flag view.
       				if(p_warningflagview != null)
       				{
       					SendUploadCommand2Back(91, 0, "", "");
       					
       					RemoveAllAlarmShip();
       					
       					p_warningflagview.CloseView();
       				}
        		}
        	}
        });
	}


	void StartWarningView()
	{
		// Returns at once if a flag window is already open, so repeated calls never add a second
		// flag.
		if(p_warningflagview != null)
			return;
		
	    WarningFlagView warningflagview = new WarningFlagView(nowcontext);
	    myGroup.addView(warningflagview);
	    p_warningflagview = warningflagview;
	    
	    warningflagview.OpenWarningFlagWnd(warningflagview, myGroup.getWidth(), myGroup.getHeight());
	    
	    warningflagview.setVisibility(View.VISIBLE);
	    
	    warningflagview.setOnCommandListener(new WarningFlagView.OnCommandListener() {
            @Override
            public void OnCommand(int nCommand, View view)
            {
    			if(view == null) {
    				Toast.makeText(nowcontext, "关闭窗口错误，请检查...", Toast.LENGTH_SHORT).show();
    				return;
    			}

                if (nCommand == -1)//关闭窗口
                {
                	WarningFlagView warningflagview = (WarningFlagView) view;
                	myGroup.removeView(warningflagview);
                	p_warningflagview = null;
                	
                	startbuttonview.setVisibility(View.VISIBLE);
                }
                else if(nCommand == 1) //双击
                {
                    
        			// A double-tap does not close the flag; clearing goes through the tool menu's
        			// alarm item.
        			Toast.makeText(nowcontext, "本机正在发送遇险报警，解除请到工具菜单操作...", Toast.LENGTH_LONG).show();
                }
            }
            
        });
	}
	
	
	/**
	 * Stops blinking only when the timer exists, then always deletes all alarm ships from the
	 * chart.
	 */
	void RemoveAllAlarmShip()
	{
		if(blinkWarnShip_timer != null)
		{
			CancelBlinkWarnShipTimer();
		}
	    
		chartsurface.DeleteAllAlarmShip();
	}
	

	/**
	 * Starts a repeating blink check. Nothing happens while the activity pauses blinking or a
	 * timer already exists. The first check runs after 1000 ms and then every 300 ms.
	 */
	void OpenBlinkWarnShipTimer()
	{
		if(activity.m_bPauseBlinkWarnShip)
			return;
		
		if(blinkWarnShip_timer != null) //已经实现
			return;
		
		if(blinkWarnShip_handler == null) {
			blinkWarnShip_handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

    				// Only message 2304 triggers the chart's blink-time check; any other message
    				// is ignored.
    				if (msg.what == 2304)//检测显示闪烁预警船时间
    				{
    					chartsurface.CheckBlinkWarnShipTime();
    				}
                }
            };
		}
	    
	    blinkWarnShip_timer = new Timer();
	    if(blinkWarnShip_task == null)
	    {
	    	// The task captures the handler in a local final, so it keeps this handler even after
	    	// CancelBlinkWarnShipTimer sets the field to null.
	    	final Handler handler = blinkWarnShip_handler;
	    	blinkWarnShip_task = new TimerTask() {
	            @Override
	            public void run() {
	                Message message = new Message();
	                message.what = 2304;//检测显示闪烁预警船时间
	                handler.sendMessage(message);
	            }
	        };
	    }
	    if(blinkWarnShip_timer != null && blinkWarnShip_task != null)
	    	blinkWarnShip_timer.schedule(blinkWarnShip_task, 1000, 300);
	}

	
	/**
	 * Cancels and drops the timer, task and handler together. A cancelled Timer or TimerTask
	 * cannot be scheduled again, so nulling all three makes OpenBlinkWarnShipTimer build new ones
	 * next time.
	 */
	void CancelBlinkWarnShipTimer()
	{
        if(blinkWarnShip_timer != null)
        {
            blinkWarnShip_timer.cancel();
            blinkWarnShip_timer = null;
        }

        if(blinkWarnShip_task != null)
        {
        	blinkWarnShip_task.cancel();
        	blinkWarnShip_task = null;
        }
        
        if(blinkWarnShip_handler != null)
        {
        	blinkWarnShip_handler = null;
        }

	}
}
