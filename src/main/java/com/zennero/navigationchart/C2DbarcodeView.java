/*
 * Draws a two-tab panel whose selected tab shows a square barcode bitmap, and switches tabs on
 * tap. onDraw picks DrawUpRightView, with tabs across the top, or DrawHorizontalView, with tabs
 * stacked on the left and drawn on a rotated canvas. Each drawing pass recomputes buttonRect1,
 * buttonRect2 and m_imageRect. onTouchEvent hit-tests against those rectangles, so taps register
 * only after a first draw has laid them out. A press highlights the label under the finger and
 * moves update it. A release within touch slop sets m_TableSelect and redraws, and the bitmaps
 * come from ChartApplication.getBitmap.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class C2DbarcodeView extends View
{
	private final int FRAME_COLOR=0xFF808080;
	final private int TEXT_COLOR=0xFF101010;
	final private int BACKGROUND_COLOR2=0xffc0c0c0;
	final private int BACKGROUND_COLOR1=0xfff0f0f0;
	final private int SELECT_COLOR=0xff63bfe2;
	/**
	 * Which tab is in front: 0 puts tab 1 (left, or bottom in landscape) in front with the first
	 * barcode, 1 puts tab 2 in front with the second or test barcode.
	 */
	private int m_TableSelect=0;
	private int m_nSleectButton=-1;  //-1 none 0:Button1, 1:Button2 
	private float m_fDensity;
	
	private Context nowcontext;
	/**
	 * Scaled touch slop in pixels; a release farther than this from the press on either axis
	 * counts as a drag and does not switch tabs.
	 */
	private int mTouchSlop;
	private Rect buttonRect1=new Rect();
	private Rect buttonRect2=new Rect();
	/**
	 * Square target for the barcode bitmap, replaced on every draw from the current view size.
	 */
	Rect m_imageRect;
	/**
	 * Press position, compared with the release position against mTouchSlop.
	 */
	private float beforeX;
	private float afterX;
	private float beforeY;
	private float afterY;
	private boolean m_bTestFlag=false;
	/**
	 * Selects the layout in onDraw; set through SetPortrait.
	 */
	private boolean m_bScreen_portrait=false;
	/**
	 * True from a press that landed on a tab until the matching release or cancel; move and up
	 * events are handled only while it is set.
	 */
	private boolean bTouchDown=false;
	
	public C2DbarcodeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		nowcontext=context;
		final ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		m_fDensity=context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating; at density 1.5,
	 * 5 becomes 7.5, then 8.
	 */
	private int dip2px(float fX)
	{
		int nY;
		float fTemp=fX*m_fDensity;
		nY=(int)(fTemp+0.5);
		return nY;
	}
	
	//左タブの枠
	private void DrawFrame1(Canvas canvas, Paint paint, Rect newRect, int nPenWidth, int nFillColor)
	{
		// Outline is a full-width body below a 40dp strip, with only the left half of the strip
		// raised as a tab; nH is the horizontal midpoint, nHL the strip's bottom edge and r the
		// 5dp corner radius.
		int r=dip2px(5);
		int nH=(newRect.right+newRect.left)/2;
		int nHL=newRect.top+dip2px(40);
		
		// The straight segments cut every corner diagonally at r; the arcs added below are
		// separate open contours whose fill covers the sliver between each diagonal and its curve,
		// rounding the filled shape.
		Path Line=new Path();
		Line.moveTo(newRect.left, newRect.top+r);
		Line.lineTo(newRect.left+r, newRect.top);
		Line.lineTo(nH-r, newRect.top);
		Line.lineTo(nH, newRect.top+r);
		Line.lineTo(nH, nHL-r);
		Line.lineTo(nH+r, nHL);
		Line.lineTo(newRect.right-r, nHL);
		Line.lineTo(newRect.right, nHL+r);
		Line.lineTo(newRect.right, newRect.bottom-r);
		Line.lineTo(newRect.right-r, newRect.bottom);
		Line.lineTo(newRect.left+r, newRect.bottom);
		Line.lineTo(newRect.left, newRect.bottom-r);
		Line.lineTo(newRect.left, newRect.top+r);
		
		RectF rectf=new RectF(newRect.left, newRect.top, newRect.left+r*2, newRect.top+r*2);
		Line.addArc(rectf, 180, 90);
		
		rectf.set(nH-r*2, newRect.top, nH, newRect.top+r*2);
		Line.addArc(rectf, 270, 90);
		
		// Concave corner where the tab meets the body's top edge.
		rectf.set(nH, nHL-r*2, nH+r*2, nHL);
		Line.addArc(rectf, 90, 90);
				
		rectf.set(newRect.right-r*2, nHL, newRect.right, nHL+r*2);
		Line.addArc(rectf, 270, 90);
		
		rectf.set(newRect.right-r*2, newRect.bottom-r*2, newRect.right, newRect.bottom);
		Line.addArc(rectf, 0, 90);

		rectf.set(newRect.left, newRect.bottom-r*2, newRect.left+r*2, newRect.bottom);
		Line.addArc(rectf, 90, 90);

		{ 
			// Fill first so the border stroked afterwards lies on top.
			paint.setStyle(Style.FILL);
			paint.setColor(nFillColor);
			canvas.drawPath(Line, paint);
		}

		{
			// The border is stroked as separate arcs and lines rather than by stroking Line, so
			// the diagonal chamfers never appear as edges.
			paint.setStyle(Style.STROKE);
			paint.setColor(FRAME_COLOR);
			paint.setStrokeWidth(dip2px(nPenWidth));
			
			rectf.set(newRect.left, newRect.top, newRect.left+r*2, newRect.top+r*2);
			canvas.drawArc(rectf, 180, 90, false, paint);
		
			rectf.set(nH-r*2, newRect.top, nH, newRect.top+r*2);
			canvas.drawArc(rectf, 270, 90, false, paint);
			
			rectf.set(nH, nHL-r*2, nH+r*2, nHL);
			canvas.drawArc(rectf, 90, 90, false, paint);
					
			rectf.set(newRect.right-r*2, nHL, newRect.right, nHL+r*2);
			canvas.drawArc(rectf, 270, 90, false, paint);
			
			rectf.set(newRect.right-r*2, newRect.bottom-r*2, newRect.right, newRect.bottom);
			canvas.drawArc(rectf, 0, 90, false, paint);
	
			rectf.set(newRect.left, newRect.bottom-r*2, newRect.left+r*2, newRect.bottom);
			canvas.drawArc(rectf, 90, 90, false, paint);
	
			canvas.drawLine(newRect.left+r, newRect.top, nH-r, newRect.top, paint); //上
			
			canvas.drawLine(nH, newRect.top+r, nH, nHL-r, paint); //中
			
			canvas.drawLine(nH+r, nHL, newRect.right-r, nHL, paint); //下
			
			canvas.drawLine(newRect.right, nHL+r, newRect.right, newRect.bottom-r, paint); //右
			
			canvas.drawLine(newRect.right-r, newRect.bottom, newRect.left+r, newRect.bottom, paint); //下
			
			canvas.drawLine(newRect.left, newRect.bottom-r, newRect.left, newRect.top+r, paint); //左
		}
		
		//文字
		paint.setStyle(Style.FILL);
		
		int nTextSize=dip2px(22);
		paint.setTextSize(nTextSize);
		String sButtonText1="浏览网页";
		int nlength=(int)paint.measureText(sButtonText1);
		// Centres the label between 0 and nH, the tab's horizontal span when newRect starts near
		// 0.
		int nDrawTextX=(nH-nlength)/2;
		// Baseline that centres the text vertically in the strip; at density 1 with top 1, nHL 41
		// and size 22 it is 1+9+22-2 = 30.
		int nDrawTextY=newRect.top+(nHL-newRect.top-nTextSize)/2+nTextSize-dip2px(2);
		// Highlight box behind the label while onTouchEvent reports the finger on this tab.
		if(m_nSleectButton==0)
		{
			paint.setColor(SELECT_COLOR);
			Rect tmpRect=new Rect(nDrawTextX-dip2px(4), nDrawTextY-nTextSize-dip2px(2), nDrawTextX+nlength+dip2px(4), nDrawTextY+dip2px(6));
			canvas.drawRect(tmpRect, paint);
		}		
		paint.setColor(TEXT_COLOR);
		canvas.drawText(sButtonText1, nDrawTextX, nDrawTextY, paint);
	}

	//右タブの枠
	private void DrawFrame2(Canvas canvas, Paint paint, Rect newRect, int nPenWidth, int nFillColor)
	{
		// Mirror of DrawFrame1: the raised tab is the right half of the strip, and the body's top
		// edge on the left runs along nHL.
		int r=dip2px(5);
		int nH=(newRect.right+newRect.left)/2;
		int nHL=newRect.top+dip2px(40);
		
		Path Line=new Path();
		Line.moveTo(newRect.left, nHL+r);
		Line.lineTo(newRect.left+r, nHL);
		Line.lineTo(nH-r, nHL);
		Line.lineTo(nH, nHL-r);
		Line.lineTo(nH, newRect.top+r);
		Line.lineTo(nH+r, newRect.top);
		Line.lineTo(newRect.right-r, newRect.top);
		Line.lineTo(newRect.right, newRect.top+r);
		Line.lineTo(newRect.right, newRect.bottom-r);
		Line.lineTo(newRect.right-r, newRect.bottom);
		Line.lineTo(newRect.left+r, newRect.bottom);
		Line.lineTo(newRect.left, newRect.bottom-r);
		Line.lineTo(newRect.left, nHL+r);
		
		RectF rectf=new RectF(newRect.left, nHL, newRect.left+r*2, nHL+r*2);
		Line.addArc(rectf, 180, 90);
		
		rectf.set(nH-r*2, nHL-r*2, nH, nHL);
		Line.addArc(rectf, 0, 90);
		
		rectf.set(nH, newRect.top, nH+r*2, newRect.top+r*2);
		Line.addArc(rectf, 180, 90);
				
		rectf.set(newRect.right-r*2, newRect.top, newRect.right, newRect.top+r*2);
		Line.addArc(rectf, 270, 90);
		
		rectf.set(newRect.right-r*2, newRect.bottom-r*2, newRect.right, newRect.bottom);
		Line.addArc(rectf, 0, 90);

		rectf.set(newRect.left, newRect.bottom-r*2, newRect.left+r*2, newRect.bottom);
		Line.addArc(rectf, 90, 90);

		{
			paint.setStyle(Style.FILL);
			paint.setColor(nFillColor);
			canvas.drawPath(Line, paint);
		}

		{
			paint.setStyle(Style.STROKE);
			paint.setColor(FRAME_COLOR);
			paint.setStrokeWidth(dip2px(nPenWidth));
			
			rectf.set(newRect.left, nHL, newRect.left+r*2, nHL+r*2);
			canvas.drawArc(rectf, 180, 90, false, paint);
		
			rectf.set(nH-r*2, nHL-r*2, nH, nHL);
			canvas.drawArc(rectf, 0, 90, false, paint);
			
			rectf.set(nH, newRect.top, nH+r*2, newRect.top+r*2);
			canvas.drawArc(rectf, 180, 90, false, paint);
					
			rectf.set(newRect.right-r*2, newRect.top, newRect.right, newRect.top+r*2);
			canvas.drawArc(rectf, 270, 90, false, paint);
			
			rectf.set(newRect.right-r*2, newRect.bottom-r*2, newRect.right, newRect.bottom);
			canvas.drawArc(rectf, 0, 90, false, paint);
	
			rectf.set(newRect.left, newRect.bottom-r*2, newRect.left+r*2, newRect.bottom);
			canvas.drawArc(rectf, 90, 90, false, paint);
	
			canvas.drawLine(newRect.left+r, nHL, nH-r, nHL, paint); //下
			
			canvas.drawLine(nH, nHL-r, nH, newRect.top+r, paint); //中
			
			canvas.drawLine(nH+r, newRect.top, newRect.right-r, newRect.top, paint); //上
			
			canvas.drawLine(newRect.right, newRect.top+r, newRect.right, newRect.bottom-r, paint); //右
			
			canvas.drawLine(newRect.right-r, newRect.bottom, newRect.left+r, newRect.bottom, paint); //下
			
			canvas.drawLine(newRect.left, newRect.bottom-r, newRect.left, nHL+r, paint); //左
		}
		
		//文字
		paint.setStyle(Style.FILL);
		
		int nTextSize=dip2px(22);
		paint.setTextSize(nTextSize);
		String sButtonText1="扫码安装";
		int nlength=(int)paint.measureText(sButtonText1);
		// Centres the label in the right half, between nH and 2*nH.
		int nDrawTextX=nH+(nH-nlength)/2;
		int nDrawTextY=newRect.top+(nHL-newRect.top-nTextSize)/2+nTextSize-dip2px(2);
		if(m_nSleectButton==1)
		{
			paint.setColor(SELECT_COLOR);
			Rect tmpRect=new Rect(nDrawTextX-dip2px(4), nDrawTextY-nTextSize-dip2px(2), nDrawTextX+nlength+dip2px(4), nDrawTextY+dip2px(6));
			canvas.drawRect(tmpRect, paint);
		}		
		paint.setColor(TEXT_COLOR);
		canvas.drawText(sButtonText1, nDrawTextX, nDrawTextY, paint);
	}
	
	/**
	 * Switches tab 2's image between the test and the normal barcode and redraws.
	 */
	void SetTestFlag(boolean bForTestFlag)
	{
		m_bTestFlag=bForTestFlag;
		invalidate();
	}
	
	/**
	 * Only stores the choice; with no invalidate here, it shows on the next onDraw.
	 */
	void SetPortrait(boolean bScreen_portrait)
	{
		m_bScreen_portrait= bScreen_portrait;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if(m_bScreen_portrait) //portrait
			DrawUpRightView(canvas);
		else
			DrawHorizontalView(canvas); //landscape
	}
	
	/**
	 * Landscape layout: tabs stacked in a 40dp strip on the left, with the barcode square centred
	 * in the remaining area.
	 */
	void DrawHorizontalView(Canvas canvas)
	{
		Paint paint=new Paint();
		Rect newRect;
		int nH, nHL, nw, nHeight; 
		int nPenWidth=2;
		
		nw=this.getWidth();
		nHeight=this.getHeight();
		
		newRect=new Rect(0+dip2px(1), 0+dip2px(1), nw-dip2px(1), nHeight-dip2px(1));
		
		//タブは左側に縦並び
		nH=(newRect.bottom+newRect.top)/2;
		// nH splits the strip vertically and nHL is its right edge.
		nHL=newRect.left+dip2px(40);
		
		// Hit areas in screen coordinates: tab 1 is the lower half of the strip, tab 2 the upper
		// half, matching where the rotated frames land.
		buttonRect1.set(0, nH, nHL, nHeight);
		buttonRect2.set(0, 0, nHL, nH);
				
		{
			// Side is the smaller of the height and the width right of the strip, minus 12dp; at
			// 800x480 px and density 1 it is 468, placed at x 186, y 6.
			int temp_size=nw-dip2px(40);
			if(nHeight<nw-dip2px(40)) temp_size=nHeight;
			temp_size=temp_size-dip2px(12);
			int start_x=dip2px(40)+(nw-dip2px(40)-temp_size)/2;
			int start_y=(nHeight-temp_size)/2;
			m_imageRect=new Rect(start_x, start_y, start_x+temp_size, start_y+temp_size);
		}
		
		// The tab that is not selected is drawn first in the darker colour, and the selected tab
		// last in the lighter one, so its body covers the other's and only the other's tab stays
		// visible.
		if(m_TableSelect==0)
		{
			int nX=0, nY=newRect.bottom;
			
			// Rotating -90 degrees about (0, bottom) maps canvas point (u, v) to screen (v -
			// bottom, bottom - u). tempRect, newRect with width and height swapped and shifted
			// down by bottom, then puts its tab strip along the left side and its left half at the
			// bottom.
			canvas.rotate(-90, nX, nY);
			
			Rect tempRect=new Rect(newRect.left, newRect.top+nY, newRect.bottom, newRect.right+nY);
				
			DrawFrame2(canvas, paint, tempRect, nPenWidth, BACKGROUND_COLOR2);
			
			DrawFrame1(canvas, paint, tempRect, nPenWidth, BACKGROUND_COLOR1);
					
			// Undo the rotation so the bitmap is drawn upright in screen coordinates.
			canvas.rotate(90, nX, nY);
			
			ChartApplication chartApplication=(ChartApplication)this.nowcontext.getApplicationContext();
			// ID -1 gives no resource fallback: with the image file missing, getBitmap returns its
			// 64x64 placeholder.
			Bitmap icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcode1");
	    	Rect rfloat=new Rect(0, 0, icon.getWidth(), icon.getHeight());
			canvas.drawBitmap(icon, rfloat, m_imageRect, paint);
		}
		else
		{
			int nX=0, nY=newRect.bottom;
			
			canvas.rotate(-90, nX, nY);

			Rect tempRect=new Rect(newRect.left, newRect.top+nY, newRect.bottom, newRect.right+nY);
			
			DrawFrame1(canvas, paint, tempRect, nPenWidth, BACKGROUND_COLOR2);
			
			DrawFrame2(canvas, paint, tempRect, nPenWidth, BACKGROUND_COLOR1);
			
			canvas.rotate(90, nX, nY);
			
			ChartApplication chartApplication=(ChartApplication)this.nowcontext.getApplicationContext();
			Bitmap icon;
			if(m_bTestFlag)
				icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcodet");
			else
				icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcode2");
	    	Rect rfloat=new Rect(0, 0, icon.getWidth(), icon.getHeight());
			canvas.drawBitmap(icon, rfloat, m_imageRect, paint);
		}
	}
	
	/**
	 * Portrait layout: tabs side by side in a 40dp strip across the top, barcode square centred
	 * below, with no canvas rotation.
	 */
	void DrawUpRightView(Canvas canvas)
	{
		Paint paint=new Paint();
		Rect newRect;
		int nH, nHL, nw;
		int nPenWidth=2;
			
		nw=this.getWidth();
		// Here nH is the view height; below, nHL is the horizontal midpoint and nH1 the strip's
		// bottom edge.
		nH=this.getHeight();
		
		newRect=new Rect(0+dip2px(1), 0+dip2px(1), nw-dip2px(1), nH-dip2px(1));
		
		//タブは上側に横並び
		nHL=(newRect.right+newRect.left)/2;
		int nH1=newRect.top+dip2px(40);
		
		// Tab 1 is the left half of the strip, tab 2 the right half.
		buttonRect1.set(0, 0, nHL, nH1);
		buttonRect2.set(nHL, 0, nw, nH1);

		{
			// Side is the smaller of the width and the height below the strip, minus 12dp, centred
			// in that area.
			int temp_size=nH-dip2px(40);
			if(nw<nH-dip2px(40)) temp_size=nw;
			temp_size=temp_size-dip2px(12);
			int start_y=dip2px(40)+(nH-dip2px(40)-temp_size)/2;
			int start_x=(nw-temp_size)/2;
			m_imageRect=new Rect(start_x, start_y, start_x+temp_size, start_y+temp_size);
		}
		// Same draw order as landscape: the selected tab is drawn last, in the lighter colour.
		if(m_TableSelect==0)
		{
			DrawFrame2(canvas, paint, newRect, nPenWidth, BACKGROUND_COLOR2);
			
			DrawFrame1(canvas, paint, newRect, nPenWidth, BACKGROUND_COLOR1);
			
			ChartApplication chartApplication=(ChartApplication)this.nowcontext.getApplicationContext();
			Bitmap icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcode1");
	    	Rect rfloat=new Rect(0, 0, icon.getWidth(), icon.getHeight());
			canvas.drawBitmap(icon, rfloat, m_imageRect, paint);
		}
		else
		{
			DrawFrame1(canvas, paint, newRect, nPenWidth, BACKGROUND_COLOR2);
			
			DrawFrame2(canvas, paint, newRect, nPenWidth, BACKGROUND_COLOR1);
			
			ChartApplication chartApplication=(ChartApplication)this.nowcontext.getApplicationContext();
			Bitmap icon;
			if(m_bTestFlag)
				icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcodet");
			else
				icon = chartApplication.getBitmap(nowcontext, -1, "R.drawable.d2barcode2");
	    	Rect rfloat=new Rect(0, 0, icon.getWidth(), icon.getHeight());
			canvas.drawBitmap(icon, rfloat, m_imageRect, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bRet=true;
		int event_x=(int)(event.getX()+0.5); 	
		int event_y=(int)(event.getY()+0.5);
		
		// Multi-touch events fall through to return false.
		if(event.getPointerCount()==1)
		{
			// A press outside both tabs is not consumed, so the view receives no further events
			// from that gesture.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(buttonRect1.contains(event_x, event_y) || buttonRect2.contains(event_x, event_y))
				{
					beforeX=(float)event_x;
					beforeY=(float)event_y;
					bTouchDown=true;
					if(buttonRect1.contains(event_x, event_y))
					{
						m_nSleectButton=0;
					}
					else if(buttonRect2.contains(event_x, event_y))
					{
						m_nSleectButton=1;
					}
					invalidate();
			    	return bRet;
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				// The highlight follows the finger and clears while the finger is outside both
				// tabs.
				if(bTouchDown)
				{
					m_nSleectButton=-1;
					if(buttonRect1.contains(event_x, event_y))
					{
						m_nSleectButton=0;
					}
					else if(buttonRect2.contains(event_x, event_y))
					{
						m_nSleectButton=1;
					}
					invalidate();
			    	return bRet;
				}
			}	
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(bTouchDown)
				{
		    		bTouchDown=false;
					m_nSleectButton=-1;
					afterX=(float)event_x;
					afterY=(float)event_y;
					// Counts as a tap only within mTouchSlop on both axes; with slop 16, a press
					// at (10,10) and release at (20,14) give 10 and 4, so the tab under the
					// release point is selected.
					if( Math.abs(afterX-beforeX) < mTouchSlop && Math.abs(afterY-beforeY) < mTouchSlop)
					{
						if(buttonRect1.contains(event_x, event_y))
						{
							m_TableSelect=0;
						}
						else if(buttonRect2.contains(event_x, event_y))
						{
							m_TableSelect=1;
						}
					}
					// Redraws even when no tab changed, so the highlight is removed.
					invalidate();
			    	return bRet;
				}
			}	
			else if(event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				// Cancel drops the press state and highlight without switching tabs, and the event
				// is reported as not consumed.
				if(bTouchDown)
				{
					bTouchDown=false;
					m_nSleectButton=-1;
					invalidate();
				}
			}
		}
		return false;
	}
}
