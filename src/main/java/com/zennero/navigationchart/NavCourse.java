/*
 * Holds the active navigation route as a Java CourseLine copy and mirrors it into native code,
 * which holds its own copy of the route for screen projection, the route polygon and the
 * off-course check. SetNavCourseLineID loads a route by copying it, exporting its id and name,
 * appending every point natively and then calling CarcuNavCourseLeftRight. ReverseCourseLine flips
 * both copies together. DrawNavCourse fills the native polygon, then draws dashed legs, point dots
 * and rotated per-point labels. CheckInNavCourseLine hit-tests a screen position against the
 * route, and GetNavRouteData packs the native off-course result into a RouteData.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class NavCourse {
	/**
	 * Java copy of the active route; an m_nID of 0 or below means no route, and drawing and
	 * hit-testing then do nothing.
	 */
	private CourseLine m_curNavCourseLine = null;
	/**
	 * Replaced in the constructor by the display density; dip2px multiplies by it.
	 */
	float m_fDensity = 3;

	final double DtoR = 0.0174532925199433;
	
	/**
	 * Reset to true whenever a route is loaded and flipped on every ReverseCourseLine call.
	 */
	private boolean m_bForword = true;

	/**
	 * Refreshed from native code at the start of every DrawNavCourse and used to scale label text
	 * in DrawDotInfoString.
	 */
	private float m_fChartBasicZoom = (float)1.0;
	
	
	/**
	 * GetNavRouteData treats a negative element 0 as no result and otherwise reads elements 1 to
	 * 7.
	 */
	public native float[] CheckYawingA(float fLatitude,float fLongitude,float fCog,float fSog);
    public native void ExportNavCourseLine(int nID,String sCourseName);
    public native void ReverseBackNavCourseLine();
    /**
     * Returns screen coordinates flattened as x0,y0,x1,y1 and so on.
     */
    public native int[] GetNavRoutePoly();
    public native float GetChartBasicZoom();   
    
    /**
     * Callers here use only element 2, treating it as a bearing in whole degrees from 0 to 359.
     */
    public native float[] GetBearDistance(float fSLat,float fSLng, float fELat,float fELng);    
    public native void CarcuNavCourseLeftRight();    
    public native void AppendNavCourseLine(float f_LATITUDE, float f_LONGTUDE);
    public native void ClearNavCourseLine();

    public NavCourse(Context context){
		m_curNavCourseLine = new CourseLine();
		m_curNavCourseLine.ClearCourseLine();
 	    m_fDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 5 dp at density 2.5 gives
	 * 12.5 + 0.5 = 13.
	 */
	private int dip2px(float dpValue) {
	    return (int) (dpValue * m_fDensity + 0.5);
	}
	
	/**
	 * Null clears both copies and exports id -1 with an empty name. Otherwise the id and name are
	 * exported before the points are appended, and CarcuNavCourseLeftRight runs last, once every
	 * point is in native code.
	 */
	void SetNavCourseLineID(CourseLine curcourse){
		if(curcourse==null){
			m_curNavCourseLine.ClearCourseLine();
			ExportNavCourseLine(-1,"");
			return;
		}

		m_curNavCourseLine.CopyCourseLine(curcourse);
		// Runs before the points are sent, so the native route matches the Java copy point for
		// point and indexes agree.
		m_curNavCourseLine.DelRepeatDot();

		m_bForword = true;
		ExportNavCourseLine(m_curNavCourseLine.m_nID,m_curNavCourseLine.m_sCourseName);
		int nCount=m_curNavCourseLine.GetCourseDotCount();
		for(int i=0;i<nCount;i++){
			CourseDot t_courseot= m_curNavCourseLine.GetCourseDot(i);
			AppendNavCourseLine(t_courseot.m_flatitude,t_courseot.m_flongtitude);
		}
		
		CarcuNavCourseLeftRight();
	}

	void ReverseCourseLine(){
		// Both copies are reversed together so point indexes used by hit-testing and labels still
		// match the native route.
		m_curNavCourseLine.ReverseCourseLine();
		ReverseBackNavCourseLine();
		
		m_bForword = !m_bForword;
	}
	
	CourseLine GetCurNavCourseLine(){
		return m_curNavCourseLine;
	}	
	
    void DrawNavCourse(Canvas canvas)
    {
    	// Fetched before the id check, so the zoom stays current even when no route is loaded.
    	m_fChartBasicZoom = GetChartBasicZoom();
    	if(m_curNavCourseLine.m_nID<=0)return;
     	
    	// At least one x,y pair is needed, because elements 0 and 1 are read without a check; an
    	// odd trailing value is ignored by the division.
    	int[] nNavPoly = GetNavRoutePoly();
    	int nLen = nNavPoly.length/2;

        Paint t_paint = new Paint(); 
        t_paint.setStyle(Paint.Style.FILL); 
        // Alpha 0x20 makes the filled polygon a faint translucent red so the chart stays visible
        // underneath.
        t_paint.setColor(0x20FF0000);

        Path tmppath = new Path();        
        tmppath.moveTo(nNavPoly[0], nNavPoly[1]);
        for(int i=1;i<nLen;i++){
            tmppath.lineTo(nNavPoly[2*i], nNavPoly[2*i+1]);
        } 
        tmppath.close();
        
        canvas.drawPath(tmppath,t_paint); 
    	
    	// Dash type 2 gives 5 dp dashes with 3 dp gaps.
    	DrawDashCourseLine(m_curNavCourseLine,canvas,2);
	}
	
	//画航线走向
    private void DrawDashCourseLine(CourseLine input,Canvas canvas,int nDashType)
    {
    	// Projects each point to the screen, draws the dashed leg from the previous point, then
    	// the dot. The two Point objects are reused across iterations instead of being allocated
    	// per point.
    	int nCount = input.GetCourseDotCount();
    	if(nCount<=0)return;

    	Point tPrevPoint = new Point();
    	Point tCurPoint = new Point();

    	for(int i=0;i<nCount;i++)
    	{
    		CourseDot t_courseot= input.GetCourseDot(i);
    		
        	int[] nPoint = GeoDegree2Point(t_courseot.m_flatitude,t_courseot.m_flongtitude);
        	tCurPoint.x = nPoint[0];
        	tCurPoint.y = nPoint[1];     		

    		// The first point has no previous point, so it gets only a dot.
    		if(i>=1){
        		drawDashCourseLine(canvas,tPrevPoint,tCurPoint,input.m_nColor,nDashType);
    		}
    		// Drawn after the leg so the dot covers the dashed line's end.
    		drawCourseDot(canvas,tCurPoint,input.m_nColor,input.m_nLineType);
    		tPrevPoint.x = tCurPoint.x;
    		tPrevPoint.y = tCurPoint.y;
    	}
    	
    	//画航格、导航方向
    	DrawCourseLineDotInfo(input,canvas);
    }

    
    /**
     * Dash and gap lengths by type are 0 for 10/4 dp, 1 for 15/6 dp and 2 for 5/3 dp; any other
     * type leaves both intervals at zero. The stroke is 3 dp wide.
     */
    void drawDashCourseLine(Canvas canvas,Point tPoint1,Point tPoint2,int nColor,int nDashType)
    {
        Paint t_paint = new Paint(); 
        t_paint.setStyle(Paint.Style.STROKE); 
        t_paint.setColor(nColor); 
        float[] radis= new float[2];
        if(nDashType==0)
        {
        	radis[0]= dip2px(10);
        	radis[1]= dip2px(4);        	
        }
        else if(nDashType==1)
        {
        	radis[0]= dip2px(15);
        	radis[1]= dip2px(6);        	
        }
        else if(nDashType==2)
        {
        	radis[0]= dip2px(5);
        	radis[1]= dip2px(3);        	
        }        
        DashPathEffect dashPathEffect = new DashPathEffect(radis, 0);         
        t_paint.setPathEffect(dashPathEffect); 
        t_paint.setStrokeWidth(dip2px(3));        
        canvas.drawLine(tPoint1.x,tPoint1.y,tPoint2.x,tPoint2.y,t_paint); 
    }    	
    
    void drawCourseDot(Canvas canvas,Point tDotPoint,int nColor,int nLineType)
    {
        Paint t_paint = new Paint(); 
        t_paint.setStyle(Paint.Style.FILL); 
        t_paint.setColor(nColor); 

        // The radius is 5 dp, e.g. 15 px at density 3.
        int nRadis = dip2px(5);
        
        canvas.drawCircle(tDotPoint.x, tDotPoint.y, nRadis, t_paint);
    }    	
	
    
    //航线航点上绘制导航信息
    private void DrawCourseLineDotInfo(CourseLine input,Canvas canvas)
    {
    	// Picks a label direction for each point. A single point uses bearing 90. The first and
    	// last points use their adjacent leg's bearing plus 90, and inner points use a bisector of
    	// their two legs.
    	int nColor= input.m_nColor;
    	int nCount = input.GetCourseDotCount();
    	
    	if(nCount<=0)return;

    	//只有一个节点，默认东方向
    	if(nCount==1){
    		CourseDot t_CurCourseDot = input.GetCourseDot(0);
    		DrawDotInfoString(canvas,t_CurCourseDot,90,nColor,0);
    		return;
    	}

    	for(int j=0;j<nCount;j++){
    		if(j==0){
        		CourseDot t_CurCourseDot1 = input.GetCourseDot(j);
        		CourseDot t_CurCourseDot2 = input.GetCourseDot(j+1);
        		// Example: a leg bearing of 300 gives 390, wrapped to 30.
        		int nBakLeft = (int)GetBearDistance(t_CurCourseDot1.m_flatitude,t_CurCourseDot1.m_flongtitude, 
        				t_CurCourseDot2.m_flatitude,t_CurCourseDot2.m_flongtitude)[2];
            	int nLeft = nBakLeft+90;
            	if(nLeft>=360)nLeft-=360;
        		DrawDotInfoString(canvas,t_CurCourseDot1,nLeft,nColor,j);
    		}
    		else if(j==nCount-1){
        		CourseDot t_CurCourseDot1 = input.GetCourseDot(j-1);
        		CourseDot t_CurCourseDot2 = input.GetCourseDot(j);
        		int nBakLeft = (int)GetBearDistance(t_CurCourseDot1.m_flatitude,t_CurCourseDot1.m_flongtitude, 
        				t_CurCourseDot2.m_flatitude,t_CurCourseDot2.m_flongtitude)[2];
            	int nLeft = nBakLeft+90;
            	if(nLeft>=360)nLeft-=360;
        		DrawDotInfoString(canvas,t_CurCourseDot2,nLeft,nColor,j);
        		// The last point is the final index, so returning here only ends the loop.
        		return;
    		}
    		else{	//两个航线右后
            	CourseDot t_CurCourseDot1 = input.GetCourseDot(j-1);
        		CourseDot t_CurCourseDot2 = input.GetCourseDot(j);
        		CourseDot t_CurCourseDot3 = input.GetCourseDot(j+1);    		
        		// nLeft1 is the bearing from this point back to the previous one, and nLeft2 is
        		// the bearing forward to the next one.
        		int nLeft1 = (int)GetBearDistance(t_CurCourseDot2.m_flatitude,t_CurCourseDot2.m_flongtitude, 
        				t_CurCourseDot1.m_flatitude,t_CurCourseDot1.m_flongtitude)[2];
        		int nLeft2 = (int)GetBearDistance(t_CurCourseDot2.m_flatitude,t_CurCourseDot2.m_flongtitude,
        				t_CurCourseDot3.m_flatitude,t_CurCourseDot3.m_flongtitude)[2];

            	int nLeftAvg=0;
            	// Takes the midpoint of the two bearings when their gap is 180 or more, otherwise
            	// the midpoint plus 180, so the result always lies inside the wider angle.
            	// Example: 10 and 100 give 10 + 45 + 180 = 235. A straight eastbound track, back
            	// 270 and forward 90, gives 90 + 90 = 180.
            	if(nLeft2>nLeft1){
            		int nAdjus = nLeft2-nLeft1;
            		if(nAdjus>=180){
            			nLeftAvg = nLeft1+(nAdjus)/2;
            		}
            		else{
                		nLeftAvg = nLeft1+(nAdjus)/2+180;
            		}
            		if(nLeftAvg>=360)nLeftAvg-=360;
            	}
            	else{
            		int nAdjus =  nLeft1-nLeft2;
            		if(nAdjus>=180){
            			nLeftAvg = nLeft2+(nAdjus)/2;
            		}
            		else{
                		nLeftAvg = nLeft2+(nAdjus)/2+180;
            		}
            		if(nLeftAvg>=360)nLeftAvg-=360;
            	}
        		DrawDotInfoString(canvas,t_CurCourseDot2,nLeftAvg,nColor,j);
    		}
    	}
    }

    //再航线的指定点右左侧显示文字信息
    void DrawDotInfoString(Canvas canvas,CourseDot dot,int nBearing,int nColor,int nNo)
    {
    	// Native code turns the bearing into a screen angle. The canvas is rotated by nBearingAnti
    	// - 90 around the point, the text is drawn 6 dp to its right, and then the rotation is
    	// undone. Example: an angle of 90 means no rotation, so the text runs horizontally.
    	int nBearingAnti=RoteDegreeByBearing(nBearing);
    	int[] nPoint = GeoDegree2Point(dot.m_flatitude,dot.m_flongtitude);

    	float px = nPoint[0];
    	float py = nPoint[1];

        Paint t_paint = new Paint();
        t_paint.setStyle(Paint.Style.FILL); 
        t_paint.setColor(nColor); 
        //此可以根据屏幕初始大小ZOOM调整字体大小
        int nTextSize = (int)(65*m_fChartBasicZoom);
        t_paint.setTextSize(nTextSize);

        int       degree  = -(nBearingAnti-90);
    	// The label is the point's info plus its 1-based number, e.g. index 2 shows "[3]" after
    	// the info.
    	String strBearing = String.format("%s[%d]", dot.m_sDotInfo,nNo+1);
        canvas.rotate(-degree, px, py); 
        canvas.drawText(strBearing, px + dip2px(6), py+(nTextSize/2)-dip2px(2), t_paint); 
        // This must mirror the earlier rotate, or every later draw on this canvas stays rotated.
        canvas.rotate(degree, px, py);     	
    }
	
	
    /**
     * DotNo + 1 must be a valid index, so the last point cannot be passed.
     */
    float[] GetDisDegree(CourseLine input,int DotNo)
    {
    	CourseDot t_CurCourseDot = input.GetCourseDot(DotNo);
    	CourseDot t_NextCourseDot = input.GetCourseDot(DotNo+1);

		float fBearDis[] = GetBearDistance(t_CurCourseDot.m_flatitude,t_CurCourseDot.m_flongtitude, 
 								t_NextCourseDot.m_flatitude,t_NextCourseDot.m_flongtitude);
    	return fBearDis;
    }
    
    /**
     * Returns {index, x, y} of the hit, or -1 in element 0. The first pass tests point distance in
     * pixels. The second pass tests legs: when a point's detour past a leg is small, it places a
     * projection along the leg by distance ratio, rejects it if it falls beyond either end, and
     * accepts it within nDis.
     */
    private int[] CheckInCourseLineXY(CourseLine input,int nSX,int nSY,float nDis)
    {
    	int [] nRetData = new int[3];
    	nRetData[0] = -1;

    	int nCount = input.GetCourseDotCount();

    	double t_fDis = 0;
    	
    	// Stops before the last point, so the final point can only be matched by the leg pass.
    	for(int i=0;i<nCount-1;i++)
    	{
    		//判断和航点的距离
    		CourseDot t_CurCourseDot = input.GetCourseDot(i);
    		int[] pt = GeoDegree2Point(t_CurCourseDot.m_flatitude,t_CurCourseDot.m_flongtitude);
    	    t_fDis = Math.sqrt( (double)(nSX-pt[0])*(nSX-pt[0]) + (double)(nSY-pt[1])*(nSY-pt[1]) );
    	    if(t_fDis<nDis)
    	    {
    	    	nRetData[0] = i;
    	    	nRetData[1] = pt[0];
    	    	nRetData[2] = pt[1];
    	    	return nRetData;
    	    }    		    	
    	}
    	
    	for(int i=0;i<nCount-1;i++)
    	{
    		CourseDot t_CurCourseDot = input.GetCourseDot(i);
        	CourseDot t_NextCourseDot = input.GetCourseDot(i+1);

    		int[] pt0 = GeoDegree2Point(t_CurCourseDot.m_flatitude,t_CurCourseDot.m_flongtitude);
        	int[] pt1 = GeoDegree2Point(t_NextCourseDot.m_flatitude,t_NextCourseDot.m_flongtitude);

        	//如果距离在一定范围内
        	double t_fDis25=(double)(pt0[0]-pt1[0])*(pt0[0]-pt1[0])+(double)(pt0[1]-pt1[1])*(pt0[1]-pt1[1]);
         	double t_fDis20=(double)(nSX-pt0[0])*(nSX-pt0[0])+(double)(nSY-pt0[1])*(nSY-pt0[1]);
         	double t_fDis30=(double)(nSX-pt1[0])*(nSX-pt1[0])+(double)(nSY-pt1[1])*(nSY-pt1[1]);
         	
         	if( (Math.sqrt(t_fDis20)+Math.sqrt(t_fDis30)-Math.sqrt(t_fDis25))< (dip2px(20)*dip2px(20)))
         	{
         		//根据比例计算各个点位置
         		double t_fPecentage = Math.sqrt(t_fDis20)/(Math.sqrt(t_fDis20)+Math.sqrt(t_fDis30));
         		// Example: leg (0,0) to (100,0) and touch (30,40) give distances 50 and about
         		// 80.6, a ratio of about 0.383 and a projection at (38,0), about 40.8 px from the
         		// touch.
         		int nCalcuX = (int)(pt0[0]*(1.0-t_fPecentage) + pt1[0]*t_fPecentage);
         		int nCalcuY = (int)(pt0[1]*(1.0-t_fPecentage) + pt1[1]*t_fPecentage);

         		//点是否距离终点和起点距离太远
         		if( 
         			(double)(nCalcuX-pt0[0])*(nCalcuX-pt0[0])+(double)(nCalcuY-pt0[1])*(nCalcuY-pt0[1]) > t_fDis25||
         			(double)(nCalcuX-pt1[0])*(nCalcuX-pt1[0])+(double)(nCalcuY-pt1[1])*(nCalcuY-pt1[1]) > t_fDis25)
         		{
         			continue;
         		}

         		double t_fCalcuDis  = Math.sqrt((double)(nCalcuX-nSX)*(nCalcuX-nSX) + (double)(nCalcuY-nSY)*(nCalcuY-nSY));
         		if(t_fCalcuDis<nDis)
         		{
         			nRetData[0] = i;
         	    	nRetData[1] = nCalcuX;
         	    	nRetData[2] = nCalcuY;    			
         	    	return nRetData;
         		}
         	}
    	}
    	
    	return nRetData;
    }
    int[] CheckInNavCourseLine(int nSX,int nSY,float nDis)
    {
    	// Returns {route id, point or leg index, x, y}, or -1 in element 0 when there is no route
    	// or no hit.
    	int [] nRetData = new int[4];
    	nRetData[0] = -1;
    	
    	if(m_curNavCourseLine.m_nID<=0)return nRetData;
    	
    	int noutdata[] = CheckInCourseLineXY(m_curNavCourseLine,nSX,nSY,nDis); 

    	if(noutdata[0]>=0)
    	{
    		nRetData[0] = m_curNavCourseLine.m_nID;
    	    nRetData[1] = noutdata[0];    	
	    	nRetData[2] = noutdata[1];
	    	nRetData[3] = noutdata[2];
    		return nRetData;    	
    	}
    	
    	return nRetData;
    }    
    
    RouteData GetNavRouteData(float fLatitude,float fLongitude,float m_fSpeed,float m_fBearing,int m_nTime)
    {
    	RouteData t_tData = new RouteData();
    	t_tData.m_fSpeed = m_fSpeed;
    	t_tData.m_fBearing = m_fBearing;
    	t_tData.m_nTime = m_nTime;
    	// Type 1 means only speed, bearing and time are set; type 2 means the native route fields
    	// below were filled as well.
    	t_tData.m_nType = 1;

    	float[] outPos = CheckYawingA(fLatitude,fLongitude,m_fBearing,m_fSpeed);
    	if(outPos[0]<0)return t_tData;

    	t_tData.m_fCourse = outPos[1];
    	t_tData.m_nOffset = (int)outPos[2];
    	t_tData.m_fSubSpeed = outPos[3];
    	t_tData.m_fDTG = outPos[4];
    	t_tData.m_nETA = (int)outPos[5];
    	int nSwing = outPos[6] > 0 ? 1 : (outPos[6] == 0 ? 0 : -1);
    	int nSwingLeft = outPos[7] > 0 ? 1 : (outPos[7] == 0 ? 0 : -1);
		t_tData.m_nType = 2;    	
    	
    	return t_tData;
    }        
    
   public native int[] GeoDegree2Point(float f_LATITUDE, float f_LONGTUDE);
   //nBearing转化为角度
   public native int RoteDegreeByBearing(int nBearing);   
}
