/*
 * Draws the paths of two fingers during a pinch as an overlay, with a marker at the pinch centre.
 * Callers feed one point per finger through AppendMousePoint, which turns drawing on and
 * invalidates, and CancelDrawMouseTrack clears both tracks and hides the overlay. onDraw thins
 * each track, passes it to DrawTrackLine for dots, lines and an arrowhead, then draws the centre
 * circle.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class MouseZoomTrackView extends View
{	
	private float m_fDensity;	
	private Paint m_paint;
	private ArrayList<Point> m_MousePointArray1;
	private ArrayList<Point> m_MousePointArray2;
	/**
	 * Reused scratch list holding the thinned track, so onDraw allocates no list per frame.
	 */
	private ArrayList<Point> tmpPointArray;
	private boolean m_bDrawZoomTrack=false;
	
	public MouseZoomTrackView(Context context)
	{
		super(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		m_fDensity = dm.density;		
		m_bDrawZoomTrack=false;
		m_MousePointArray1=new ArrayList<Point>();
		m_MousePointArray2=new ArrayList<Point>();
		tmpPointArray=new ArrayList<Point>();
		m_paint = new Paint();			
	}
	
	private int dip2px(float dipValue)
	{
		// Adding 0.5 rounds to nearest; 22 dp at density 2.0 gives (int)44.5 = 44 px.
		return (int) (dipValue * m_fDensity + 0.5);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(m_bDrawZoomTrack==false) return;
		
		//手指1的触摸轨迹
		tmpPointArray.clear();
		int count=m_MousePointArray1.size();
		if(count>=1)
		{
			Point pt=m_MousePointArray1.get(0);
			tmpPointArray.add(pt);
			for(int i=0;i<count;i++)
			{
				Point pt1=m_MousePointArray1.get(i);
				// Keeps a point only when it is at least 4 px from the last kept point in x or y,
				// so (0,0),(2,1),(5,1) keeps (0,0) and (5,1); at i=0 the start compares with
				// itself and is not added twice.
				if(Math.abs(pt1.x-pt.x)>=4||Math.abs(pt1.y-pt.y)>=4)
				{
					tmpPointArray.add(pt1);
					pt=pt1;
				}
			}
			DrawTrackLine(canvas,tmpPointArray);
		}
		
		//手指2的触摸轨迹
		tmpPointArray.clear();
		count=m_MousePointArray2.size();
		if(count>=1)
		{
			Point pt=m_MousePointArray2.get(0);
			tmpPointArray.add(pt);
			for(int i=0;i<count;i++)
			{
				Point pt1=m_MousePointArray2.get(i);
				if(Math.abs(pt1.x-pt.x)>=4||Math.abs(pt1.y-pt.y)>=4)
				{
					tmpPointArray.add(pt1);
					pt=pt1;
				}
			}
			DrawTrackLine(canvas,tmpPointArray);
		}
		
		//绘制Zoom的中心点
		count=m_MousePointArray1.size();
		int count2=m_MousePointArray2.size();
		if(count>=1&&count2>=1)
		{
			Point pt1_s=m_MousePointArray1.get(0); //查看起点..
			Point pt1_e=m_MousePointArray1.get(count-1); //查看终点..
			Point pt2_s=m_MousePointArray2.get(0); //查看起点..
			Point pt2_e=m_MousePointArray2.get(count2-1); //查看终点..
			double d1=Math.sqrt((pt1_s.x-pt2_s.x)*(pt1_s.x-pt2_s.x)+(pt1_s.y-pt2_s.y)*(pt1_s.y-pt2_s.y));
			double d2=Math.sqrt((pt1_e.x-pt2_e.x)*(pt1_e.x-pt2_e.x)+(pt1_e.y-pt2_e.y)*(pt1_e.y-pt2_e.y));
			Point pt=new Point();
			// If the fingers spread apart the centre comes from the start points, otherwise from
			// the end points; starts (0,0),(100,0) and ends (-50,0),(150,0) give d1=100, d2=200
			// and centre (50,0).
			if(d2>d1)
			{			
				pt.x=(pt1_s.x+pt2_s.x)/2;
				pt.y=(pt1_s.y+pt2_s.y)/2;
				
			}
			else
			{						
				pt.x=(pt1_e.x+pt2_e.x)/2;
				pt.y=(pt1_e.y+pt2_e.y)/2;
			}
			DrawCenterDot(canvas,pt);
		}	
	}
	
	void DrawTrackLine(Canvas canvas,ArrayList<Point> array)
	{
		int nCount=array.size();
		if(nCount<1)
			return;
		
		int nMarkIndex=-1;
		//确定箭头位置...
		Point pt0=array.get(nCount-1);
		int nMarkInSmallRec=dip2px(22);
		// Walks back from the second-to-last point to index 2 and picks the first point more than
		// 22 dp from the end as the arrow's reference, so tracks of fewer than four points get no
		// arrow.
		for(int i=nCount-2;i>=2;i--)
		{
			Point ptt=array.get(i);
			double dd=Math.sqrt((pt0.x-ptt.x)*(pt0.x-ptt.x)+(pt0.y-ptt.y)*(pt0.y-ptt.y));				
			if(dd>nMarkInSmallRec)
			{
				nMarkIndex=i;
				break;
			}
		}
		
		//绘制路线
		Point pt=array.get(0); //查看起点..
		DrawDot(canvas,pt,0x40000080);
		for(int i=1;i<nCount;i++)
		{
			Point pt1=array.get(i);
			
			if(nMarkIndex<0)
			{
				DrawDot(canvas,pt1,0x40000080);
			}
			else
			{		
				// Points past the reference get no dot, leaving room for the arrowhead; the
				// reference point itself is red.
				if(i<nMarkIndex)
					DrawDot(canvas,pt1,0x40000080);
				else if(i==nMarkIndex)
					DrawDot(canvas,pt1,0xFFFF0000);					
			}
			
			DrawLine(canvas,pt,pt1); //画线..
			pt=pt1;
		}		
			
		//绘制箭头...
		if(nMarkIndex>=0)
		{
			pt=array.get(nCount-1); //查看终点..
			Point pt1=array.get(nMarkIndex); //箭头方向参考点..
			// An arrow is drawn only when the reference point and the end point differ.
			if(pt1.x-pt.x==0&&pt1.y-pt.y==0)
				return;
			double tana;
			{
				double dseltaY=pt1.y-pt.y;
			    double dseltaX=pt1.x-pt.x;			   
			    // atan2 of reference minus end, in degrees, points from the end back along the
			    // track.
			    tana=Math.atan2(dseltaY,dseltaX);
				tana=tana*57.2957795130823; //弧度转角度
			}
			DrawMark(canvas,pt,(int)tana);			
		}
		
	}//DrawTrackLine...
	
	
	void AppendMousePoint(int x1,int y1,int x2,int y2)	
	{
		Point pt1=new Point(x1,y1);
		m_MousePointArray1.add(pt1);
		Point pt2=new Point(x2,y2);
		m_MousePointArray2.add(pt2);
		
		m_bDrawZoomTrack=true;
		invalidate();		
	}	
	
	void CancelDrawMouseTrack()
	{
		m_MousePointArray1.clear();
		m_MousePointArray2.clear();
		m_bDrawZoomTrack=false;
		invalidate();
	}
	
	void DrawMark(Canvas canvas,Point pt,int angle)
	{
		// The arrow is built along +y with its tip at pt, and rotating by angle-90 turns +y toward
		// the reference so the tip leads; a reference left of the end gives 180, a 90 degree turn.
		// The closing rotate undoes this.
		angle-=90;
		canvas.rotate(angle,pt.x,pt.y);				
		int mark_w=dip2px(22);
		int mark_h=dip2px(12);
		int mark2=dip2px(6);
		m_paint.setStyle(Paint.Style.FILL); //实心填充
		m_paint.setColor(0xC0000080); 
		Path path = new Path();
		path.moveTo(pt.x, pt.y); // 此点为多边形的起点			
		path.lineTo(pt.x+mark_h/2, pt.y+mark_w);
		path.lineTo(pt.x, pt.y+mark_w-mark2);
	    path.lineTo(pt.x-mark_h/2, pt.y+mark_w);	  		
	    path.lineTo(pt.x, pt.y); // 回到起始点形成封闭区间 	  		
	    canvas.drawPath(path, m_paint); 
	    canvas.rotate(-angle,pt.x,pt.y);
	}
	
	void DrawCenterDot(Canvas canvas,Point pt)
	{
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(dip2px(2));//设置线宽 
		m_paint.setColor(0xffff0000); //red...
		int r=dip2px(7);		
		canvas.drawCircle(pt.x, pt.y, r, m_paint);  //小圆...
	}
	
	void DrawDot(Canvas canvas,Point pt,int clr)
	{
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(clr);
		int r=dip2px(4); //小圆半径...
		canvas.drawCircle(pt.x, pt.y, r, m_paint);  //小圆...
	}
	
	void DrawLine(Canvas canvas,Point pt1,Point pt2)
	{
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setColor(0x40000080);
		int w=dip2px(4);
		// Clamps to 1 px so very low densities still draw a line.
		if(w<1)
			w=1;
		m_paint.setStrokeWidth(w);//线宽... 
		canvas.drawLine(pt1.x,pt1.y,pt2.x,pt2.y,m_paint);
	}
}
