/*
 * Darkens the whole view with a translucent black layer and draws one line of white text, centered
 * horizontally at five-sixths of the height, while swallowing every touch. Start stores the
 * caller's view and takes focus so the Back key reaches onKeyUp, which passes command -1, that
 * view and the work type given at construction to the registered listener.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class WaitInfomationView extends View {
	String m_strInformation;
	float m_fDensity;
	// out view
	private OnCommandListener mCommand = null;
	private View m_view;
	private int m_nWorkType;

	public WaitInfomationView(Context context,String strInfor, int nWorkType) {
		super(context);
		
		m_fDensity = 3.0f;
		// The display density overrides the 3.0 default, so text size follows the screen.
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_strInformation = strInfor;
		m_nWorkType = nWorkType;
	}

	// out function view set
	public interface OnCommandListener {
		void OnCommand(int nCommand, View view, int nWorkType);
	};

	public void setOnCommandListener(OnCommandListener onCommandListener) {
		mCommand = onCommandListener;
	}

	private int dip2px(float paramFloat) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.5 gives
		// 30.5, stored as 30.
		return (int) (paramFloat * this.m_fDensity + 0.5D);
}
	void Start(View view) {
		this.m_view = view;
		// Focus in touch mode is needed, or key events never arrive here and Back cannot close the
		// overlay.
		this.setFocusableInTouchMode(true);
		this.requestFocus();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		int nColor = Color.WHITE;
		paint.setColor(nColor);
		paint.setTextSize(dip2px(20));
		canvas.drawARGB(160, 0, 0, 0);
		// The text size must be set before measureText. On a 1080-px view with 400-px text, x is
		// 340.
		int x = (w - (int)paint.measureText(m_strInformation)) / 2;
		int y = h * 5/6;
		canvas.drawText(m_strInformation, x, y, paint);
		
	}

	@Override
	public boolean onKeyUp(int nKeyCode, KeyEvent keyEvent) {
		if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			mCommand.OnCommand(-1, m_view, m_nWorkType);
			return true;
		}
		return super.onKeyUp(nKeyCode, keyEvent);
	}
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Claiming all touches keeps taps from reaching views behind the overlay.
		return true;
	}
}
