/*
 * Plays the intent's data Uri in a full-screen VideoView with media controls. It reports the start
 * and the end of playback through TagM. On an error it shows a toast and closes the screen.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import ru.belrolia.reader3.tagmanager.TagM;

import ua.com.belrolia.R;

/**
 * Plays the intent's data Uri full screen. A failed load shows a toast and closes the player.
 */
public class ActivityVideoView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
		VideoView video = (VideoView) findViewById(R.id.video_view);
		video.setMediaController(new MediaController(this));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				TagM.EventVideoPlayerEnd();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(ActivityVideoView.this, R.string.video_view_download_failed_popup_text, Toast.LENGTH_LONG).show();
				finish();
				// Returning true marks the error as handled. MediaPlayer then does not call the
				// completion listener, so a failed video never logs a playback end.
				return true;
			}
		});
		// Playback is started right after the Uri is set. The start event is logged at once,
		// before any data has arrived.
		video.setVideoURI(getIntent().getData());
		video.start();
		TagM.EventVideoPlayer();
	}
}
