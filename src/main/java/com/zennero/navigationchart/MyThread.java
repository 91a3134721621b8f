/*
 * Runs a drawing loop on its own thread that renders a navigation chart and overlays into
 * offscreen bitmaps and posts the result to a SurfaceHolder. Other threads set m_DrawStep, m_MoveX
 * and m_MoveY and call startWork; each pass runs under the shared mDrawLock, picks one of four
 * drawing modes and clears the start flag. m_ChartBmp holds the chart, m_TempBmp is scratch for a
 * detailed redraw, and m_WorkBmp is chart plus overlays and is what reaches the screen. breakWork
 * lets another thread cut a detailed redraw short, leaving the simple chart in place, and m_bStop
 * ends the loop and recycles the bitmaps.
 */
package com.zennero.navigationchart;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.ReentrantLock;

class MyThread implements Runnable
{
	/**
	 * Receives a message with what 768 after every step 0 or step 3 pass; it is dereferenced
	 * without a null check, so it must be set before such a pass runs.
	 */
	public Handler handler;
	/**
	 * When set, the next started pass reallocates all three bitmaps at the stored size before
	 * drawing.
	 */
	boolean m_bScreenChanged = false;
	/**
	 * Set by startWork and cleared at the end of each pass, so one call yields one pass.
	 */
	private boolean m_bStart = false;
	/**
	 * Checked before m_bStart, so a stop wins even when a start is pending.
	 */
	public boolean m_bStop = false;
	/**
	 * True after a pass whose detailed redraw was interrupted, meaning m_ChartBmp still holds only
	 * the simple chart.
	 */
	public boolean m_bSimple = false;
	/**
	 * Selects the pass mode 0 to 3; any other value only clears m_bStart.
	 */
	public int m_DrawStep = 0;
	/**
	 * Pan offset in pixels applied to m_WorkBmp by steps 2 and 3.
	 */
	public int m_MoveX = 0;
	public int m_MoveY = 0;
	/**
	 * Guards m_breakFlag, which is written and read from different threads.
	 */
	private ReentrantLock mBreakLock = null;
	private SurfaceHolder holder;

	private int m_nScreenWidth;
	private int m_nScreenHeight;
	private Bitmap m_ChartBmp = null;
	private Bitmap m_WorkBmp = null;
	private Bitmap m_TempBmp = null;
	/**
	 * Shared with the caller and held for a whole pass, so holding it elsewhere pauses drawing.
	 */
	ReentrantLock mDrawLock = null;
	ChartDraw mDraw = null;
	MarkFlag markflag = null;
	AlarmShip alarmship = null;
	AisShip aisship = null;
	ArpaShip arpaship = null;
	NetShip netship = null;
	ExGpsLocalShip exgpslocalship = null;
	Destination destination = null;
	Measure mMeasure = null;
	TideValue tidevalue = null;
	Infor information = null;
	Course course = null;
	NavCourse navcourse = null;

	boolean m_breakFlag = false;
	
	public MyThread(SurfaceHolder holder, int ww, int hh, ReentrantLock mdrawlock, ChartDraw draw, MarkFlag mark,
			AlarmShip alarm, AisShip aisship, ArpaShip arpa, NetShip net, ExGpsLocalShip gps, Destination det,
			Measure measu, TideValue tide, Infor infr, Course cour, NavCourse nav)
	{
		mBreakLock = new ReentrantLock();
		m_nScreenWidth = ww;
		m_nScreenHeight = hh;
		m_bScreenChanged = true;
		this.holder = holder;
		mDrawLock = mdrawlock;
		mDraw = draw;
		markflag = mark;
		alarmship = alarm;
		this.aisship = aisship;
		this.arpaship = arpa;
		this.netship = net;
		exgpslocalship = gps;
		destination = det;
		this.mMeasure = measu;
		tidevalue = tide;
		information = infr;
		course = cour;
		navcourse = nav;
	}

