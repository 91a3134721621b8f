/*
 * Draws a floating compass panel inside this view, showing a rotating dial, speed, course,
 * latitude and longitude, and a one-minute bar of GPS receive times, and lets the user drag it,
 * pinch-resize it, or close it. AddShipPosition stores each fix and appends its time to a sliding
 * buffer; onDraw greys the panel when the newest stored time is 60 s or more old, shrinks the
 * scale to fit, clamps the position, and hands off to DrawCommpassWnd, which lays out the drawing
 * helpers. A Timer posts a message every 5 s so the staleness colouring and the bar advance
 * without new data. onTouchEvent moves or rescales the panel and reports through
 * OnCommandListener, with 0 for a new position or scale and -1 for closing. Nothing is drawn until
 * SetScaleAndXY sets bDraw.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Timer;
import java.util.TimerTask;

public class CompassView extends View {
	/**
	 * Cancelled and set to null in onDetachedFromWindow, then rebuilt in onAttachedToWindow,
	 * because a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer;
    private Handler handler;  
    private TimerTask task;

    /**
     * Called without a null check by CloseView, DoCancelMoveWnd and the touch-release paths, so it
     * must be set before the user can touch or close the panel.
     */
    private OnCommandListener mCommand = null;
    /**
     * Stays false until SetScaleAndXY, and onDraw returns before drawing anything while it is
     * false.
     */
    boolean bDraw = false;
    /**
     * Extra size factor applied on top of display density by dip2px. onDraw only ever lowers it to
     * fit, and a pinch sets it with a floor of 0.768.
     */
    private float m_fScale = 1.25f;
    private boolean m_bNorthUp = true;
    private float m_latitude = 0.0f;	// 南北緯
    private float m_longitude = 0.0f;	// 東西経
    private float m_fSpeed = 0.0f;
    /**
     * Course from AddShipPosition, taken as cog % 360. It is always shown as digits and turns the
     * dial when m_nHeading is 511.
     */
    private int m_nBearing = 0;
    private int m_nMegnetic = 511;
    /**
     * 511 marks "no heading". DrawCommpassWnd then falls back to m_nBearing.
     */
    private int m_nHeading = 511;
    private boolean m_StabilizerFlag = false;

    /**
     * Panel height in unscaled units, paired with m_fWidth = 100. The layout offsets in
     * DrawCommpassWnd reach 150 (146 + bar height 4), so they stay inside 154.
     */
    private float m_fDefaultHeight	= 154.0f;
	int heightForMegnetic		= 12;
	private float m_fStartX = 0.0f;
	private float m_fStartY = 0.0f;
	private float m_fWidth = 100.0f;

	/**
	 * True only during a pinch, so onDraw skips its fit and clamp and draws the scale and position
	 * the pinch computed.
	 */
	private boolean m_bTestForZoom = false;

	/**
	 * ARGB with alpha 0xe0, so the chart behind shows faintly through the panel and the status
	 * bar.
	 */
	private final int BACKGROUND_COLOR	= 0xe0e0e0e0;
	private int m_PenWidth				= 1;
	/**
	 * The pen colours below are reset at the top of every onDraw, because a stale frame overwrites
	 * them with grey tones.
	 */
	private int m_framePenColor			= 0xff000080;
	private int m_redPenColor			= 0xffff0000;
	private int m_whitePenColor			= 0xffffffff;
	private int m_purplePenColor		= 0xffef6ff7;
	private int m_StabilizerColor		= 0xff39a61a;
	private Animation translateAnimation	= null;

	private boolean bTouchDown 		= false;		// タッチでコンパス窓を移動させるフラグ
	private boolean bTouchZoomDown 	= false;		// タッチでズームさせフラグ
	private float beforeWndX 		= 0;					// タッチでコンパス窓を移動させるのに、移動開始時のコンパス窓のX方向セット位置
	private float beforeWndY 		= 0;					// タッチでコンパス窓を移動させるのに、移動開始時のコンパス窓のY方向セット位置
	private int beforeX 			= 0;					// タッチでコンパス窓を移動させるのに、移動開始時のX方向タッチ位置
	private int beforeY 			= 0;					// タッチでコンパス窓を移動させるのに、移動開始時のY方向タッチ位置
	private int afterX 				= 0;					// タッチでコンパス窓を移動させるのに、移動中のX方向タッチ位置
	private int afterY 				= 0;					// タッチでコンパス窓を移動させるのに、移動中のY方向タッチ位置
	/**
	 * Finger distance at the start of a pinch. afterLenght is the current distance, and their
	 * ratio times m_fOldScale gives the new scale.
	 */
	private float beforeLenght 		= 0;
	private float afterLenght 		= 0;
	private float m_centerX 		= 0;					// ズーミング中心位置X座標
	private float m_centerY 		= 0;					// ズーミング中心位置Y座標
	private float m_fOldStartX 		= 0;
	private float m_fOldStartY 		= 0;
	private float m_fOldScale 		= 0.0f;				// ズーム変更の前の実際表示倍
	private int m_lastTime 			= 0;
	/**
	 * Time in ms of the previous tap that did not move. A second tap within 1000 ms closes the
	 * panel.
	 */
	private long afterTime 			= 0;
	private View m_view = null;

	/**
	 * Obtained on the first drag and cleared on later ones, then reused for every gesture.
	 */
	private VelocityTracker vTracker = null;
	/**
	 * Horizontal speed in px/s, since ACTION_UP computes velocity with units of 1000 ms, that a
	 * sideways swipe must exceed to close the panel.
	 */
	private final float MIN_MOUSEMOVE_SPEED = 1600;
	private int mTouchSlop	= 0; 
    private float m_fDensity = 0.0f;
    private float m_fHeight = 0f;
    private int m_GpsWorkTimeSize		= 120;		// GPS受信時刻を保持する数
	/**
	 * Receive times in seconds, in the order they arrived. Only the first m_GpsWorkTimeCount
	 * entries are valid.
	 */
	private int [] m_GpsWorkTime 		= new int [m_GpsWorkTimeSize];
	private int m_GpsWorkTimeCount		= 0;

    /**
     * cmd is 0 after a drag or pinch settles and -1 when the panel closes. scale, x and y are the
     * current m_fScale and top-left position in px.
     */
    public interface OnCommandListener
    {
    	void OnCommand(int cmd, View view, float scale, float x, float y);
    }

    public void setOnCommandListener(OnCommandListener l)
    {
    	mCommand = l;
    }

    void setView(View view)
    {
    	m_view = view;
    }

    /**
     * Creates and starts the 5 s refresh timer here, so a view that is constructed but never
     * attached keeps its timer running.
     */
    public CompassView(Context context) {
    	super(context);
    	
    	// Movement, in px, below which a release counts as a tap rather than a drag.
    	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    	// ディスプレイの密度を取得
    	final float scale = context.getResources().getDisplayMetrics().density;
    	m_fDensity = scale;
    	bDraw = false;
    	
    	m_fHeight = m_fDefaultHeight;

		// Same values as the field initialisers: an empty receive-time buffer of 120 entries.
		m_GpsWorkTimeSize = 120;
		m_GpsWorkTime = new int [m_GpsWorkTimeSize];
		m_GpsWorkTimeCount = 0;

		timer = new Timer();
        // UIスレッド系のHandler
        handler = new Handler() {
            // The Handler is bound to the looper of the thread that constructs the view, so
            // invalidate() runs there rather than on the Timer's own thread.
            public void handleMessage(Message msg) {
                // InvalidateでonDraw()再実行
                invalidate();
                super.handleMessage(msg);
            }
        };
        // Runs on the Timer thread and only posts message 512. The redraw itself happens in
        // handleMessage.
        task = new TimerTask() {
            public void run() {
                Message m = new Message();
                m.what = 512;
                handler.sendMessage(m);
            }
        };
        // The first run is after 5 s, then every 5 s, so staleness greying and the one-minute bar
        // lag reality by at most 5 s.
        timer.schedule(task, 5000L, 5000L);
    }

    @Override
    protected void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	// On the first attach the timer from the constructor still exists, so this only rebuilds
    	// it after a detach. A fresh TimerTask is needed because a TimerTask cannot be scheduled
    	// twice.
    	if (timer == null)
    	{
    		timer = new Timer();
    		task = new TimerTask() {
    			public void run() {
    				Message m = new Message();
    				m.what = 512;
    				handler.sendMessage(m);
    			}
    		};
    		timer.schedule(task, 5000L, 5000L);
    	}
    }

    @Override
    protected void onDetachedFromWindow()
    {
    	if (timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    	// Drops refresh messages already queued before the cancel, so no invalidate arrives after
    	// detach.
    	handler.removeMessages(512);
    	super.onDetachedFromWindow();
    }
    
    /**
     * Converts units to px with both density and scale, rounding by +0.5 before truncation.
     * Example: d 100, density 2, scale 1.25 gives 250.0 + 0.5, which becomes 250.
     */
    private int dip2px(float d)
    {
    	return (int) (d * m_fDensity * m_fScale + 0.5);
    }

    /**
     * The position is truncated to whole px. The result is a new array each call.
     */
    public int [] GetStartXY()
    {
    	int [] pos = {(int)m_fStartX, (int)m_fStartY};
    	return pos;
    }

    public void MoveToXY(int x, int y)
    {
    	m_fStartX = x;
    	m_fStartY = y;
    	invalidate();
    }
    
    /**
     * The only method that turns drawing on. Position is in px, and onDraw may still shrink the
     * scale and clamp the position.
     */
    public void SetScaleAndXY(float fscale, int x, int y)
    {
    	m_fScale = fscale;
    	m_fStartX = x;
    	m_fStartY = y;
    	bDraw = true;
    	invalidate();
    }
    
    public void SetNorthUp(boolean b)
    {
    	m_bNorthUp = b;
    	invalidate();
    }

    /**
     * Stores the angle truncated to whole degrees.
     */
    public void AddMagnetic(float deg)
    {
    	m_nMegnetic = (int)deg;
    	invalidate();
    }

    public void SetStabilizerFlag(boolean b)
    {
    	m_StabilizerFlag = b;
    	invalidate();
    }

    /**
     * navTime is compared with System.currentTimeMillis() / 1000 in onDraw and DrawGPSstatus, so
     * it must be in epoch seconds for staleness and the bar to work.
     */
    void AddShipPosition(float latitude, float longitude, float speed, int cog, int navTime)
    {
    	m_latitude = latitude;
    	m_longitude = longitude;
    	m_fSpeed = speed;
    	// cog carries two angles: the course is cog % 360 and the heading is cog / 360. Example:
    	// 90 * 360 + 45 = 32445 gives course 45 and heading 90. A cog of 511 * 360 or more yields
    	// heading 511, meaning none.
    	m_nBearing = cog % 360;
    	m_nHeading = cog / 360;
    	// A heading of 360 is folded to 0, so the heading range is 0–359, plus 511 for none.
    	if (m_nHeading == 360)
    	{
    		m_nHeading = 0;
    	}
    	m_lastTime = navTime;

		m_GpsWorkTime[m_GpsWorkTimeCount] = navTime;
		m_GpsWorkTimeCount++;
		// 満杯になったら古い20件を捨てて詰める
		if (m_GpsWorkTimeCount >= m_GpsWorkTimeSize)
		{
			// The buffer has filled all 120 slots: entries 20..119 move down to 0..99 and the
			// count drops to 100, discarding the 20 oldest. The array therefore never overflows,
			// because the count is reset before the next write.
			for (int i = 0; i < m_GpsWorkTimeSize - 20; i++)
			{
				m_GpsWorkTime[i] = m_GpsWorkTime[i + 20];
			}
			m_GpsWorkTimeCount -= 20;
		}
    	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
		// Draws nothing until SetScaleAndXY has been called.
		if (!bDraw)
			return;

		// Restore the normal colours first; the stale branch below may replace them again for this
		// frame only.
		m_framePenColor			= 0xff000080;
		m_redPenColor			= 0xffff0000;
		m_whitePenColor			= 0xffffffff;
		m_purplePenColor		= 0xffef6ff7;
		m_StabilizerColor		= 0xff39a61a;
    	// Whole seconds, the same unit as the stored navTime values.
    	int currentTime = (int)(System.currentTimeMillis() / 1000);
    	boolean bOK = true;
    	if (m_GpsWorkTimeCount > 0)
    	{
    		// The last appended entry. An empty buffer counts as stale.
    		int t = m_GpsWorkTime[m_GpsWorkTimeCount - 1];
    		// Example: last fix at 1000 s is fresh at 1059 and stale at 1060, when the panel turns
    		// grey.
    		bOK = (currentTime - t) < 60;
    	}
    	else
    	{
    		bOK = false;
    	}

    	// 最後の受信から60秒以上経過していれば灰色で表示
    	if (!bOK)
    	{
			m_framePenColor			= 0xff808080;
			m_redPenColor			= 0xffc08080;
			m_whitePenColor			= 0xffe0e0e0;
			m_purplePenColor		= 0xffb989bc;
			m_StabilizerColor		= 0xff808080;
    	}

    	// Fit the panel into the view. If it is wider than the view at the current scale, the
    	// scale becomes view width / density / 100, an exact fit. If it is also too tall, the
    	// smaller of the two fitting scales is used. The scale only ever shrinks here.
    	if (!m_bTestForZoom)
    	{
    		float showWidth;
        	if (dip2px(m_fWidth) > getWidth())
        	{
        		showWidth = getWidth() / m_fDensity / m_fWidth;
            	// This test still uses the old m_fScale, since showWidth has not been stored yet.
            	if (dip2px(m_fHeight) > getHeight())
            	{
            		float showHeight = getHeight() / m_fDensity / m_fHeight;
            		if (showWidth < showHeight)
            		{
            			m_fScale =showWidth;
            		}
            		else
            		{
            			m_fScale =showHeight;
            		}
            	}
            	else
            	{
            		m_fScale =showWidth;
            	}
        	}
        	else
        	{
            	if (dip2px(m_fHeight) > getHeight())
            	{
            		float showHeight = getHeight() / m_fDensity / m_fHeight;
            		m_fScale =showHeight;
            	}
        	}

        	// Clamp to the view. The left and top limits are checked before the right and bottom
        	// ones, so if the panel were larger than the view the right and bottom limits would
        	// win.
        	if (m_fStartX < 0)
        	{
        		m_fStartX = 0;
        	}
        	if (m_fStartY < 0)
        	{
        		m_fStartY = 0;
        	}
        	if (m_fStartX + dip2px(m_fWidth) > getWidth())
        	{
        		m_fStartX = getWidth() - dip2px(m_fWidth);
        	}
        	if (m_fStartY + dip2px(m_fHeight) > getHeight())
        	{
        		m_fStartY = getHeight() - dip2px(m_fHeight);
        	}
    	}

        // Truncating to int px here is what the drawing helpers receive.
        int x = (int)m_fStartX;
        int y = (int)m_fStartY;
    	DrawCommpassWnd(canvas, x, y);
    }

    /**
     * Lays out the panel in unscaled units from (x, y), each converted by dip2px: dial centre (50,
     * 50) with radius 48, speed at (2, 108), stabiliser mark at (4, 93), course at (66, 108),
     * lat/long from (4, 125), and the receive bar at (4, 146), 92 wide and 4 high.
     */
    void DrawCommpassWnd(Canvas canvas, int x, int y)
    {
    	// 基本の線の幅
    	m_PenWidth = (int)(dip2px(0.75f) + 0.5);

		// 窓の矩形
    	Rect rc = new Rect();
		// Panel rectangle in px, 100 × 154 units scaled.
		rc.set(x, y, x + dip2px(m_fWidth), y + dip2px(m_fHeight));

		Paint paint = new Paint();

		// 窓の背景色を塗る
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		RectF rectf = new RectF();
		rectf.set(rc);
		canvas.drawRect(rectf, paint);

    	int centerX = x + dip2px(50);
    	int centerY = y + dip2px(50);
		int compassRadius = dip2px(48);
		// The dial turns with the heading when one is known and with the course otherwise.
		int compassBearing = m_nBearing;
		if (m_nHeading != 511)
		{
			compassBearing = m_nHeading;
		}

		// コンパス本体
		if (m_bNorthUp)
		{
	        // North-up: baseRotate 0 keeps the letters and needle fixed with N at the top, while
	        // the tick ring and notch turn by the course. Course-up passes the course as both
	        // values, which keeps the ring still and turns the letters by −course.
	        DrawCompass(canvas, centerX, centerY, compassRadius, 0, compassBearing);
		}
		else
		{
	        DrawCompass(canvas, centerX, centerY, compassRadius, compassBearing, compassBearing);
		}
		
    	// スピードを表示
        int speedLargeSize = dip2px(14);
        // The speed sits below the dial, which spans 2–98 units vertically.
        int showX = x + dip2px(2);
        int showY = y + dip2px(108);
		DrawSpeed(canvas, showX, showY, speedLargeSize, m_fSpeed); 

		// The mark at y 93 sits just above the speed text baseline at 108.
		if (m_StabilizerFlag)
		{
	        int stabilizerSize = dip2px(6);
	        int xLimp = x + dip2px(4);
	        int yLimp = y + dip2px(93);
			DrawStabilizerFlag(canvas, xLimp, yLimp, stabilizerSize); 
		}

		// 方位を表示
        int directSize = dip2px(14);
        // Course is drawn on the same baseline as the speed, starting at x 66.
        showX = x + dip2px(66);
        showY = y + dip2px(108);
		DrawBearing(canvas, showX, showY, directSize, m_nBearing); 

    	// GPSの緯経度を表示
        int latlonSize = dip2px(16);
        showX = x + dip2px(4);
        // The y value is a text baseline. DrawLatLongitude draws the longitude one font size lower
        // still.
        showY = y + dip2px(109) + latlonSize;
		DrawLatLongitude(canvas, showX, showY, latlonSize, m_latitude, m_longitude); 

		// GPS作業状態表示
        showX = x + dip2px(4);
        showY = y + dip2px(146);
        // The bar is 92 units wide inside the 100-unit panel, leaving 4 on each side.
        int maxWidth = dip2px(92);
        int gpsStatusHeight = dip2px(4);
		DrawGPSstatus(canvas, showX, showY, maxWidth, gpsStatusHeight);
	}

	/**
	 * Draws the dial around the centre by rotating the canvas rather than computing coordinates.
	 * The notch and tick ring turn by rotateRadius − baseRotate, normalised to 0–359, while the
	 * letters, caps and needle turn by −baseRotate. Each loop below turns a full 360° in total, so
	 * the final rotate(baseRotate) returns the canvas to its orientation on entry; changing a loop
	 * count or step without keeping that total would misalign everything drawn afterwards.
	 */
	void DrawCompass(Canvas canvas, int centerX, int centerY, int compassRadius, int baseRotate, int rotateRadius)
	{
		Paint pTubePaint = new Paint();

		// Example: course 30 with baseRotate 90 gives −60, which becomes 300.
		int rotate = rotateRadius - baseRotate;
		if (rotate < 0)
		{
			rotate += 360;
		}
		// 方位に合わせて回転
        canvas.rotate(rotate, centerX, centerY);
 
		// The notch spans radially from holeRadius (360/430 of the radius) to the outer edge.
		int holeRadius = 360 * compassRadius / 430;
        // 円周の一部の座標、切れ目の尖端を計算
		Path pTube = new Path();
		// PI / 18 is 10°, so these are the corner points of a trapezoid ±10° either side of the
		// top, between the outer and inner circles.
		int yTube1 = centerY - (int)(compassRadius * Math.cos(Math.PI/ 18)  + 0.5);
		int xTube1 = centerX - (int)(compassRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int xTube2 = centerX + (int)(compassRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int yTube3 = centerY - (int)(holeRadius * Math.cos(Math.PI/ 18)  + 0.5);
		int xTube3 = centerX - (int)(holeRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int xTube4 = centerX + (int)(holeRadius * Math.sin(Math.PI/ 18)  + 0.5);
		pTube.moveTo(xTube1, yTube1);
		pTube.lineTo(xTube2, yTube1);
		pTube.lineTo(xTube4, yTube3);
		pTube.lineTo(xTube3, yTube3);
		pTube.lineTo(xTube1, yTube1);

		// 切れ目の領域をクリップする
		canvas.save();		// この保存処理は必須
		RectF bounds = new RectF(centerX - compassRadius, centerY - compassRadius, centerX + compassRadius, centerY + compassRadius);
		// Android arcs start from 3 o'clock and run clockwise, so 260° for 20° is the span centred
		// on the top. Adding the outer arc makes the notch's outer edge follow the rim.
		pTube.addArc(bounds, 260.0F, 20.0f);
		Path pRegion = new Path();
		bounds = new RectF(centerX - holeRadius, centerY - holeRadius, centerX + holeRadius, centerY + holeRadius);
		pRegion.addArc(bounds, 260.0F, 20.0f);
        pTubePaint.setStyle(Paint.Style.FILL);
        pTubePaint.setColor(m_redPenColor);
		// Clipping away the segment between the inner arc and its chord makes the notch's inner
		// edge curve along the inner circle instead of being straight.
		canvas.clipPath(pRegion, Region.Op.DIFFERENCE); 
		// 赤い部分を描く
        canvas.drawPath(pTube, pTubePaint);
		// Undoes the clip so that none of the following drawing is cut.
		canvas.restore();

		// 430を基準とした比率で各サイズを算出
		int radius = 400 * compassRadius / 430; 
		// All dial sizes are fractions of compassRadius with 430 as the reference, using integer
		// division. Example: radius 120 px gives a tick ring of 400 * 120 / 430 = 111 px.
		int textRadius = 364 * compassRadius / 430; 
		int decimalNumberSize = 30 * compassRadius / 430; 
		int smallNumberSize = 8 * compassRadius / 430; 
		int EWSize = 16 * compassRadius / 430; 
		int NSWESize = 24 * compassRadius / 430; 

		// 10度ごとに目盛りを描き、20度ごとに数値を描く
	 	String sDecimal;
		pTubePaint.setTextSize(decimalNumberSize);
        pTubePaint.setStyle(Paint.Style.STROKE);
        pTubePaint.setColor(m_framePenColor);
        pTubePaint.setStrokeWidth(m_PenWidth);
        // 36 steps of 10° each. Every tick is drawn at the bottom of the ring while its label goes
        // at the top, and the canvas turns between steps.
        for(int i = 0; i < 36; i++)
		{
			// 目盛り線
			canvas.drawLine(centerX, centerY + radius, centerX, centerY + compassRadius, pTubePaint);

			// Labels every 20°: 0, 20, … 340.
			if (i % 2 == 0)
			{
				// 目盛り値
				sDecimal = String.format("%d", 10 * i);
				int x, y;
				// The left offset grows with digit count (one, two or three digits) to roughly
				// centre the label over its position.
				if (10 * i < 10)
				{
					x = centerX - smallNumberSize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
				else if (10 * i < 100)
				{
					x = centerX - EWSize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
				else
				{
					x = centerX - NSWESize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
			}
	        // After 36 turns the canvas is back at the notch rotation, which the next line but two
	        // removes.
	        canvas.rotate(10, centerX, centerY);
		}

		// 外枠の円
		canvas.drawCircle(centerX, centerY, compassRadius, pTubePaint);
		// Inner edge of the tick ring; the ticks run between this circle and the rim.
		canvas.drawCircle(centerX, centerY, radius, pTubePaint);

        // Returns to the entry orientation before the letters are turned by −baseRotate.
        canvas.rotate(-rotate, centerX, centerY); 

		// 次に、英字で書いている8指標の文字を描く
	 	String sDirection;
	 	
	 	// 8指標の中心位置
		int nLetterY = 310 * compassRadius / 430; 
		// N, E, S and W sit at 310/430 of the radius in the larger size. The diagonals sit nearer
		// the centre, at 230/430, in the smaller size.
		int nLetterLargeY = 230 * compassRadius / 430; 
		int letterLargeSize = 60 * compassRadius / 430; 
		int letterSmallSize = 48 * compassRadius / 430; 
		int diagSize = 32 * compassRadius / 430; 

	 	// 英字の中心点を合わせる。
        canvas.rotate(-baseRotate, centerX, centerY); 
		// Eight 45° turns, starting with N at the top, end back at −baseRotate.
		for(int i = 0; i < 8; i++)
		{
			switch (i)
			{
			case 0:
				pTubePaint.setTextSize(letterLargeSize);
				sDirection = "N";		//北
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterY, pTubePaint); 
					break;
				case 1:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "NE";	//北東
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 2:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "E";		//東
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterY, pTubePaint); 
					break;
				case 3:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "ES";	//南東
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 4:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "S";		//南
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterY, pTubePaint); 
					break;
				case 5:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "SW";	//南西
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 6:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "W";		//西
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterY, pTubePaint); 
					break;
				case 7:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "WN";	//北西
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY, pTubePaint); 
					break;
				default:
					break;
			}
	        // Rotating per letter keeps each label upright relative to its own direction.
	        canvas.rotate(45, centerX, centerY); 
		}
 
		// 次に、枠線色で円を描く
		// (I)
		int innerCircleRadius = 294 * compassRadius / 430; 

		// Still STROKE style from the tick ring, so this is an outline.
		canvas.drawCircle(centerX, centerY, innerCircleRadius, pTubePaint); 

		// 次に、枠線色でコンパスの内側の円を塗る
		// (J)
		pTubePaint.setStyle(Paint.Style.FILL);
		// Switching to FILL makes this a solid disc in the frame colour, which the white caps are
		// drawn over.
		int smallCircleRadius = 218 * compassRadius / 430; 

		canvas.drawCircle(centerX, centerY, smallCircleRadius, pTubePaint); 

		// 次に、８方向を示す白い帽子を本体の上に描き、完成
		// (K)
		pTubePaint.setColor(m_whitePenColor);
		// Each cap is a triangle from 74/430 out to the solid disc's edge, with a half-width of
		// 18/430 at its base.
		int topLen = 74 * compassRadius / 430; 
		int bottomLen = 18 * compassRadius / 430; 

		for(int i = 0; i < 8; i++)
		{
			Path p = new Path();
			// Index 0 is N and index 4 is S, which the needle covers, so only six caps are drawn.
			if (i == 0 || i == 4)
			{
				// 北と南は針で表すので描かない
			}
			else
			{
				// ３点で決める
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - smallCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);
			}
			canvas.rotate(45, centerX, centerY); 
		}
 

		// 次に、赤と白で表す針を描く
		bottomLen = 28 * compassRadius / 430; 
		// Two halves, 180° apart: first the red half pointing to N, then the white half with a
		// frame-colour outline pointing to S. The base widens to 28/430 and reaches the outlined
		// circle.
		for(int i = 0; i < 2; i++)
		{
			Path p = new Path();
			if (i == 0)
			{
		        pTubePaint.setStyle(Paint.Style.FILL);
		        pTubePaint.setColor(m_redPenColor);
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - innerCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);
			}
			else if (i == 1)
			{
		        pTubePaint.setStyle(Paint.Style.FILL);
		        pTubePaint.setColor(m_whitePenColor);
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - innerCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);

				pTubePaint.setStyle(Paint.Style.STROKE);
				pTubePaint.setColor(m_framePenColor);
		        canvas.drawLine(centerX - bottomLen, centerY - topLen, centerX, centerY - innerCircleRadius, pTubePaint);
		        canvas.drawLine(centerX, centerY - innerCircleRadius, centerX + bottomLen, centerY - topLen, pTubePaint);
			}
			// Two 180° turns bring the canvas back to −baseRotate.
			canvas.rotate(180, centerX, centerY); 
		}
 
		// 次に、コンパスの中心円を塗る
        pTubePaint.setStyle(Paint.Style.FILL);
        pTubePaint.setColor(m_whitePenColor);
		// A white hub with a frame-colour outline, then a solid frame-colour dot of 36/430 in the
		// middle.
		int centrlRadius = 80 * compassRadius / 430; 

        canvas.drawCircle(centerX, centerY, centrlRadius, pTubePaint); 
        pTubePaint.setStyle(Paint.Style.STROKE);
		pTubePaint.setColor(m_framePenColor);
        canvas.drawCircle(centerX, centerY, centrlRadius, pTubePaint); 

        pTubePaint.setStyle(Paint.Style.FILL);
		int smallCentrlRadius = 36 * compassRadius / 430; 
        // Last shape, drawn before the rotation by baseRotate restores the entry orientation.
        canvas.drawCircle(centerX, centerY, smallCentrlRadius, pTubePaint); 

		// 針を戻す
        canvas.rotate(baseRotate, centerX, centerY); 
	}

	/**
	 * Draws the same dial as DrawCompass, with two differences: the notch is purple, and a red
	 * pointer at the magnetic angle is added. That pointer turns by magnetic − baseRotate,
	 * normalised to 0–359, and sits between the tick ring and the N/E/S/W letters.
	 */
	void DrawCompassWithMegnetic(Canvas canvas, int centerX, int centerY, int compassRadius, int baseRotate, int rotateRadius, int magnetic)
	{
		Paint pTubePaint = new Paint();

		// Example: magnetic 10 and baseRotate 350 later gives −340, which becomes 20.
		int rotate = rotateRadius - baseRotate;
		if (rotate < 0)
		{
			rotate += 360;
		}
		// 方位に合わせて回転
		float fAngle = (float)rotate;
        canvas.rotate(fAngle, centerX, centerY);
 
		int holeRadius = 360 * compassRadius / 430;
        // 円周の一部の座標、切れ目の尖端を計算
		Path pTube = new Path();
		int yTube1 = centerY - (int)(compassRadius * Math.cos(Math.PI/ 18)  + 0.5);
		int xTube1 = centerX - (int)(compassRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int xTube2 = centerX + (int)(compassRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int yTube3 = centerY - (int)(holeRadius * Math.cos(Math.PI/ 18)  + 0.5);
		int xTube3 = centerX - (int)(holeRadius * Math.sin(Math.PI/ 18)  + 0.5);
		int xTube4 = centerX + (int)(holeRadius * Math.sin(Math.PI/ 18)  + 0.5);
		pTube.moveTo(xTube1, yTube1);
		pTube.lineTo(xTube2, yTube1);
		pTube.lineTo(xTube4, yTube3);
		pTube.lineTo(xTube3, yTube3);
		pTube.lineTo(xTube1, yTube1);

		// 切れ目の領域をクリップする
		canvas.save();		// この保存処理は必須
		RectF bounds = new RectF(centerX - compassRadius, centerY - compassRadius, centerX + compassRadius, centerY + compassRadius);
		pTube.addArc(bounds, 260.0F, 20.0f);
		Path pRegion = new Path();
		bounds = new RectF(centerX - holeRadius, centerY - holeRadius, centerX + holeRadius, centerY + holeRadius);
		pRegion.addArc(bounds, 260.0F, 20.0f);
        pTubePaint.setStyle(Paint.Style.FILL);
        // Purple instead of red; otherwise the notch is built the same way as in DrawCompass.
        pTubePaint.setColor(m_purplePenColor);
		canvas.clipPath(pRegion, Region.Op.DIFFERENCE); 
		// 紫の部分を描く
        canvas.drawPath(pTube, pTubePaint);
		canvas.restore();

        canvas.rotate(-fAngle, centerX, centerY); 

        // Rotates back by the same angle, so the tick ring has the same orientation as the notch.
        fAngle = (float)rotate;
        canvas.rotate(fAngle, centerX, centerY);
		// 430を基準とした比率で各サイズを算出
		int radius = 400 * compassRadius / 430; 
		int textRadius = 364 * compassRadius / 430; 
		int decimalNumberSize = 30 * compassRadius / 430; 
		int smallNumberSize = 8 * compassRadius / 430; 
		int EWSize = 16 * compassRadius / 430; 
		int NSWESize = 24 * compassRadius / 430; 

		// 10度ごとに目盛りを描き、20度ごとに数値を描く
	 	String sDecimal;
		pTubePaint.setTextSize(decimalNumberSize);
        pTubePaint.setStyle(Paint.Style.STROKE);
        pTubePaint.setColor(m_framePenColor);
        pTubePaint.setStrokeWidth(m_PenWidth);
        for(int i = 0; i < 36; i++)
		{
			// 目盛り線
			canvas.drawLine(centerX, centerY + radius, centerX, centerY + compassRadius, pTubePaint);

			if (i % 2 == 0)
			{
				// 目盛り値
				sDecimal = String.format("%d", 10 * i);
				int x, y;
				if (10 * i < 10)
				{
					x = centerX - smallNumberSize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
				else if (10 * i < 100)
				{
					x = centerX - EWSize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
				else
				{
					x = centerX - NSWESize;
					y = centerY - textRadius;
					canvas.drawText(sDecimal, x, y, pTubePaint);
				}
			}
	        canvas.rotate(10, centerX, centerY);
		}

		// 外枠の円
		canvas.drawCircle(centerX, centerY, compassRadius, pTubePaint);
		canvas.drawCircle(centerX, centerY, radius, pTubePaint);

        canvas.rotate(-fAngle, centerX, centerY); 

    	// The pointer angle is measured against the same base as the letters.
    	rotate = magnetic - baseRotate;
		if (rotate < 0)
		{
			rotate += 360;
		}
		// 磁針の方向に回転
		fAngle = (float)rotate;
        canvas.rotate(fAngle, centerX, centerY);
 
        
		// 次に、磁針線の外円半径を算出
		int nLetterLargeY = 310 * compassRadius / 430; 

		// A triangle with its tip on the tick ring and its base at 310/430 of the radius.
		Path p = new Path();
		int bottomLen;
		{
			// Half-width is 60% of the radial gap, halved. Example: radius 430 gives (400 − 310) *
			// 0.6 = 54, so 27 px.
			bottomLen = (int)((radius - nLetterLargeY) * 0.6) / 2;
	        p.moveTo(centerX, centerY - radius);
	        p.lineTo(centerX - bottomLen, centerY - nLetterLargeY);
	        p.lineTo(centerX + bottomLen, centerY - nLetterLargeY);
	        p.lineTo(centerX, centerY - radius);
		}
        pTubePaint.setStyle(Paint.Style.FILL);
        pTubePaint.setColor(m_redPenColor);
        canvas.drawPath(p, pTubePaint);
		// Removes the pointer's rotation before the letters are drawn.
		canvas.rotate(-rotate, centerX, centerY); 
 
        pTubePaint.setStyle(Paint.Style.STROKE);
		pTubePaint.setColor(m_framePenColor);
        pTubePaint.setStrokeWidth(m_PenWidth);


		// 次に、英字で書いている8指標の文字を描く
	 	String sDirection;
	 	
	 	// 8指標の中心位置
		int nLetterLargeY2 = 230 * compassRadius / 430; 
		// N, E, S and W sit at the pointer's base radius; the diagonals keep 230/430.
		int letterLargeSize = 60 * compassRadius / 430; 
		int letterSmallSize = 48 * compassRadius / 430; 
		int diagSize = 32 * compassRadius / 430; 

	 	// 英字の中心点を合わせる。
        canvas.rotate(-baseRotate, centerX, centerY); 
		for(int i = 0; i < 8; i++)
		{
			switch (i)
			{
			case 0:
				pTubePaint.setTextSize(letterLargeSize);
				sDirection = "N";		//北
					// The cardinal letters use nLetterLargeY, which is 310/430 here rather than
					// the 230/430 of the same name in DrawCompass.
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 1:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "NE";	//北東
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY2, pTubePaint); 
					break;
				case 2:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "E";		//東
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 3:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "ES";	//南東
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY2, pTubePaint); 
					break;
				case 4:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "S";		//南
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 5:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "SW";	//南西
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY2, pTubePaint); 
					break;
				case 6:
					pTubePaint.setTextSize(letterLargeSize);
				sDirection = "W";		//西
					canvas.drawText(sDirection, centerX - NSWESize, centerY - nLetterLargeY, pTubePaint); 
					break;
				case 7:
					pTubePaint.setTextSize(letterSmallSize);
				sDirection = "WN";	//北西
					canvas.drawText(sDirection, centerX - diagSize, centerY - nLetterLargeY2, pTubePaint); 
					break;
				default:
					break;
			}
	        canvas.rotate(45, centerX, centerY); 
		}
 
		// 次に、枠線色で円を描く
		// (I)
		int innerCircleRadius = 294 * compassRadius / 430; 

		canvas.drawCircle(centerX, centerY, innerCircleRadius, pTubePaint); 

		// 次に、枠線色でコンパスの内側の円を塗る
		// (J)
		pTubePaint.setStyle(Paint.Style.FILL);
		int smallCircleRadius = 218 * compassRadius / 430; 

		canvas.drawCircle(centerX, centerY, smallCircleRadius, pTubePaint); 

		// 次に、８方向を示す白い帽子を本体の上に描き、完成
		// (K)
		pTubePaint.setColor(m_whitePenColor);
		int topLen = 74 * compassRadius / 430; 
		bottomLen = 18 * compassRadius / 430; 

		for(int i = 0; i < 8; i++)
		{
			p = new Path();
			if (i == 0 || i == 4)
			{
				// 北と南は針で表すので描かない
			}
			else
			{
				// ３点で決める
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - smallCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);
			}
			canvas.rotate(45, centerX, centerY); 
		}
 

		// 次に、赤と白で表す針を描く
		bottomLen = 28 * compassRadius / 430; 
		for(int i = 0; i < 2; i++)
		{
			p = new Path();
			if (i == 0)
			{
		        pTubePaint.setStyle(Paint.Style.FILL);
		        pTubePaint.setColor(m_redPenColor);
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - innerCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);
			}
			else if (i == 1)
			{
		        pTubePaint.setStyle(Paint.Style.FILL);
		        pTubePaint.setColor(m_whitePenColor);
		        p.moveTo(centerX - bottomLen, centerY - topLen);
		        p.lineTo(centerX, centerY - innerCircleRadius);
		        p.lineTo(centerX + bottomLen, centerY - topLen);
		        canvas.drawPath(p, pTubePaint);

				pTubePaint.setStyle(Paint.Style.STROKE);
				pTubePaint.setColor(m_framePenColor);
		        canvas.drawLine(centerX - bottomLen, centerY - topLen, centerX, centerY - innerCircleRadius, pTubePaint);
		        canvas.drawLine(centerX, centerY - innerCircleRadius, centerX + bottomLen, centerY - topLen, pTubePaint);
			}
			canvas.rotate(180, centerX, centerY); 
		}
 
		// 次に、コンパスの中心円を塗る
        pTubePaint.setStyle(Paint.Style.FILL);
        pTubePaint.setColor(m_whitePenColor);
		int centrlRadius = 80 * compassRadius / 430; 

        canvas.drawCircle(centerX, centerY, centrlRadius, pTubePaint); 
        pTubePaint.setStyle(Paint.Style.STROKE);
		pTubePaint.setColor(m_framePenColor);
        canvas.drawCircle(centerX, centerY, centrlRadius, pTubePaint); 

        pTubePaint.setStyle(Paint.Style.FILL);
		int smallCentrlRadius = 36 * compassRadius / 430; 
        canvas.drawCircle(centerX, centerY, smallCentrlRadius, pTubePaint); 

		// 針を戻す
        canvas.rotate(baseRotate, centerX, centerY); 
	}
	
	/**
	 * Writes degrees and decimal minutes, e.g. 35.5 → "35-30.000N" and −139.25 → "139-15.000W".
	 * Negative values are shown by their absolute value with S or W. The minutes are zero-padded
	 * to six characters, so 5.5 minutes is written "05.500".
	 */
	void DrawLatLongitude(Canvas canvas, int showX, int showY, int fontSize, float latitude, float longitude)
	{
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_framePenColor);

		int latdegree = 0;
		String latlong = "";
		if (latitude >= 0)
		{
			latdegree = (int)latitude; 
			// The fraction of a degree times 60 gives minutes.
			latlong = String.format("%02d-%06.3f", latdegree, (float)(latitude - latdegree) * 60.0f);

			latlong += "N";
		}
		else
		{
			latdegree = (int)(-latitude); 
			latlong = String.format("%02d-%06.3f", latdegree, (float)((-latitude) - latdegree) * 60.0f);

			latlong += "S";
		}

		int longdegree = 0;
		String longlong = "";
		if (longitude >= 0)
		{
			longdegree = (int)longitude; 
			longlong = String.format("%03d-%06.3f", longdegree, (float)(longitude - longdegree) * 60.0f);

			longlong += "E";
		}
		else
		{
			longdegree = (int)(-longitude); 
			longlong = String.format("%03d-%06.3f", longdegree, (float)((-longitude) - longdegree) * 60.0f);

			longlong += "W";
		}

        // 緯度は経度の右端にそろえる
        int x = showX + (int)paint.measureText(longlong) - (int)paint.measureText(latlong);
        // The latitude's x is shifted by the difference in measured widths so both lines end at
        // the same right edge.
        canvas.drawText(latlong, x, showY, paint); 
        // The longitude goes one font size below, on the next line.
        canvas.drawText(longlong, showX, showY + fontSize, paint); 
	}

	/**
	 * Draws the speed with one decimal, padded to four characters (e.g. 12.34 → "12.3"), followed
	 * by the unit text at 60% size just after the measured number.
	 */
	void DrawSpeed(Canvas canvas, int x, int y, int fontSize, float speed)
	{
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_framePenColor);

		String knot = String.format("%4.1f", speed);
        int xPos = x;
        canvas.drawText(knot, xPos, y, paint); 
        xPos += (int)paint.measureText(knot);

        knot = String.format("nm/h");

        // 60% of the font size, rounded.
        paint.setTextSize((int)(fontSize * 0.6 + 0.5));
        canvas.drawText(knot, xPos, y, paint); 
	}

	/**
	 * Draws a rounded square in the stabiliser colour, 8 units on a side with 2-unit corners, and
	 * a single white character over it. The square sits 1 unit left of x and spans from 6 units
	 * above the baseline y down to 2 below it.
	 */
	void DrawStabilizerFlag(Canvas canvas, int x, int y, int fontSize)
	{
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_StabilizerColor);
		paint.setStyle(Paint.Style.FILL);
		int limitSize = dip2px(8);
		int xLimp = x;
		int yLimp = y;
		xLimp -= dip2px(1);
		yLimp -= limitSize;
		yLimp += dip2px(2);
		int roundSize = dip2px(2);
		RectF rc = new RectF(xLimp, yLimp, xLimp + limitSize, yLimp + limitSize);
        canvas.drawRoundRect(rc, roundSize, roundSize, paint);

        int xValue = x;
        int yValue = y;
        paint.setColor(0xffffffff);
        // The character is drawn at the original baseline, so it sits over the square.
        canvas.drawText("\u7A33", xValue, yValue, paint); 
	}

	/**
	 * Zero-pads to three digits (5 becomes "005"), then draws a second string right after the
	 * measured width of the number.
	 */
	void DrawBearing(Canvas canvas, int x, int y, int fontSize, int direct)
	{
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_framePenColor);
    
		String degree = String.format("%03d", direct);
        int xValue = x;
        int yValue = y;
        canvas.drawText(degree, xValue, yValue, paint); 
        xValue += (int)paint.measureText(degree);
        canvas.drawText("\u00B0", xValue, yValue, paint); 
	}

	void DrawHeading(Canvas canvas, int x, int y, int fontSize, char flag, int direct)
	{
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_framePenColor);
    
		// The flag character comes before three digits, e.g. 'T' with 45 gives "T045".
		String degree = String.format("%c%03d", flag, direct);
        int xValue = x;
        // Here y is the top of the text, so the baseline is one font size lower.
        int yValue = y + fontSize;
        canvas.drawText(degree, xValue, yValue, paint); 
        xValue += (int)paint.measureText(degree);
        canvas.drawText("\u00B0", xValue, yValue, paint); 
	}

	/**
	 * tLmt is in epoch seconds; it is shown as hh:mm:ss, with the baseline one font size below y.
	 */
	void DrawTime(Canvas canvas, int x, int y, int fontSize, int tLmt)
	{
    
        // 時刻を表示
		Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(m_framePenColor);
        Time t = new Time();
    	// Time.set takes milliseconds. Time() uses the default time zone.
    	t.set((long)tLmt * 1000);

		int hour = t.hour;
		int min = t.minute;
		int sec = t.second;

		String clock = String.format("%02d:%02d:%02d", hour, min, sec);

        canvas.drawText(clock, x, y + fontSize, paint); 
	}
	
	/**
	 * Draws a bar for the last 60 s, divided into 60 one-second slots. Every stored receive time
	 * in that window fills its slot, so the gaps show seconds without a fix.
	 */
	void DrawGPSstatus(Canvas canvas, int showX, int showY, int maxWidth, int maxHeight)
	{
    	Paint paint = new Paint();
		Rect rc = new Rect();
		// The background and frame extend 1 px past the bar on every side.
		rc.set(showX - 1, showY - 1, showX + maxWidth + 1, showY + maxHeight + 1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		canvas.drawRect(rc, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(m_framePenColor);
        paint.setStrokeWidth(m_PenWidth);
        canvas.drawRect(rc, paint);

        paint.setStyle(Paint.Style.FILL);
		paint.setColor(m_framePenColor);
        int timeSize = 60;			// 時間60秒
        // Example: a 92 px bar gives slots of about 1.533 px.
        float stepWidth = (float)maxWidth / (timeSize);
    	int currentTime = (int)(System.currentTimeMillis() / 1000);


    	// 直近60秒の受信時刻ごとに目盛りを描く
    	Rect rcStep = new Rect();
    	rcStep.top = showY;
    	rcStep.bottom = showY + maxHeight;
        // The window is the 60 whole seconds ending now; older entries are skipped.
        int minTime = currentTime - timeSize + 1;
        for(int i = 0; i < m_GpsWorkTimeCount; i++)
        {
        	int t = m_GpsWorkTime[i];
        	if (t >= minTime)
        	{
        		// Example: with 92 px, a fix in the current second has offset 59, giving 59 *
        		// 1.533 + 0.5, which becomes 90.
        		int x = (int)((t - minTime) * stepWidth + 0.5);
        		rcStep.left = showX + x;
        		// Each block fills 4/5 of its slot, rounded (about 1 px at 1.533), which leaves
        		// gaps between adjacent seconds.
        		rcStep.right = rcStep.left + (int)(stepWidth * 4 / 5 + 0.5);
        		canvas.drawRect(rcStep, paint);
        	}
        }
	}

	/**
	 * Reports close (−1) with the current scale and position. It does not hide the view.
	 */
	void CloseView()
	{
		mCommand.OnCommand(-1, m_view, m_fScale, m_fStartX, m_fStartY);
	}
	
	/**
	 * Slides the whole view off by its own width to the chosen side, then reports close and hides
	 * the view.
	 */
	private void DoCancelMoveWnd(boolean bRight)
	{
        if (bRight)
        {
        	// 右へ移動してから閉じる
        	translateAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
        }
        else
        {
        	// 左へ移動してから閉じる
        	translateAnimation = new TranslateAnimation(0, -getWidth(), 0, 0);
        }
        // 300 ms slide.
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
			public void onAnimationEnd(Animation animation)
			{
				//アニメーション終了後の処理
				mCommand.OnCommand(-1, m_view, m_fScale, m_fStartX, m_fStartY);
				// Without fillAfter the animation's offset ends with it; hiding the view here
				// keeps it from reappearing at its old place.
				CompassView.this.setVisibility(INVISIBLE);
			}

			public void	onAnimationRepeat(Animation animation)
		        {}
			
			public void onAnimationStart(Animation animation)
		        {}
        }); 
        startAnimation(translateAnimation);
	}
	
	/**
	 * Handles one finger to drag, tap, double-tap or swipe the panel, and two fingers to
	 * pinch-resize it. It returns true only for events it used, so touches outside the panel, and
	 * events in states it ignores, return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
    	// タッチ始まりのタッチ座標を記録
    	Rect rc = new Rect();
		// Panel bounds in px at the current scale, used for the hit test.
		rc.set((int)m_fStartX , (int)m_fStartY, (int)(m_fStartX + dip2px(m_fWidth) + 0.5), (int)(m_fStartY + dip2px(m_fHeight) + 0.5));
		int x = (int)(event.getX() + 0.5);
		int y = (int)(event.getY() + 0.5);

		// With one pointer, getAction carries no pointer index, so it can be compared directly
		// with DOWN, MOVE and UP.
		if (event.getPointerCount() == 1)
        {
			// A down outside the panel falls through to return false, so no drag starts and later
			// moves are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// コンパス窓に触った場合
				if (rc.contains(x, y))
				{
					// タッチ座標を記録します
					beforeX = x;
					beforeY = y;
					beforeWndX = m_fStartX;
					beforeWndY = m_fStartY;
					// Reuses one tracker across gestures instead of obtaining a new one each time.
					if (vTracker == null)
						vTracker = VelocityTracker.obtain();
					else
						vTracker.clear(); 
					vTracker.addMovement(event);

			        bTouchDown = true;

			        // Returning true on the down is what makes the later MOVE and UP events arrive
			        // here.
			        return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// bTouchDown is also cleared when a pinch starts, so the remaining finger then
				// stops dragging.
				if (bTouchDown)
				{
					// 画面移動状態のとき
					// タッチ座標を記録します
					afterX = x;
					afterY = y;
					vTracker.addMovement(event);

					// 移動量
					int dx = afterX - beforeX;
					int dy = afterY - beforeY;

					// The new position is the one at touch-down plus the finger's total offset,
					// not the sum of steps, so rounding does not add up.
					m_fStartX = beforeWndX + dx;
					m_fStartY = beforeWndY + dy;
			    	if (m_fStartX < 0)
			    	{
			    		m_fStartX = 0;
			    	}
			    	if (m_fStartY < 0)
			    	{
			    		m_fStartY = 0;
			    	}
			    	// Keeps the panel fully inside the view while dragging, as onDraw does.
			    	if (m_fStartX + dip2px(m_fWidth) > getRight())
			    	{
			    		m_fStartX = getWidth() - dip2px(m_fWidth);
			    	}
			    	if (m_fStartY + dip2px(m_fHeight) > getBottom())
			    	{
			    		m_fStartY = getHeight() - dip2px(m_fHeight);
			    	}
			    	invalidate();
			        return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// 画面を移動させている場合
				if (bTouchDown)
				{
					vTracker.addMovement(event);
					// Velocity in px per second, read below as getXVelocity.
					vTracker.computeCurrentVelocity(1000);

					bTouchDown = false;
					afterX = x;
					afterY = y;
	
					int dx = afterX - beforeX;
					int dy = afterY - beforeY;
					// Both offsets under the touch slop count as a tap.
					if ((Math.abs(afterX - beforeX) < mTouchSlop) && (Math.abs(afterY - beforeY) < mTouchSlop))
					{
						// １秒以内に2回タップすると、閉じる
						long currentTime = System.currentTimeMillis();
						// Two taps less than 1000 ms apart close the panel. The first tap only
						// records its time.
						if (currentTime - afterTime < 1000)
						{
							// 画面を閉じる
							CloseView();
							return true;
						}
						// A tap restores the position from touch-down, undoing any movement under
						// the slop, and reports nothing to the listener.
						afterTime = currentTime;

						// 移動していないので元の位置に戻す
						m_fStartX = beforeWndX;
						m_fStartY = beforeWndY;
						invalidate();

						return true;
					}
					
					// 1.7321 is about tan 60°, so the swipe must be within 30° of horizontal and
					// longer than three slops. Example: dx 200, dy 100 passes because 200 > 173.2.
					if ((Math.abs(afterX - beforeX) > 1.7321 * Math.abs(afterY - beforeY)) && 
							Math.abs(afterX - beforeX) > 3 * mTouchSlop
							)
					{
						// Only a fast swipe closes; a slower one falls through and is kept as a
						// normal drag.
						if (Math.abs(vTracker.getXVelocity()) > MIN_MOUSEMOVE_SPEED)
						{
							// 横方向に移動してから画面を閉じる
							if (afterX > beforeX)
							{
								// 右へ移動してから閉じる
								DoCancelMoveWnd(true);
							}
							else
							{
								// 左へ移動してから閉じる
								DoCancelMoveWnd(false);
							}
							return true;
						}
					}

 					// The final position is clamped like the drag steps above, then reported with
 					// cmd 0.
 					m_fStartX = beforeWndX + dx;
 					m_fStartY = beforeWndY + dy;
	    			// 画面内に収める
			    	if (m_fStartX < 0)
			    	{
			    		m_fStartX = 0;
			    	}
			    	if (m_fStartY < 0)
			    	{
			    		m_fStartY = 0;
			    	}
			    	if (m_fStartX + dip2px(m_fWidth) > getWidth())
			    	{
			    		m_fStartX = getWidth() - dip2px(m_fWidth);
			    	}
			    	if (m_fStartY + dip2px(m_fHeight) > getHeight())
			    	{
			    		m_fStartY = getHeight() - dip2px(m_fHeight);
			    	}
	
		    		mCommand.OnCommand(0, m_view, m_fScale, m_fStartX, m_fStartY);
			    	invalidate();
	
			    	return true;
				}
			}
        }
        else if (event.getPointerCount() == 2)
        {
        	// Pointer 0 is the finger that started the drag and pointer 1 is the second finger.
        	// Their distance and midpoint drive the zoom.
        	float beforeX1 = event.getX(0);
        	float beforeY1 = event.getY(0);
        	float beforeX2 = event.getX(1);
        	float beforeY2 = event.getY(1);

            float dx = beforeX2 - beforeX1;
	        float dy = beforeY2 - beforeY1;

			int action = event.getAction();
			switch (action) {
			// These are unmasked constants: one matches the second finger lifting and the other
			// the first, so either finger ending the pinch is caught.
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Ends the pinch, reports the final scale and position, and re-enables onDraw's
				// fit and clamp, which may still adjust them.
				if (bTouchZoomDown)
				{
					bTouchZoomDown = false;
		    		mCommand.OnCommand(0, m_view, m_fScale, m_fStartX, m_fStartY);
		    		m_bTestForZoom = false;
					invalidate();
					return true;
				}

				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				{
					// A pinch starts only if the first finger began a drag inside the panel; the
					// drag is turned into a pinch.
					if (bTouchDown)
					{
						bTouchZoomDown = true;
						bTouchDown = false;

						// The starting distance, midpoint, scale and position are all kept so each
						// later move is computed from the start, not from the previous step.
						beforeLenght = (float)Math.sqrt((dx * dx) + (dy * dy));
						m_centerX = (beforeX1 + beforeX2) / 2;
						m_centerY = (beforeY1 + beforeY2) / 2;
						m_fOldScale = m_fScale;
						m_fOldStartX = m_fStartX;
						m_fOldStartY = m_fStartY;
						// Stops onDraw from overriding the scale and position while the fingers
						// move.
						m_bTestForZoom = true;
						return true;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (bTouchZoomDown)
				{
			        afterLenght = (float)Math.sqrt((dx * dx) + (dy * dy));
	
                    // Example: the fingers moving from 200 px apart to 300 px apart with an old
                    // scale of 1.0 gives 1.5.
                    float lenght = afterLenght / beforeLenght;
                    float fScale = lenght * m_fOldScale;
                    // Lower limit on the pinch scale.
                    if (fScale < 0.768)
                    {
                    	fScale = 0.768f;
                    }
                    // The same fit as onDraw, but on the unrounded size, so the panel never
                    // outgrows the view; the smaller fitting scale wins when both sides overflow.
                    if (m_fWidth * fScale * m_fDensity > getWidth())
                    {
            			float showWidth = getWidth() / m_fWidth / m_fDensity;
                    	if (m_fHeight * fScale * m_fDensity > getHeight())
                    	{
                    		float showHeight = getHeight() / m_fHeight / m_fDensity;
                    		if (showWidth < showHeight)
                    		{
                    			fScale =showWidth;
                    		}
                    		else
                    		{
                    			fScale =showHeight;
                    		}
                    	}
                    	else
                    	{
                    		fScale =showWidth;
                    	}
                    }
                    else
                    {
                    	if (m_fHeight * fScale * m_fDensity > getHeight())
                    	{
                    		float showHeight = getHeight() / m_fHeight / m_fDensity;
                    		fScale =showHeight;
                    	}
                    }
                    // ズーム中心を固定して開始位置を求める
                    m_fStartX = m_centerX - (m_centerX - m_fOldStartX) / m_fOldScale / m_fDensity * fScale * m_fDensity;
                    // Density cancels out in these two lines: start = centre − (centre − oldStart)
                    // × new / old, which keeps the point under the fingers fixed. Example: centre
                    // 300, old start 200, scale 1.0 → 1.5 gives 150.
                    m_fStartY = m_centerY - (m_centerY - m_fOldStartY) / m_fOldScale / m_fDensity * fScale * m_fDensity;
                	m_fScale = fScale;
                	invalidate();
                	return true;
				}
				break;
			}
         }
        // Events not used above, including any with three or more pointers, are passed on.
        return false;
    }
}
