/*
 * Shows a full-screen translucent window, added through the activity's WindowManager, that
 * displays the push cover bitmap with its two cover texts and a button. show posts HideTask on the
 * main handler to remove the window after five seconds. A click on the button cancels that timer,
 * opens the message's uri through UrlRouter and hides the window. hide can run from both the timer
 * and a click. It does nothing to the view once the view is gone, and it ignores exceptions from
 * the window manager.
 */
package com.qihoo.baodian.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.core.ThreadHandlerPool;
import com.qihoo.util.UrlRouter;

final class PushOverlay implements View.OnClickListener {
	private View view;
	final PushManager manager;
	private Activity activity;
	private WindowManager windowManager;
	/**
	 * A single instance is kept so that onClick can cancel exactly the callback that show posted.
	 */
	private Runnable hideTask;

	private PushOverlay(PushManager pushmanager) {
		manager = pushmanager;
		hideTask = new HideTask(this);
	}

	PushOverlay(PushManager pushmanager, byte byte0) {
		this(pushmanager);
	}

	/**
	 * A second call finds view null and only clears activity again.
	 */
	final void hide() {
		try {
			if (view != null) {
				windowManager.removeView(view);
				view = null;
			}
			activity = null;
		} catch (Exception exception) {
		}
	}

	public final void show(Activity activity, PushMessage message, Bitmap bitmap) {
		try {
			this.activity = activity;
			Context context = BDApplication.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with the application context and no parent; the window manager later
			// supplies the layout params.
			view = inflater.inflate(R.layout.layout_push_video, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.push_style_bg_image);
			imageView.setImageBitmap(bitmap);
			TextView titleView = (TextView) view
					.findViewById(R.id.push_style_video_title);
			titleView.setText(message.coverText1);
			TextView subtitleView = (TextView) view
					.findViewById(R.id.push_style_video_subtitle);
			subtitleView.setText(message.coverText2);
			TextView btn = (TextView) view
					.findViewById(R.id.push_style_video_btn);
			// The uri is stored as the button's tag and read back in onClick.
			btn.setTag(message.uri);
			btn.setOnClickListener(this);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSLUCENT;
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			windowManager = (WindowManager) activity
					.getSystemService(android.content.Context.WINDOW_SERVICE);
			windowManager.addView(view, params);

			Handler handler = ThreadHandlerPool.getMainHandler();
			// Auto-hides after 5000 ms unless a click cancels it first.
			handler.postDelayed(hideTask, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Handler handler = ThreadHandlerPool.getMainHandler();
		handler.removeCallbacks(hideTask);
		String uri = (String) v.getTag();
		UrlRouter.openPage(activity, uri);
		hide();
	}

}
