/*
 * A touch panel that draws up to five rounded buttons in the bottom corners of the view and
 * reports taps to a listener. onDraw lays out each button from the view size in scaled dips and
 * stores its bounds in rect1 to rect5. onTouchEvent hit-tests those bounds, so a button can only
 * be hit after it has been drawn at least once. A press selects and shades a button, and a move
 * re-selects whatever button is under the finger. A release within the touch slop of the press
 * posts message 512 with the button index in arg1, and the handler passes that index and the view
 * stored by OpenWindow to the listener.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;

public class StartButtonView extends View 
{
	/**
	 * The handler calls this directly, so it must be set before the first tap is released.
	 */
	private OnCommandListener mCommand = null;
		
    public interface OnCommandListener 
    {
        /**
         * commandWhat is the button index 0 to 4, in the same order as rect1 to rect5, and view is
         * whatever OpenWindow last stored.
         */
        void OnCommand(int commandWhat, View view);
    }
    
    public void setOnCommandListener(OnCommandListener l) 
    {
        mCommand = l;
    }	

    /**
     * Press and release positions in pixels; their difference decides whether a release counts as
     * a tap.
     */
    private float afterX;
    private float afterY;
    private float beforeX;
    private float beforeY;

    /**
     * Handed back unchanged with every command; it is null until OpenWindow is called.
     */
    private View m_view=null;
    private boolean m_bShowPortrait = true;
    private boolean m_bHelpButton = false;
    /**
     * Delivers tap commands through the message queue, so the listener runs after onTouchEvent has
     * returned rather than inside it.
     */
    private Handler handler = null;
    
	private final int FRAMELINE_COLOR = 0xFFA0A0A0;
	private final int BACKGROUND_COLOR = 0x10000000;
	private final int SEL_BACKGROUND_COLOR = 0x40000000;
	private final int TEXT_COLOR = 0xFF808080;
	/**
	 * Index of the button drawn with the darker selection fill, or -1 for none; touch handling
	 * writes it and onDraw reads it.
	 */
	private int m_nSelected = -1;
	/**
	 * Chooses which ship-button layer turns with m_nShipDegree: 0 turns only the second bitmap by
	 * the negated angle, and any other value turns the first bitmap and the red lines.
	 */
	private int m_nButton1Type = 1;
	/**
	 * Rotation in degrees, applied in onDraw according to m_nButton1Type.
	 */
	private int m_nShipDegree = 0;
	
	private boolean bTouchDown = false;
	/**
	 * Hit areas of the buttons in m_nSelected index order; they stay empty until onDraw sets them.
	 */
	private Rect rect1 = new Rect();
	private Rect rect2 = new Rect();
	private Rect rect3 = new Rect();
	private Rect rect4 = new Rect();
	private Rect rect5 = new Rect();

	/**
	 * Extra scale multiplied into every dip-to-pixel conversion on top of the display density.
	 */
	private float m_fScreenZoom; 
	private float m_fDensity; 
	/**
	 * Largest movement in pixels, on either axis, that still lets a release count as a tap.
	 */
	private int mTouchSlop;
	
	public StartButtonView(Context context, float fScreenZoom) 
    { 
        super(context); 
        
        m_fScreenZoom = fScreenZoom;
        
        m_fDensity = context.getResources().getDisplayMetrics().density; 
       
        ViewConfiguration configuration = ViewConfiguration.get(getContext());  
        mTouchSlop = configuration.getScaledTouchSlop();
        
        // A Handler built with no arguments binds to the constructing thread's Looper, so the view
        // must be created on a thread that has one, such as the UI thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) 
            {
                super.handleMessage(msg);
                
                // 512 is the same id that onTouchEvent puts on tap messages.
                if(msg.what==512)
                {
            		mCommand.OnCommand(msg.arg1, m_view);
                }
            }
        };        
    } 
	
	void SetShowPortraitButton(boolean bShow)
	{
		m_bShowPortrait = bShow;
		// onDraw returns before it resets rect5 when the portrait button is hidden, so clearing it
		// here stops hit tests from still matching the hidden button.
		if(bShow == false)
			rect5.setEmpty();
		invalidate();
	}
	
	boolean CheckShowPortraitButton()
	{
		return   m_bShowPortrait ;
	}
	
	void SetHelpButton(boolean bShow)
	{
		m_bHelpButton = bShow;
		// rect4 is only set while the help button is drawn, so it is emptied here to keep taps
		// from reaching a hidden button.
		if(bShow == false)
			rect4.setEmpty();
		
		invalidate();
		
		return;
	}
	
	boolean CheckHelpButton()
	{
		return   m_bHelpButton ;
	}
	
	void OpenWindow(View view)
	{
		m_view = view;
	}
	
	// Free area between the chart button and the function button
	public Rect GetSpaceRect()
	{
		// Recomputes the chart and function button bounds the same way onDraw does, without
		// touching the stored rects. It returns the strip from the chart button's right edge to
		// the function button's left edge, using the chart button's height. Example at density 2,
		// zoom 1 and width 800: the chart button spans 136 to 236, and the function button starts
		// at 800-16-200 = 584, so the result spans 236 to 584.
		int h, w, H, W;
		
		w = dip2px(8) + dip2px(50) + dip2px(10);
		h = getHeight() - dip2px(8);

		Rect rect1 = new Rect(w, h - dip2px(50), w + dip2px(50), h);

		W = getWidth() - dip2px(8);
		H = getHeight() - dip2px(8);
		w = W - dip2px(100);
		h = H - dip2px(50);

		Rect rect2 = new Rect(w, h, W, H);
		
		Rect rect3 = new Rect(rect1.right, rect1.top, rect2.left, rect1.bottom);
		
		return rect3;
	}

    private int dip2px(float dipValue) 
    {   
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel. For
        // example, 50 dip at density 2 and zoom 1.5 gives 150.5, which truncates to 150.
        return (int) (dipValue * m_fDensity * m_fScreenZoom+ 0.5);   
    }   	

    /**
     * Close errors are ignored because the bitmap has already been decoded by then.
     */
    private void closeStream(InputStream is)
    {
        try
        {
            is.close();
        }
        catch (IOException e)
        {
        }
    }
    
	public void SetButton1Type(int type)
	{
		m_nButton1Type = type;

		invalidate();

		return;
	}
	
	public int GetButton1Type()
	{
		return m_nButton1Type;
	}
	
	void SetShipDegree(int grade)
	{
		m_nShipDegree = grade;
		
		invalidate();
		
		return;
	}
	
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
    	
    	int w, h;
    	int center_x, center_y;
    	
    	RectF rect = new RectF();
    	Rect src = new Rect();
       	Rect dst = new Rect();

    	Paint paint = new Paint();
    	
    	InputStream is = getResources().openRawResource(R.raw.ic_shipbutton);
    	Bitmap bmpShipButton = BitmapFactory.decodeStream(is);
    	closeStream(is);
       
       	is = getResources().openRawResource(R.raw.ic_shipbutton2);
    	Bitmap bmpShipButton2 = BitmapFactory.decodeStream(is);
    	closeStream(is);

    	// ship button
    	
    	w = dip2px(8);
    	// The ship button is a 50-dip square whose left edge is 8 dip in and whose bottom is 8 dip
    	// above the view's bottom.
    	h = getHeight() - dip2px(8);

		rect1.set(w, h - dip2px(50), w + dip2px(50), h);
    	rect.set(rect1);

    	paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(BACKGROUND_COLOR);
    	if(m_nSelected==0)
    		paint.setColor(SEL_BACKGROUND_COLOR);
    	// The fill is drawn first and then the frame is stroked over the same rounded rectangle,
    	// so the border stays on top.
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    	
    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setColor(FRAMELINE_COLOR);
    	paint.setStrokeWidth( dip2px(2)); 
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    	
    	int x1, y1, x2;

    	x1 = w + dip2px(4);
    	y1 = h - dip2px(50) + dip2px(4);
		// The icon is inset 4 dip inside the frame on each side and scaled to fit.
		dst.set(x1, y1, w + dip2px(50) - dip2px(4), h - dip2px(4));
		src.set(0, 0, bmpShipButton.getWidth(), bmpShipButton.getHeight());

		// This center is the pivot for every rotation of the ship button.
		center_x = (x1 + dst.right) / 2;
		center_y = (y1 + dst.bottom) / 2;
		
		int degreeFrom = 0;
		int degreeTo = 0;
		
		// Example with a 30-degree angle: type 1 draws the first bitmap and lines at 30 degrees
		// and the second at 41; type 0 draws the first unrotated and the second at 41-30 = 11
		// degrees.
		if(m_nButton1Type==0)
			degreeFrom = -m_nShipDegree;
		else
			degreeTo = m_nShipDegree;
		
		canvas.rotate(degreeTo, center_x, center_y);
		canvas.drawBitmap(bmpShipButton, src, dst, paint);
		// Each rotate is undone by its negative, so the layers that follow and the other buttons
		// draw in unrotated coordinates.
		canvas.rotate(-degreeTo, center_x, center_y);

		
		// The second bitmap always carries a fixed 41-degree offset in addition to degreeFrom.
		canvas.rotate(degreeFrom + 41, center_x, center_y);
		canvas.drawBitmap(bmpShipButton2, src, dst, paint);
		canvas.rotate(-degreeFrom-41, center_x, center_y);
		
		canvas.rotate(degreeTo, center_x, center_y);

		paint.setColor(Color.RED);
		paint.setStrokeWidth( dip2px(1.5f)); 
		// Two red lines run 3 dip either side of the center, each a chord of a 15-dip circle with
		// half-length sqrt(15²-3²). At density 1 this is sqrt(216), which truncates to 14.
		x1 = dip2px(3);
		y1 = dip2px(15);
		x2 = (int)Math.sqrt(y1*y1 - x1*x1);
		canvas.drawLine(center_x - x1, center_y - x2, center_x - x1, center_y + x2, paint);
		canvas.drawLine(center_x + x1, center_y - x2, center_x + x1, center_y + x2, paint);

		canvas.rotate(-degreeTo, center_x, center_y);

		// chart button

		w = dip2px(8) + dip2px(50) + dip2px(10);
		h = getHeight() - dip2px(8);

		rect2.set(w, h - dip2px(50), w + dip2px(50), h);
    	rect.set(rect2);

    	paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(BACKGROUND_COLOR);
    	if(m_nSelected==1)
    		paint.setColor(SEL_BACKGROUND_COLOR);
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    	
    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setColor(FRAMELINE_COLOR);
    	paint.setStrokeWidth( dip2px(2)); 
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    		
        is = getResources().openRawResource(R.raw.ic_chart2);
    	Bitmap bmpChart = BitmapFactory.decodeStream(is);
    	closeStream(is);

    	x1 = w + dip2px(4);
    	y1 = h - dip2px(50) + dip2px(4);
		dst.set(x1, y1, w + dip2px(50) - dip2px(4), h - dip2px(4));
		src.set(0, 0, bmpChart.getWidth(), bmpChart.getHeight());
		canvas.drawBitmap(bmpChart, src, dst, paint);

		// function button

    	w = getWidth() - dip2px(8);
    	h = getHeight() - dip2px(8);

    	// The function button is 100 dip wide and 50 dip high, inset 8 dip from the bottom-right
    	// corner.
    	w = w - dip2px(100);
    	h = h - dip2px(50);    	
    	
		rect3.set(w, h, w+dip2px(100), h+dip2px(50));
    	rect.set(rect3);

    	paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(BACKGROUND_COLOR);
    	if(m_nSelected==2)
    		paint.setColor(SEL_BACKGROUND_COLOR);
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    	
    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setColor(FRAMELINE_COLOR);
    	paint.setStrokeWidth( dip2px(2)); 
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    		
        is = getResources().openRawResource(R.raw.ic_function);
    	Bitmap bmpFunction = BitmapFactory.decodeStream(is);
    	closeStream(is);

    	// The icon fills the left 50-dip square inset by 6 dip, which leaves the right half for
    	// the label.
    	x1 = w + dip2px(6);
    	y1 = h + dip2px(6);
		dst.set(x1, y1, w + dip2px(50) - dip2px(6), h + dip2px(50) - dip2px(6));
		src.set(0, 0, bmpFunction.getWidth(), bmpFunction.getHeight());
		canvas.drawBitmap(bmpFunction, src, dst, paint);

    	paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(TEXT_COLOR);
        paint.setTextSize(dip2px(22)) ;

        // drawText takes a baseline, so the text sits 26 dip below the icon's top to line up with
        // a 22-dip text size.
        canvas.drawText("\u64cd\u4f5c", dst.right+dip2px(6), dst.top+dip2px(4)+dip2px(22), paint) ;
        
        // help button
        if(m_bHelpButton==true)
        {
	    	w = dip2px(8);
	    	// The help button is stacked 8 dip above the ship button, in the same column.
	    	h = getHeight() - dip2px(8) - dip2px(50) - dip2px(8);

			rect4.set(w, h - dip2px(50), w + dip2px(50), h);
	    	rect.set(rect4);

	    	paint.setStyle(Paint.Style.FILL); 
	    	// The help and portrait buttons have a transparent fill unless they are selected.
	    	paint.setColor(0x0);
	    	if(m_nSelected==3)
	    		paint.setColor(SEL_BACKGROUND_COLOR);
	    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
	    	
	    	paint.setStyle(Paint.Style.STROKE); 
	    	paint.setColor(FRAMELINE_COLOR);

	        is = getResources().openRawResource(R.raw.helpbook3);
	    	Bitmap bmpHelpBook = BitmapFactory.decodeStream(is);
	    	closeStream(is);

	    	x1 = w + dip2px(4);
	    	y1 = h - dip2px(50) + dip2px(4);
			dst.set(x1, y1, w + dip2px(50) - dip2px(4), h - dip2px(4));
			src.set(0, 0, bmpHelpBook.getWidth(), bmpHelpBook.getHeight());
			canvas.drawBitmap(bmpHelpBook, src, dst, paint);
        }
        
        // Returning here keeps rect5 as SetShowPortraitButton left it.
        if(m_bShowPortrait == false)
        	return;
        
        // portrait button
    	
    	w = getWidth() - dip2px(8);
    	h = getHeight() - dip2px(8) - dip2px(50) - dip2px(8);

		// The portrait button sits at the right edge, 8 dip above the function button.
		rect5.set(w - dip2px(50), h - dip2px(50), w, h);
    	rect.set(rect5);

    	paint.setStyle(Paint.Style.FILL); 
    	paint.setColor(0x0);
    	if(m_nSelected==4)
    		paint.setColor(SEL_BACKGROUND_COLOR);
    	canvas.drawRoundRect(rect, dip2px(3), dip2px(3), paint);
    	
    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setColor(FRAMELINE_COLOR);

        is = getResources().openRawResource(R.raw.portrait);
    	Bitmap bmpPortrait = BitmapFactory.decodeStream(is);
    	closeStream(is);

    	x1 = w - dip2px(50) + dip2px(4);
    	y1 = h - dip2px(50) + dip2px(4);
		dst.set(x1, y1, w - dip2px(4), h - dip2px(4));
		src.set(0, 0, bmpPortrait.getWidth(), bmpPortrait.getHeight());
		canvas.drawBitmap(bmpPortrait, src, dst, paint);
    } 
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    { 
    	// Touch coordinates are rounded to whole pixels so they can be tested against the integer
    	// rects.
    	int x = (int) (event.getX() + 0.5); 
    	int y = (int) (event.getY() + 0.5); 

    	// A cancel clears the press and the highlight without sending a command.
    	if (event.getAction() == MotionEvent.ACTION_CANCEL)
    	{
    		bTouchDown = false;
    		m_nSelected = -1;
    		invalidate();
    		return(true);
    	}

    	// Events with more than one pointer fall through and are not consumed.
    	if (event.getPointerCount() == 1)
    	{
    		if (event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			// A press outside every button returns false, so this view does not take the
    			// gesture and gets none of its later events.
    			if(rect1.contains(x, y)==false&&rect2.contains(x, y)==false&&rect3.contains(x, y)==false
    					&&rect4.contains(x, y)==false&&rect5.contains(x, y)==false) 
    			{
    				return(false); 
    			}

    			beforeX = x; 
    			beforeY = y;
    			 
    			bTouchDown = true ;  
    			
    			// The order of the checks decides overlaps: the lowest index that contains the
    			// point wins.
    			if(rect1.contains(x, y)==true)
    				m_nSelected = 0;
    			else if(rect2.contains(x, y)==true)
    				m_nSelected = 1;
    			else if(rect3.contains(x, y)==true)
    				m_nSelected = 2;
    			else if(rect4.contains(x, y)==true)
    				m_nSelected = 3;
    			else if(rect5.contains(x, y)==true)
    				m_nSelected = 4;
    			
    			invalidate();
    			
    			return(true);
    		}		         
    		else if (event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			if (bTouchDown == false)
    			{
    				return(false); 
    			}

    			// Moving off every button leaves the selection at -1, so the highlight follows the
    			// finger.
    			m_nSelected = -1;
    			
    			if(rect1.contains(x, y)==true)
    				m_nSelected = 0;
    			else if(rect2.contains(x, y)==true)
    				m_nSelected = 1;
    			else if(rect3.contains(x, y)==true)
    				m_nSelected = 2;
    			else if(rect4.contains(x, y)==true)
    				m_nSelected = 3;
    			else if(rect5.contains(x, y)==true)
    				m_nSelected = 4;
    			
    			invalidate();

    			return(true);
    		} 
    		else if (event.getAction() == MotionEvent.ACTION_UP)
    		{
    			if (bTouchDown == false)
    				return(false); 

    			bTouchDown = false ;
    			m_nSelected = -1;

				afterX = x; 
				afterY = y;

				// Both axes must have moved less than the slop since the press. The command goes
				// to whichever button contains the release point, and nothing is sent if no button
				// does.
				if(Math.abs(afterX-beforeX)<mTouchSlop&&Math.abs(afterY-beforeY)<mTouchSlop)
				{
	            	Message message = new Message();
	            	message.what = 512;

	    			if(rect1.contains(x, y)==true)
	    			{
	    				message.arg1 = 0;
	    				handler.sendMessage(message);
	    			}
	    			else if(rect2.contains(x, y)==true)
	    			{
	    				message.arg1 = 1;
	    				handler.sendMessage(message);
	    			}
	    			else if(rect3.contains(x, y)==true)
	    			{
	    				message.arg1 = 2;
	    				handler.sendMessage(message);
	    			}
	    			else if(rect4.contains(x, y)==true)
	    			{
	    				message.arg1 = 3;
	    				handler.sendMessage(message);
	    			}
	    			else if(rect5.contains(x, y)==true)
	    			{
	    				message.arg1 = 4;
	    				handler.sendMessage(message);
	    			}
				}
				invalidate();
				return(true);
    		}
    	}
    	return(false);
    } 	
}
