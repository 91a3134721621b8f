/*
 * Shows twelve colour rows in a scrolling list and turns touches on them into commands for a
 * listener. The constructor inflates the rows and records each row's view ids in m_ColorItemList,
 * and SetColorSetToShow fills one row. onTouchEvent follows each gesture from down to up. A still
 * press held 400 ms highlights the row under the finger. A short tap highlights the row and fires
 * its command 100 ms later. A fast, mostly horizontal swipe reports left or right. Timer threads
 * post messages 512 and 514 to the Handler, which shares the touch positions, m_bTouch and
 * m_bDrawBackground with onTouchEvent.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NetShipColorScrollView extends ScrollView {

	/**
	 * Gets a row index with isLeft 1 and bIsSwipe false for a tap. For a swipe it gets index -1,
	 * with isLeft 1 when the finger moved right and 0 when it moved left.
	 */
	public interface OnCommandListener 
	{
		void OnCommand(int commandId, int isLeft, boolean bIsSwipe);
	}
	//動作内にアイテムを選択においてリスナーアイテムを設定します。
	public void setOnCommandListener(OnCommandListener listener)
	{
		mCommand = listener;
	}
	/**
	 * Must be set before the user touches the view, because the handler and onTouchEvent call it
	 * directly.
	 */
	private OnCommandListener mCommand = null;

	/**
	 * ARGB row background; SEL_BACKGROUND_COLOR marks the highlighted row.
	 */
	final private int BACKGROUND_COLOR = 0xFFF7F7F7;      
	final private int SEL_BACKGROUND_COLOR = 0xFF63BFE2;      

	private boolean m_bTouchInChild = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP; message 512 only highlights while it holds.
	 */
	private boolean m_bTouch = false;
	/**
	 * True while some row shows the selection colour, so highlights and clears are not repeated.
	 */
	private boolean m_bDrawBackground = false;

	/**
	 * before* hold the down position and after* the latest move or up position, in event
	 * coordinates; their differences decide between tap and swipe.
	 */
	private int	beforeX;
	private int	beforeY;
	private int	afterX;
	private int	afterY;

	private VelocityTracker		vTracker = null;
	/**
	 * Pixels per second, matching computeCurrentVelocity(1000).
	 */
	final private float			MIN_MOUSEMOVE_SPEED = 1000.0f;  //移動距離よりも，１秒間において、移動量ピクセル制限値

	/**
	 * Density-scaled system slop: moves smaller than this on both axes still count as a press.
	 */
	private int mTouchSlop;

	/**
	 * Created on the constructing thread, so timer threads hand view work to it through messages
	 * instead of touching views themselves.
	 */
	private Handler				handler;
	private TimerTask			StartDrawSelect_task;
	private TimerTask			ClearDrawSelect_task;

	//Viewアイテムのクラス定義
	private ArrayList<ColorItem>	m_ColorItemList;

	/**
	 * Returns the top of the row's visible text area from getGlobalVisibleRect; index must be
	 * 0..11, or get throws.
	 */
	public int GetItemYpos(int index) {
		TextView tv = (TextView) findViewById(m_ColorItemList.get(index).m_nTextItemID);

		Rect curRect = new Rect();
		tv.getGlobalVisibleRect(curRect);

		return curRect.top;
	}

	public NetShipColorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity for this cast; inflating into this view makes the rows
		// its children for findViewById.
		LayoutInflater layoutInflater = ((Activity)this.getContext()).getLayoutInflater();
		layoutInflater.inflate(R.layout.netshipcolor_scrollview, this);
		ViewConfiguration viewconfiguration = ViewConfiguration.get(getContext());  
		mTouchSlop = viewconfiguration.getScaledTouchSlop();

		m_ColorItemList = new ArrayList<ColorItem>();

		// List position equals index: 0-4 use the *1x ids and 5-11 use the *2x ids, which
		// SetColorSetToShow's thresholds rely on.
		AppendToColorItemList(0, R.id.ImageItem11,R.id.TextCheck11,R.id.EditText11,R.id.TextItem11,R.id.ColorView11);
		AppendToColorItemList(1, R.id.ImageItem12,R.id.TextCheck12,R.id.EditText12,R.id.TextItem12,R.id.ColorView12);
		AppendToColorItemList(2, R.id.ImageItem13,R.id.TextCheck13,R.id.EditText13,R.id.TextItem13,R.id.ColorView13);
		AppendToColorItemList(3, R.id.ImageItem14,R.id.TextCheck14,R.id.EditText14,R.id.TextItem14,R.id.ColorView14);
		AppendToColorItemList(4, R.id.ImageItem15,R.id.TextCheck15,R.id.EditText15,R.id.TextItem15,R.id.ColorView15);

		AppendToColorItemList(5, R.id.ImageItem21,R.id.TextCheck21,R.id.EditText21,R.id.TextItem21,R.id.ColorView21);
		AppendToColorItemList(6, R.id.ImageItem22,R.id.TextCheck22,R.id.EditText22,R.id.TextItem22,R.id.ColorView22);
		AppendToColorItemList(7, R.id.ImageItem23,R.id.TextCheck23,R.id.EditText23,R.id.TextItem23,R.id.ColorView23);
		AppendToColorItemList(8, R.id.ImageItem24,R.id.TextCheck24,R.id.EditText24,R.id.TextItem24,R.id.ColorView24);
		AppendToColorItemList(9, R.id.ImageItem25,R.id.TextCheck25,R.id.EditText25,R.id.TextItem25,R.id.ColorView25);
		AppendToColorItemList(10, R.id.ImageItem26,R.id.TextCheck26,R.id.EditText26,R.id.TextItem26,R.id.ColorView26);
		AppendToColorItemList(11, R.id.ImageItem27,R.id.TextCheck27,R.id.EditText27,R.id.TextItem27,R.id.ColorView27);

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Long press: for example, 400 ms after down with the finger still 3 px from its
				// start and a slop of 8, the row under it is highlighted.
				if (msg.what == 512){
					//LongPressで選択アイテムを描画します。
					if (m_bTouch && Math.abs(afterX-beforeX)< mTouchSlop && Math.abs(afterY-beforeY)< mTouchSlop){
						int nIndex = GetTextItemIndexByXY(afterX, afterY);
						if (nIndex >= 0){
							if (!m_bDrawBackground){
								ReDrawItem(nIndex);
								m_bDrawBackground = true;
							}
						}
					}
				}
				else if (msg.what == 514){
					//選択動作中のアイテムをクリアします。
					ReDrawItem(-1);
					m_bDrawBackground = false;

					// Finds the row again from the last up position; if no visible row lies there,
					// the highlight is cleared but no command is sent.
					int nIndex = GetTextItemIndexByXY(afterX, afterY);
					if (nIndex >= 0){
						ColorItem ci = m_ColorItemList.get(nIndex);
						mCommand.OnCommand(nIndex, 1, false);
					}
				}
				super.handleMessage(msg);
			}
		};

	}

	public void AppendToColorItemList(int index,int ImageItemID, int CheckTextID, int EditTextID , int TextItemID , int ColorViewID) {
		ColorItem item = new ColorItem(index, ImageItemID, CheckTextID, EditTextID , TextItemID ,  ColorViewID);
		m_ColorItemList.add(item);
	}

	/**
	 * Returns false outside 0..11. Rows 0-4 show nBeforeHours as given, and rows 5-10 show whole
	 * days (50 becomes "2"). Row 11's text is left unchanged.
	 */
	boolean SetColorSetToShow(int index, boolean bShowCheck, int nBeforeHours, int nColor) {
		if (index<0||index >= 12)
			return false;

		ColorItem item = m_ColorItemList.get(index);

		EditText et = (EditText) findViewById(item.m_nEditTextID);
		if(index != 11) et.setText(String.format("%d", index>4?nBeforeHours/24:nBeforeHours));

		CheckBoxView cb = (CheckBoxView) findViewById(item.m_nCheckBoxID);
		cb.SetCheckedStatus(bShowCheck);

		ColorView cv = (ColorView) findViewById(item.m_nColorViewID);
		cv.SetColor(nColor);

		return true;
	}

	/**
	 * Paints row nSelectIndex in the selection colour and every other row plain, so -1 clears all
	 * highlights.
	 */
	private void ReDrawItem(int nSelectIndex)	 {
		for(int i = 0; i < m_ColorItemList.size(); i++) {
			ColorItem item = m_ColorItemList.get(i);  
			TextView tvCheck = (TextView) findViewById(item.m_nCheckTextID);
			TextView tvItem = (TextView) findViewById(item.m_nTextItemID);
			if(i==nSelectIndex) {
				tvCheck.setBackgroundColor(SEL_BACKGROUND_COLOR);
				tvItem.setBackgroundColor(SEL_BACKGROUND_COLOR);
			}
			else {
				tvCheck.setBackgroundColor(BACKGROUND_COLOR);
				tvItem.setBackgroundColor(BACKGROUND_COLOR);
			}
		}
	}

	//画面上における位置を取得します．
	private void getViewLeftTopOnScreen(int[] posi){

		// Window offset plus scroll offset: with y offset 200 and scrollY 150, a touch at y 40
		// maps to 390 in GetTextItemIndexByXY.
		Point ptWindow = new Point();
		getGlobalVisibleRect(new Rect(), ptWindow);
		posi[0] = ptWindow.x + getScrollX();
		posi[1] = ptWindow.y + getScrollY();
	}

	/**
	 * Returns the index of the visible text item under the touch, or -1 if there is none. This
	 * view's place in the window turns local coordinates into window ones.
	 */
	private int GetTextItemIndexByXY(int x, int y){

		int[] position = new int[2];
		getViewLeftTopOnScreen(position);

		int nTouchX = x+position[0];
		int nTouchY = y+position[1]; 

		Rect curRect = new Rect();
		for(int i = 0; i < m_ColorItemList.size(); i++) {
			ColorItem item = m_ColorItemList.get(i);  
			TextView tv = (TextView) findViewById(item.m_nTextItemID);
			// Rows scrolled fully out of view return false here and are skipped; the first row
			// whose rectangle contains the point wins.
			if (tv.getGlobalVisibleRect(curRect)) {
				if(curRect.contains(nTouchX,nTouchY))
					return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Claims ACTION_DOWN, and moves and ups unless m_bTouchInChild is set, so the gesture
		// reaches onTouchEvent here rather than the row views.
		boolean bResult = false;
		switch (event.getAction()) {  
		case MotionEvent.ACTION_DOWN:  
			int[] position = new int[2];
			getViewLeftTopOnScreen(position);

			int nTouchX = (int)event.getX()+position[0];
			int nTouchY = (int)event.getY()+position[1]; 

			beforeX = (int)event.getX();
			beforeY = (int)event.getY();

			Rect curRect = new Rect();
			bResult = true;
			break;  

		case MotionEvent.ACTION_MOVE:  
			if(m_bTouchInChild)
				bResult = false;
			else
				bResult = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_bTouchInChild){
				m_bTouchInChild = false;
				bResult = false;
			}else{
				bResult = true;
			}

			break;
		default:  
			bResult = false;
			break;
		}  

		// Still feeds ScrollView its own intercept tracking, but that result is ignored.
		super.onInterceptTouchEvent(event);
		return bResult;
	}


	@Override  
	public boolean onTouchEvent(MotionEvent event) {  

		boolean bResult = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
			beforeX = (int)event.getX();
			beforeY = (int)event.getY();

			afterX = beforeX;
			afterY = beforeY;

			// One tracker serves every gesture; clearing it keeps earlier samples out of the swipe
			// speed.
			if (vTracker == null){
				vTracker = VelocityTracker.obtain();
			}else{
				vTracker.clear();
			}
			vTracker.addMovement(event);
			m_bTouch = true;

			// Each down gets its own Timer, which the task cancels after posting, ending that
			// timer's thread.
			final Timer timer = new Timer();
			StartDrawSelect_task = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 512;
					handler.sendMessage(msg);
					timer.cancel();
				}
			};

			timer.schedule(StartDrawSelect_task,400);

			bResult = true;

		}  
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			if (m_bTouch){
				vTracker.addMovement(event);
				afterX = (int)event.getX();
				afterY = (int)event.getY();

				if (Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)< mTouchSlop){
					bResult = true;
				}
				else if (Math.abs(afterX-beforeX) > 1.7321*Math.abs(afterY-beforeY)){
					bResult = true;
					if (m_bDrawBackground){
						ReDrawItem(-1);
						m_bDrawBackground = false;
					}
					// Returns before super.onTouchEvent, so ScrollView does not scroll during
					// horizontal drags.
					return true;
				}else{
					bResult = true;
					//選択された時Item背景を表示しないようにする　
					if (m_bDrawBackground){
						ReDrawItem(-1);
						m_bDrawBackground = false;
					}
				}
			}
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_bTouch){
				m_bTouch = false;

				vTracker.addMovement(event);
				vTracker.computeCurrentVelocity(1000);

				afterX = (int)event.getX();
				afterY = (int)event.getY();

				if (Math.abs(afterX-beforeX)<mTouchSlop && Math.abs(afterY-beforeY)<mTouchSlop){
					int nIndex = GetTextItemIndexByXY(afterX, afterY);
					if (nIndex>=0){
						//クリスクされた位置がこのViewにおいて
						//既に描画されている，クリックアイテムを見つけして，クリック部分だけクリアする．
						if (m_bDrawBackground){
							ReDrawItem(-1);
							m_bDrawBackground = false;

							mCommand.OnCommand(nIndex, 1, false);
						}
						else{
							//選択ボタンを画面に表示する．
							ReDrawItem(nIndex);
							m_bDrawBackground = true;

							final Timer timer = new Timer();
							ClearDrawSelect_task = new TimerTask() {
								public void run() {
									Message msg = new Message();
									msg.what = 514;
									handler.sendMessage(msg);
									timer.cancel();
								}
							};

							timer.schedule(ClearDrawSelect_task,100);
						}
					}

				}else {
					if (Math.abs(afterX-beforeX) > 1.7321*Math.abs(afterY-beforeY)){
						//移動距離はmTouchSlop以上,かつ,経度差は緯度差の1.7321倍より大きい　→　左右いずれかスクロールするとき
						if ( Math.abs(afterX-beforeX) >3*mTouchSlop ){
							float fXVelocity = vTracker.getXVelocity();
							if (Math.abs(fXVelocity) > MIN_MOUSEMOVE_SPEED){
								bResult = true;

								if (afterX>beforeX){
									//右移動
									mCommand.OnCommand(-1, 1, true);
								}
								else{
									//左移動
									mCommand.OnCommand(-1, 0, true);
								}

								// Skipping super keeps a swipe from also flinging the list.
								return true;
							}
						}

						//選択された時Item背景を表示しないようにする　
						if (m_bDrawBackground){
							ReDrawItem(-1);
							m_bDrawBackground = false;
						}
					}else{
						//選択された時Item背景を表示しないようにする　
						if (m_bDrawBackground){
							ReDrawItem(-1);
							m_bDrawBackground = false;
						}
					}
				}
				bResult = true;
			}

		}  
		else {  
			bResult = false;
		}  

		// Vertical scrolling comes from ScrollView's own handling here, while the return value is
		// this method's decision.
		super.onTouchEvent(event);
		return bResult; 
	}  
}