	/**
	 * Draws overlays back to front, so later calls paint over earlier ones. Chart area index mode
	 * draws only that index; tide index mode stops after the information layer, skipping
	 * destination, measure and edit highlights.
	 */
	void DrawWorking(Canvas canvas)
	{
		if(mDraw.m_DrawChartAreaIndex)
		{
			mDraw.DrawChartAreaIndex(canvas);
			return;
		}
		mDraw.DrawUserDataLine(canvas);
		mDraw.DrawFishArea(canvas);
		mDraw.DrawFishLine(canvas);
		mDraw.DrawOldShipTrack(canvas);
		mDraw.DrawVoyageTrack(canvas);
		course.DrawCourse(canvas);
		navcourse.DrawNavCourse(canvas);
		markflag.DrawMark(canvas);
		aisship.DrawAisShip(canvas);
		arpaship.DrawArpaShip(canvas);
		netship.DrawNetShip(canvas);
		alarmship.DrawAlarmShipMark(canvas);
		mDraw.DrawCurShipTrack(canvas);
		mDraw.DrawCurShipLastTrack(canvas);
		mDraw.DrawLocalShipHeading(canvas);
		mDraw.DrawLocalShipVectot(canvas);
		mDraw.DrawLocalShipMark(canvas);
		information.DrawInformation(canvas, markflag, alarmship, aisship, arpaship, course, navcourse, netship);
		
		if (tidevalue.m_bDrawTideIndex)
		{		
			//潮信索引表
			tidevalue.DrawTideIndex(canvas);
			return;
		}
		
		if (destination.IsCreatedDestination())
			destination.DrawDestination(canvas);
		
		if (mDraw.IsCreatedMeasurePos())
			mDraw.DrawMeasurePos(canvas);

		// Type 0 draws a circle once created; type 1 draws a line once one or two dots exist.
		if (mMeasure.GetMeasureType() == 0)
		{
			if (mMeasure.IsCreatedMeasureCircle())
				mMeasure.DrawMeasureCircle(canvas);
		}
		else if (mMeasure.GetMeasureType() == 1)
		{
			int n = mMeasure.GetCreateMeasureDot();			
			if (n == 1 || n == 2)
				mMeasure.DrawMeasureLine(canvas);
		}
		
		if (course.IsInCourseAddingWork() || course.IsInCourseEdittingWork())
			course.DrawEdittingCourseLine(canvas);
		// Adding, editing and current-ship mark modes pass the edit flag and true, while the check
		// modes below always pass true and false.
		if ((markflag.IsInMarkAddingWork() || markflag.IsInMarkEditingWork() || markflag.IsInMarkCurShipWork())
				&& markflag.IsCatchedMark())
		{
			MarkClass mark = markflag.GetCatchedMark();
			markflag.DrawCatchMark(canvas, mark.m_nIconNo, mark.m_latitude, mark.m_longitude, markflag.IsStartEditFlag(),
					true);
		}
			
		if (markflag.IsInCheckMarkWork() && markflag.IsCatchedMark())
		{
			MarkClass mark = markflag.GetCatchedMark();
			markflag.DrawCatchMark(canvas, mark.m_nIconNo, mark.m_latitude, mark.m_longitude, true, false);
		}
		if(markflag.IsInCheckBTMarkWork() && markflag.IsCatchedMark()){
			MarkClass mark = markflag.GetCatchedMark();
			markflag.DrawCatchMark(canvas, mark.m_nIconNo, mark.m_latitude, mark.m_longitude, true, false);
		}
	}

	/**
	 * Works in two phases: loads each map's data, then draws each map's layers over a white
	 * background. A break while loading still closes the buffer and stores the count before
	 * returning; a break while drawing returns at once, leaving a partly drawn canvas.
	 */
	public void DrawChart(Canvas canvas)
	{		
		// Opens the buffer that the load steps fill; the false call after the loop closes it.
		mDraw.StartCreateLandPolyGonBuffer(true);//分配缓冲空间，多线程显示电子供生成需要同步的数组内容
		int nCount = mDraw.GetDrawMapCount();
		for(int i = 0; i < nCount; i++)
		{
			mDraw.AlloctionExChartMap(i);
			if (checkBreakWork())
				break;
			mDraw.GetPolyGonData(i);	//根据当前矩形范围获取当前电子海图的多边形数据
			if (checkBreakWork())
				break;
			mDraw.GetAreaData(i);		//根据当前矩形范围获取当前电子海图的陆地区面数据
			if (checkBreakWork())
				break;
			mDraw.GetSymbolData(i);	//根据当前矩形范围获取当前电子海图的符号数据
			if (checkBreakWork())
				break;
			mDraw.GetDepthData(i);		//根据当前矩形范围获取当前电子海图的水深数据
			if (checkBreakWork())
				break;
			mDraw.GetAnnoData(i);		//根据当前矩形范围获取当前电子海图的注释数据
			if (checkBreakWork())
				break;
			mDraw.GetPolyLineData(i);	//根据当前矩形范围获取当前电子海图的多边形线型数据
			if (checkBreakWork())
				break;
		}
		mDraw.StartCreateLandPolyGonBuffer(false);//分配缓冲空间
		// Stores nCount even when the load loop broke early.
		mDraw.SetExChangeMapCount(nCount);//设置电子海图数		
		if (checkBreakWork())
			return;
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		canvas.drawColor(Color.WHITE); 
		nCount = mDraw.GetExChangeMapCount();
		for(int i = 0; i < nCount; i++)
		{		
			mDraw.DrawBackColor(canvas, paint, i);//绘制电子海图背景
			if (checkBreakWork())
				return;						
			mDraw.DrawPolyGon(canvas, paint, i);//绘制电子海图多边形区域
			if (checkBreakWork())
				return;
			mDraw.DrawPolyLine(canvas, paint, i);//绘制电子海图线数据
			if (checkBreakWork())
				return;			
			mDraw.DrawDepth(canvas, i);//绘制电子海图水深数据
			if (checkBreakWork())
				return;			
			mDraw.DrawSymbol(canvas, i);//绘制电子海图符号数据
			if (checkBreakWork())
				return;					
			mDraw.DrawAnno(canvas, i);//绘制电子海图注释数据
			if (checkBreakWork())
				return;
		} 
		if (checkBreakWork())
			return;
		if (mDraw.m_DrawChartIndex)
			mDraw.DrawChartIndex(canvas);
	}

