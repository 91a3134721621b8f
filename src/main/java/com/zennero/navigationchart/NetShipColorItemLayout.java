/*
 * A popup panel for editing one color entry: a show checkbox, a color, and a time window kept in
 * hours but shown in hours or days. SetColorItem stores the values, and AnimationShow scales the
 * panel in, attaches listeners and fills the controls once the animation ends. OK validates the
 * number field and reports 1 or -2 to the listener; CloseView then scales out and reports 0. The
 * cancel button, the Back key, a tap on the exit area or a fast horizontal swipe slides the panel
 * away and reports -1. The listener is called without a null check, so it must be set before any
 * of these paths run.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NetShipColorItemLayout extends RelativeLayout {

	private Context nowcontext;
	/**
	 * Codes sent: 1 when OK input is accepted, -2 when it is rejected, 0 after CloseView finishes,
	 * -1 after a slide-out, 2 with a color value from the color button.
	 */
	public interface OnCommandListener {
        public void OnCommand(int nCmdID,View m_view,int val);
	}
	private OnCommandListener mCommand = null;
	public void setOnCommandListener(OnCommandListener c) {
        mCommand = c;
	}
	
	
	private String m_strTitle = null;
	public int m_nIndex = 0;
	public boolean m_bShowCheck = false;
	/**
	 * Always held in hours; entries with index above 4 show and edit it as days, so 72 appears as
	 * 3.
	 */
	public int m_nBeforeHours = 1;
	public int m_nColor = 0xffc0c0c0;
	private boolean m_bInit = false;
	private String m_CancelButtonText = null;
	private String m_OKButtonText = null;
	private int m_nImageID = -1;
	public View m_view;
	/**
	 * The layout is inflated into this view, so every id looked up later must exist in VIEWID's
	 * layout, and the context must be an Activity or the cast fails.
	 */
	public NetShipColorItemLayout(Context context,String strTitle,int VIEWID) {
		super(context);
		((Activity) this.getContext()).getLayoutInflater().inflate(
                VIEWID, this);
	
		m_strTitle = strTitle;
		nowcontext = context;
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
        ButtonView nb = (ButtonView) this.findViewById(R.id.cancel_btn);
        nb.setOnCommandListener(new ButtonView.OnCommandListener() {
                @Override
                public void OnCommand(int nCmdID,int val) {
                	// The cancel button slides the panel to the left and reports -1 when the slide
                	// ends.
                	if(nCmdID == 1){
                		processCancelbtn();
                    	DoCancelMoveWnd(false);
                    }
                }
            });
            
        nb = (ButtonView) this.findViewById(R.id.ok_btn);
        nb.setOnCommandListener(new ButtonView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmdID,int val) {
            	if(nCmdID == 1){
					// The panel stays open after either result; closing is left to the listener's
					// caller through CloseView.
					if(processOKbtn())
						mCommand.OnCommand(1,m_view,0);
					else
						mCommand.OnCommand(-2,m_view,0);
            	}
            }
        });

	}

	/**
	 * Index 11 has no number field, so only the checkbox is read. Otherwise empty, non-numeric or
	 * non-positive text returns false before any field changes. Indices up to 4 take the value as
	 * hours and higher ones as days, so "3" stores 72.
	 */
	boolean processOKbtn()
	{
		if(m_nIndex != 11){
			EditText et1 = (EditText) findViewById(R.id.EditText1);
			Editable ed1 = et1.getText();
			if(ed1.toString().isEmpty())
				return false;
			Integer nVal;
			try {
				nVal = new Integer(ed1.toString());
			} catch (NumberFormatException e) {
				return false;
			}
			if(nVal<=0)
				return false;
			if(m_nIndex <= 4)
				m_nBeforeHours = nVal;
			else
				m_nBeforeHours = 24*nVal;
		}
		CheckBoxView cn = (CheckBoxView) findViewById(R.id.CheckBox1);
		m_bShowCheck = cn.GetCheckedStatus();
		return true;
	}
	public void CloseView()
	{
		DoOkMoveWnd(true);
	}
	
	/**
	 * Shrinks the panel toward its center over 300 ms, then reports 0 and hides it.
	 */
	private void DoOkMoveWnd(boolean b)
	{
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
		scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                     mCommand.OnCommand(0,m_view,0);
                     setVisibility(View.INVISIBLE);  
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }

            });
        this.startAnimation(scaleAnimation);
	}
	
	
	/**
	 * Only stores values; the controls are filled when the next AnimationShow animation ends.
	 */
	void SetColorItem(int nIndex,boolean bShow,int nHours,int nColor)
	{
		m_nIndex = nIndex;
		m_bShowCheck = bShow;
		m_nBeforeHours = nHours;
		m_nColor = nColor;
	}
	
	
	/**
	 * Indices outside 0..11 leave every control as it is. Index 11 hides the number field and its
	 * unit label and shows TextItem2 instead.
	 */
	private void putColorItem2Show()
	{
		if(m_nIndex < 0 || m_nIndex >=12)
			return;
		
		CheckBoxView cn = (CheckBoxView) findViewById(R.id.CheckBox1);
		cn.SetCheckedStatus(m_bShowCheck);
		
		ButtonColorView bln = (ButtonColorView) findViewById(R.id.ColorButton1);
		bln.SetColor(m_nColor);
		
		EditText et1 = (EditText) findViewById(R.id.EditText1);
		TextView etx1 = (TextView) findViewById(R.id.TextItem1);
		TextView etx2 = (TextView) findViewById(R.id.TextItem2);
		if(m_nIndex == 11){
			et1.setVisibility(INVISIBLE);
			etx1.setVisibility(INVISIBLE);
			etx2.setVisibility(VISIBLE);
		}else{
			et1.setVisibility(VISIBLE);
			etx1.setVisibility(VISIBLE);
			etx2.setVisibility(INVISIBLE);
			if(m_nIndex > 4){
				// Integer division drops partial days: 50 hours shows as 2.
				et1.setText(String.format("%d", m_nBeforeHours/24));
				etx1.setText("天内船位颜色");
			}else{
				et1.setText(String.format("%d", m_nBeforeHours));
				etx1.setText("小时内船位颜色");
			}
		}
	}
	
	/**
	 * Unlike SetColorItem, this updates the color button at once.
	 */
	public void SetColorShow(int nColor)
	{
		m_nColor = nColor;
		ButtonColorView bln = (ButtonColorView) findViewById(R.id.ColorButton1);
		bln.SetColor(m_nColor);
	}
	
	void SetCancelButtonText(String strTitle)
	{
		m_CancelButtonText = strTitle;
	}
	
	void SetOKButtonText(String strTitle)
	{
		m_OKButtonText = strTitle;
	}
	
	void SetImageID(int nID)
	{
		m_nImageID = nID;
	}
	
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	private boolean m_bTouch = false;
	private VelocityTracker vTracker = null;
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000) below.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1000;
	private int mTouchSlop;
	private int beforeX , afterX ;
    private int beforeY , afterY ;

	/**
	 * The view passed in is handed back on every listener call. Button titles fall back to
	 * built-in defaults when no text was set, and the listeners are attached again on each call,
	 * replacing earlier ones.
	 */
	public void AnimationShow(int left, int top,View view) {
		
		m_view = view;
		
		DlgBackgroundView dlgbg = (DlgBackgroundView)findViewById(R.id.WorkView);
		dlgbg.SetTitle(m_strTitle);
		dlgbg.SetImageView(m_nImageID);
		
	
		ButtonView nb = (ButtonView) this.findViewById(R.id.cancel_btn);
		if(m_CancelButtonText == null)
			nb.SetTitle("取消");
		else
			nb.SetTitle(m_CancelButtonText);
		
		nb  = (ButtonView) this.findViewById(R.id.ok_btn);
		if(m_OKButtonText == null)
			nb.SetTitle("确定");
		else
			nb.SetTitle(m_OKButtonText);
		
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
		scaleAnimation.setDuration(300);
		this.startAnimation(scaleAnimation);
		this.setVisibility(View.VISIBLE);
        this.setFocusableInTouchMode(true);
        // Focus is needed so onKeyUp receives the Back key.
        this.requestFocus();
        
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            	NetShipColorItemLayout.this.setVisibility(View.VISIBLE);
            	putColorItem2Show();
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }

        });
        
        TextView tb = (TextView) findViewById(R.id.TextCheck1);
        tb.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
              	CheckBoxView cn = (CheckBoxView) findViewById(R.id.CheckBox1);
              	cn.SetCheckedStatus(!cn.GetCheckedStatus());
            }
        });
        
		ButtonColorView bln = (ButtonColorView) findViewById(R.id.ColorButton1);
		bln.setOnCommandListener(new ButtonColorView.OnCommandListener() {
            @Override
            public void OnCommand(int nCmdID,int val) {
            	
            	// The color button's value is forwarded unchanged as command 2.
            	mCommand.OnCommand(2,m_view,val);
            }
        });
        
	}
	

	/**
	 * true slides right by the panel's right edge and false slides left; either way -1 is reported
	 * and the panel is hidden when the slide ends.
	 */
	private void DoCancelMoveWnd(boolean b)
	{
		
		if(b)
			translateAnimation = new TranslateAnimation(0.0f, this.getRight(), 0.0f, 0.0f);
		else
			translateAnimation = new TranslateAnimation(0.0f, -this.getRight(), 0.0f, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mCommand.OnCommand(-1,m_view,0);
	           		setVisibility(View.INVISIBLE);
			}
	
	            public void onAnimationRepeat(Animation animation) {
	
	            }
	
	            public void onAnimationStart(Animation animation) {
	
	            }
	
	        });
	        startAnimation(translateAnimation);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on down consumes the whole gesture, so views beneath never see it; move
		// and up events are handled only after a down reached this view.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			beforeX = (int) event.getX();
            beforeY = (int) event.getY();

            if (vTracker == null) {
            	vTracker = VelocityTracker.obtain();
            } else {
            	vTracker.clear();
            }
            
            vTracker.addMovement(event);
            m_bTouch = true;
						
            return true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(m_bTouch){
				vTracker.addMovement(event);

                return true;
			}
		}else if(event.getAction()== MotionEvent.ACTION_UP){
			if(m_bTouch){
				m_bTouch = false;
				vTracker.addMovement(event);
                vTracker.computeCurrentVelocity(1000);
                
                afterX = (int) event.getX();
                afterY = (int) event.getY();

                // A tap moves less than the touch slop on both axes. Only a tap inside the exit
                // area closes the panel, and other taps are consumed without effect.
                if (Math.abs(afterX - beforeX) < mTouchSlop
                        && Math.abs(afterY - beforeY) < mTouchSlop) {
                    DlgBackgroundView dlgbg = (DlgBackgroundView)findViewById(R.id.WorkView);
                    
                    if(dlgbg.GetExitButtonect().contains(afterX, afterY)){
                    	processCancelbtn();
                    	DoCancelMoveWnd(true);
                    	return true;
                    }
                    
                    return true;
                }
                
                // a fast, mostly horizontal swipe (within 30 degrees of the x axis) dismisses the dialog
                int nXDelta = Math.abs(afterX - beforeX);
                // 1.7321 is the square root of 3. For example, dx 300 and dy 100 pass the angle
                // test because 300 > 173.2, and still need dx above three times the slop and a
                // speed above 1000 px/s; the swipe direction picks the slide side.
                if (nXDelta > 1.7321 * Math.abs(afterY - beforeY)
                        && nXDelta > 3 * mTouchSlop
                        && Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED) {
                	processCancelbtn();
                	if(afterX > beforeX)
                		DoCancelMoveWnd(true);
                	else
                		DoCancelMoveWnd(false);
                	return true;
                }

                // Slow or diagonal drags are consumed and leave the panel open.
                return true;
			}
			
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 // Back slides the panel right, like a rightward swipe.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {   
			processCancelbtn();
		 	DoCancelMoveWnd(true);
		 	return true;
	     }  
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Each slide-out calls this first, and every caller ignores the result.
	 */
	boolean processCancelbtn()
	{
	
		return true;
	}



}
