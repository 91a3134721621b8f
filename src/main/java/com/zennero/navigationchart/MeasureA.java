/*
 * Tracks a measuring session on a chart and paints it in screen pixels. Taps given in pixels go
 * through the native Point2GeoDegree and are stored as latitude and longitude. GeoDegree2Point
 * converts them back to pixels whenever something is drawn or hit-tested. The circle mode keeps
 * one point, set by SetMeasure, that DrawMeasureCircle links to the ship from GetCurShipPosition.
 * The line mode keeps two points, managed by SetMeasureDot through a 0, 1, 2 counter and painted
 * by DrawMeasureLine. DrawArrow and DrawMeasureDot1 read their bitmaps through decodeRawBitmap on
 * every call.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * 功能： 画图 和 尺寸转换 ，导航量算的线， 圆，箭头
 */

public class MeasureA {
	/**
	 * Converts the radian output of Math.atan2 in DrawArrow to degrees.
	 */
	private final double RtoD = 57.2957795130823;
	private final double DtoR = 0.0174532925199433;

	// 当前在量算中
	private boolean m_bMeasureWork = false; // 是否正在工作中
	/**
	 * Set, reset and read back only; no drawing or tap logic here depends on it.
	 */
	private int m_nMeasureWorkType = 0; // 量算工具(0:圆, 1:线)
	private boolean m_bCreateMeasureCircle = false; // 量算的圆建立完成
	/**
	 * SetMeasureDot handles 0 and 1 explicitly and every other value like 2. DrawMeasureLine draws
	 * only for exactly 1 or 2.
	 */
	private int m_nCreateMeasureDot = 0; // 量算线已标注的点
	float m_fFirstMeasureLatitude; // 量算线第一点纬度
	float m_fFirstMeasureLongitude; // 量算线第一点经度
	float m_fSecondMeasureLatitude; // 量算线第二点纬度
	float m_fSecondMeasureLongitude; // 量算线第二点经度
	float m_fMeasureLatitude; // 量算圆纬度
	float m_fMeasureLongitude; // 量算圆经度

	/**
	 * Display density taken once at construction; dip2px scales by it, so 40 dip at density 1.5 is
	 * 60 pixels.
	 */
	private float m_fDensity; // 设备密度

	private Context nowcontext;

	public MeasureA(Context para) {
		this.m_fDensity = para.getResources().getDisplayMetrics().density;

		// 获取相应上下文
		nowcontext = para;
	}

	/****************************************************/
	// dip 转 密度,屏幕适配
	/****************************************************/
	private float dip2px(float dip) {
		return dip * m_fDensity;
	}

