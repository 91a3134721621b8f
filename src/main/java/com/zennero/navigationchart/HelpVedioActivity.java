/*
 * Plays a help video, whose path and title come from the launching intent's extras, on a
 * SurfaceView with a HelpVedioBarView as its control bar. Playback first starts from
 * surfaceCreated, once the surface exists. The bar's listener exits, toggles pause or seeks, and a
 * Timer posts a message every 500 ms whose handler copies the player's position to the bar.
 * b_display marks that playback was started and b_pasure that it is paused. Pausing, seeking and
 * completion store the resume point in m_postSize, which ContinueDisplay seeks to before it starts
 * again.
 */
package com.zennero.navigationchart;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class HelpVedioActivity extends Activity implements android.view.SurfaceHolder.Callback{
    private SurfaceView surface;// 声明一个SurfaceView对象
    private SurfaceHolder surfaceHolder;//声明一个SurfaceHolder对象
    private MediaPlayer player;//播放器
    private TimerTask task;
    private Timer timer;
    private Handler handler;
    private boolean b_display=false;//是否正在显示
    private boolean b_pasure=false;//是否处于暂停状态
    /**
     * Milliseconds, used as the resume point by ContinueDisplay.
     */
    private int m_postSize=0;//当前画面播放的时间
    private String m_sVedioFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.helpvedio_activity);
		 Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String sVedioTitle = bundle.getString("sVedioTitle");//标题字符串
        m_sVedioFileName=bundle.getString("sFileName");//文件名称

        surface = (SurfaceView) this.findViewById(R.id.Vedio);
        surfaceHolder = surface.getHolder();// 获得SurfaceHolder对象
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player=new MediaPlayer();
		setListener();
		HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
		vediobar.SetTitleString(sVedioTitle);
		vediobar.setOnCommandListener(new HelpVedioBarView.OnCommandListener() {

			@Override
			public void OnCommand(int nCommand, int nValue) {
				
				if(nCommand==-1)//返回按钮
				{
					finish();
				}
				else if(nCommand==0)//暂停或开始按钮
				{
					if(b_display)//如果准备就绪
					{
						if(b_pasure)//返回暂时状态，那么继续播放
						{
							ContinueDisplay();
						}
						else//已经播放，那么暂停
						{
							PasureDisplay();
						}
					}
					else
					{
						StartDisplay();//开始正式播放
					}
				}
				else if(nCommand==1)//进度条
				{
					if(b_display)//如果准备就绪
					{
						int nPersent=nValue;
						int ntotal=player.getDuration();
						// nValue is a percentage of the duration: 25 with a 200000 ms video gives
						// 25*200000/100 = 50000 ms.
						m_postSize=nPersent*ntotal/100;//获得跳转的位置
						HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
						vediobar.SetVedioTime(m_postSize);
						player.seekTo(m_postSize);//跳转到指定位置
						if(!b_pasure)PasureDisplay();//进度条拖动时会继续播放，为了防止这种情况，必须直接导致暂停状态
					}
				}
				
			}
		});	
		timer=new Timer();	
  	    //定时刷新播放时间
		handler = new Handler()
	    {

	      public void handleMessage(Message msg)
	      {
	        super.handleMessage(msg);
	        
	        if (msg.what == 0x200)//定时器定时到，画面播放时间到
	        {
	        	// player is set to null in onDestroy, so ticks that are still queued at that point
	        	// are ignored here.
	        	if(player!=null)
	        	{
	        		int curVediotime=player.getCurrentPosition();
					HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
					vediobar.SetVedioTime(curVediotime);
	        	}
        	 
	        }

	      }

	    };
	    task= new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();//定时器
                  message.what = 0x200;
                  handler.sendMessage(message);
			}
		};
		// The first tick comes after 500 ms and then every 500 ms; the timer thread only posts,
		// and the handler reads the player on the UI thread.
		timer.schedule(task,500,500); // 延时
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_vedio, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void PasureDisplay()//暂停
	{
		player.pause();
		b_pasure=true;
		// Saved so that ContinueDisplay resumes from here, unless a seek replaces it first.
		m_postSize=player.getCurrentPosition();
		((HelpVedioBarView) findViewById(R.id.BottomView)).SetDisplaying(false);
		
		
	}
	private void ContinueDisplay()//恢复播放
	{
		// Seeking first makes resume honour a seek made while paused, or restart from 0 after
		// completion.
		player.seekTo(m_postSize);
		b_pasure=false;
		((HelpVedioBarView) findViewById(R.id.BottomView)).SetDisplaying(true);
		player.start();
		
	}
    private void StartDisplay()//开始播放
    {
  	  try {
		  // reset lets this run on a player that was already set up; prepare blocks until the file
		  // is ready and calls onPrepared, which sends the duration to the bar.
		  player.reset();
		  player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置类型
		  player.setDataSource(m_sVedioFileName);
		  player.setDisplay(surface.getHolder());//设置哪一个SurfaceHolder显示多媒体
		  player.prepare();
		  player.start();
		  b_display=true;
		  b_pasure=false;
		  HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
		  vediobar.SetDisplaying(b_display);
	  	}	catch (Exception e) {
			// On failure the flags stay unchanged, so a first start leaves b_display false and the
			// next play command tries StartDisplay again.
			e.printStackTrace();
	}
    }
    
	@Override
	protected void onDestroy() {//退出时要停止播放并释放相关资源
		  // Cancelling the timer first stops new ticks before the player is released.
		  timer.cancel();
		  if(player.isPlaying())//如果播放，就需要stop（）。
		  {
		  player.stop();//停止播放
		  }
		  	player.release();//释放多媒体资源
	        player = null;
		  super.onDestroy();
		}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// After the first start, a recreated surface is only reattached to the running player;
		// otherwise this is where playback begins.
		if(b_display)
		{
			player.setDisplay(holder);
		}
		else
		{
			StartDisplay();
		}
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
    private void setListener() {
          player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				
			}
		});

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion is treated as a pause at position 0, so the next play command goes
				// through ContinueDisplay and replays from the start.
				m_postSize=0;
				b_pasure=true;
				b_display=true;			
				HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
				vediobar.SetDisplaying(false);
			}
		});

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int vewdioTotalLength=mp.getDuration();
				HelpVedioBarView vediobar=(HelpVedioBarView) findViewById(R.id.BottomView);
				vediobar.SetVedioLength(vewdioTotalLength);
			}
		});
    }
}
