/*
 * Hosts a nautical chart on an Android SurfaceView and serves as the entry point through which the
 * UI changes chart state and asks for repaints. The constructor creates the native bridge and a
 * ReentrantLock. Init builds the drawing and overlay objects once and then registers for surface
 * events. surfaceCreated hands those objects and the same lock to a MyThread worker, which renders
 * on its own thread. Most mutators take the lock, update an overlay or the native layer, release
 * the lock, then call DrawChart or DrawAutoChart; these interrupt the worker, set its draw step
 * under the lock and restart it. Init must run before the surface appears, and the worker exists
 * only between surfaceCreated and surfaceDestroyed.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

public class ChartSurfaceView extends SurfaceView implements SurfaceHolder.Callback  {
    /**
     * The handler installed in surfaceCreated calls this listener directly, so it has to be
     * registered before the worker can post its first 0x0300 message.
     */
    private OnCommandListener mCommand = null;
    
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. Many methods test it to choose
     * between applying a change silently and queuing a repaint on the worker.
     */
    private MyThread myThread = null;
    private NativeMethods method = null;
    private ChartDraw m_ChartDraw = null;
    /**
     * Shared with the worker. It brackets every change to ChartDraw, the overlays and most native
     * calls made from this view.
     */
    private ReentrantLock mDrawLock = null;
    private MarkFlag m_Markflag = null;
    private AlarmShip m_AlarmShip = null;
    private AisShip m_AisShip = null;
    private ArpaShip m_ArpaShip = null;
    private NetShip m_NetShip = null;
    private ExGpsLocalShip m_ExGpsLocalShip = null;
    
    private Destination m_Destination = null;
    private Measure m_Measure = null;
    
    private Infor m_Information = null;
    private ChartArea mChartArea = null;
    private TideValue mTidevalue = null;
    private Course m_Course = null;
    private NavCourse m_NavCourse = null;
    
    /**
     * Cached size from Init or SetScreenPortrait. These values are what surfaceCreated passes when
     * it builds a new worker.
     */
    private int m_nScreenWidth;
    private int m_nScreenHeight;
    
    /**
     * Set at the end of Init's first full run. It keeps later Init calls from rebuilding the
     * overlays, and it gates DrawChart and SetScreenPortrait.
     */
    private boolean m_bFirstInit = false;
    
    /**
     * Throttle state for DrawAutoChart: when the last DrawChart request was made, and whether that
     * request asked for a full redraw.
     */
    private long m_LastDrawTime = 0;
    private boolean m_bLastReDrawChart = false;
    
    /**
     * Track-check mode lives only in this view. ChartDraw receives just the selected file time,
     * where -1 means no selection.
     */
    private boolean m_bCheckTrackFlag = false;
    private int m_nCheckTrackFileTime = -1;
    
    private boolean m_bCheckTrack2CourseFlag = false;
    private int m_nCheckTrack2CourseFileTime = -1;
    
    /**
     * Net-ship check mode flag; ChartDraw is not told about it, only NetShip's caught auto number
     * is reset.
     */
    private boolean m_bCheckNetShipFlag = false;
    
	private Context nowcontext;
	/**
	 * Display density read once from the context. dip2px and InitMapSat use it, not the density
	 * passed to Init.
	 */
	private float m_fDensity;
	
	private SurfaceHolder holder;
	
    /**
     * Creates only the pieces needed before Init: chart-area index, native bridge, density and the
     * draw lock. The overlays stay null until Init runs.
     */
    public ChartSurfaceView(Context context) {
		super(context);
		
        nowcontext = context;
        
        mChartArea = new ChartArea();
		
		method = new NativeMethods();
		
	    m_fDensity = context.getResources().getDisplayMetrics().density;
	    
		mDrawLock=new ReentrantLock();
    }
    
	/**
	 * Touch hit-test radii in pixels, filled in by Init. They are passed to the overlays' CheckIn
	 * and TryCatch calls.
	 */
	private float m_fMinDis2AisShip;
	private float m_fMinDis2ArpaShip;
	private float m_fMinDis2NetShip;
	private float m_fMinDis2TrackDot;
	private float m_fMinDis2VoyageDot;
	private float m_fMinDis2CourseLine;
	private float m_fMinDis2FishLine;
	private float m_fMinDis2UserDataLine;
    
	public void setOnCommandListener(OnCommandListener listener)    
    {
    	mCommand = listener;
    }
	
	public interface OnCommandListener
    {
        public void OnCommand(int nCommandId);
    }
    
	/**
	 * Adds 0.5 before the int cast so non-negative values round to nearest. At density 1.5, 20 dp
	 * is 30.0, and 30.5 truncates to 30. At density 1.25, 10 dp is 12.5, and 13.0 truncates to 13.
	 */
	private int dip2px(float dpValue)
    {  
       return (int) (dpValue * m_fDensity + 0.5);  
    }
    
    /**
     * May be called more than once. The hit radii and cached size are refreshed on every call, but
     * the overlays and the surface callback are created only on the first call.
     */
    public void Init(int nScreenWidth,int nScreenHeight,String strDefaultPathEx, float fDensity)
    {
    	m_nScreenWidth = nScreenWidth;
    	m_nScreenHeight = nScreenHeight;
    	
    	// dip2px already applies the view's density, and the result is multiplied by fDensity
    	// again. With both at 2.0, 20 dp gives (int)(40+0.5)=40, then 80 px. 15 dp gives 30, then
    	// 60 px.
    	m_fMinDis2AisShip = dip2px(20)*fDensity;
    	m_fMinDis2ArpaShip = dip2px(20)*fDensity;
    	m_fMinDis2NetShip = dip2px(20)*fDensity;
    	m_fMinDis2TrackDot = dip2px(20)*fDensity;
    	m_fMinDis2VoyageDot = dip2px(20)*fDensity;
    	m_fMinDis2CourseLine = dip2px(15)*fDensity;
    	m_fMinDis2FishLine = dip2px(15)*fDensity;
    	m_fMinDis2UserDataLine = dip2px(15)*fDensity;
    	
    	// Later calls stop here, so they cannot replace objects that a running worker already
    	// holds.
    	if (m_bFirstInit)
    		return;
    	
    	// ChartDraw is built first, and InitMapSat runs on it right away with the view's own
    	// density rather than the fDensity argument.
    	m_ChartDraw = new ChartDraw(nowcontext,nScreenWidth,nScreenHeight,strDefaultPathEx);
    	m_ChartDraw.InitMapSat(strDefaultPathEx,nScreenWidth,nScreenHeight,m_fDensity);
        m_Markflag = new MarkFlag(nowcontext);
        m_AlarmShip = new AlarmShip(nowcontext);
        m_AisShip = new AisShip(nowcontext);
        m_ArpaShip = new ArpaShip(nowcontext);
        m_NetShip = new NetShip(nowcontext,nScreenWidth,nScreenHeight,strDefaultPathEx);
        m_ExGpsLocalShip = new ExGpsLocalShip(nowcontext);
        m_Destination = new Destination(nowcontext);
        m_Measure = new Measure(nowcontext);
        mTidevalue = new TideValue(nowcontext);
        m_Information = new Infor(nowcontext);
        m_Course = new Course(nowcontext,strDefaultPathEx);
        m_NavCourse = new NavCourse(nowcontext);
    	
    	m_bFirstInit = true;
    	
        // The callback is registered only after every object exists, so surfaceCreated cannot hand
        // null overlays to the worker through this registration.
        holder=getHolder();
        holder.addCallback(this);
    }
    
    /**
     * Forwards shutdown to ChartDraw only. It neither takes the lock nor stops the worker, and
     * needs Init to have run because m_ChartDraw is null before that.
     */
    public void exitApp()
    {
    	m_ChartDraw.Exit();
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Builds a worker only if none is referenced, so a repeated callback does not start a
        // second render thread.
        if(myThread == null)
        {
        	myThread = new MyThread(holder,m_nScreenWidth,m_nScreenHeight,mDrawLock,
        							m_ChartDraw,m_Markflag,m_AlarmShip,m_AisShip,
        							m_ArpaShip,m_NetShip,m_ExGpsLocalShip,m_Destination,
        							m_Measure,mTidevalue,m_Information,m_Course,m_NavCourse);
        	// m_bStop must be cleared before the thread starts, so the worker's loop does not see
        	// a stale stop request.
        	myThread.m_bStop = false;
        	// The worker is a Runnable run on a new plain Thread. The object itself is kept so
        	// this view can set its fields.
        	new Thread(myThread).start();
        	// Queues an initial full pass (step 0) as soon as the thread is running.
        	DrawChart(true);
        	
        	// Handler() with no Looper argument binds to the Looper of the thread running
        	// surfaceCreated, so OnCommand runs there rather than on the render thread.
        	myThread.handler= new Handler() {
        		public void handleMessage(Message msg) {   
        			super.handleMessage(msg);
        			
        			// message 0x0300 from the draw thread is forwarded to the listener
        			if (msg.what == 0x0300)
        			{	

        				mCommand.OnCommand(0);
        			}   
        		} 
        	};
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if(myThread == null)
			return;
		// The stop flag is written under the same lock the worker uses. Dropping the reference
		// afterwards sends every method below down its no-worker path and lets the next
		// surfaceCreated build a fresh worker.
		mDrawLock.lock();
		myThread.m_bStop = true;
		mDrawLock.unlock();
		myThread = null;
	}
	
	/**
	 * This method sets the pattern for the geometry methods that follow. Without a worker, the
	 * change is applied under the lock and nothing is redrawn. With a worker, breakWork interrupts
	 * the current pass before the lock is taken, then the change is applied. Step 0 is set and
	 * startWork is called while the lock is still held, so the new step and the changed state are
	 * published together.
	 */
	public void SetChartStandScale()
	{
		if(myThread == null)
		{
			mDrawLock.lock();
	        m_ChartDraw.SetChartStandScale();
	        mDrawLock.unlock();
	        
	        return;
		}
		
		myThread.breakWork();
		mDrawLock.lock();
        m_ChartDraw.SetChartStandScale();
        myThread.m_DrawStep = 0;
        myThread.startWork();
        mDrawLock.unlock();
	}
	
	/**
	 * Reloads the chart at the given zoom and then queues a full step-0 pass.
	 */
	public void LoadChartMap(float fRealZoom)
	{	
		if(myThread == null)
		{
			mDrawLock.lock();
	        m_ChartDraw.LoadChart(fRealZoom);
	        mDrawLock.unlock();
	        
	        return;
		}
		
		myThread.breakWork();
		mDrawLock.lock();
        m_ChartDraw.LoadChart(fRealZoom);
        myThread.m_DrawStep = 0;
        myThread.startWork();
        mDrawLock.unlock();
	}
	
	/**
	 * Zooms natively around the screen point (nZoomX, nZoomY). Any zoom change queues a full
	 * step-0 pass.
	 */
	public void ZoomChartMap(float fRealZoom,int nZoomX,int nZoomY)
	{
	    if(myThread == null)
	    {
	    	mDrawLock.lock();
	    	method.ZoomChartMap(fRealZoom,nZoomX,nZoomY);
	    	mDrawLock.unlock();
	        return;
	    }
	    
	    myThread.breakWork();
	    mDrawLock.lock();
	    method.ZoomChartMap(fRealZoom,nZoomX,nZoomY);
	    myThread.m_DrawStep = 0;
	    myThread.startWork();
	    mDrawLock.unlock();
	}
	
	/**
	 * Commits a pan in the native layer, then hands the same offsets to the worker with step 3.
	 * Without a worker, the native position still moves but nothing is redrawn.
	 */
	public void MoveChart(int nMoveX,int nMoveY)
	{
	    if(myThread == null)
	    {
	    	mDrawLock.lock();
	    	method.MoveChart(nMoveX,nMoveY);
	    	mDrawLock.unlock();
	        return;
	    }
	    
	    myThread.breakWork();
	    mDrawLock.lock();
	    method.MoveChart(nMoveX,nMoveY);
	    myThread.m_DrawStep = 3;
	    myThread.m_MoveX = nMoveX;
	    myThread.m_MoveY = nMoveY;
	    myThread.startWork();
	    mDrawLock.unlock();
	}
    
    /**
     * Only when the native call succeeds is the standard scale reapplied and a step-0 pass queued.
     * On false the lock is released and no repaint is requested.
     */
    public boolean MoveChartToShipPosition()
    {
	    if(myThread == null)
	    {
	    	mDrawLock.lock();
	    	if(method.MoveChartToShipPosition()==true)
	    	{
	    		m_ChartDraw.SetChartStandScale();
	    		mDrawLock.unlock();
	    		return true;
	    	}
	    	mDrawLock.unlock();
	    	return false;
	    }
	    
	    myThread.breakWork();
	    mDrawLock.lock();
    	if(method.MoveChartToShipPosition()==true)
    	{
    		m_ChartDraw.SetChartStandScale();
    		myThread.m_DrawStep = 0;
    	    myThread.startWork();
    	    mDrawLock.unlock();
    		return true;
    	}
    	mDrawLock.unlock();
    	return false;
    }
    
    /**
     * Returns true only when a worker existed and a repaint was queued. Without a worker the
     * centre still moves, but false comes back.
     */
    public boolean MoveChartToGeo(float fLatitude,float fLongitude)
    {
	    if(myThread == null)
	    {
	    	mDrawLock.lock();
	    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
	    	mDrawLock.unlock();
	    	return false;
	    }
	    
	    myThread.breakWork();
	    mDrawLock.lock();
    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
    	myThread.m_DrawStep = 0;
	    myThread.startWork();
	    mDrawLock.unlock();
    	return true;
    }
    
	/**
	 * Unlike MoveChart, this changes no native chart position. It only passes the drag offset to
	 * the worker with step 2, and does nothing at all when no worker runs.
	 */
	public void DrawChartForMouseMove(int nMoveX,int nMoveY)
	{
		if(myThread == null)
	        return;
		
		myThread.breakWork();
		mDrawLock.lock();
		myThread.m_DrawStep = 2;
		myThread.m_MoveX = nMoveX;
	    myThread.m_MoveY = nMoveY;
		myThread.startWork();
		mDrawLock.unlock();
	}
	
    /**
     * Throttles repaint requests that come from periodic sources. Trace: at t=0, a fix needing a
     * full redraw (last flag false) calls DrawChart(true). At t=1000 another such fix is dropped,
     * since only 1000 ms have passed. At t=2000 more than 1800 ms have passed, so DrawChart(false)
     * runs; that clears the last-redraw flag, so the next full-redraw request goes through at
     * once.
     */
    public void DrawAutoChart(boolean bReDrawChart)
    {
		long LastTime = System.currentTimeMillis();	
		
		if(bReDrawChart == true)
		{
			if(m_bLastReDrawChart == false)
			{
				DrawChart(bReDrawChart);
			}
			else
			{
				if(LastTime - m_LastDrawTime > 1800)
					DrawChart(false);
			}
		}
		else
		{
			// Requests that do not need a full redraw wait until more than 2000 ms have passed
			// since the previous DrawChart of any kind.
			if(LastTime - m_LastDrawTime > 2000)
				DrawChart(false);
		}
    }
    
    public void DrawChart(boolean bReDrawChart)
    {
		// The timestamp and flag are recorded before the init and worker checks. A request dropped
		// because there is no worker still resets the DrawAutoChart timers.
		m_LastDrawTime = System.currentTimeMillis();
		m_bLastReDrawChart = bReDrawChart;
		
	    if(m_bFirstInit == false)
	        return;
	    
	    if(myThread == null)
	        return;
	    
	    myThread.breakWork();
	    
	    mDrawLock.lock();
	    // A full redraw always uses step 0.
	    if(bReDrawChart)
	    {
	      myThread.m_DrawStep = 0;
	    }
	    else 
	    {
	    	// A light request is raised to step 0 while the worker reports m_bSimple; otherwise it
	    	// uses step 1.
	    	if(myThread.m_bSimple)
	          myThread.m_DrawStep = 0;
	    	else
	    	  myThread.m_DrawStep = 1;
	    }
	    myThread.startWork();
	    mDrawLock.unlock();
    }
	
    
	/**
	 * Hit test answered straight by the native layer, outside the draw lock.
	 */
	public boolean CheckInScreen(double fLatitude,double fLongitude)
	{
		return method.CheckInScreen(fLatitude,fLongitude);
	}
	
    public void AddAlarmShip(String strShipName,String strServerIP, int nID,int nLastTime,float fLatitude,float fLongitude,float fDirection,float fSpeed)
    {
    	long Time = System.currentTimeMillis();
    	// Current time in seconds since the epoch, cast to int. It is compared against nLastTime,
    	// which is treated as seconds.
    	int nNowTime = (int) (Time/1000);
		
		// Reports with ID 9 stay valid for 24 hours (86400 s) and all others for one hour. A
		// report 5000 s old is kept for ID 9 and dropped for ID 3 before it reaches the alarm
		// list.
		if(nID==9)
		{
			if((nNowTime - nLastTime) > 24*3600)
				return;
		}
		else
		{
			if((nNowTime - nLastTime) > 3600)
				return;
		}
    	
    	mDrawLock.lock();
    	m_AlarmShip.AppendAlarmShip(strShipName,strServerIP,nID, nLastTime,fLatitude,fLongitude,fDirection,fSpeed);
    	mDrawLock.unlock();
    	// New alarm ships go through the throttled path, so a burst of reports does not restart
    	// the worker for each one.
    	DrawAutoChart(false);
    }
    
    public boolean JumpToWarningShip()
    {
    	mDrawLock.lock();
    	// The result has element 0 greater than zero when a warning ship was found, element 1 as
    	// latitude and element 2 as longitude.
    	float[] fLatitudeLongitude = m_AlarmShip.FindNextWarnShipLatLong();
    	mDrawLock.unlock();
    	
    	if(fLatitudeLongitude[0]>0.0f)
    	{
    		// The lock is released before this call, because MoveChartToGeo runs its own
    		// breakWork, lock and startWork sequence.
    		MoveChartToGeo(fLatitudeLongitude[1],fLatitudeLongitude[2]);
    		return true;
    	}    		
    	
    	return false;
    }
    
    public void DeleteAllAlarmShip()
    {
    	mDrawLock.lock();
    	m_AlarmShip.RemoveAllAlarmShip();
    	mDrawLock.unlock();
    	DrawChart(false);
    }
    
    /**
     * Repaints only when AlarmShip reports that a timeout changed its list, so an idle timer tick
     * costs no render pass.
     */
    public void CheckAlarmShipTimeOut()
    {
    	mDrawLock.lock();
    	boolean bAlarmChanged = m_AlarmShip.CheckAlarmShipTimeOut();
    	mDrawLock.unlock();  
    	if(bAlarmChanged)
    	  DrawChart(false);
    }
    
    /**
     * Same rule for the blink timer: the light repaint happens only when CheckFreshTime reports a
     * change.
     */
    public void CheckBlinkWarnShipTime()
    {
    	mDrawLock.lock();
    	boolean bAlarmChanged = m_AlarmShip.CheckFreshTime();
    	mDrawLock.unlock();  
    	
    	if(bAlarmChanged)
    	  DrawChart(false); 
    }
    
    public void AddShipPosition(float fLatitude,float fLongitude,float fDirection,int nShowTrackTime,int nLocalShipID)
    {
    	mDrawLock.lock();
    	// The native layer stores the fix for nLocalShipID and decides whether it needs a full
    	// redraw.
    	boolean bReDrawChart = method.AppendShipPos(nLocalShipID,fLatitude,fLongitude,fDirection,nShowTrackTime);
    	mDrawLock.unlock();
    	
    	// That answer goes to the throttled DrawAutoChart rather than DrawChart, so a steady
    	// stream of fixes cannot restart the worker more often than its intervals allow.
    	DrawAutoChart(bReDrawChart);
    }
    
    public String GetLastPositionByTime(int nInTime)
    {
    	mDrawLock.lock();
    	String strOut = method.GetLastPositionByTime(nInTime);
    	mDrawLock.unlock();
    	return strOut;
    }
    
    /**
     * Toggling the chart index needs a full step-0 pass.
     */
    public void SetDrawChartIndex(boolean bIndex)
    {
    	mDrawLock.lock();
        m_ChartDraw.m_DrawChartIndex = bIndex;
        mDrawLock.unlock();
    	
        DrawChart(true);
    }
    
    public boolean GetDrawChartIndex()
    {
    	return m_ChartDraw.m_DrawChartIndex;
    }    
    
    /**
     * Sets ChartDraw's area-index flag and ChartArea's drawing state in one lock hold, so the
     * worker sees both together, then asks for a full pass.
     */
    public void StartChartAreaIndexList(boolean bIndex,float fLegendHeight)
    {
    	mDrawLock.lock();
        m_ChartDraw.m_DrawChartAreaIndex = bIndex;
        mChartArea.StartDrawChartAreaIndex(bIndex,fLegendHeight);
        mDrawLock.unlock();
    	
        DrawChart(true);
    }
    
    /**
     * Area status changes request no repaint; the host has to trigger one.
     */
    public void SetChartAreaStatus(int nIndex,int nCheckID)
    {
    	mDrawLock.lock();
        mChartArea.SetChartAreaStatus(nIndex,nCheckID);
        mDrawLock.unlock();
    }
    
    public void SetChartAreaStatus(String strMapNo,int nAreaID)
    {
    	mDrawLock.lock();
        mChartArea.SetChartAreaStatus(strMapNo,nAreaID);
        mDrawLock.unlock();
    }
    
    public boolean IsDrawChartAreaIndex()
    {
    	return m_ChartDraw.m_DrawChartAreaIndex;
    }
    
    public void SetDrawTideIndex(boolean bTideIndex)
    {
    	mDrawLock.lock();
    	mTidevalue.SetDrawTideIndex(bTideIndex);
    	mDrawLock.unlock();
    }
    
    public boolean IsInDrawTideIndex()
    {
    	return mTidevalue.m_bDrawTideIndex;
    }
    
    public void SetSelPortIndex(int nIndex)
    {
    	mDrawLock.lock();
    	mTidevalue.SetSelPortIndex(nIndex);
    	mDrawLock.unlock();
    }
    
    /**
     * A non-negative port index also becomes the selected port, through SetSelPortIndex, which
     * takes the lock. A negative result leaves the selection unchanged.
     */
    int checkInTidePort(int nx, int ny)
    {
    	int nport = mTidevalue.checkInTidePort(nx, ny);
    	if(nport>=0)
    		SetSelPortIndex(nport);
    	return nport;
    }
    
    int getCurTideSelNo()
    {
    	return mTidevalue.m_SelectPortIndex;
    }
    
    Calendar getTideDate()
    {
    	return mTidevalue.GetTideDate();
    }
    
    /**
     * Tide date and time setters lock but request no repaint.
     */
    void setTideDate(Calendar cdate)
    {
    	mDrawLock.lock();
    	mTidevalue.SetTideDate(cdate);
		mDrawLock.unlock();
    }
    
    Calendar getTideTime()
    {
    	return mTidevalue.GetTideTime();
    }
    
    void setTideTime(Calendar ctime)
    {
    	mDrawLock.lock();
    	mTidevalue.SetTideTime(ctime);
    	mDrawLock.unlock();
    }
   
    /**
     * New layer bytes change what is rendered at every level, so a full pass follows.
     */
    public void SetLayerValue(byte[] byLayerValue)
    {
    	mDrawLock.lock();
    	m_ChartDraw.SetLayerValue(byLayerValue);
    	mDrawLock.unlock();
    	
    	DrawChart(true);
    }
    
    /**
     * Copies ChartDraw's layer bytes into the caller's buffer under the lock and returns how many
     * were written. The buffer must be at least that long or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public int GetLayerValue(byte[] byLayerValue)
    {
    	mDrawLock.lock();
    	byte[] byGotLayer = m_ChartDraw.GetLayerValue();
    	int nSize = byGotLayer.length;
    	for(int i=0;i<nSize;i++)
    		byLayerValue[i] = byGotLayer[i];
    	mDrawLock.unlock();
    	
    	return nSize;
    }
    
    int GetPortNameIndexCount()
    {
    	return mTidevalue.GetPortNameIndexCount();
    }
    
    String GetPortNameByIndex(int nIndex)
    {
    	return mTidevalue.GetPortNameByIndex(nIndex);
    }
    
    int GetChartAreaIndexCount()
    {
    	return mChartArea.GetChartAreaIndexCount();
    }
    
    int[] GetChartAreaStatusByIndex(int nIndex)
    {
    	return mChartArea.GetChartAreaStatusByIndex(nIndex);
    }
    
    String GetChartAreaNameByIndex(int nIndex)
    {
    	return mChartArea.GetChartAreaNameByIndex(nIndex);
    }
    
    float[] GetChartAreaRectByIndex(int nIndex)
    {
    	return mChartArea.GetChartAreaRectByIndex(nIndex);
    }
    
    String GetChartAreaNoByIndex(int nIndex)
    {
    	return mChartArea.GetChartAreaNoByIndex(nIndex);
    }
    
    String GetChartAreaNoByNoID(int nNoID)
    {
    	return mChartArea.GetChartAreaNoByNoID(nNoID);
    }
    
    int CheckInChartAreaList(int nScreenX,int nScreenY)
    {
    	return mChartArea.CheckInChartAreaList(nScreenX,nScreenY);
    }
    
    public boolean IsZoomIntoChartArea(float fMinZoom,int nScreenX,int nScreenY)
    {
    	int nAreaIndex =  mChartArea.CheckZoomIntoChartArea(fMinZoom,nScreenX,nScreenY);
    	if(nAreaIndex>=0)
    		return true;
    	else
    		return false;
    }

    ChartAreaIndex GetAreaIndexFrFile(String strMapNoFile)
    {
    	return mChartArea.GetAreaIndexFrFile(strMapNoFile);
    }
    
    ChartAreaIndex GetAreaIndexFrUpdateList(String strMapNo)
    {
    	return mChartArea.GetAreaIndexFrUpdateList(strMapNo);
    }
    
    String[] GetMapNoFromChartIndexList()
    {
    	return mChartArea.GetMapNoFromChartIndexList();
    }
    
    /**
     * From here through CheckInBlackList, every method passes straight through to NativeMethods.
     * None takes the draw lock or requests a repaint.
     */
    public boolean SetRegisterCode(String strFileAdd,long SetCode,long Version,long Number)
    {
    	return method.SetRegisterCode(strFileAdd, SetCode, Version, Number);
    }
    
    public long[] GetRegisterCode()
    {
    	return method.GetRegisterCode();
    }
    
    public long[] GetMachineCode(String strFileAdd)
    {
    	return method.GetMachineCode(strFileAdd);
    }
    
    public boolean TestRegisterCode(String strAdd)
    {
    	return method.TestRegisterCode(strAdd);
    }
    
    public int GetRegisterOtherCode(String strPNumber)
    {
    	return method.GetRegisterOtherCode(strPNumber);
    }
    
    public boolean GetRegisterCodeUpdateFlag()
    {
    	return method.GetRegisterCodeUpdateFlag();
    }
    
    public void SetRegisterCodeUpdateFlag()
    {
    	method.SetRegisterCodeUpdateFlag();
    }
    
    public String GetPNumberString()
    {
    	return method.GetPNumberString();
    }
    
    public String GetIMSIstring()
    {
    	return method.GetIMSIstring();
    }
    
    public String GetPNumberSerialID()
    {
    	return method.GetPNumberSerialID();
    }
    
    public boolean CheckPNumberSerialID(String strCode)
    {
    	return method.CheckPNumberSerialID(strCode);
    }
    
    public void SetPNumberString(String strNewString)
    {
    	method.SetPNumberString(strNewString);
    }
    
    public void SetHardValueString(String strNewString)
    {
    	method.SetHardValueString(strNewString);
    }
    
    public boolean SetPNumberCheckList(int nCheckCount)
    {
    	return method.SetPNumberCheckList(nCheckCount);
    }
    
    public boolean CheckInBlackList(boolean b)
    {
    	return method.CheckInBlackList(b);
    }
    
    /**
     * Track and local-ship visibility, the vector minutes and the local ship size need only a
     * light repaint. Day/night mode, basic zoom and show mode below request a full step-0 pass.
     */
    public void SetShowTrack(boolean bShow)
    {
    	mDrawLock.lock();
    	m_ChartDraw.SetShowTrack(bShow);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public boolean GetShowTrack()
    {
    	return m_ChartDraw.GetShowTrack();
    }
    
    public void SetShowLocalShip(boolean bShow)
    {
    	mDrawLock.lock();
    	m_ChartDraw.SetShowLocalShip(bShow);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public boolean GetShowLocalShip()
    {
    	return m_ChartDraw.GetShowLocalShip();
    }
    
    public void SetVectorMinute(int nMinute)
    {
    	mDrawLock.lock();
    	method.SetVectorMinute(nMinute);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public int GetVectorMinute()
    {
    	return method.GetVectorMinute();
    }
    
    public void SetLocalShipSize(float fWidth,float fHeight)
    {
    	mDrawLock.lock();
    	method.SetLocalShipSize(fWidth,fHeight);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public float[] GetLocalShipSize()
    {
    	return method.GetLocalShipSize();
    }
    
    public void SetDayNightMode(int nMode)
    {
    	mDrawLock.lock();
    	method.SetDayNightMode(nMode);
    	mDrawLock.unlock();
    	
    	DrawChart(true);
    }
    
    public int GetDayNightMode()
    {
    	return method.GetDayNightMode();
    }   
    
    public void SetChartBasicZoom(float fZoom)
    {
    	mDrawLock.lock();
    	method.SetChartBasicZoom(fZoom);
    	mDrawLock.unlock();
    	
    	DrawChart(true);
    }
    
    public float GetChartBasicZoom()
    {
    	return method.GetChartBasicZoom();
    }    
    
    public void SetChartShowMode(int nMode)
    {
    	mDrawLock.lock();
    	method.SetChartShowMode(nMode);
    	mDrawLock.unlock();
    	
    	DrawChart(true);
    }
    
    public int GetChartShowMode()
    {
    	return method.GetChartShowMode();
    }
    
    public float getMarkScaleZoom()
    {
    	return m_Markflag.getMarkScaleZoom();
    }
    
    /**
     * One zoom value is applied to both mark flags and alarm-ship symbols in the same lock hold,
     * so the worker sees both change together.
     */
    public void setMarkScaleZoom(float fzoom)
    {
    	mDrawLock.lock();
    	m_Markflag.SetMarkScaleZoom(fzoom);
    	m_AlarmShip.SetAlarmShipScaleZoom(fzoom);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public int GetMarkListCount()
    {
    	return m_Markflag.GetMarkListCount();
    }
    
    public MarkClass GetMarkClassFromList(int nMarkID)
    {
    	return m_Markflag.GetMarkClassFromList(nMarkID);
    }
    
    public void StartCheckMarkWork(boolean bStart)
    {
    	m_Markflag.StartCheckMarkWork(bStart);
    }
    
    public void StartCheckBTMarkWork(boolean bStart)
    {
    	m_Markflag.StartCheckBTMarkWork(bStart);
    }
    
    /**
     * Unlike most mark setters this requests no repaint, so the change appears on the next pass
     * triggered elsewhere.
     */
    public void SetShowMark(int nMarkID,boolean bShow)
    {
    	mDrawLock.lock();
    	m_Markflag.SetShowMark(nMarkID,bShow);
    	mDrawLock.unlock();
    }
    
    public boolean MoveChartToMark(int nMarkID,int nScreenX,int nScreenY)
    {
    	float[] fTempLatLong = m_Markflag.GetMarkLatLongitude(nMarkID);
    	// Element 2 of the lookup below zero means no such mark. Elements 0 and 1 are latitude and
    	// longitude.
    	if(fTempLatLong[2]<0)
    		return false;
    	
    	float fLatitude = fTempLatLong[0];
    	float fLongitude = fTempLatLong[1];
    	
    	mDrawLock.lock();
    	// This recentres through MarkFlag, while the course, voyage and track variants below
    	// recentre through ChartDraw.
    	m_Markflag.MoveChartCenter(fLatitude,fLongitude);
    	
    	// Offset from the view centre to the given point, used as the pan. In a 1080×1920 view,
    	// the point (700,900) yields (160,-60) and the centre point (540,960) yields (0,0).
    	int nMoveX = nScreenX-getWidth()/2;
    	int nMoveY = nScreenY-getHeight()/2;
    	mDrawLock.unlock();
    	
    	// MoveChart runs its own breakWork, lock and startWork sequence, which is why the lock is
    	// released before the call.
    	MoveChart(nMoveX,nMoveY);
    	
    	return true;
    }
    
    public boolean GetCatchMarkFromList(int nMarkID)
    {
    	return m_Markflag.GetCatchMarkFromList(nMarkID);
    }
    
    public MarkClass GetCatchedMark()
    {
    	return m_Markflag.GetCatchedMark();
    }
    
    public void StartMarkEditWork()
    {
    	mDrawLock.lock();
    	m_Markflag.StartMarkEditWork();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void StopMarkEditWork()
    {
    	mDrawLock.lock();
    	m_Markflag.StopMarkEditWork();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void RemoveMarkFromList(int nMarkNo)
    {
    	mDrawLock.lock();
    	m_Markflag.RemoveMarkFromList(nMarkNo);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void StartMarkWorkType(int nType)
    {
    	mDrawLock.lock();
    	m_Markflag.StartMarkWorkType(nType);
    	mDrawLock.unlock();
    }
    
    public boolean CreateCurShipMarkFlag(int nState)
    {
    	boolean bSucc = true;
    	
    	mDrawLock.lock();
    	bSucc = m_Markflag.CreateCurShipMarkFlag(nState);
    	mDrawLock.unlock();
    	
    	return bSucc;
    }
    
    public boolean SaveMark(int nState,String strMarkName,String strMarkRemark)
    {
    	boolean bSucc = true;
    	
    	mDrawLock.lock();
    	bSucc = m_Markflag.SaveMark(nState,strMarkName,strMarkRemark);
    	mDrawLock.unlock();
    	
    	return bSucc;
    }
    
    public boolean IsInMarkCurShipWork()
    {
    	return m_Markflag.IsInMarkCurShipWork();
    }
    
    public void SetIconNo(int nIconNo)
    {
    	mDrawLock.lock();
    	m_Markflag.SetIconNo(nIconNo);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public boolean IsInMarkAddingWork()
    {
    	return m_Markflag.IsInMarkAddingWork();
    }
    
    public boolean IsMarkStartEditFlag()
    {
    	return m_Markflag.IsStartEditFlag();
    }
    
    public boolean IsInMarkEditingWork()
    {
    	return m_Markflag.IsInMarkEditingWork();
    }
    
    public boolean IsCatchedMark()
    {
    	return m_Markflag.IsCatchedMark();
    }
    
    public boolean IsInCheckMarkWork()
    {
    	return m_Markflag.IsInCheckMarkWork();
    }
    
    public boolean IsInCheckBTMarkWork()
    {
    	return m_Markflag.IsInCheckBTMarkWork();
    }
    
    public void NewCatchMark(int nMarkID,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_Markflag.NewCatchMark(nMarkID,nScreenX,nScreenY);
    	mDrawLock.unlock();
    }
    
    public void MoveCatchMarkToNewPosition(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_Markflag.MoveCatchMarkToNewPosition(nScreenX,nScreenY);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public boolean CheckInCatchMark(int nScreenX,int nScreenY)
    {
    	return m_Markflag.CheckInCatchMark(nScreenX,nScreenY);
    }
    
    /**
     * Returns MarkFlag's index for the mark under the point. The initial -1 is always replaced by
     * that result.
     */
    public int CheckInMarkList(int nScreenX,int nScreenY)
    {
    	int nCatchID = -1;
    	
    	mDrawLock.lock();
    	nCatchID = m_Markflag.CheckInMarkList(nScreenX,nScreenY);
    	mDrawLock.unlock();
    	
    	return nCatchID;
    }
    
    public String GetMarkFileStringByID(int nMarkID)
    {
    	String strOut;
    	
    	mDrawLock.lock();
    	strOut = m_Markflag.GetMarkFileStringByID(nMarkID);
    	mDrawLock.unlock();
    	
    	return strOut;
    }
    
    public int AppendMarkForString(String strMarkString)
    {
    	int nMarkID = -1;
    	
    	mDrawLock.lock();
    	nMarkID = m_Markflag.AppendMarkForString(strMarkString);
    	mDrawLock.unlock();
    	
    	return nMarkID;
    }
    
    public void StartCheckBTCourseWork(boolean bStart)
    {
    	m_Course.StartCheckBTCourseWork(bStart);
    }
    
    public boolean IsInCheckBTCourseWork()
    {
    	return m_Course.IsInCheckBTCourseWork();
    }

    public void StartCheckCourseWork(boolean bStart)
    {
    	m_Course.StartCheckCourseWork(bStart);
    }
    
    public boolean IsInCheckCourseWork()
    {
    	return m_Course.IsInCheckCourseWork();
    }
    
    void SetCheckCatchCourseLine(int nCourseNo)
    {
    	m_Course.SetCheckCatchCourseLine(nCourseNo);
    }
    
    public boolean IsInCourseAddingWork()
    {
    	return m_Course.IsInCourseAddingWork();
    }
    
    public boolean IsInCourseEdittingWork()
    {
    	return m_Course.IsInCourseEdittingWork();
    }
    
    public boolean IsCourseStartEditFlag()
    {
    	return m_Course.IsStartEditFlag();
    }
    
    public CourseLine GetCurCourseLine()
    {
    	return m_Course.GetCurCourseLine();
    }
    
    public void SetCurCourseName(String strName,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_Course.SetCurCourseName(strName,nScreenX,nScreenY);
    	mDrawLock.unlock();
    }
    
    boolean Track2CourseLine(int nTrackNo,int nTrackIndex)
    {
    	mDrawLock.lock();
    	boolean bResult = m_Course.Track2CourseLine(nTrackNo,nTrackIndex);
    	mDrawLock.unlock();
    	
    	return bResult;
    }
    
    boolean CopyTrack2CourseLine()
    {
    	mDrawLock.lock();
    	boolean bResult = m_Course.CopyTrack2CourseLine();
    	mDrawLock.unlock();
    	
    	return bResult;
    }
    
    void CreateNewAddCourseLine() 
    {
    	mDrawLock.lock();
    	m_Course.CreateNewAddCourseLine();
    	mDrawLock.unlock();
    }
    
    public void StartAddCourseLineWork()
    {
    	mDrawLock.lock();
    	m_Course.StartAddCourseWork();
    	mDrawLock.unlock();
    }
    
    public void StopAddCourseLineWork()
    {
    	mDrawLock.lock();
    	m_Course.StopAddCourseWork();
    	mDrawLock.unlock();
    }
    
    public void StartEditSelCourseLineWork()
    {
    	mDrawLock.lock();
    	m_Course.StartEditSelCourseWork();
    	mDrawLock.unlock();
    }
    
    public void StopEditSelCourseLineWork()
    {
    	mDrawLock.lock();
    	m_Course.StopEditSelCourseWork();
    	mDrawLock.unlock();
    }
    
    public void StartEditCourseLineWork(int nCourseNo)
    {
    	mDrawLock.lock();
    	m_Course.StartEditCourseLine(nCourseNo);
    	mDrawLock.unlock();
    }
    
    public void StopEditCourseLineWork()
    {
    	mDrawLock.lock();
    	m_Course.StopEditCourseLine();
    	mDrawLock.unlock();
    }
    
    public void AppendNewCourseDot(int nScreenX,int nScreenY,String strName)
    {
    	mDrawLock.lock();
    	m_Course.AppendNewCourseDot(nScreenX,nScreenY,strName);
    	mDrawLock.unlock();
    }
    
    /**
     * Course hit tests use the course-line radius from Init (15 dp, scaled), not the 20 dp radius
     * used for dots and ship symbols.
     */
    public int TryCatchCourseDot(int nScreenX,int nScreenY)
    {
    	int nCheckPointID = -1;
    	
    	mDrawLock.lock();
    	nCheckPointID = m_Course.TryCatchCourseDot(nScreenX,nScreenY,m_fMinDis2CourseLine);
    	mDrawLock.unlock();
    	
    	return nCheckPointID;
    }
    
    public boolean TryBreakCourseLine(int nScreenX,int nScreenY)
    {
    	boolean bBreak = false;
    	
    	mDrawLock.lock();
    	bBreak = m_Course.TryBreakCourseLine(nScreenX,nScreenY,m_fMinDis2CourseLine);
    	mDrawLock.unlock();
    	
    	return bBreak;
    }
    
    public boolean TryCatchOldCourseLine(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	boolean bCatchOldLine = m_Course.TryCatchOldCourseLine(nScreenX,nScreenY,m_fMinDis2CourseLine);
    	mDrawLock.unlock();
    	
    	return bCatchOldLine;
    }
    
    public void FreeCatchCourseDot()
    {
    	mDrawLock.lock();
    	m_Course.FreeCatchCourseDot();
    	mDrawLock.unlock();
    }
    
    public int GetCatchCourseDotNo()
    {
    	return m_Course.GetCatchCourseDotNo();
    }
    
    public boolean MoveCatchCourseDot(int nScreenX,int nScreenY)
    {
    	boolean bMoved = false;
    	
    	mDrawLock.lock();
    	bMoved = m_Course.MoveCatchCourseDot(nScreenX,nScreenY);
    	mDrawLock.unlock();
    	
    	return bMoved;
    }
    
    public void RemoveCatchCourseDot()
    {
    	mDrawLock.lock();
    	m_Course.RemoveCatchCourseDot();
    	mDrawLock.unlock();
    }
    
    public void DoCourseUndo()
    {
    	mDrawLock.lock();
    	m_Course.DoCourseUndo();
    	mDrawLock.unlock();
    }
    
    public boolean IsCourseCanUndo()
    {
    	return m_Course.IsCanUndo();
    }
    
    public boolean IsCourseCanSave()
    {
    	return m_Course.IsCanSave();
    }
    
    public boolean IsCurCourseSingleDot()
    {
    	return m_Course.IsCurCourseSingleDot();
    }
    
    public boolean IsCourseCanEditSave()
    {
    	return m_Course.IsCanEditSave();
    }
    
    public boolean IsCourseCanEditCopy()
    {
    	return m_Course.IsCanEditCopy();
    }
    
    public boolean IsCourseCanEditPaste()
    {
    	return m_Course.IsCanEditPaste();
    }
    
    public boolean IsCourseCanEditUndo()
    {
    	return m_Course.IsCanEditUndo();
    }
    
    public void SaveCurAddCourseLine()
    {
    	m_Course.SaveCurAddCourseLine();
    }
    
    public void ReLoadCourseList()
    {
    	mDrawLock.lock();
    	m_Course.ReLoadCourseList();
    	mDrawLock.unlock();
    }
    
    public int GetCourseLineCount()
    {
    	return m_Course.GetCourseLineCount();
    }
    
    CourseLine GetCourseLineByIndex(int nIndex)
    {
    	return m_Course.GetCourseLineByIndex(nIndex);
    }
    
    void SetCourseLineOnOffByIndex(int nIndex,boolean bOn)
    {
    	mDrawLock.lock();
    	m_Course.SetCourseLineOnOffByIndex(nIndex,bOn);
    	mDrawLock.unlock();
    }
    
    boolean SetCourseLineOnOffByID(int nCourseID,boolean bOn)
    {
    	mDrawLock.lock();
        boolean bSucc = m_Course.SetCourseLineOnOffByID(nCourseID,bOn);
    	mDrawLock.unlock();
    	
    	return bSucc;
    }
    
    boolean MoveChartToCourseDot(int nDotID,int nScreenX,int nScreenY)
    {
    	// Reads the dot through GetCourseDot with second argument 0, outside the lock. It then
    	// recentres and pans as in MoveChartToMark, and the method returns true unconditionally.
    	CourseDot pointDot = m_Course.GetCourseDot(nDotID,0);
    	float fLatitude = pointDot.m_flatitude;
    	float fLongitude = pointDot.m_flongtitude;
    	
    	mDrawLock.lock();
    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
    		
    	int nMoveX = nScreenX - getWidth()/2;
    	int nMoveY = nScreenY - getHeight()/2;
    	mDrawLock.unlock();
    	
    	MoveChart(nMoveX,nMoveY);
    	
    	return true;
    }
    
    /**
     * Same recentre-then-pan sequence for a raw latitude/longitude. The screen point decides the
     * pan offset.
     */
    boolean MoveChartToGeoDegreeDot(float fLatitude,float fLongitude,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
    		
    	int nMoveX = nScreenX - getWidth()/2;
    	int nMoveY = nScreenY - getHeight()/2;
    	mDrawLock.unlock();
    	
    	MoveChart(nMoveX,nMoveY);
    	
    	return true;
    }
    
    void SetCourseDot(int nDotID,String strLatitde,String strLongitude)
    {
    	mDrawLock.lock();
    	m_Course.SetCourseDot(nDotID,strLatitde,strLongitude);
    	mDrawLock.unlock();
    }
    
    boolean RemoveCourseLineByID(int nCourseID)
    {
    	mDrawLock.lock();
    	boolean bRemove = m_Course.RemoveCourseLineByID(nCourseID);
    	mDrawLock.unlock();
    	
    	return bRemove;
    }
    
    boolean CheckInCourseLine(int nScreenX,int nScreenY,int[] nCheckInfo)
    {
    	// Element 0 at or below zero means no hit and leaves nCheckInfo untouched. Otherwise the
    	// first four ints are copied, so nCheckInfo needs at least four slots.
    	int[] nCheckCourse = m_Course.CheckInCourseLine(nScreenX,nScreenY,m_fMinDis2CourseLine);
    	if(nCheckCourse[0]<=0)
    		return false;
    	else
    	{
    		nCheckInfo[0] = nCheckCourse[0];
    		nCheckInfo[1] = nCheckCourse[1];
    		nCheckInfo[2] = nCheckCourse[2];
    		nCheckInfo[3] = nCheckCourse[3];
    		return true;
    	}
    }
    
    public void RemoveCurCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.RemoveCurCourseLine();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void CopyCurCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.CopyCurCourseLine();
    	mDrawLock.unlock();
    }
    
    public void PasteCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.PasteCourseLine();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void UndoEditCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.RestoreFromUndoListGroup();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void SaveEditCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.SaveEditCourseLine();
    	mDrawLock.unlock();
    }
    
    public void SaveCurEditCourseLine()
    {
    	mDrawLock.lock();
    	m_Course.SaveCurEditCourseLine();
    	mDrawLock.unlock();
    }
    
    public void SetCurCatchDot(int nDotID)
    {
    	mDrawLock.lock();
    	m_Course.SetCurCatchDot(nDotID);
    	mDrawLock.unlock();
    }
    
    boolean AppendCourseForString(String strString,int nFileID)
    {
    	mDrawLock.lock();
    	boolean bAppend = m_Course.AppendCourseForString(strString, nFileID);
    	mDrawLock.unlock();
    	
    	return bAppend;
    }
    
    void StartCheckNavCourseWork(boolean bStart)
    {
    	m_Course.StartCheckNavCourseWork(bStart);
    }
    
    boolean IsInCheckNavCourseWork()
    {
    	return m_Course.IsInCheckNavCourseWork();
    }
    
    void SetCheckCatchNavCourseLine(int nCourseNo)
    {
    	m_Course.SetCheckCatchNavCourseLine(nCourseNo);
    }
    
    /**
     * A negative ID clears the navigation course by passing null. Otherwise the CourseLine found
     * by that ID is handed to NavCourse. Both updates happen in one lock hold, so the worker sees
     * Course's selection and NavCourse's line change together.
     */
    public void SetNavCourseLineID(int nNavCourseID)
    {
    	mDrawLock.lock();
    	m_Course.SetNavCourseLineID(nNavCourseID);
    	
    	if(nNavCourseID<0)
    		m_NavCourse.SetNavCourseLineID(null);
    	else
    	{
    		CourseLine TempCourseLine = m_Course.GetCourseLineByID(nNavCourseID);
    		m_NavCourse.SetNavCourseLineID(TempCourseLine);
    	}
    	
    	mDrawLock.unlock();
    }
    
    boolean CheckInNavCourseLine(int nScreenX,int nScreenY,int[] nCheckInfo)
    {
    	// Same result contract as CheckInCourseLine, but tested against NavCourse's line with the
    	// course-line radius.
    	int[] nCheckCourse = m_NavCourse.CheckInNavCourseLine(nScreenX,nScreenY,m_fMinDis2CourseLine);
    	if(nCheckCourse[0]<=0)
    		return false;
    	else
    	{
    		nCheckInfo[0] = nCheckCourse[0];
    		nCheckInfo[1] = nCheckCourse[1];
    		nCheckInfo[2] = nCheckCourse[2];
    		nCheckInfo[3] = nCheckCourse[3];
    		return true;
    	}
    }
    
    void ReverseNavCourseLine()
    {
    	mDrawLock.lock();
    	m_NavCourse.ReverseCourseLine();
    	mDrawLock.unlock();
    }
    
    RouteData GetNavRouteData(float fStartLatitude,float fStartLongitude,float fEndLatitude,float fEndLongitude,int nCalType)
    {
    	return m_NavCourse.GetNavRouteData(fStartLatitude,fStartLongitude,fEndLatitude,fEndLongitude,nCalType);
    }
    
    public String CheckInAlarmShipList(int nScreenX,int nScreenY)
    {
    	// The empty initial value is replaced by whatever string AlarmShip returns for the point.
    	String strGetedString = "";
    	
    	mDrawLock.lock();
    	strGetedString = m_AlarmShip.CheckInAlarmShipList(nScreenX,nScreenY);
    	mDrawLock.unlock();  	
    	
    	return strGetedString;
    }
    
    public boolean IsCreatedDestination()
    {
    	return m_Destination.IsCreatedDestination();
    }
    
    public boolean IsCreatingDestination()
    {
    	return m_Destination.IsCreatingDestination();
    }
    
    public float[] GetDestinationPosition()
    {
    	// Builds a fresh array {latitude, longitude} from Destination's public fields, read
    	// outside the lock.
    	float[] fDestPosition = new float[2];
    	fDestPosition[0] = m_Destination.m_DestinationLatitude;
    	fDestPosition[1] = m_Destination.m_DestinationLongitude;
    	
    	return fDestPosition;
    }
    
    public void StartDestinationWork(boolean bStart)
    {
    	mDrawLock.lock();
    	m_Destination.StartDestinationWork(bStart);
    	mDrawLock.unlock();
    }
    
    public void StartCreatingDestination(boolean bStart)
    {
    	mDrawLock.lock();
    	m_Destination.StartCreatingDestination(bStart);
    	mDrawLock.unlock();
    }
    
    public boolean SetDestinationXY(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	boolean bSucc = m_Destination.SetDestinationXY(nScreenX,nScreenY);
    	mDrawLock.unlock();
    	
    	return bSucc;
    }
    
    public boolean SetDestinationLatLong(float fLatitude,float fLongitude)
    {
    	mDrawLock.lock();
    	boolean bSucc = m_Destination.SetDestinationLatLong(fLatitude,fLongitude);
    	mDrawLock.unlock();
    	
    	return bSucc;
    }
    
    public float[] GetShipToDistance(float fLatitude,float fLongitude)
    {
    	return m_Destination.GetShipToDistance(fLatitude,fLongitude);
    }
    
    public boolean IsCurrentShipPosOK()
    {
    	return m_Destination.IsCurrentShipPosOK();
    }
    
    public float[] GetBearDistance(float fBeginLatitude,float fBeginLongitude,float fEndLatitude,float fEndLongitude)
    {
    	return m_Destination.GetBearDistance(fBeginLatitude,fBeginLongitude,fEndLatitude,fEndLongitude);
    }

    public int GetTrackFileCount()
    {
    	return m_ChartDraw.GetTrackFileCount();
    }
    
    public int[] GetTrackFileIndex(int nIndex)
    {
    	return m_ChartDraw.GetTrackFileIndex(nIndex);
    }

    public String GetTrackFileName(int nFileID)
    {
    	return m_ChartDraw.GetTrackFileName(nFileID);
    }
    
    public void SetTrackFileIndex(boolean bSetIndex,int nFileID)
    {
    	mDrawLock.lock();
    	m_ChartDraw.SetTrackFileIndex(bSetIndex,nFileID);
    	mDrawLock.unlock();
    }
    
    public boolean MoveChartToVoyageDot(int nScreenX,int nScreenY)
    {
    	// Always looks up voyage dot 0. Element 0 below zero means none; elements 2 and 3 give
    	// latitude and longitude for the recentre-and-pan sequence.
    	float[] fTempLatLong = m_ChartDraw.GetVayageDotFromList(0);
    	if(fTempLatLong[0]<0)
    		return false;
    	
    	float fLatitude = fTempLatLong[2];
    	float fLongitude = fTempLatLong[3];
		float fBear = fTempLatLong[4];
		float fDis = fTempLatLong[5];
    	
    	mDrawLock.lock();
    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
    	
    	int nMoveX = nScreenX-getWidth()/2;
    	int nMoveY = nScreenY-getHeight()/2;
    	mDrawLock.unlock();
    	
    	MoveChart(nMoveX,nMoveY);
    	
    	return true;
    }
    
    public boolean MoveChartToTrackDot(int nSelectDotIndex,int nScreenX,int nScreenY)
    {
    	// Looks up the selected track dot with the same layout as the voyage dot: element 0
    	// negative for none, elements 2 and 3 for latitude and longitude.
    	float[] fTempLatLong = m_ChartDraw.GetTrackDotFromList(nSelectDotIndex,0);
    	if(fTempLatLong[0]<0)
    		return false;
    	
    	float fLatitude = fTempLatLong[2];
    	float fLongitude = fTempLatLong[3];
		float fBear = fTempLatLong[4];
		float fDis = fTempLatLong[5];
    	
    	mDrawLock.lock();
    	m_ChartDraw.MoveChartCenter(fLatitude,fLongitude);
    	
    	int nMoveX = nScreenX-getWidth()/2;
    	int nMoveY = nScreenY-getHeight()/2;
    	mDrawLock.unlock();
    	
    	MoveChart(nMoveX,nMoveY);
    	
    	return true;
    }
    
    public boolean CheckInTrackList(int nScreenX,int nScreenY,int[] nCatchInfo)
    {
    	mDrawLock.lock();
    	// Element 0 is the hit type, negative for no hit. Elements 0 and 1 are copied to
    	// nCatchInfo, so it needs two slots. Each exit path below unlocks before returning.
    	int[] nCatchInfoInList = m_ChartDraw.CheckInTrackList(nScreenX,nScreenY,m_fMinDis2TrackDot);
    	if(nCatchInfoInList[0]<0)
    	{
    		mDrawLock.unlock();
    		return false;
    	}
    	else
    	{
    		nCatchInfo[0] = nCatchInfoInList[0];
    		nCatchInfo[1] = nCatchInfoInList[1];
    		
    		// A type-3 hit counts only while ChartDraw shows the local-ship mark. In that case
    		// nCatchInfo has already been filled when false is returned.
    		if((nCatchInfo[0] == 3)&&(m_ChartDraw.m_bShowLocalShipMark == false))
    		{
    			mDrawLock.unlock();
    			return false;
    		}
    		
    		mDrawLock.unlock();
    		return true;
    	}
    }
    
    /**
     * Entering or leaving track-check mode resets the selected file time to -1 and pushes it to
     * ChartDraw, so a previous selection is not carried over.
     */
    public void StartCheckTrackWork(boolean bStart)
    {
    	m_bCheckTrackFlag = bStart;
    	
    	m_nCheckTrackFileTime = -1;
		mDrawLock.lock();
        m_ChartDraw.SetCheckTrack(m_nCheckTrackFileTime);
        mDrawLock.unlock();
    }
    
    public boolean IsInCheckTrackWork()
    {
    	return m_bCheckTrackFlag;
    }
    
    public void SetCheckTrackFileTime(int nTime)
    {
    	m_nCheckTrackFileTime = nTime;
    	mDrawLock.lock();
        m_ChartDraw.SetCheckTrack(m_nCheckTrackFileTime);
        mDrawLock.unlock();
    }
    
    /**
     * Same reset for track-to-course mode, which keeps its own flag and file time separate from
     * plain track checking.
     */
    public void StartCheckTrack2CourseWork(boolean bStart)
    {
    	m_bCheckTrack2CourseFlag = bStart;
    	
    	m_nCheckTrack2CourseFileTime = -1;
		mDrawLock.lock();
        m_ChartDraw.SetCheckTrack2Course(m_nCheckTrack2CourseFileTime);
        mDrawLock.unlock();
    }
    
    public boolean IsInCheckTrack2CourseWork()
    {
    	return m_bCheckTrack2CourseFlag;
    }
    
    public void SetCheckTrack2CourseFileTime(int nTime)
    {
    	m_nCheckTrack2CourseFileTime = nTime;
    	mDrawLock.lock();
        m_ChartDraw.SetCheckTrack2Course(m_nCheckTrack2CourseFileTime);
        mDrawLock.unlock();
    }
    
    public boolean IsInMeasureWork()
    {
    	return m_Measure.IsInMeasureWork();
    }
    
    public void StartMeasureWork(boolean bStart)
    {
    	mDrawLock.lock();
    	m_Measure.StartMeasureWork(bStart);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    void ClearMeasureCircle()
    {
    	mDrawLock.lock();
    	m_Measure.SetCreatedMeasureCircle(false);
    	mDrawLock.unlock();
    }
    
    public void SetMeasure(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_Measure.SetMeasure(nScreenX,nScreenY);
    	mDrawLock.unlock();
    }
    
    public float[] GetMeasurePosition()
    {
    	float[] fMeasurePos = new float[2];
    	fMeasurePos[0] = m_Measure.m_fMeasureLatitude;
    	fMeasurePos[1] = m_Measure.m_fMeasureLongitude;
    	
    	return fMeasurePos;
    }
    
    void SetMeasureDot(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_Measure.SetMeasureDot(nScreenX,nScreenY);
    	mDrawLock.unlock();
    }
    
    int GetCreateMeasureDot()
    {
    	return m_Measure.GetCreateMeasureDot();
    }
    
    public int GetMeasureType()
    {
    	return m_Measure.GetMeasureType();
    }
    
    public void SetMeasureType(int nType)
    {
    	mDrawLock.lock();
    	m_Measure.SetMeasureType(nType);
    	mDrawLock.unlock();
    	
    	// After a type change, any finished circle is discarded and the dot count is reset to 0
    	// before the light repaint, so a half-built measurement of the old type is not carried
    	// into the new one. ClearMeasureCircle takes the lock itself, and the dot reset runs
    	// outside it.
    	ClearMeasureCircle();
    	m_Measure.SetCreateMeasureDot(0);
    	
    	DrawChart(false);
    }
    
    public boolean IsCreatedMeasureCircle()
    {
    	return m_Measure.IsCreatedMeasureCircle();
    }
    
    public float[] GetMeasureDotList()
    {
    	// Layout is {first latitude, first longitude, second latitude, second longitude}, copied
    	// from Measure's fields outside the lock.
    	float[] fMeaureDotList = new float[4];
    	fMeaureDotList[0] = m_Measure.m_fFirstMeasureLatitude;
    	fMeaureDotList[1] = m_Measure.m_fFirstMeasureLongitude;
    	fMeaureDotList[2] = m_Measure.m_fSecondMeasureLatitude;
    	fMeaureDotList[3] = m_Measure.m_fSecondMeasureLongitude;
    	
    	return fMeaureDotList;
    }
    
    public boolean IsInMeasurePosWork()
    {
    	return m_ChartDraw.IsInMeasurePosWork();
    }
    
    public void StartMeasurePosWork(boolean bStart)
    {
    	mDrawLock.lock();
    	m_ChartDraw.StartMeasurePosWork(bStart);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void SetMeasurePos(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	m_ChartDraw.SetMeasurePos(nScreenX,nScreenY);
    	mDrawLock.unlock();
    }
    
    public float[] GetMeasurePosPosition()
    {
    	float[] fMeasureLocPos = new float[2];
    	fMeasureLocPos[0] = m_ChartDraw.m_fMeasurePosLatitude;
    	fMeasureLocPos[1] = m_ChartDraw.m_fMeasurePosLongitude;
    	
    	return fMeasureLocPos;
    }
    
    public void StartSimulateFirstShipPos(boolean bStart)
    {
    	mDrawLock.lock();
		m_ChartDraw.StartSimulateFirstShipPos(bStart);
		mDrawLock.unlock();
    }
    
    public boolean IsInSimulateFirstShipPos()
    {
    	return m_ChartDraw.IsInSimulateFirstShipPos();
    }
    
    /**
     * Converts screen pixels to geographic degrees through ChartDraw, without taking the lock.
     */
    public float[] Point2GeoDegree(int nScreenX,int nScreenY)
    {
    	return m_ChartDraw.Point2GeoDegree(nScreenX,nScreenY);
    }

    public long[] GetTopMapScale()
    {
    	return method.GetTopMapScale();
    }
    
    public String GetTopMapNameAndNo()
    {
    	return method.GetTopMapNameAndNo();
    }
    
    public int CheckValidDays()
    {
    	return method.CheckValidDays();
    }
    
    public long GetValidTime()
    {
    	return method.GetValidTime();
    }
    
    public void AppendMarkInfo(int nMarkID)
    {
    	mDrawLock.lock();
    	m_Information.AppendMarkInfo(nMarkID);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendTrackDotInfo(int nFileID,int nCurDotID)
    {
    	mDrawLock.lock();
    	m_Information.AppendTrackDotInfo(nFileID, nCurDotID);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendVoyageTrackDotInfo(int nCurDotID)
    {
    	mDrawLock.lock();
    	m_Information.AppendVoyageTrackDotInfo(nCurDotID);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendCourseLineInfo(int nScreenX,int nScreenY,int nDotID,int nCourseNo)
    {
    	mDrawLock.lock();
    	// The screen point is converted with Course's own Point2GeoDegree inside the lock, and
    	// indices 0 and 1 go to the info panel as latitude and longitude. The nav-course,
    	// fish-line, user-line and fish-area variants below use the same conversion.
    	float[] fGeoPos = m_Course.Point2GeoDegree(nScreenX,nScreenY);
    	m_Information.AppendCourseLineInfo(fGeoPos[0],fGeoPos[1],nDotID,nCourseNo);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendNavCourseLineInfo(int nScreenX,int nScreenY,int nDotID,int nCourseNo)
    {
    	mDrawLock.lock();
    	float[] fGeoPos = m_Course.Point2GeoDegree(nScreenX,nScreenY);
    	m_Information.AppendNavCourseLineInfo(fGeoPos[0],fGeoPos[1],nDotID,nCourseNo);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendFishLineInfo(int nDotID,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	float[] fGeoPos = m_Course.Point2GeoDegree(nScreenX,nScreenY);
    	m_Information.AppendFishLineInfo(fGeoPos[0],fGeoPos[1],nDotID);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendUserDataLineInfo(int nDotID,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	float[] fGeoPos = m_Course.Point2GeoDegree(nScreenX,nScreenY);
    	m_Information.AppendUserDataLineInfo(fGeoPos[0],fGeoPos[1],nDotID);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendFishAreaInfo(String strAreaName,int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	float[] fGeoPos = m_Course.Point2GeoDegree(nScreenX,nScreenY);
    	m_Information.AppendFishAreaInfo(fGeoPos[0],fGeoPos[1],strAreaName);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendAlarmShipInfo(String strAlarmShipStatus)
    {
    	mDrawLock.lock();
    	m_Information.AppendAlarmShipInfo(strAlarmShipStatus);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendAisShipInfo(int nShipIndex)
    {
    	mDrawLock.lock();
    	m_Information.AppendAisShipInfo(nShipIndex);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendArpaShipInfo(int nShipIndex)
    {
    	mDrawLock.lock();
    	m_Information.AppendArpaShipInfo(nShipIndex);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendNetShipStatusInfo(int nShipInIndex)
    {
    	mDrawLock.lock();
    	m_Information.AppendNetShipStatusInfo(nShipInIndex);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void AppendNetShipTrackDotInfo(int nShipInIndex,int nDotIndex)
    {
    	mDrawLock.lock();
    	m_Information.AppendNetShipTrackDotInfo(nShipInIndex,nDotIndex);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void CheckInfomationTimeOut()
    {
    	mDrawLock.lock();
    	// Repaints only when an info entry expired, and then through DrawAutoChart(false). Expiry
    	// ticks therefore cannot start a pass within 2000 ms of the previous draw request.
    	boolean bTimeOut = m_Information.CheckInfoTimeOut();
    	if(bTimeOut == false)
    	{
    		mDrawLock.unlock();
    		return;
    	}
    	else
    	{
    		mDrawLock.unlock();
    		DrawAutoChart(false);
    	}
    }
    
    public void SetInfoTextZoom(float fzoom)
    {
    	mDrawLock.lock();
    	m_Information.SetInfoTextZoom(fzoom);
    	mDrawLock.unlock();
    }
    
    public float GetInfoTextZoom()
    {
    	return m_Information.GetInfoTextZoom();
    }
    
    public void SetScreenPortrait(int nWidth,int nHeight)
    {
    	// Ignored before Init or while no worker exists. A size change arriving then updates
    	// neither ChartDraw nor the cached size.
    	if(m_bFirstInit == false)
	        return;
	    
	    if(myThread == null)
	        return;

	    myThread.breakWork();
	    // ChartDraw, the worker and the cached width and height are updated in one lock hold after
	    // breakWork. The cached values are what a later surfaceCreated gives a new worker.
	    mDrawLock.lock();
	    m_ChartDraw.SetScreenWidthHeight(nWidth,nHeight);
	    myThread.SetScreenPortrait(nWidth,nHeight);
	    m_nScreenWidth = nWidth;
	    m_nScreenHeight = nHeight;
	    mDrawLock.unlock();
	    
	    DrawChart(false);
    }
    
    int setVoyageTrack(int nVoyageFlag,int nSetV)
    {
    	mDrawLock.lock();
    	// Returns the voyage ID that ChartDraw reports for the requested flag and value.
    	int voyageID = m_ChartDraw.SetVoyageTrack(nVoyageFlag,nSetV);
    	mDrawLock.unlock();
    	
    	return voyageID;
    }
    
    float[] GetVoyageTotalDisTime()
    {
    	return m_ChartDraw.GetVoyageTotalDisTime();
    }
    
    boolean IsInVoyageTrackWork()
    {
    	mDrawLock.lock();
    	boolean bInTrack = m_ChartDraw.IsInVoyageTrackWork();
    	mDrawLock.unlock();
    	
    	return bInTrack;
    }
    
    int CheckInVoyageTrackList(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	int nDotID = m_ChartDraw.CheckInVoyageTrackList(nScreenX,nScreenY,m_fMinDis2VoyageDot);
    	mDrawLock.unlock();
    	
    	return nDotID;
    }
    
    void DrawVoyageTrackTime()
    {
    	mDrawLock.lock();
    	m_ChartDraw.DrawVoyageTrackTime();
    	mDrawLock.unlock();
    }
       
    int AppendAisText(String strAisText)
    {
    	mDrawLock.lock();
    	// Hands one AIS text string to AisShip under the lock and returns the index it reports. No
    	// repaint is requested here; a later draw or CheckAisShipTimeOut must trigger one.
    	int nShipIndex = m_AisShip.AppendAisText(strAisText);
    	mDrawLock.unlock();
    	
    	return nShipIndex;
    }
    
    int CheckInAisShipList(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	int nAisShipIndex = m_AisShip.CheckInAisShipList(nScreenX,nScreenY,m_fMinDis2AisShip);
    	mDrawLock.unlock();
    	
    	return nAisShipIndex;
    }
    
    int GetCurAisLocalShipTime()
    {
    	mDrawLock.lock();
    	int nAisLocalShipTime = m_AisShip.GetLocalShipTime();
    	mDrawLock.unlock();
    	
    	return nAisLocalShipTime;
    } 

    float[] GetCurAisLocalShipPosition()
    {
    	mDrawLock.lock();
    	float[] fShipPosition = m_AisShip.GetLocalShipPosition();
    	mDrawLock.unlock();
    	
    	return fShipPosition;
    }
    
    void SetShowAisShip(boolean bShow)
    {
    	mDrawLock.lock();
    	m_AisShip.SetShowAisShip(bShow);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    boolean GetShowAisShip()
    {
    	mDrawLock.lock();
    	boolean bShow = m_AisShip.GetShowAisShip();
    	mDrawLock.unlock();
    	
    	return bShow;
    }
    
    void CheckAisShipTimeOut()
    {
    	mDrawLock.lock();
    	// Repaints only when AisShip reports that a timeout changed its list, and then through the
    	// throttled path.
    	boolean bAisShipChanged = m_AisShip.CheckAisShipTimeOut();
    	if(bAisShipChanged == false)
    	{
    		mDrawLock.unlock();
    		return;
    	}
    	else
    	{
    		mDrawLock.unlock();
    		
    		DrawAutoChart(false);
    	}	
    }
    
    void SetShowNetShip(boolean bShow)
    {
    	mDrawLock.lock();
    	m_NetShip.SetShowNetShip(bShow);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    boolean GetShowNetShip()
    {
    	mDrawLock.lock();
    	boolean bShow = m_NetShip.GetShowNetShip();
    	mDrawLock.unlock();
    	
    	return bShow;
    }
    
    float GetNetShipZoom()
    {
    	mDrawLock.lock();
    	float fzoom = m_NetShip.GetNetShipZoom();
    	mDrawLock.unlock();
    	
    	return fzoom;
    }
    
    void SetNetShipZoom(float fzoom)
    {
    	mDrawLock.lock();
    	m_NetShip.SetNetShipZoom(fzoom);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    /**
     * Replacing the net-ship status list requests a full step-0 pass, unlike the other net-ship
     * setters, which request light ones.
     */
    public void AppendNetShipStatusList(ArrayList<NetShipStatus> netDataList)
    {
    	mDrawLock.lock();	
    	m_NetShip.AppendNetShipStatusList(netDataList);
    	mDrawLock.unlock();
    	
    	DrawChart(true);
    }
    
    public boolean GetNetShipStatusList(ArrayList<NetShipStatus> netDataList)
    {
    	boolean bClip = false;
    	
    	mDrawLock.lock();
    	// Fills the caller's list from NetShip under the lock and returns NetShip's flag for the
    	// copy.
    	bClip = m_NetShip.GetNetShipStatusList(netDataList);
    	mDrawLock.unlock();
    	
    	return bClip;
    }
    
    public NetShipStatus GetNetShipStatusByAutoNo(int nAutoNo)
    {
    	NetShipStatus cDataRet;
    	
    	mDrawLock.lock();
    	cDataRet = m_NetShip.GetNetShipStatusByAutoNo(nAutoNo);
    	mDrawLock.unlock();
    	
    	return cDataRet;
    }
    
    public NetShipStatus GetNetShipStatusByIMSI(String strIMSI)
    {
    	NetShipStatus cDataRet;
    	
    	mDrawLock.lock();
    	cDataRet = m_NetShip.GetNetShipStatusByIMSI(strIMSI);
    	mDrawLock.unlock();
    	
    	return cDataRet;
    }
    
    public int GetNetShipStatusListSize()
    {
    	mDrawLock.lock();
    	int nsize = m_NetShip.GetNetShipStatusListSize();
    	mDrawLock.unlock();
    	
    	return nsize;
    }
    
    public void ClearNetShipStatusList()
    {
    	mDrawLock.lock();
    	m_NetShip.ClearNetShipStatusList();
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    public void SetNetShipCountType(int nCountType)
    {
    	mDrawLock.lock();
    	m_NetShip.SetNetShipCountType(nCountType);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    int CheckInNetShipStatusList(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	int nNetShipIndex = m_NetShip.CheckInNetShipStatusList(nScreenX,nScreenY,m_fMinDis2NetShip);
    	mDrawLock.unlock();
    	
    	return nNetShipIndex;
    }
    
    void SetNetShipColorSetList(ArrayList<NetShipColorSet> nscolorList)
    {
    	mDrawLock.lock();
    	m_NetShip.SetNetShipColorSetList(nscolorList);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    void GetNetShipColorSetList(ArrayList<NetShipColorSet> nscolorList)
    {
    	mDrawLock.lock();
    	m_NetShip.GetNetShipColorSetList(nscolorList);
    	mDrawLock.unlock();
    }
    
    void SetNetShipColorSet(NetShipColorSet nsColorSet)
    {
    	mDrawLock.lock();
    	m_NetShip.SetNetShipColorSet(nsColorSet);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    int GetNetShipCountType()
    {
    	mDrawLock.lock();
    	int nCountType = m_NetShip.GetNetShipCountType();
    	mDrawLock.unlock();
    	
    	return nCountType;
    }
    

    public int GetcountValue(int[] nCountValues,int[] nPointerNo)
    {
    	mDrawLock.lock();
    	int nTypeSize = m_NetShip.GetcountValue(nCountValues,nPointerNo);
    	mDrawLock.unlock();
    	
    	return nTypeSize;
    }  

    public boolean MoveChartToNetShipDot(int nShipAutoNo,int nScreenX,int nScreenY)
    {
    	boolean bSucc;
    	
    	mDrawLock.lock();
    	// m_nType below zero on the returned status marks an unknown auto number. The lookup and
    	// recentre share one lock hold, so ChartDraw is moved to exactly the position that was
    	// read.
    	NetShipStatus statusShip = m_NetShip.GetNetShipStatusByAutoNo(nShipAutoNo);
    	if(statusShip.m_nType<0)
    	{
    		mDrawLock.unlock();
    		return false;
    	}
    	
    	m_ChartDraw.MoveChartCenter(statusShip.m_fLatitude,statusShip.m_fLongitude);
    		
    	int nMoveX = nScreenX - getWidth()/2;
    	int nMoveY = nScreenY - getHeight()/2;
    	mDrawLock.unlock();
    	
    	MoveChart(nMoveX,nMoveY);
    	
    	bSucc = true;
    	
    	return bSucc;
    }
    
    public void StartCheckNetShipWork(boolean bCheckNetShipFlag)
    {
    	// Entering or leaving net-ship check mode also clears NetShip's caught ship by setting
    	// auto number -1.
    	m_bCheckNetShipFlag = bCheckNetShipFlag;
    	
    	mDrawLock.lock();
        m_NetShip.SetCatchNetShipAutoNo(-1);
        mDrawLock.unlock();
    }
    
    public boolean IsInCheckNetShipWork()
    {
    	return m_bCheckNetShipFlag;
    }
    
    public void SetCheckNetShipAutoNo(int nAutoNo)
    {
    	mDrawLock.lock();
        m_NetShip.SetCatchNetShipAutoNo(nAutoNo);
        mDrawLock.unlock();
    }
    
    public void AppendNetTrackDotList(String strIDList,ArrayList<ShipStatus> nsTrackList)
    {
    	mDrawLock.lock();
        m_NetShip.AppendNetTrackDotList(strIDList, nsTrackList);
        mDrawLock.unlock();
        
        DrawChart(false);
    }
    
    public void RemoveNetTrackListByAutoNo(int nAutoNo)
    {
    	mDrawLock.lock();
        m_NetShip.RemoveNetTrackListByAutoNo(nAutoNo);
        mDrawLock.unlock();
        
        DrawChart(false);
    }
    
    public boolean CheckInNetShipTrackList(int nScreenX,int nScreenY,int[] nCatchInfo)
    {
    	boolean bCatch = false;
    	
    	mDrawLock.lock();
        // Track-dot hits reuse the net-ship symbol radius. NetShip writes into nCatchInfo itself
        // and returns whether anything was caught.
        bCatch = m_NetShip.CheckInNetShipTrackList(nScreenX,nScreenY,nCatchInfo,m_fMinDis2NetShip); 
        mDrawLock.unlock();
        
        return bCatch;
    }
    
    int AppendGpsText(String strGpsText)
    {
    	mDrawLock.lock();
    	// Hands the external GPS text to ExGpsLocalShip and returns its count. No repaint is
    	// requested.
    	int nNum = m_ExGpsLocalShip.AppendGpsText(strGpsText);
    	mDrawLock.unlock();
    	
    	return nNum;
    }
    
    String GetExCurShipposition()
    {
    	mDrawLock.lock();
    	String strCurShipPosition = m_ExGpsLocalShip.GetCurShipposition();
    	mDrawLock.unlock();
    	
    	return strCurShipPosition;
    }
    
    int[] GetExCurGpsStatus()
    {
    	mDrawLock.lock();
    	int[] nGpsStatus = m_ExGpsLocalShip.GetCurGpsStatus();
    	mDrawLock.unlock();
    	
    	return nGpsStatus;
    }
    
    void SetTestFlag2ExGps(boolean bTest)
    {
    	mDrawLock.lock();
    	m_ExGpsLocalShip.SetTestFlag2ExGps(bTest);
    	mDrawLock.unlock();
    }
    
    int AppendArpaText(String strArpaText)
    {
    	mDrawLock.lock();
    	// Hands ARPA text to ArpaShip and returns the index it reports. As with AIS text, no
    	// repaint is requested here.
    	int nArpaIndex = m_ArpaShip.AppendArpaText(strArpaText);
    	mDrawLock.unlock();
    	
    	return nArpaIndex;
    }
    
    int CheckInArpaShipList(int nScreenX,int nScreenY)
    {
    	mDrawLock.lock();
    	int nArpaShipIndex = m_ArpaShip.CheckInArpaShipList(nScreenX,nScreenY,m_fMinDis2ArpaShip);
    	mDrawLock.unlock();
    	
    	return nArpaShipIndex;
    }
    
    void SetShowArpaShip(boolean bShow)
    {
    	mDrawLock.lock();
    	m_ArpaShip.SetShowArpaShip(bShow);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    boolean GetShowArpaShip()
    {
    	mDrawLock.lock();
    	boolean bShow = m_ArpaShip.GetShowArpaShip();
    	mDrawLock.unlock();
    	
    	return bShow;
    }
    
    void CheckArpaShipTimeOut()
    {
    	mDrawLock.lock();
    	// Repaints only when ArpaShip reports a timeout change, through the throttled path.
    	boolean bArpaShipChanged = m_ArpaShip.CheckArpaShipTimeOut();
    	if(bArpaShipChanged == false)
    	{
    		mDrawLock.unlock();
    		return;
    	}
    	else
    	{
    		mDrawLock.unlock();
    		
    		DrawAutoChart(false);
    	}	
    }
    
    void  SetFishShowFlag(int nFishShowFlag,boolean bShowRec,boolean bShowWire,boolean bShowTrawler,boolean bShowJpLine,boolean bShowUserLine,boolean bShowUserArea)
    {
    	mDrawLock.lock();
    	// All fish-layer visibility flags are set in one lock hold, then a light repaint follows.
    	m_ChartDraw.SetFishShowFlag(nFishShowFlag,bShowRec,bShowWire,bShowTrawler,bShowJpLine,bShowUserLine,bShowUserArea);
    	mDrawLock.unlock();
    	
    	DrawChart(false);
    }
    
    boolean GetFishShowFlag(int nFishShowFlag)
    {
    	mDrawLock.lock();
    	boolean bFlagValue = m_ChartDraw.GetFishShowFlag(nFishShowFlag);
    	mDrawLock.unlock();
    	
    	return bFlagValue;
    }
    
    String CheckInFishArea(int nScreenX,int nScreenY)
    {
    	String strAreaName="";
    	// Returns an empty string without any hit test while fish flag 1 is off. GetFishShowFlag
    	// takes the lock, and the area test after it runs without the lock.
    	if(GetFishShowFlag(1) == false)
    		return strAreaName;
    	
    	strAreaName = m_ChartDraw.CheckInFishArea(nScreenX,nScreenY);
    	
    	return strAreaName;
    }
    
    boolean CheckInFishLine(int nScreenX,int nScreenY,int[] nCheckInfo)
    {
    	boolean bCheck = false;
    	// Same four-int contract as CheckInCourseLine: element 0 at or below zero means no hit. It
    	// uses the fish-line radius.
    	int[] nCheckInFishInfo = m_ChartDraw.CheckInFishLine(nScreenX,nScreenY,m_fMinDis2FishLine);
    	if(nCheckInFishInfo[0]<=0)
    		bCheck = false;
    	else
    	{
    		bCheck = true;
    		nCheckInfo[0] = nCheckInFishInfo[0];
    		nCheckInfo[1] = nCheckInFishInfo[1];
    		nCheckInfo[2] = nCheckInFishInfo[2];
    		nCheckInfo[3] = nCheckInFishInfo[3];
    	}
    	
    	return bCheck;
    }
    
    boolean CheckInUserDataLine(int nScreenX,int nScreenY,int[] nCheckInfo)
    {
    	boolean bCheck = false;
    	// Same four-int contract for user data lines, using the user-data-line radius from Init.
    	int[] nCheckInDataInfo = m_ChartDraw.CheckInUserDataLine(nScreenX,nScreenY,m_fMinDis2UserDataLine);
    	if(nCheckInDataInfo[0]<=0)
    		bCheck = false;
    	else
    	{
    		bCheck = true;
    		nCheckInfo[0] = nCheckInDataInfo[0];
    		nCheckInfo[1] = nCheckInDataInfo[1];
    		nCheckInfo[2] = nCheckInDataInfo[2];
    		nCheckInfo[3] = nCheckInDataInfo[3];
    	}
    	return bCheck;
    }

}