	/**
	 * The finally block closes the stream on both a normal return and an exception, and any close
	 * failure is swallowed.
	 */
	private Bitmap decodeRawBitmap(int resID) {
		InputStream is = nowcontext.getResources().openRawResource(resID);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/****************************************************/
	// 启动量算
	/****************************************************/
	public void StartMeasureWork(boolean bStart) {
		// Stopping clears the circle flag and the counter just as starting does, so
		// DrawMeasureLine shows nothing afterwards even though the point fields still hold values.
		m_bMeasureWork = bStart; // 是否开始
		m_nMeasureWorkType = 0; // 量算工具(0:圆, 1:线)
		m_bCreateMeasureCircle = false; // 量算的圆建立完成
		m_nCreateMeasureDot = 0; // 量算包络线已标注的点
	}

	/****************************************************/
	// 是否正在量算
	/****************************************************/
	public boolean IsInMeasureWork() {
		return m_bMeasureWork;
	}

	/****************************************************/
	// 设置量算圆是否已建立
	/****************************************************/
	public void SetCreatedMeasureCircle(boolean bCreated) {
		m_bCreateMeasureCircle = bCreated;
	}

	/****************************************************/
	// 量算圆是否已建立
	/****************************************************/
	public boolean IsCreatedMeasureCircle() {
		return m_bCreateMeasureCircle;
	}

	/****************************************************/
	// 设置量算的类型(0:圆, 1:线)
	/****************************************************/
	public void SetMeasureType(int nType) {
		m_nMeasureWorkType = nType;
	}

	/****************************************************/
	// 获取量算的类型(0:圆, 1:线)
	/****************************************************/
	public int GetMeasureType() {
		return m_nMeasureWorkType;
	}

	/****************************************************/
	// 量算包络线已标注的点
	/****************************************************/
	public int GetCreateMeasureDot() {
		return m_nCreateMeasureDot;
	}

	/****************************************************/
	// 量算包络线已标注的点
	/****************************************************/
	public void SetCreateMeasureDot(int nDot) {
		m_nCreateMeasureDot = nDot;
	}

	/****************************************************/
	// 量算设定(圆)
	/****************************************************/
	public boolean SetMeasure(int nX, int nY) {
		// Latitude is read from index 0 and longitude from index 1; the method sets the circle
		// flag and always returns true.
		float[] measure = Point2GeoDegree(nX, nY);
		m_fMeasureLatitude = measure[0];
		m_fMeasureLongitude = measure[1];
		m_bCreateMeasureCircle = true; // 量算的圆已建立
		return true;
	}

	/****************************************************/
	// 量算设定
	// 量算包络线已标注的点
	// 0:未标注
	// 1:正标注第一点
	// 2:正标注第二点(并且第一点已标注)
	/****************************************************/
	public void SetMeasureDot(int nX, int nY) {
		float[] measure = Point2GeoDegree(nX, nY);
		float fSpaceWidth = 40;

		// The tap tolerance is converted to pixels because the distance tests use screen
		// coordinates; at density 1.5 it is 60 pixels.
		fSpaceWidth = dip2px(fSpaceWidth);
		if (m_nCreateMeasureDot == 0) { // 未标注
			m_nCreateMeasureDot = 1; // 正标注第一点
			m_fFirstMeasureLatitude = measure[0]; // 量算线第一点纬度
			m_fFirstMeasureLongitude = measure[1]; // 量算线第一点经度
		} else if (m_nCreateMeasureDot == 1) { // 正标注第一点
			// The tap is in pixels, so the stored first point is projected back before the
			// distance is taken.
			int[] p = GeoDegree2Point(m_fFirstMeasureLatitude,
					m_fFirstMeasureLongitude);
			if (Math.sqrt((p[0] - nX) * (p[0] - nX) + (p[1] - nY) * (p[1] - nY)) < fSpaceWidth) { // 点击第一点
				m_fFirstMeasureLatitude = measure[0]; // 量算线第一点纬度
				m_fFirstMeasureLongitude = measure[1]; // 量算线第一点经度
				return;
			}
			m_nCreateMeasureDot = 2; // 正标注第二点(并且第一点已标注)
			m_fSecondMeasureLatitude = measure[0]; // 量算线第二点纬度
			m_fSecondMeasureLongitude = measure[1]; // 量算线第二点经度
		} else { // 正标注第二点(并且第一点已标注)
			int[] p = GeoDegree2Point(m_fFirstMeasureLatitude,
					m_fFirstMeasureLongitude);
			// Checking the first point before the second means a tap within range of both moves
			// the first.
			if (Math.sqrt((p[0] - nX) * (p[0] - nX) + (p[1] - nY) * (p[1] - nY)) < fSpaceWidth) { // 点击第一点
				m_fFirstMeasureLatitude = measure[0]; // 量算线第一点纬度
				m_fFirstMeasureLongitude = measure[1]; // 量算线第一点经度
				return;
			}
			p = GeoDegree2Point(m_fSecondMeasureLatitude,
					m_fSecondMeasureLongitude);
			if (Math.sqrt((p[0] - nX) * (p[0] - nX) + (p[1] - nY) * (p[1] - nY)) < fSpaceWidth) { // 点击第二点
				m_fSecondMeasureLatitude = measure[0]; // 量算线第二点纬度
				m_fSecondMeasureLongitude = measure[1]; // 量算线第二点经度
				return;
			}
			// 重新开始标注第一点
			m_nCreateMeasureDot = 1; // 正标注第一点
			// A tap far from both points starts a fresh line. The counter goes back to 1, and the
			// previous second point is kept but not drawn.
			m_fFirstMeasureLatitude = measure[0]; // 量算线第一点纬度
			m_fFirstMeasureLongitude = measure[1]; // 量算线第一点经度
		}
	}

	/****************************************************/
	// 画量算的圆
	/****************************************************/
	public void DrawMeasureCircle(Canvas canvas) {

		// Adding 0.5 before truncation rounds each size to whole pixels; density 2.0 gives a
		// 2-pixel line and a dot radius of 4.
		int nLineWidth = (int) (dip2px(1) + 0.5);
		int nMeasureDotRadius = (int) (dip2px(2) + 0.5);
		Paint paint = new Paint();
		paint.setColor(0xFF0F0F0F);
		float[] curShipPosition = GetCurShipPosition();
		// A negative first element stops the method before drawing; elements 1 and 2 then serve as
		// the ship's latitude and longitude.
		if (curShipPosition[0] <0) {// 经纬度错误
			return;// 跳走
		}
		
		// 量算圆坐标 经纬度 //将所钉经纬度点的经纬度转换成X,Y坐标，放在nPoint数组里
		int[] nPoint = GeoDegree2Point(m_fMeasureLatitude, m_fMeasureLongitude);
		
		 // 经纬度转换成X,Y坐标，放在nshipPoint数组里
		int[] nshipPoint = GeoDegree2Point(
				curShipPosition[1], curShipPosition[2]);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nLineWidth);
		
		// 画船到量算点的连线
		canvas.drawLine(nshipPoint[0], nshipPoint[1], nPoint[0], nPoint[1], paint);

		
		// 以导航点为箭头方向画箭头
		DrawArrow(canvas, nPoint[0], nPoint[1], nshipPoint[0], nshipPoint[1], R.drawable.ic_arrow4);//以船为箭头方向
		
		
		// 画圆
		float fRadius = (float) Math.sqrt((nshipPoint[0] - nPoint[0])
				* (nshipPoint[0] - nPoint[0])
				+ (nshipPoint[1] - nPoint[1]) * (nshipPoint[1] - nPoint[1]));
		// The radius equals the ship-to-point distance, so the circle is centred on the ship and
		// runs through the measured point; offsets of 6 and 8 pixels give radius 10.
		canvas.drawCircle(nshipPoint[0], nshipPoint[1], fRadius, paint);
			
		// 画中心点
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(nPoint[0], nPoint[1], nMeasureDotRadius, paint);
	}
	

