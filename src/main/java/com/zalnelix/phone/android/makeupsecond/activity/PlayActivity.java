/*
 * Plays one video: onCreate inflates the layout, injects the view, reads the "video_id" extra as a
 * URI string and starts a VideoView with standard media controls, and onPause pauses playback.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;

/**
 * 播放文章视频，"video_id"为视频地址
 */
public class PlayActivity extends BaseActivity {

	@ViewInject(R.id.videoView1)
	VideoView videoView1;
	String video_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playvideoxml);
		ViewUtils.inject(this);
		getIntentInfo();
		// Null or empty addresses close the screen before the player is touched, so Uri.parse
		// never sees them.
		if (video_id == null || "".equals(video_id)) {
			toastShort("视频地址无效");
			finish();
			return;
		}
		videoView1.setMediaController(new MediaController(this));
		videoView1.setVideoURI(Uri.parse(video_id));
		videoView1.start();
	}

	/**
	 * Any exception while reading the extra is swallowed and leaves video_id null, which onCreate
	 * then treats as invalid.
	 */
	public void getIntentInfo() {
		try {
			video_id = getIntent().getStringExtra("video_id");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView1.pause();
	}
}
