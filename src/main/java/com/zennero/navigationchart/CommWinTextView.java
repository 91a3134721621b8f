/*
 * Buffers incoming text, possibly in partial chunks, into a capped list of lines and paints the
 * newest ones that fit, wrapped to the view width. Text size, line height and margins all go
 * through dip2px, so the shared m_fScale factor zooms everything drawn. Touch input drives two
 * gestures that report back through OnCommandListener: a fast horizontal one-finger swipe, and a
 * two-finger pinch that sets m_fScale. While a pinch is active, m_bEnableScroll is cleared, so
 * AppendStringLine drops incoming text until the fingers lift or the gesture is cancelled.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class CommWinTextView extends View {

	/**
	 * Receives gesture results: id 1 when a pinch ends, with the new scale; id 2 for a rightward
	 * swipe and id 3 for a leftward one, both with the current scale.
	 */
	public interface OnCommandListener {
		void OnCommand(int nId, float fScale);
	}
		
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	private float beforeLenght;
	private float afterLenght;
	private float beforeWndX;
	private float beforeWndY;
	private float m_centerX;
	private float m_centerY;
	private float m_fOldScale;
	private long afterTime;
	private VelocityTracker vTracker=null;
	
	/**
	 * Minimum horizontal speed, in pixels per second, for a swipe to count as a command.
	 */
	private final float MIN_MOUSEMOVE_SPEED=1600;
	
	
	private int mTouchSlop;
	

	/**
	 * Converts dp to pixels, including the zoom factor; with density 3 and scale 1.5, 14 dp gives
	 * 14*3*1.5+0.5 = 63.5, truncated to 63 px.
	 */
	private  int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity *m_fScale+ 0.5f);
	}

	
	/**
	 * Completed lines, oldest first, never more than 80 after an append.
	 */
	private ArrayList<String> m_StringLineList = null;
	/**
	 * Text after the last newline, held until a later chunk completes the line.
	 */
	private String m_LastString; 

	private final int nTextSize=13;
	
	private final int TEXTITEM_COLOR=0xFFE0E0E0;
	
	/**
	 * Set on every append and read by onDraw: true paints all lines white, false paints them gray.
	 */
	private boolean m_bBlueTooth=false;   
	/**
	 * When false, AppendStringLine discards its input instead of buffering it.
	 */
	boolean m_bEnableScroll = true;
	private boolean m_bOldEnableScroll = false;
	private boolean bTouchDown=false;
	private boolean bTouchZoomDown=false;
	
	private OnCommandListener mCommand = null;

	float m_fDensity = 3;
	/**
	 * Zoom factor multiplied into every dp conversion; the pinch gesture keeps it between 1.0 and
	 * 2.5.
	 */
	float m_fScale = 1.5f;

	
	public void setOnCommandListener( OnCommandListener commandListener) {  
	       mCommand = commandListener;  
	} 	

	public CommWinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		m_fDensity = dm.density; 
		
        mTouchSlop= ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setFocusableInTouchMode(true);
		m_StringLineList = new ArrayList<String>();
		
		m_LastString = new String();
	}
	
	void SetCommWinScale(float fScale) {
		m_fScale = fScale;
	}
	

	void AppendStringLine(String str,boolean bIsBluetooth) {
		// Text arriving while scrolling is disabled is lost, not queued.
		if(!m_bEnableScroll) return;
		
		m_bBlueTooth = bIsBluetooth;
		
		m_LastString +=str;
		
		// Splits off every complete line; e.g. "AB\r\nC" adds "AB" (the CR is dropped) and leaves
		// "C" pending.
		while(!m_LastString.isEmpty()) {
			int nPos = m_LastString.indexOf('\n');
			if(nPos>=1) {
				String strItem;
				if(m_LastString.charAt(nPos-1)=='\r')
					strItem = m_LastString.substring(0, nPos-1);
				else strItem = m_LastString.substring(0, nPos);
				m_LastString = m_LastString.substring(nPos+1);					
				m_StringLineList.add(strItem);
			}
     		else if(nPos==0) {
				// A newline at the very start produces an empty line.
				m_LastString = m_LastString.substring(nPos+1);					
				m_StringLineList.add("");
			}
			else break;
		}
		// Drops the oldest lines first so the list holds at most 80.
		while (m_StringLineList.size()>80) {
			m_StringLineList.remove(0);
		}
		invalidate();
		
	}


	void Clear() {
		m_StringLineList.clear();
		m_LastString ="";
		invalidate();
	}

	void SetEnableScroll(boolean bEnable){
		m_bEnableScroll = bEnable;
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Row pitch in pixels; it scales with m_fScale along with the text size.
		int nLineH = dip2px(14);
		
	       Paint mPaint = new Paint();		
			mPaint.setStyle(Paint.Style.FILL);
			if(m_bBlueTooth) {
				mPaint.setColor(Color.WHITE);
			}
			else {
				mPaint.setColor(0xFF606060);
			}
			mPaint.setTextSize(dip2px(nTextSize));
			
		int nWidth = getWidth();
		int nHeight = getHeight();

		String strString = new String();		
		int nSize = m_StringLineList.size();
		
		if(nSize<=0) return;
		
		int nCount=0;
		int i,j,nLen,nLines;
			
			// Walks back from the newest line, counting wrapped display rows, to find the first
			// line to draw.
			for( i=nSize-1;i>=0;i--) {
				strString = m_StringLineList.get(i);
				nLen = strString.length();
				if(nLen>0) {
					String strSubStr="";
					for(j=0;j<nLen;j++) {
						char ch = strString.charAt(j);
						strSubStr +=ch;
						// Uses the same wrap rule as the drawing loop (width minus 8 dp), so the
						// row count matches what is painted.
						if(mPaint.measureText(strSubStr)>=nWidth-dip2px(8)) {
							nCount +=1;
							strSubStr = "";
							strSubStr +=ch;
						}
					}
					nCount +=1;
				}
				else nCount+=1;
				// Stops once the rows reach the capacity minus one; e.g. height 630 and row pitch
				// 63 give 9 rows.
				if(nCount>=nHeight/nLineH-1) {
					// If the last line pushed past capacity, it is skipped and drawing starts at
					// the next one, unless it is the newest line.
					if(nCount>nHeight/nLineH-1 && i<nSize-1) i++;
					break;
				}
			}
			// all lines fit: draw from the first one
			if(i<0) i=0;
			
			int nX=dip2px(6);
			int y=0;
			
			// The first baseline sits one text size below the top edge.
			y +=dip2px(nTextSize);
			
			 for(;i<nSize;i++) {
					 strString = m_StringLineList.get(i);
					 nLen = strString.length();
					   // An empty line still uses one row of vertical space.
					   if(nLen<=0) {
						   y +=nLineH;
							  continue;					   
					   }
					   
						 String strSubStr = "";					 
						   for(j=0;j<nLen;j++) {
							   char ch = strString.charAt(j);
							   strSubStr +=ch;
							   // When the added character crosses the limit, the text before it is
							   // drawn and that character starts the next row.
							   if(mPaint.measureText(strSubStr)>=nWidth-dip2px(8)) {
								   canvas.drawText(strSubStr.substring(0, strSubStr.length()-1), nX,y, mPaint);
								   strSubStr = "";
								   strSubStr +=ch;
								   y +=nLineH;						
							   }							   							   
						   }
						   canvas.drawText(strSubStr, nX,y, mPaint);
						   y +=nLineH;						
			 }		
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Rounds to the nearest pixel instead of truncating.
        int x = (int) (event.getX() + 0.5f);
        int y = (int) (event.getY() + 0.5f);
		  // Single-pointer events track a possible swipe; two-pointer events handle pinch zoom.
		  if(event.getPointerCount()==1)	{			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            beforeX = x;
	            beforeY = y;	            
	            if (vTracker == null) {
	                vTracker = VelocityTracker.obtain();
	            } else
	            {
	                vTracker.clear();
	            }
	            vTracker.addMovement(event);
	            bTouchDown = true;
	            return true;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(bTouchDown)  {					
		            vTracker.addMovement(event);					
		            return true;
				}
				else return false;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				if(bTouchDown) {
		            float moveSpeed = 0;
		            vTracker.addMovement(event);
		            // Velocity is computed per 1000 ms, i.e. in pixels per second, to compare with
		            // MIN_MOUSEMOVE_SPEED.
		            vTracker.computeCurrentVelocity(1000);
		             
		            afterX = x;
		            afterY = y;

		            bTouchDown = false;
		            
		            // Movement under the touch slop on both axes counts as a tap and produces no
		            // command.
		            if(Math.abs(afterX-beforeX)>=mTouchSlop || Math.abs(afterY-beforeY)>=mTouchSlop) {
			            	   // |dx| > 1.7321*|dy| keeps the swipe within about 30 degrees of
			            	   // horizontal, and it must also travel more than three slops.
			            	   if(Math.abs(afterX-beforeX)>1.7321*Math.abs(afterY-beforeY) && Math.abs(afterX-beforeX)>mTouchSlop*3){
			                     moveSpeed = Math
			                             .abs(vTracker.getXVelocity());
					                if (moveSpeed >MIN_MOUSEMOVE_SPEED) {						        
						                 if(afterX>beforeX)  {
						                	 mCommand.OnCommand(2,m_fScale);	                	
						                 }
						                 else {
						                	  mCommand.OnCommand(3,m_fScale);		                	
						                 }
					                }		                   		                   
					                return true;					           			                	
			                }			           			                
		            	}				                		                
		            // A completed one-finger gesture is consumed even when it fires no command.
		            return true;
		           }
				else return false; 
			}    
			else return false;
		}
		  else if(event.getPointerCount()==2)	 {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
		
			float dx = x2-x1;
			float dy = y2-y1;

			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				// A cancelled pinch restores the scale and scroll state saved when it began.
				if(bTouchZoomDown) {
					bTouchZoomDown = false;
					m_fScale = m_fOldScale;
					m_bEnableScroll = m_bOldEnableScroll;
					invalidate();
					return true;
				}
				else return false;
			// Lifting either finger ends the pinch and reports the final scale.
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_1_UP:					//多点模式下的松开
				if(bTouchZoomDown) {
					bTouchZoomDown = false;
					mCommand.OnCommand(1,m_fScale);
					invalidate();	
					m_bEnableScroll = m_bOldEnableScroll;
					return true;
				}
				else return false;
			case MotionEvent.ACTION_POINTER_2_DOWN:					//多点模式下的按下
				// A pinch starts only if a one-finger press is already tracked; that press is
				// turned into the pinch, so no swipe fires for it.
				if(bTouchDown) {				
					m_bOldEnableScroll = m_bEnableScroll;
					m_bEnableScroll = false;
					
					bTouchZoomDown=true;
					bTouchDown=false;
					// Finger spacing at the start of the pinch, the base for the zoom ratio.
					beforeLenght = (float) Math.sqrt(dx * dx + dy * dy);
					m_centerX = (x1+x2) /2.0f;
					m_centerY = (y1+y2) /2.0f;
					m_fOldScale = m_fScale;
					return true;
				}
				else return false;
			case MotionEvent.ACTION_MOVE:				//双指移动

				if(bTouchZoomDown) {
					afterLenght = (float) Math.sqrt(dx * dx + dy * dy);
					
					// Scale follows the spacing ratio; e.g. 200 px growing to 300 px from scale
					// 1.5 gives 2.25, and 400 px would give 3.0, clamped to 2.5.
					float change = afterLenght/beforeLenght;
					float newscale = m_fOldScale * change;
					if(newscale<1.0) 	newscale = 1.0f;
					if(newscale>2.5)   newscale = 2.5f;
					m_fScale = newscale;
					invalidate();
					return true;
				}
				else return false;
			}	
		}
		  	     
   	  return false;
	}

		
}
