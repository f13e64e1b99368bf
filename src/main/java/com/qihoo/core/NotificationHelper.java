/*
 * Posts notifications through one app-wide helper bound to the application context. show builds
 * the Notification differently per API level. Before Honeycomb it uses the deprecated constructor
 * and setLatestEventInfo; later it uses Notification.Builder. notificationId is never changed, so
 * every call posts under id 1 and replaces the previous notification. The PendingIntent uses the
 * same request code with FLAG_CANCEL_CURRENT, which cancels the earlier intent. icon is 0 until
 * useDefaultIcon sets the launcher icon, so callers set it before show.
 */
package com.qihoo.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.R;

public class NotificationHelper {

	private static NotificationHelper instance;
	private static int notificationId = 1;
	private NotificationManager notificationManager;
	private Context context;
	private int icon = 0;

	private NotificationHelper(Context context) {
		this.context = context;
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public static NotificationHelper getInstance() {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper(AppContext.getContext());
				}
			}
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public final void show(Intent intent, String contentTitle,
			String contentText, RemoteViews bigContentView, int defaults) {
		int id = notificationId;
		long when = System.currentTimeMillis();
		Notification notification = null;
		PendingIntent pi = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, contentTitle, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = defaults;

			pi = PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pi);
		} else {
			pi = PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification.Builder builder = new Notification.Builder(context)
					.setWhen(when).setSmallIcon(icon)
					.setTicker(contentTitle).setContentTitle(contentTitle)
					.setContentText(contentText).setContentIntent(pi)
					.setAutoCancel(true);
			// Builder.build exists from Jelly Bean; older builders only offer getNotification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setPriority(Notification.PRIORITY_MAX);
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			notification.defaults = defaults;
			// From Jelly Bean bigContentView is assigned even when null; older versions replace
			// contentView only with a non-null view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.bigContentView = bigContentView;
			} else if (bigContentView != null) {
				notification.contentView = bigContentView;
			}
		}
		notificationManager.notify(id, notification);
	}

	public final void useDefaultIcon() {
		// Affects only notifications shown after this call.
		this.icon = R.mipmap.ic_launcher;
	}
}
