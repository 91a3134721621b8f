/*
 * Draws 24 mark icons in a 4-row by 6-column grid and tracks the cell under the finger as the
 * selection. Cell n is at row n / 6 and column n % 6, and -1 means no selection. DOWN, MOVE and a
 * tap-like UP all run the same hit test, so the highlight follows the finger. A fast, mostly
 * horizontal UP instead reports a swipe and keeps the selection from the last DOWN or MOVE. All
 * sizes are in dp and are converted with dip2px using the display density.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;

public class MarkSelIconView extends View 
{
	/**
	 * Only wParam -1 is sent here, for a horizontal swipe, with lParam 1 for right and -1 for
	 * left.
	 */
	public interface OnCommandListener {
		void OnCommand(int wParam, int lParam);
	};
	
	private OnCommandListener mCommand = null;
	
	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}
	
	/**
	 * The constructor replaces this with the real display density.
	 */
	float m_fDensity = 3.0f; // 图形的密度
	 
	/**
	 * Highlighted cell, 0 to 23, or -1 for none.
	 */
	private int     m_nSelectedIconNo = -1;
	
	private final int BACKGROUND_COLOR 		= 0xffF7F7F7; 
	private final int LINE_COLOR 			= 0xffc0c0c0;
	private final int SEL_BACKGROUND_COLOR	= 0xff63BFE2;
	
	/**
	 * Each cell pitch adds one dp for the grid line, so at density 3 a column steps by dip2px(48)
	 * = 144 pixels.
	 */
	private int       m_subwidth  	= 47; //单个按钮宽
	private int       m_subheight 	= 54; //单个按钮高
	/**
	 * Size in dp of the box each icon bitmap is scaled into, centred in its cell.
	 */
	private int       m_markwidth   = 23;
	private int       m_markHeight 	= 45;
	private boolean   bTouchDown 	= false;  
	private VelocityTracker vTracker = null;  
	
	private final float MIN_MOUSEMOVE_SPEED = 1000f;	 //判断拖动的最小速度
	private int 	  mTouchSlop;  	//滑动时打算忽略的移动
	private int 	  beforeX,beforeY,afterX,afterY;    //保存上次滑动的X、Y坐标	
	
	private Context nowcontext;

	/**
	 * Drawable ids in grid order: index i*6+j holds the icon for row i, column j.
	 */
	private int[] m_nMarkSourceID;
	
	public MarkSelIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		nowcontext = context;
		
		m_fDensity = nowcontext.getResources().getDisplayMetrics().density;
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); 
		this.setFocusableInTouchMode(true);
	
		m_nMarkSourceID = new int[24];
		m_nMarkSourceID[0] = R.drawable.ic_mark1;
		m_nMarkSourceID[1] = R.drawable.ic_mark2;
		m_nMarkSourceID[2] = R.drawable.ic_mark3;
		m_nMarkSourceID[3] = R.drawable.ic_mark4;
		m_nMarkSourceID[4] = R.drawable.ic_mark5;
		m_nMarkSourceID[5] = R.drawable.ic_mark6;
		m_nMarkSourceID[6] = R.drawable.ic_mark7;
		m_nMarkSourceID[7] = R.drawable.ic_mark8;
		m_nMarkSourceID[8] = R.drawable.ic_mark9;
		m_nMarkSourceID[9] = R.drawable.ic_mark10;
		m_nMarkSourceID[10] = R.drawable.ic_mark11;
		m_nMarkSourceID[11] = R.drawable.ic_mark12;
		m_nMarkSourceID[12] = R.drawable.ic_mark13;
		m_nMarkSourceID[13] = R.drawable.ic_mark14;
		m_nMarkSourceID[14] = R.drawable.ic_mark15;
		m_nMarkSourceID[15] = R.drawable.ic_mark16;
		m_nMarkSourceID[16] = R.drawable.ic_mark17;
		m_nMarkSourceID[17] = R.drawable.ic_mark18;
		m_nMarkSourceID[18] = R.drawable.ic_mark19;
		m_nMarkSourceID[19] = R.drawable.ic_mark20;
		m_nMarkSourceID[20] = R.drawable.ic_mark21;
		m_nMarkSourceID[21] = R.drawable.ic_mark22;
		m_nMarkSourceID[22] = R.drawable.ic_mark23;
		m_nMarkSourceID[23] = R.drawable.ic_mark24;
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 47 dp at density 2.625 is 123.375; adding 0.5 and
	 * truncating gives 123.
	 */
	private int dip2px(float dp) {
		return (int) (dp * m_fDensity + 0.5);
	}

	
	//设置选择的图标号
	void SelectedIconNo(int iconNo) {		
		// invalidate makes onDraw repaint the highlight at the new index.
		m_nSelectedIconNo = iconNo;
		invalidate();
	}
		
	//获取选择的图标号
	int GetSelectedIconNo() {
		return m_nSelectedIconNo;
	}
  			
	@Override
	protected void onDraw(Canvas canvas) {
		int i, j;		
			
		super.onDraw(canvas);
		Paint m_Paint = new Paint();
		//设置填充模式
		m_Paint.setStyle(Paint.Style.FILL);	
		//背景颜色
		m_Paint.setColor(BACKGROUND_COLOR);
		Rect rc = new Rect(0,0,getWidth(),getHeight()); 		
		canvas.drawRect(rc, m_Paint);
		m_Paint.setStyle(Paint.Style.STROKE); 
		
		m_Paint.setStrokeWidth(dip2px(1));
		//横线
		m_Paint.setColor(LINE_COLOR);
		// Three horizontal lines split the four rows and five vertical lines split the six
		// columns. Each line sits one dp before the next cell starts, so at density 3 the first
		// vertical line is at 144 - 3 = 141.
		for (int k = 1; k < 4; k++) 
			canvas.drawLine(0, dip2px(m_subheight+1)*k-dip2px(1), 
					getWidth(), dip2px(m_subheight+1)*k-dip2px(1), m_Paint);
		//竖线
		for (int k = 1; k < 6; k++) 
			canvas.drawLine(dip2px(m_subwidth+1)*k-dip2px(1), 0,
					dip2px(m_subwidth+1)*k-dip2px(1), getHeight(), m_Paint);	
				
		Rect rectSource = new Rect();
		Rect rectDest = new Rect();
		
		// 循环画图标
		for(i = 0 ; i < 4; i ++) {
			for(j = 0; j < 6; j ++) { 		
				m_Paint.setStyle(Paint.Style.FILL);	
				// Only the selected cell gets a filled background, m_subwidth by m_subheight dp.
				// It is drawn before the icon so the icon stays on top.
				if (m_nSelectedIconNo == i*6+j) {
					//选中的图标		
					m_Paint.setColor(SEL_BACKGROUND_COLOR);

					int left = dip2px(m_subwidth+1)*j; 
					int right = dip2px(m_subwidth+1)*j + dip2px(m_subwidth);
					rectDest.set(left, dip2px(m_subheight+1)*i, right, dip2px(m_subheight+1)*i + dip2px(m_subheight));
					
					canvas.drawRect(rectDest, m_Paint);
				}  
					
				// Integer division centres the icon: it sits (47 - 23) / 2 = 12 dp in from the
				// cell's left edge and (54 - 45) / 2 = 4 dp down from its top.
				int left = dip2px(m_subwidth+1)*j+dip2px((m_subwidth - m_markwidth)/2); 
				int right = dip2px(m_markwidth) + left;
				int top = dip2px(m_subheight+1)*i+dip2px((m_subheight - m_markHeight)/2); 
				int bottom = dip2px(m_markHeight) + top;
						
				//显示图标
				InputStream is=nowcontext.getResources().openRawResource(m_nMarkSourceID[i*6+j]);
				Bitmap bitmap=BitmapFactory.decodeStream(is); 
				try { is.close(); } catch (IOException e) { }
				//绘制图片
				rectSource.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				rectDest.set(left, top, right ,bottom);
				canvas.drawBitmap(bitmap,rectSource,rectDest,m_Paint);				
			}			
		}		 		
	}
	
    /**
     * Writes this view's top-left as the offset reported by getGlobalVisibleRect, the same
     * coordinate space as rcMarkSel.
     */
    private void getCurrentLeftTopOnScreen(int location[]) {
    	Point ptWindow = new Point();
    	this.getGlobalVisibleRect(new Rect(), ptWindow);
    	location[0] = ptWindow.x;
    	location[1] = ptWindow.y;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		Rect rcMarkSel = new Rect();
		
    	int m_Location[] = new int[2];
    	
	    Rect rcItem = new Rect();				 
		     
		this.getGlobalVisibleRect(rcMarkSel);	 
		getCurrentLeftTopOnScreen(m_Location);				
		
		// Event coordinates are offset by the view's place in the window, which is the same origin
		// the cell rectangles below are built from.
		int x = (int) (event.getX() + 0.5) + m_Location[0];
		int y = (int) (event.getY() + 0.5) + m_Location[1];
		
		// 只处理单点触摸
	   	if(event.getPointerCount() != 1) {
   			// Multi-pointer events are not handled, and bTouchDown keeps its value, so a later
   			// single-pointer event continues the gesture.
   			return false;
   		}
	   	
	   	if(event.getAction() == MotionEvent.ACTION_DOWN) { 
			 // A DOWN outside the visible rectangle is not claimed and starts no gesture.
			 if(rcMarkSel.contains(x, y) == true) {
   			   	if(vTracker == null)
   		  			vTracker = VelocityTracker.obtain(); 
   		  		else
   			  		vTracker.clear(); 
   		  		vTracker.addMovement(event);
				beforeX = x;
				beforeY = y;
				bTouchDown = true;
				// Clearing first means a touch outside all 24 cells leaves nothing selected.
				m_nSelectedIconNo = -1;
				invalidate();
				
				// Hit cells span the full pitch, one dp wider and taller than the drawn highlight.
				// Rect.contains excludes the right and bottom edges, so neighbouring cells never
				// both match. The break leaves only the inner loop, and later rows find no match.
				// At density 3 with the view at 0,0, x = 300 lands in column 2, since 288 <= 300 <
				// 432.
				for(int i = 0; i < 4; i ++) {
					for(int j = 0; j < 6; j ++) {
						int left = m_Location[0] + dip2px(m_subwidth+1)*j; 										
    					int right = left + dip2px(m_subwidth+1);										 
    					int top = m_Location[1] + dip2px(m_subheight+1)*i; 										
						int bottom = top + dip2px(m_subheight+1);
    					rcItem.set(left, top, right, bottom);			 
					 	if(rcItem.contains(x, y) == true) {
							m_nSelectedIconNo = i*6 + j;
			    			invalidate();
			    			break;
					 	} 
					}
				} 						
				return true;
			} 
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			// While dragging, the highlight moves to the cell under the finger.
			if(bTouchDown) {
				vTracker.addMovement(event); 
				
				m_nSelectedIconNo = -1;				
				invalidate();
				for(int i = 0; i < 4; i ++) {
					for(int j = 0; j < 6; j ++) {
						int left = m_Location[0] + dip2px(m_subwidth+1)*j; 										
    					int right = left + dip2px(m_subwidth+1);										 
    					int top = m_Location[1] + dip2px(m_subheight+1)*i; 										
						int bottom = top + dip2px(m_subheight+1);
    					rcItem.set(left, top, right, bottom);			 
					 	if(rcItem.contains(x, y) == true) {
							m_nSelectedIconNo = i*6 + j;
			    			invalidate();
			    			break;
					 	} 
					}
				} 								
				return true;		
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) { 
			if(bTouchDown) { 				
				afterX = x;
				afterY = y;
				bTouchDown = false;
				vTracker.addMovement(event);
    			// Velocity in pixels per second, compared with MIN_MOUSEMOVE_SPEED.
    			vTracker.computeCurrentVelocity(1000);
    			
	  			// 当滑动距离小于mTouchSlop值时，判定为点击事件
	  			if(Math.abs(afterX - beforeX) < mTouchSlop && Math.abs(afterY - beforeY) < mTouchSlop) {
					// A tap selects the cell under the release point.
					m_nSelectedIconNo = -1;				
					invalidate();
					for(int i = 0; i < 4; i ++) {
						for(int j = 0; j < 6; j ++) {
							int left = m_Location[0] + dip2px(m_subwidth+1)*j; 										
	    					int right = left + dip2px(m_subwidth+1);										 
	    					int top = m_Location[1] + dip2px(m_subheight+1)*i; 										
							int bottom = top + dip2px(m_subheight+1);
	    					rcItem.set(left, top, right, bottom);			 
						 	if(rcItem.contains(x, y) == true) {
								m_nSelectedIconNo = i*6 + j;
				    			invalidate();
				    			break;
						 	} 
						}
					} 		
	  				return true;
	  			}	    					    				
	  			else {
		  			int xDistance = Math.abs(afterX-beforeX);
		   			int yDistance = Math.abs(afterY-beforeY);
		   			// The move must be within about 30 degrees of horizontal (1.7321 is roughly
		   			// the square root of 3), longer than three touch slops, and faster than 1000
		   			// pixels per second in X. For a 90-pixel X move, Y may be at most 51 pixels.
		   			if(xDistance > yDistance * 1.7321								// x移动的距离要大于y移动的距离 
	    					&& xDistance > 3 * mTouchSlop							// x移动距离要大于mTouchSlop的3倍 
	    					&& Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {		// x方向移动速度超过某一值 
		    			// Direction depends only on where the finger was released relative to
		    			// where it went down; the listener decides what a swipe does.
		    			if(afterX > beforeX) { 
		    				// 向右滑动
		    				mCommand.OnCommand(-1, 1); 
		    			} else { 
		    				// 向左滑动 
		    				mCommand.OnCommand(-1, -1); 
		    			}
		    			return true;
		    		}
	  			}
	  			
	  			// A drag that is neither a tap nor a swipe selects the cell under the release
	  			// point, as a tap does.
	  			m_nSelectedIconNo = -1;				
	  			invalidate();
				for(int i = 0; i < 4; i ++) {
					for(int j = 0; j < 6; j ++) {
						int left = m_Location[0] + dip2px(m_subwidth+1)*j; 										
    					int right = left + dip2px(m_subwidth+1);										 
    					int top = m_Location[1] + dip2px(m_subheight+1)*i; 										
						int bottom = top + dip2px(m_subheight+1);
    					rcItem.set(left, top, right, bottom);			 
					 	if(rcItem.contains(x, y) == true) {
							m_nSelectedIconNo = i*6 + j;
			    			invalidate();
			    			break;
					 	} 
					}
				} 		
				return true;
	  		}
		}    
		
		// Unclaimed events, including MOVE and UP with no gesture in progress, are reported as not
		// handled.
		return false;
	}	
	
}
