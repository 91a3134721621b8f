/*
 * Draws a two-state on/off switch and lets the user drag its knob. A track bitmap (on or off) and
 * a knob bitmap are scaled into a rectangle inset from the view edges by density-scaled margins. A
 * down event inside the knob's half of the view starts a drag, and move events shift the knob
 * centre. Release, or a one-second timeout posted through a Handler, sets the state from which
 * side of the view's midpoint the centre lies on. The new state goes to the listener as 1 or 0
 * with the view ID, so a listener must be set before any drag can end.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SwitchNewView extends View{

  private boolean nowChoose = false;//记录当前按钮是否打开,true为打开,false为关闭
  /**
   * Knob centre at the accepted down event; each move adds the finger's offset to this value.
   */
  private int slip_beforeX;
  private int slip_beforeY;
  /**
   * Current knob centre x in pixels; onDraw uses it while dragging, and release and timeout
   * compare it with the view midpoint.
   */
  private int slip_centerX = 0;

  Bitmap bg_on = null;
  Bitmap bg_off = null;
  Bitmap slip_btn = null;
  
  /**
   * Only the difference afterX minus beforeX moves the knob.
   */
  private int beforeX,beforeY,afterX,afterY;

  private OnCommandListener mCommand = null;
  
  /**
   * Replaced by the display density in the constructor before any dip2px call.
   */
  float m_fDensity=3;
  /**
   * Stays -1 until SetViewID is called and is returned with every command.
   */
  private int m_viewID = -1;
  /**
   * When false, onDraw draws nothing and touches are consumed without effect.
   */
  private boolean m_bShowSwitch = true;
  boolean m_bEnableSwitch = true;
  /**
   * True from an accepted down until release or timeout; it makes onDraw place the knob at
   * slip_centerX rather than at a fixed end.
   */
  private boolean bTouchDown = false;

  /**
   * All three are recreated on each accepted down by StartOutTimer.
   */
  private Timer timer = null;
  private TimerTask task = null;
  private Handler handler = null;
  
  //设置回调接口
  public interface OnCommandListener{
    /**
     * nType is 1 when the switch ends on and 0 when it ends off.
     */
    void OnCommand(int nType, int viewID);
  }

  public void setOnCommandListener(OnCommandListener nCommand)
  {
    mCommand = nCommand;
  }
  
  /**
   * Scales by density and rounds half up: 5 at density 1.5 gives 7.5, plus 0.5 is 8.0, cast to 8.
   */
  private int dip2px(float fX)
  {
    float fTemp = fX * m_fDensity;
    return (int)(fTemp+0.5);
  }

  /**
   * A failed close is ignored because the bitmap has already been decoded from the stream.
   */
  private void closeStream(InputStream is)
  {
    try {
      is.close();
    } catch (IOException e) {
    }
  }

  public SwitchNewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    float scale = context.getResources().getDisplayMetrics().density; 
    m_fDensity = scale;

    //初始化图片资源
    InputStream is = this.getResources().openRawResource(R.drawable.switch_on);
    bg_on = BitmapFactory.decodeStream(is);
    closeStream(is);
    is = this.getResources().openRawResource(R.drawable.switch_off);
    bg_off = BitmapFactory.decodeStream(is);
    closeStream(is);
    is = this.getResources().openRawResource(R.drawable.switch_block);
    slip_btn = BitmapFactory.decodeStream(is);
    closeStream(is);

    //左右滑动的准备
    setFocusableInTouchMode(true); //设置为可触控

  }
  
  //设置控件ID
  void SetViewID(int viewID)
  {
    m_viewID = viewID;
  }
  
  //设置开关状态
  void SetSwitchStatus(boolean bCheck)
  {
    // Redraws only; the listener is not called, so only touch changes are reported.
    nowChoose = bCheck;
    this.invalidate();
  }
  
  //获取开关当前状态
  boolean GetSwitchStatus()
  {
    return nowChoose;
  }
  
  void ShowWindow(boolean bShow)
  {
    m_bShowSwitch = bShow;
    this.invalidate();
  }
  
  void SetEnableSwitch(boolean bEnableSwitch)
  {
    // Does not invalidate, because the drawing does not depend on this flag.
    m_bEnableSwitch = bEnableSwitch;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if(m_bShowSwitch)
    {
      int height = this.getHeight();
      int width = this.getWidth();
      
      // The knob is as wide as the track is tall, so with height 120 at density 3 it spans 72
      // pixels.
      int slipwidth = height - dip2px(16);
      
      //dip2px
      int nx = dip2px(4);
      int ny = dip2px(8);
      // The track height comes from the view height and its width from the view width. At height
      // 120 and density 3: nx 12, ny 24, height1 72, width1 the view width less 24.
      int height1 = height - dip2px(16);
      int width1 = width - dip2px(8);
      
      Rect d_Rect = new Rect();
      Rect s_Rect = new Rect();
      Paint paint = new Paint();
      // At rest the knob sits at the right end of the track when on and at the left end when off.
      if (!bTouchDown) {
        if(nowChoose){//如果开关是开着状态
          // 绘制开关背景
          s_Rect.set(0, 0, bg_on.getWidth(), bg_on.getHeight());
          d_Rect.set(nx, ny, width1 + nx, height1 + ny);
          canvas.drawBitmap(bg_on, s_Rect, d_Rect, paint);
          //绘制开关上的滑动按钮
          s_Rect.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
          d_Rect.set(nx + width1 - slipwidth, ny, width1 + nx, height1 + ny);
          canvas.drawBitmap(slip_btn, s_Rect, d_Rect, paint);
        }
        else{//如果开关是关着的状态
          s_Rect.set(0, 0, bg_off.getWidth(), bg_off.getHeight());
          d_Rect.set(nx, ny, width1 + nx, height1 + ny);
          canvas.drawBitmap(bg_off, s_Rect, d_Rect, paint);
          s_Rect.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
          d_Rect.set(nx, ny, nx + slipwidth, height1 + ny);
          canvas.drawBitmap(slip_btn, s_Rect, d_Rect, paint);
        }
      }
      else{//如果正在滑动
        // While dragging, the background follows the same midpoint test that release uses, so it
        // previews the state the switch will take.
        if(slip_centerX < width/2){//如果处在中线左边
          s_Rect.set(0, 0, bg_off.getWidth(), bg_off.getHeight());
          d_Rect.set(nx, ny, width1 + nx, height1 + ny);
          canvas.drawBitmap(bg_off, s_Rect, d_Rect, paint);
        }
        else{//如果处在中线右边
          s_Rect.set(0, 0, bg_on.getWidth(), bg_on.getHeight());
          d_Rect.set(nx, ny, width1 + nx, height1 + ny);
          canvas.drawBitmap(bg_on, s_Rect, d_Rect, paint);
        }
        s_Rect.set(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        d_Rect.set(slip_centerX - slipwidth/2, ny, slip_centerX + slipwidth/2, height1+ny);
        canvas.drawBitmap(slip_btn, s_Rect, d_Rect, paint);
      }
    }
    
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    
    boolean result = false;
    
    // Returning true consumes the event, so it does not reach the parent, but the state is left
    // unchanged.
    if(!m_bShowSwitch)//如果不显示
    {
      result = true;
      return result;
    }
    if(!m_bEnableSwitch)//如果不可触摸
    {
      result = true;
      return result;
    }
    Rect d_Rect = new Rect();

    int nTouchX = (int)(event.getX()+ 0.5);
    int nTouchY = (int)(event.getY() + 0.5);
    
    int height = this.getHeight();
    int width = this.getWidth();

    int nx = dip2px(4);
    int ny = dip2px(8);
    int height1 = height - dip2px(16);
    int width1 = width - dip2px(8);
    int slipwidth = height1;
    
    
    // Any event with more than one pointer is left unconsumed and changes nothing.
    int MultiFlag = event.getPointerCount();
    if(MultiFlag != 1)//如果不是单点触摸
    {  
      result = false;
      return result;
    }
    // A drag starts only from a touch inside the half of the view that holds the knob.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下时判断是否在可滑动范围内
      if(nowChoose){
        d_Rect.set(width/2, 0, width, height);
        
        slip_centerX = nx + width1 - slipwidth/2;
        slip_beforeX = slip_centerX;
      }
      else{
        d_Rect.set(0, 0, width/2, height);
        // Reset to the resting centre even if the touch misses; with height 120 at density 3 that
        // is 72/2 + 12 = 48.
        slip_centerX = slipwidth / 2+nx;
        slip_beforeX = slip_centerX;
      }
      // A miss leaves result false, so this view is not sent the rest of the gesture.
      if(d_Rect.contains(nTouchX, nTouchY))
      {
        beforeX = nTouchX;
        beforeY = nTouchY;
        afterX = nTouchX;
        afterY = nTouchY;
        
        result = true;
        bTouchDown = true;
        
        StartOutTimer();
      }
    } 
    else if (event.getAction() == MotionEvent.ACTION_MOVE) // 如果滑动是移动的话。那么图片也应当跟着移动
    { 
      // Moves with no accepted down are ignored.
      if(bTouchDown == false)
      {
        
      }
      else
      {
        afterX = nTouchX;
        afterY = nTouchY;
        // The knob centre moves by the finger's offset from the down point. It is then clamped so
        // the knob stays on the track; with the numbers above that is 48 to the view width less 48.
        slip_centerX = slip_beforeX + (afterX - beforeX);
        if (slip_centerX > nx + width1 - slipwidth / 2) {
          slip_centerX = nx + width1 - slipwidth / 2;
        } else if (slip_centerX < slipwidth / 2+nx) { // 不然就处于轴的左边了，由于背景不会一个一个点的改变颜色，这里只好用判断法
          slip_centerX = slipwidth / 2+nx;
        }
        this.invalidate();
        
        result = true;
      }
      
    } 
    else if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是松开了滑动的
      if(bTouchDown == false)
      {
        
      }
      else
      {
        // Cleared before invalidating so the resting position is drawn, and so a pending timeout
        // message then does nothing.
        bTouchDown = false;
        afterX = nTouchX;
        afterY = nTouchY;
        // Unclamped here because only the side of the midpoint matters: off at 48 in a 300-wide
        // view, a 110-pixel drag gives 158, which is at least 150, so the switch turns on.
        slip_centerX = slip_beforeX + (afterX - beforeX);
        if (slip_centerX < width / 2) {
          nowChoose = false;
          mCommand.OnCommand(0, m_viewID);
        }
        else
        {
          nowChoose = true;
          mCommand.OnCommand(1, m_viewID);
        }
        result = true;
        this.invalidate();
      }
      
    }
    
    return result;
  }

  /**
   * Cancels any previous timer and drops its pending message before arming a new one. The Handler
   * is built on the thread that calls this, which is the one delivering touch events, so
   * handleMessage can change view state.
   */
  void StartOutTimer()
  {
    if (timer != null) { timer.cancel(); handler.removeMessages(512); }
    timer = new Timer();
    
    handler = new Handler()
    {
      public void handleMessage(android.os.Message msg)
      {
        super.handleMessage(msg);
        // Ends the drag only if it is still in progress, using the last clamped knob centre from
        // the move events.
        if((msg.what) == 512 && bTouchDown)
        {
          bTouchDown = false;
          if (slip_centerX < getWidth() / 2) {
            nowChoose = false;
            mCommand.OnCommand(0, m_viewID);
          }
          else
          {
            nowChoose = true;
            mCommand.OnCommand(1, m_viewID);
          }
          invalidate();
        }
      }
    };
    
    // Runs on the Timer's own thread, so it only posts a message and leaves the state change to
    // the Handler.
    task = new TimerTask() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 512;
        
        handler.sendMessage(message);
      };
    };
    //1000ms后若仍在滑动则按当前位置结束滑动
    timer.schedule(task,1000);
  }
}