 /****************************************************/
 //画箭头
 /****************************************************/
   public void DrawArrow (Canvas canvas, int sx, int sy, int ex, int ey, int arrowID)
   {

       Paint mpaint = new Paint();
	
	
	   Bitmap mymap = decodeRawBitmap(arrowID);//指定箭头
	
	   int imgW = mymap.getWidth();  
	   int imgH = mymap.getHeight();  
	
	   Rect mrs = new Rect(0,0, imgW, imgH);//获取原始的尺寸
		
	
	   //根据密度调整图片大小
	   double aspect = 0.2; //乘于该值得到实际大小，可调节
	   // Draws the arrow at one fifth of its bitmap size in dip; a 40-pixel-tall image at density
	   // 1.5 becomes 12 pixels tall.
	   int imagewidth = (int) (dip2px(mymap.getWidth()) * aspect);
	   int imageheight = (int) (dip2px(mymap.getHeight()) * aspect);
	
	
	   // Unrotated, the box hangs downward with its top edge centred on the start point, which is
	   // the pivot of the rotation below.
	   Rect mtr = new Rect(sx-imagewidth/2, sy, imagewidth + sx-imagewidth/2, sy + imageheight);//变换以后的位置
	
	   float angle;
	   int tx = sx - ex;
	   int ty = sy - ey;
	   // No arrow is drawn when the two ends lie closer than twice the scaled height, for example
	   // 24 pixels for a 12-pixel arrow.
	   if (Math.sqrt(tx * tx + ty * ty) < 2 * imageheight)// 如果方向太近,不画
	   {
		   return;
	   }
	
		
	   // These steps, with the rotation by 180 minus angle, turn the box so it reaches from the
	   // start toward the end. With the end 100 pixels left, atan2 gives 0, the angle becomes 90,
	   // and the canvas turns 90 to swing the box left.
	   if (sx == ex) {
		   if (sy > ey)
		   {
			   angle = 270;
		   }
		   else
		   {
			   angle = 90;
		   }
	   }
	   else
	   {
		   if (sx > ex)
		   {
			   angle = (float) (RtoD * Math.atan2((ey-sy), tx));
			   if (angle < 0)
			   {
				   angle += 360.0f;
			   }
		   }
		   else
		   {
			   // An end straight to the right gives 180, then 270 after the quarter turn, and a
			   // rotation of -90.
			   angle = 180.0f - (float) (RtoD * Math.atan2((ey-sy), (ex-sx)));   
		   }
	   }
	
	
	   angle += 90.0f;
	   // An end straight above reaches exactly 360, which is kept and yields a half-turn.
	   if (angle > 360.0f)
	   {
		   angle -= 360.0f;
	   }
	
	   // Save and restore keep the rotation from affecting later drawing on the canvas.
	   canvas.save();
	
	
	
	   canvas.rotate(-angle  + 180, sx, sy);//围绕（sx,sy）进行旋转
	
	
	   canvas.drawBitmap(mymap, mrs, mtr, mpaint); //在制定位置绘图
	   canvas.restore();
	
   }


