/*
 * A two-state checkbox view whose checked flag selects one of two drawable images, stretched to
 * fill the view on every draw. Callers set and read the state and an ID. The listener is stored
 * for callers, but nothing shown here invokes it.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CheckBoxView extends View {
	private  OnCommandListener mCommand = null;//控制命令接口
	private boolean nowChoose = false;
	private int m_viewID = -1;
	
    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnCommandListener(OnCommandListener cmd){
    	mCommand = cmd;
    }

	//接口
	public interface OnCommandListener{
		public void OnCommand(int nCmd,int viewID);
	}
	
	//设定ID
	void SetViewID(int nID)
	{
		m_viewID = nID;
	}
	
	//设置选择或未选择的状态
	void SetCheckedStatus(boolean bCmd)
	{
		// Redraws only when the state actually changes.
		if(nowChoose != bCmd)
		{
			nowChoose = bCmd;
			invalidate();
		}
	}
	
	//得到当前的选择状态
	boolean GetCheckedStatus()
	{
		return(nowChoose);
	}
	
    /**
     * Decodes the chosen bitmap on each draw and scales its full bounds to the view's whole width
     * and height.
     */
    protected void onDraw(Canvas canvas) 
    {
    	int y = this.getHeight();
    	int x = this.getWidth();
    	Rect rcSrc = new Rect();
    	Rect rcDst = new Rect();
    	Paint pt = new Paint();
    	if(nowChoose)
    	{	
    		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_checkbox);
		    rcSrc.set(0,0,b.getWidth(),b.getHeight());
		    rcDst.set(0,0,x,y);
    		canvas.drawBitmap(b, rcSrc, rcDst, pt);
    	}
    	else
    	{
    		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_checkboxnull);
		    rcSrc.set(0,0,b.getWidth(),b.getHeight());
		    rcDst.set(0,0,x,y);
    		canvas.drawBitmap(b, rcSrc, rcDst, pt);
    	}
    	
    }
}
