package com.qihoo.baodian.player;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness for the player, 0-255: the system setting, the value the player's swipe last
 * saved (default preferences, "shared_preferences_light", -1 when none) and the player window's
 * own brightness.
 */
public final class BrightnessUtil {

	public static int getSavedBrightness(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("shared_preferences_light", -1);
	}

	public static int getBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static boolean isAutoBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	/**
	 * Sets the brightness of the activity's window only; the system setting stays.
	 */
	public static void setBrightness(Context context, int brightness) {
		if (context instanceof Activity) {
			WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
			params.screenBrightness = brightness / 255f;
			((Activity) context).getWindow().setAttributes(params);
		}
	}

	/**
	 * Puts back the system brightness kept before playing and lets the window follow it again.
	 */
	public static void restoreBrightness(Context context, int brightness) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
		if (context instanceof Activity) {
			WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
			params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			((Activity) context).getWindow().setAttributes(params);
		}
	}
}