	/**
	 * Makes the running DrawChart stop at its next check; the flag stays set until the next pass
	 * clears it.
	 */
	public void breakWork()
	{
		this.mBreakLock.lock();
		m_breakFlag = true;
		this.mBreakLock.unlock();
	}

	public boolean checkBreakWork()
	{
		boolean bRet = false;
		this.mBreakLock.lock();
		if (this.m_breakFlag) //只要一个线程打断其它线程就返回
		{
			bRet = true;
		}
		this.mBreakLock.unlock();
		return bRet;
	}
	
	public void setBreakWork(boolean bb)
	{
		this.mBreakLock.lock();
		this.m_breakFlag = bb;
		this.mBreakLock.unlock();
	}
		
	public void startWork()
	{
		this.m_bStart = true;
	}
	
	/**
	 * Only records the size; the bitmaps are rebuilt on the next started pass.
	 */
	public void SetScreenPortrait(int ww, int hh)
	{
		m_nScreenWidth = ww;
		m_nScreenHeight = hh;
		m_bScreenChanged = true;
	}

	/**
	 * Recycles the old bitmaps and creates three ARGB_8888 ones at 4 bytes per pixel; a 1080 by
	 * 1920 screen gives 8,294,400 bytes each.
	 */
	private void alloc_Bitmap()
	{
		if (m_ChartBmp != null)
		{
			m_ChartBmp.recycle();
			m_ChartBmp = null;
		}
		if (m_WorkBmp != null)
		{
			m_WorkBmp.recycle();
			m_WorkBmp = null;
		}
		if (m_TempBmp != null)
		{
			m_TempBmp.recycle();
			m_TempBmp = null;
		}
		m_ChartBmp = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.ARGB_8888);
		m_WorkBmp = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.ARGB_8888);
		m_TempBmp = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Config.ARGB_8888);
	}

	//绘图线程，按m_DrawStep分4种方式绘制
	@Override
	public void run()
	{
		alloc_Bitmap();
		while (true)//绘图线程循环
		{
			this.mDrawLock.lock();
			Canvas canvas = null;
			if (this.m_bStop || this.m_bStart)
			{
				// Releases the lock before recycling, so other threads are not held up by cleanup.
				if (this.m_bStop)//停止绘图线程
				{
					this.mDrawLock.unlock();
					m_TempBmp.recycle();
					m_TempBmp = null;
					m_ChartBmp.recycle();
					m_ChartBmp = null;
					m_WorkBmp.recycle();
					m_WorkBmp = null;
					break;
				}
				if (m_bScreenChanged) //横屏和竖屏显示切换
				{
					m_bScreenChanged = false;
					alloc_Bitmap();
				}
				// Clears any break left from the previous pass so it cannot abort this one.
				setBreakWork(false);//未处于打断状态
				m_bSimple = false;
				Paint paint = new Paint();
				// Puts the simple chart in m_WorkBmp first as a fallback, renders the detailed
				// chart into m_TempBmp, and copies it through m_ChartBmp to m_WorkBmp only if not
				// interrupted.
				if (m_DrawStep == 0)	//绘制（一次绘制）
				{
					Canvas gc1 = new Canvas(m_ChartBmp);
					mDraw.DrawSimpleChart(gc1);//绘制简单电子海图
					Canvas gc2 = new Canvas(m_WorkBmp);
					gc2.drawBitmap(m_ChartBmp, 0, 0, paint);//WorkBmp显示简单电子海图
					Canvas gc = new Canvas(m_TempBmp);//TempBmp显示电子海图
					this.DrawChart(gc);
					if (!this.checkBreakWork()) //没有被用户打断
					{
						gc1.drawBitmap(m_TempBmp, 0, 0, paint);//ChartBmp显示电子海图
						gc2.drawBitmap(m_ChartBmp, 0, 0, paint);//WorkBmp显示电子海图
						m_bSimple = false;
					}
					else
					{
						m_bSimple = true;
					}

					this.DrawWorking(gc2);
					
					try
					{
						// lockCanvas returns null when the surface is not ready; the drawBitmap
						// call then throws, the catch logs it and finally skips
						// unlockCanvasAndPost.
						synchronized (holder)//同步SurfaceHolder
						{
							canvas = holder.lockCanvas();
							canvas.drawBitmap(m_WorkBmp, 0, 0, paint);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (canvas != null)
						{
							holder.unlockCanvasAndPost(canvas);//显示
						}
					}
					// Sent whether or not the detailed redraw was interrupted.
					Message msg = new Message();
					msg.what = 768;
					this.handler.sendMessage(msg);
				}
				else if (m_DrawStep == 1)  //贴图绘制：在已有电子海图上重绘工作层
				{
					Canvas gc2 = new Canvas(m_WorkBmp);
					gc2.drawBitmap(m_ChartBmp, 0, 0, paint);

					this.DrawWorking(gc2);

					try
					{
						synchronized (holder)
						{
							canvas = holder.lockCanvas();
							canvas.drawBitmap(m_WorkBmp, 0, 0, paint);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (canvas != null)
						{
							holder.unlockCanvasAndPost(canvas);
						}
					}					
				}
				else if (m_DrawStep == 2)
				{	//按偏移量贴图显示平移过程
					try
					{
						synchronized (holder)
						{
							canvas = holder.lockCanvas();
							canvas.drawColor(Color.rgb(240,240,240));
							mDraw.DrawLatLongFrame(canvas, m_MoveX, m_MoveY);
							canvas.drawBitmap(m_WorkBmp, m_MoveX, m_MoveY, paint);						
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (canvas != null)
						{
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
				else if (m_DrawStep == 3)//平移结束后重新绘制电子海图
				{
					int x1, x2, y1, y2;
					if (m_MoveX > 0)
					{
						x1 = m_MoveX;
						x2 = m_nScreenWidth;
					}
					else
					{
						x1 = 0;
						x2 = m_nScreenWidth + m_MoveX;
					}
					if (m_MoveY > 0)
					{
						y1 = m_MoveY;
						y2 = m_nScreenHeight;
					}
					else
					{
						y1 = 0;
						y2 = m_nScreenHeight + m_MoveY;
					}
					Rect rect = new Rect(x1, y1, x2, y2);
					// Redraws the simple chart at the new position, pastes the old m_WorkBmp over
					// it at the pan offset and copies that into m_WorkBmp, so the fallback keeps
					// earlier detail where old and new views overlap.
					Canvas gc1 = new Canvas(m_ChartBmp);
					mDraw.DrawSimpleChart(gc1);
					Canvas gc = new Canvas(m_TempBmp);
					gc.drawBitmap(m_ChartBmp, 0, 0, paint);
					gc.drawBitmap(m_WorkBmp, m_MoveX, m_MoveY, paint);
					Canvas gc2 = new Canvas(m_WorkBmp);
					gc2.drawBitmap(m_TempBmp, 0, 0, paint);
					// m_TempBmp is then reused as the target of the detailed redraw.
					gc = new Canvas(m_TempBmp);					
					this.DrawChart(gc);
					if (!this.checkBreakWork()) //没有被用户打断
					{
						gc1.drawBitmap(m_TempBmp, 0, 0, paint);
						gc2.drawBitmap(m_ChartBmp, 0, 0, paint);
						m_bSimple = false;
					}
					else
					{
						m_bSimple = true;
					}	
					this.DrawWorking(gc2);
					try
					{
						synchronized (holder)
						{
							canvas = holder.lockCanvas();
							canvas.drawBitmap(m_WorkBmp, 0, 0, paint);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (canvas != null)
						{
							holder.unlockCanvasAndPost(canvas);
						}
					}
					Message msg = new Message();
					msg.what = 768;
					this.handler.sendMessage(msg);
				}
				// Returns the loop to idling until startWork is called again.
				m_bStart = false;
			}
			this.mDrawLock.unlock();
		}
	}
}
