/*
 * Plays a video file on this surface with a MediaPlayer whose life follows the surface. Init must
 * be called first to register the surface callback and keep the file path. surfaceCreated builds
 * the player, binds it to the holder and prepares it asynchronously, and surfaceDestroyed stops
 * and releases it. The play controls all use that player, so they depend on the surface having
 * been created.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HelpVedioSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlayer player = null;
	private SurfaceHolder surholder = null;
	
	private String m_videofilename = null;
	
	private Context nowcontext = null;
	
	public HelpVedioSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		 nowcontext = context;		 
	}

	public void Init(String videofilename,int videowidth,int vedioheight)
	{
		surholder = this.getHolder();
		surholder.addCallback(this);
		surholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		m_videofilename = videofilename;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDisplay(surholder);	
		
		try 
		{			
			//播放本地文件		    	
	    	 player.setDataSource(m_videofilename);	    	 
	    	 // Preparation completes later, so this returns before the player can play; any
	    	 // failure is only printed.
	    	 player.prepareAsync ();		    	 
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		if(player.isPlaying())
		{
			player.stop();
		}
		player.release();
	}	
	
	 public void startplay()
     {
             player.start();
     }
   
     /**
      * Toggles: pauses while playing, otherwise starts.
      */
     public void paushplay()
     {
             if(player.isPlaying())
             {
            	 player.pause();
             }
             else
            	 player.start();
     }
   
     public void stopplay()
     {
             if(player.isPlaying())
             {
                     player.stop();
                     try
                     {
                    	 // A stopped player must be prepared again before start, so this readies
                    	 // it for a later startplay.
                    	 player.prepare();
                     }
                     catch (Exception e)
                     {
                    	 e.printStackTrace();
                     }
             }
     }
     
     public void restartplay()
     {
    	 // While playing, jumps back to the start; otherwise only starts from the current
    	 // position.
    	 if(player.isPlaying())
         {
    		 player.seekTo(0);
         }
    	 else
    	 {
    		 player.start();
    	 }
    	 
     }

}
