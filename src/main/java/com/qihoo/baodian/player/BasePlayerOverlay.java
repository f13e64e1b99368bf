/*
 * Base for player overlay views: a focusable FrameLayout that formats millisecond times for
 * display and hides itself through OverlayHideHandler, which calls hide() five seconds after
 * scheduleHide unless cancelHide removes the pending message first.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BasePlayerOverlay extends FrameLayout implements PlayerOverlay {

    protected Context context;
    
	public BasePlayerOverlay(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
        // FOCUS_AFTER_DESCENDANTS lets child controls take focus before the overlay itself.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}
	
	/**
	 * Formats milliseconds as H:mm:ss in UTC so the device time zone adds no offset, then drops a
	 * leading zero hour: 65000 gives "0:01:05" and then "01:05", while 3725000 stays "1:02:05".
	 */
	protected static String formatTime(int time) {
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss", Locale.CHINA);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String timeString =formatter.format(new Date(time));
		if(timeString.startsWith("0:"))
			timeString =timeString.substring(2);
		return timeString;
	}

	private Handler handler = new OverlayHideHandler(this);

	/**
	 * Each call queues another message without removing earlier ones, so calling cancelHide first
	 * is what restarts the countdown.
	 */
	protected final void scheduleHide() {
    	handler.sendEmptyMessageDelayed(OverlayHideHandler.HIDE, 5000L);
    }

    protected final void cancelHide() {
    	handler.removeMessages(OverlayHideHandler.HIDE);
    }

}
