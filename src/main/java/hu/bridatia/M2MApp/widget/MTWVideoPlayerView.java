/*
 * A LinearLayout that wraps a ResizeableVideoView with a media controller, configures it from an
 * MTWVideoPlayer model and starts playback at once. The mode "fullscreen" sets the window's
 * fullscreen flag and passes the screen's pixel size to the video view. A URL containing "://" is
 * used as-is; otherwise it is treated as a raw resource name in this app's package.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;

import hu.bridatia.M2MApp.model.widget.MTWVideoPlayer;

public class MTWVideoPlayerView extends LinearLayout {

    private ResizeableVideoView videoView;

	public MTWVideoPlayerView(Context context){
		super(context);
	}

	public MTWVideoPlayerView(final Context context, final MTWVideoPlayer mVideoPlayer) {
		super(context);
        videoView = new ResizeableVideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch(what){
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						break;
				}
					// Returning false marks the error as unhandled, so MediaPlayer goes on to call
					// the completion listener.
					return false;
			}
		});
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        videoView.setLayoutParams(layoutParams); 
        this.addView(videoView);
        
              
        
        // Comparing from the literal side keeps a missing "mode" param from throwing.
        if("fullscreen".equals(mVideoPlayer.getLayoutParam("mode"))){
            ((FragmentActivity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setLayoutParams(layoutParams);
            int     height = getResources().getDisplayMetrics().heightPixels;
            int     width  = getResources().getDisplayMetrics().widthPixels;
            videoView.setDimensions(width, height);
        }
        try{
            Uri video;
            if(mVideoPlayer.getVideoUrl().contains("://"))
            	video = Uri.parse(mVideoPlayer.getVideoUrl());
            else
            	video = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + mVideoPlayer.getVideoUrl());
            videoView.setVideoURI(video);
            videoView.start();
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	

}
