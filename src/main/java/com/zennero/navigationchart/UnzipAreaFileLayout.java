/*
 * Progress panel for unpacking area files. The constructor inflates the layout into the panel
 * itself, and AnimationShow scales it in and takes focus. SetValue and SetPercent update the file
 * name, counts, percentage text and progress bar while work runs. CloseView slides the panel out
 * to the right; when the slide ends, the panel hides and sends command -1 with the view given to
 * AnimationShow to the listener, so setOnCommandListener must be called before CloseView. Touches
 * are swallowed and the back key release is consumed, so the panel stays up until it is closed in
 * code.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UnzipAreaFileLayout extends RelativeLayout {

	public interface OnCommandListener {			//解压的消息
		void OnCommand(int cmd, View v);
	}

	private OnCommandListener mCommand = null;

	Context nowcontext;								//当前的语境
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	private int beforeX;
	private int beforeY;
	private int afterX;
	private int afterY;
	private boolean m_bTouch = false;
	private View m_view;
	private String m_strTitle;

	public UnzipAreaFileLayout(Context context) {
		// The context is cast to Activity to get its inflater, so the panel can only be built from
		// an Activity.
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.unzipareafile_layout, this);
		nowcontext = context;
		m_strTitle = "文件解压";
	}

	public void setOnCommandListener(OnCommandListener listener) {
		mCommand = listener;
	}

	public void AnimationShow(int nCenterx, int nCentery, View view) {
		m_view = view;
		DlgBackgroundView v = (DlgBackgroundView) this
				.findViewById(R.id.WorkView);
		v.SetTitle(m_strTitle);

		// Scales from nothing to full size about the panel's own centre (0.5 of its width and
		// height) over 300 ms.
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(300);
		this.startAnimation(scaleAnimation);
		setVisibility(VISIBLE);

		// Focus is taken so that key releases reach onKeyUp.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	void SetInfoString(String s) 					//设置信息字符串
	{
		TextView tv = (TextView) findViewById(R.id.TextInfo0);
		tv.setText(s);
		invalidate();
	}

	/**
	 * nCur is 0-based and nCount must be above zero as it is the divisor; the percentage counts
	 * files already finished, e.g. nCur 1 of nCount 4 shows file 2 and 25%.
	 */
	void SetValue(String s, int nCur, int nCount)	//设置当前解压的区域名称
	{
		TextView tv = (TextView) findViewById(R.id.TextInfo1);
		String s1;
		s1 = String.format("解压文件：%s", s);
		tv.setText(s1);

		tv = (TextView) findViewById(R.id.TextInfo4);
		s1 = String.format("    共%d个文件，正解压第%d个文件....", nCount, nCur + 1);
		tv.setText(s1);

		int nPer = nCur * 100 / nCount;
		tv = (TextView) findViewById(R.id.TextInfo3);
		// %3d pads to three characters, e.g. 5 shows as "  5%".
		s1 = String.format("%3d", nPer) + "%";
		tv.setText(s1);

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setProgress(nPer);
	}

	void SetPercent(int nPercent) 	//设置解压的百分比
	{
		TextView tv = (TextView) findViewById(R.id.TextInfo3);
		String s1;
		s1 = String.format("%3d", nPercent) + "%";
		tv.setText(s1);

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setProgress(nPercent);
	}

	public void CloseView() {
		DoCancelMoveWnd(true);
	}

	/**
	 * Slides the panel sideways by its right-edge coordinate over 300 ms; hiding and the listener
	 * call wait for the end callback so the slide stays visible.
	 */
	private void DoCancelMoveWnd(boolean bRight) {
		if (bRight) {
			translateAnimation = new TranslateAnimation(0, this.getRight(), 0,
					0);
		} else {
			translateAnimation = new TranslateAnimation(0, -this.getRight(), 0,
					0);
		}
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// 4 is View.INVISIBLE.
				setVisibility(4);
				mCommand.OnCommand(-1, m_view);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		this.startAnimation(translateAnimation);
	}

	/*
	 * 事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims the gesture at ACTION_DOWN so its move and up events come back here; m_bTouch
		// marks a gesture in progress and is cleared on up.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			beforeX = (int) event.getX();
			beforeY = (int) event.getY();
			m_bTouch = true;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (m_bTouch == true)
				return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_bTouch == true) {
				m_bTouch = false;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key release so it never reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
