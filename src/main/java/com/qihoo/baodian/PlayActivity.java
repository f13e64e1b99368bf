/*
 * Full-screen video player screen that plays whatever its launching intent carries and forwards
 * the activity lifecycle to VideoPlayerManager.
 */
package com.qihoo.baodian;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.VideoSelectItem;
import com.qihoo.baodian.player.OnBackListener;
import com.qihoo.baodian.player.PlayerHost;
import com.qihoo.baodian.player.VideoPlayerManager;

import java.io.Serializable;

public class PlayActivity extends Activity implements PlayerHost {

	private VideoPlayerManager playerController;
	private RelativeLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		container = (RelativeLayout)findViewById(R.id.container);
		playerController = new VideoPlayerManager(this, this);
		// The player stays in fixed full screen, so its back action closes the whole activity.
		playerController.enterFixedFullscreen(new OnBackListener() {

			@Override
			public final void onBack() {
				PlayActivity.this.finish();
			}

		});
		// Sources are checked in order: a BaseVideoInfo extra, then a VideoSelectItem extra played
		// from its local filePath, then a data URI's playurl query parameter. With none of these,
		// nothing plays.
		Serializable object = getIntent().getSerializableExtra("data");
		if (object != null && (object instanceof BaseVideoInfo)) {
			playerController.playVideo((BaseVideoInfo) object);
		} else if (object != null && (object instanceof VideoSelectItem)) {
			playerController.onDetach();
			playerController.playUrl(((VideoSelectItem) object).filePath);
		} else if (getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			String playUrl = uri.getQueryParameter("playurl");
			playerController.playUrl(playUrl);
		}
	}

	@Override
	public final void onFullscreenExited() {

	}

	@Override
	public final void onFullscreenEntered() {

	}

	@Override
	public final void onPlaybackCompleted() {

	}

	@Override
	public final ViewGroup getPlayerLayout() {
		return container;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playerController.release();
	}

	/**
	 * Playback is suspended while the screen is in the background, resumed in onResume, and the
	 * player is released in onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		playerController.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerController.resumeOnForeground();
	}

}
