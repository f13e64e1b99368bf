/*
 * Turns a raw push payload into a system notification. onPushReceived parses the JSON into a
 * PushMessage and drops it when it needs Wi-Fi and none is connected, when its version or channel
 * lists exclude this build, or when it is not newer than the last stored push. Otherwise it stores
 * the message's time, then either shows a plain notification at once or, for a message with a
 * cover, waits a random delay and loads the bitmap through DelayedShow and BitmapLoadTarget.
 * showNotification may also put a PushOverlay over the activity given to setActivity. Analytics
 * events are sent along the way.
 */
package com.qihoo.baodian.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.image.ImageLoadPolicy;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.core.NotificationHelper;
import com.qihoo.core.ThreadHandlerPool;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.DeviceInfo;
import com.qihoo.util.NetworkUtils;
import com.qihoo.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public final class PushManager {
	private static PushManager instance;
	private Activity activity;

	/**
	 * Lazily created singleton; synchronized so that concurrent first calls build only one
	 * instance.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private PushManager() {
		NotificationHelper.getInstance().useDefaultIcon();
	}

	/**
	 * The overlay is shown only while this is non-null, and PushManager never clears it itself.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void onPushReceived(String content) {
		if (TextUtils.isEmpty(content))
			return;
		// Any exception, including bad JSON in the PushMessage constructor, is printed and the
		// message is dropped.
		try {
			PushMessage message = new PushMessage(content);
			MobclickAgent.onEvent(BDApplication.getContext(), "messageReach");
			boolean onlyWifi = message.onlyWifi != 0;
			if (onlyWifi
					&& NetworkUtils.isWifiConnected(BDApplication.getContext()) == false) {
				return;
			}
			// An absent or empty version list accepts every build. For example, verlist [120,121]
			// on build 122 logs versionNotMatch and drops the message.
			if (message.verCodes != null && message.verCodes.size() > 0) {
				int versionCode = DeviceInfo
						.getVersionCode(BDApplication.getContext());
				boolean versionMatches = false;
				for (int v : message.verCodes) {
					if (v == versionCode) {
						versionMatches = true;
						break;
					}
				}

				if (!versionMatches) {
					MobclickAgent.onEvent(BDApplication.getContext(), "versionNotMatch");
					return;
				}
			}

			// Each channel is compared with the UMENG_CHANNEL meta-data. If that key is missing,
			// getString returns null, so no entry matches.
			if (message.channels != null && message.channels.size() > 0) {
				boolean channelMatches = false;
				for (String channel : message.channels) {
					if (channel.equals(getUmengChannel())) {
						channelMatches = true;
						break;
					}
				}

				if (!channelMatches) {
					MobclickAgent.onEvent(BDApplication.getContext(), "marketNotMatch");
					return;
				}
			}
			BDSettings settings = (BDSettings) SettingsStore.getBaseObject();

			// Only strictly newer times pass. With a stored value of 1000, a message timed 1000 is
			// dropped, while one timed 1001 is accepted and 1001 is stored. The time is saved
			// before display, so a message that fails to display is still not shown again.
			if (message.time <= settings.lastPushTime) {
				MobclickAgent.onEvent(BDApplication.getContext(), "pushOldMessage");
				return;
			}

			settings.lastPushTime = message.time;
			settings.sync();
			MobclickAgent.onEvent(BDApplication.getContext(), "pushReach");

			// optString yields "" for a missing cover, so such messages take the plain path.
			boolean showBig = message.cover != null && !"".equals(message.cover);
			if (showBig) {
				MobclickAgent.onEvent(BDApplication.getContext(), "pushBigShow");
				Random random = new Random();
				// The delay is a random 0 to 4999 ms before the cover download starts.
				int delay = random.nextInt(5000);
				Handler handler = ThreadHandlerPool.getMainHandler();
				Runnable task = new DelayedShow(this, message);
				handler.postDelayed(task, delay);
			} else {
				MobclickAgent.onEvent(BDApplication.getContext(), "pushNormalShow");
				showNotification(message, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the package lookup throws NameNotFoundException.
	 */
	private static String getUmengChannel() {
		String channel = null;
		Context context = BDApplication.getContext();
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Glide decodes the cover as a Bitmap into a BitmapLoadTarget, which calls showNotification
	 * or, on a first failure, this method again.
	 */
	void loadPushBitmap(PushMessage message) {
		new StringBuilder("loadPushBitmap: ").append(message.cover);
		Glide.with(BDApplication.getContext())
				.load(message.cover).asBitmap().into(new BitmapLoadTarget(this, message));
	}

	/**
	 * Tapping the notification opens MainActivity with CLEAR_TOP, and the whole message is
	 * serialized under the "push" extra.
	 */
	void showNotification(PushMessage message, Bitmap coverBitmap) {
		new StringBuilder("showNotifications coverBitmap ").append(coverBitmap);
		NotificationHelper helper = NotificationHelper.getInstance();

		Intent intent = new Intent(BDApplication.getContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle params = new Bundle();
		params.putSerializable("push", message);
		intent.putExtras(params);

		if (coverBitmap != null) {
			Context context = BDApplication.getContext();
			int layoutId = R.layout.layout_push_video_big_notification;
			// Devices below Jelly Bean (API 16) get the small layout, and only that layout is
			// given the current time formatted as HH:mm.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layoutId = R.layout.layout_push_video_small_notification;
			}
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					layoutId);
			contentView.setImageViewBitmap(R.id.push_style_bg_image,
					coverBitmap);
			contentView.setTextViewText(R.id.push_style_video_title,
					message.coverText1);
			contentView.setTextViewText(R.id.push_style_video_subtitle,
					message.coverText2);
			if (layoutId == R.layout.layout_push_video_small_notification) {
				final String time_format = "HH:mm";
				String currentTime = TimeUtils.formatTime(
						System.currentTimeMillis(), time_format);
				contentView.setTextViewText(R.id.push_style_time_text,
						currentTime);
			}
			helper.show(intent, message.title, message.subtitle, contentView,
					message.noSound);

			// The overlay appears only when an activity is set, ImageLoadPolicy allows it and the
			// screen is in portrait.
			if (activity != null && ImageLoadPolicy.isAllowed(BDApplication.getContext())) {
				Configuration config = BDApplication.getContext().getResources()
						.getConfiguration();
				new StringBuilder("config.orientation: ").append(config.orientation);
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					new PushOverlay(this, (byte) 0).show(activity, message, coverBitmap);
				}
			}
		} else {
			// Without a bitmap, the notification has no custom content view.
			helper.show(intent, message.title, message.subtitle, null,
					message.noSound);
		}
	}
}