	/****************************************************/
	// 画量算线
	/****************************************************/
	public void DrawMeasureLine(Canvas canvas) {
		if (m_nCreateMeasureDot != 1 && m_nCreateMeasureDot != 2) {
			return;
		}

		int[] p = GeoDegree2Point(m_fFirstMeasureLatitude, m_fFirstMeasureLongitude);

		// 画第一个点
		DrawMeasureDot1(canvas, p[0], p[1]);

		// Only the first pin is drawn until the second point exists.
		if (m_nCreateMeasureDot == 1) { // 正标注第一点
			return;
		}

		// 正标注第二点(并且第一点已标注)
		DrawMeasureLine(canvas, m_fFirstMeasureLatitude, m_fFirstMeasureLongitude, m_fSecondMeasureLatitude, m_fSecondMeasureLongitude);
		// 画第二个点
		p = GeoDegree2Point(m_fSecondMeasureLatitude, m_fSecondMeasureLongitude);
		DrawMeasureDot1(canvas, p[0], p[1]);
	}

	/****************************************************/
	// 画量算点
	/****************************************************/
	public void DrawMeasureDot1(Canvas canvas, int x, int y) {
		Paint mpaint = new Paint();
		Bitmap mymap = decodeRawBitmap(R.raw.ic_pin);//指定图片及及原始尺寸
	
		int imgW = mymap.getWidth();  
		int imgH = mymap.getHeight();  
		
		Rect mrs = new Rect(0,0, imgW, imgH);//获取原始的尺寸
			
		//根据密度及zoom调整图片大小
		float aspect = 0.15f * getMarkScaleZoom(); 
		// Size follows density and the native zoom factor; a 40-pixel pin at density 1.5 and zoom
		// 2.0 gives 40 × 1.5 × 0.3 + 0.5, truncated to 18 pixels.
		int imagewidth = (int) (dip2px(imgW) * aspect + 0.5);
		int imageheight = (int) (dip2px(imgH) * aspect + 0.5);

		// Centres the pin on x with its bottom edge at y.
		Rect mtr = new Rect(x-imagewidth/2, y - imageheight, x-imagewidth/2 + imagewidth, y - imageheight + imageheight);//变换以后的位置
		
		canvas.drawBitmap(mymap, mrs, mtr, mpaint); //在制定位置绘图
	
		// 画点
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setColor(Color.RED);
		// This fixed 5-pixel radius is not scaled by density.
		canvas.drawCircle(x, y, 5, mpaint);
	}

	/****************************************************/
	// 画量算线
	/****************************************************/
	public void DrawMeasureLine(Canvas canvas, float fOldStepLat, float fOldStepLon, float fStepLat, float fStepLon) {
		int nLineWidth = (int) (dip2px(1) + 0.5);
		int nMeasureDotRadius = (int) (dip2px(2) + 0.5);

		int p1[] = GeoDegree2Point(fOldStepLat, fOldStepLon);
		int p2[] = GeoDegree2Point(fStepLat, fStepLon);

		Paint paint = new Paint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nLineWidth);
		canvas.drawLine(p1[0], p1[1], p2[0], p2[1], paint);
		
		
		// The arrow sits at the second point and turns toward the first.
		DrawArrow(canvas, p2[0], p2[1], p1[0], p1[1], R.drawable.ic_arrow4);//以第二个点为箭头方向
		
		// 画点
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(p2[0], p2[1], nMeasureDotRadius, paint);
	}

	// 本地方法
   public native float getMarkScaleZoom();  //将钉的缩放因子
   public native int[] GeoDegree2Point(float fLatitude, float fLongitude);  //将所钉点的经纬度转换成图上xy点
   public native float[] GetCurShipPosition();//返回当前船的位置经纬度
   /**
    * Callers read the result as latitude at index 0 and longitude at index 1.
    */
   public native float[] Point2GeoDegree(int x, int y); //将图上XY点转换成经纬度
}
