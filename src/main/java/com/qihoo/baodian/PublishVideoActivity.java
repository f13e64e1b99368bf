/*
 * Publishes a picked local video into a video group. The title and login are checked first, then
 * CminiCreateTask registers the video, and the returned upload record is handed to UploadInfoStore
 * so the upload continues after this screen. While the screen is open, a network observer shows a
 * tip on mobile data.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.api.CminiCreateTask;
import com.qihoo.baodian.image.ImageLoader;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.VideoSelectItem;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.upload.UploadInfoStore;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.util.NetworkUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class PublishVideoActivity extends BaseLoadingActivity implements TaskResultListener, Observer {

	private TextView tipView;
	private View dividerView;
	private EditText titleEditor = null;
	private CminiCreateTask publishTask;
	private ImageView thumbnailView = null;
	/**
	 * Video passed in as the "VideoSelectItem" extra. onCreate finishes the screen without it, so
	 * later code reads it without checks.
	 */
	private VideoSelectItem selectedVideo = null;
	private String groupId;

	@Override
	public final void onResult(HttpTask task, Object result) {
		// A successful reply is filled in with the local file path, the access token as fquc, and
		// the duration before being queued with UploadInfoStore. The user is then sent to
		// VideoGroupDetailActivity, and CLEAR_TOP with SINGLE_TOP reuses an existing instance and
		// closes the screens above it.
		if (task instanceof CminiCreateTask) {
			dismissLoading();
			if (result != null && result instanceof HttpUploadFileInfo) {
				HttpUploadFileInfo uploadFileInfo = (HttpUploadFileInfo) result;
				uploadFileInfo.localFilePath = selectedVideo.filePath;
				uploadFileInfo.fquc = LoginManager.getInstance().getAccessToken();
				uploadFileInfo.duration = selectedVideo.duration;
				UploadInfoStore.getInstance().addUploadInfo(uploadFileInfo, true);
				Toast.makeText(this, R.string.video_uploading_message, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, VideoGroupDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.video_publish_failed, Toast.LENGTH_SHORT).show();
			}
			// Cleared on success and on failure, so Publish can be pressed again after a failed
			// attempt.
			publishTask = null;
			new StringBuilder("OnRequestReturn ======= ").append(result);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.VideoThumbnailImageView) {
			Intent intent = new Intent(this, PlayActivity.class);
			// With a selected video, PlayActivity plays it from its local filePath.
			if (selectedVideo != null) {
				intent.putExtra("data", selectedVideo);
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishvideo);
		setTitle(R.string.publish_video);
		setLeftButtonBackText();
		setRightButtonText(R.string.publish);

		dividerView = findViewById(R.id.publish_divide_view);
		tipView = (TextView) findViewById(R.id.publish_tip_view);

		thumbnailView = (ImageView) findViewById(R.id.VideoThumbnailImageView);
		titleEditor = (EditText) findViewById(R.id.TitleEditorView);
		Serializable serializable = getIntent().getSerializableExtra("VideoSelectItem");
		groupId = getIntent().getStringExtra("id");
		// Both a non-empty group id and a VideoSelectItem extra are required; if either is missing
		// the screen closes at once.
		if(!TextUtils.isEmpty(groupId)) {
			if (serializable != null && (serializable instanceof VideoSelectItem)) {
				selectedVideo = (VideoSelectItem) serializable;
				File file = new File(selectedVideo.filePath);
				Uri uri = Uri.fromFile(file);
				if (uri != null) {
					ImageLoader.loadUri(thumbnailView, uri);
				}
				// Registers this screen for network changes; the matching removal is in onDestroy.
				NetworkMonitor.getInstance().observeNetwork(this, true);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkMonitor.getInstance().deleteObserver(this);
	}

	@Override
	public void onRightButtonClick(View view) {
		// Checks run in order: the title must be non-empty and at most 40 characters (41 is
		// rejected), the user must be logged in (otherwise the login screen opens), and a network
		// must be available.
		String title = titleEditor.getText().toString();

		if (!TextUtils.isEmpty(title)) {
			if (title.length() > 40) {
				Toast.makeText(this, R.string.publish_message, Toast.LENGTH_SHORT).show();
			} else {
				if (LoginManager.getInstance().hasUserInfo()) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						// Extra taps while a request is pending are ignored, so only one create
						// request runs at a time.
						if (publishTask == null) {
							showDefaultLoading();
							publishTask = new CminiCreateTask();
							publishTask.setListener(this);
							publishTask.executeTask(title, groupId, selectedVideo.filePath);
						}
					} else {
						Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivity(loginIntent);
				}
			}
		} else {
			Toast.makeText(this, R.string.please_input_video_title, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// On a mobile network the tip replaces the divider; on any other network the divider shows
		// and the tip is hidden.
		boolean mobileNetwork = NetworkUtils.isMobileNetwork(this);
		dividerView.setVisibility(mobileNetwork ? View.GONE : View.VISIBLE);
		tipView.setVisibility(mobileNetwork ? View.VISIBLE : View.GONE);
	}
}
