/*
 * Snaps raw orientation degrees to 0, 90, 180 or 270 only within a window of less than 10 degrees
 * on either side. Readings between the windows are ignored, and a rotation is reported only when
 * it differs from the stored last rotation.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.view.OrientationEventListener;

public final class PlayerOrientationListener extends OrientationEventListener {
	private OrientationChangeListener listener;
	/**
	 * Starts at 0, so a first reading near 0 reports nothing.
	 */
	private int lastRotation;

	public PlayerOrientationListener(Context context) {
		super(context);
	}

	public final void setListener(OrientationChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		int rotation = 0;
		// The bounds are strict: 85 maps to 90, while 45, 10 and 350 are ignored and keep the
		// previous rotation.
		if ((orientation > 350 || orientation < 10)) {
			rotation = 0;
		} else if (orientation > 80 && orientation < 100) {
			rotation = 90;
		} else if (orientation > 170 && orientation < 190) {
			rotation = 180;
		} else if (orientation > 260 && orientation < 280) {
			rotation = 270;
		} else {
			return;
		}
		if (lastRotation != rotation) {
			lastRotation = rotation;
			if (listener != null) {
				listener.onRotationChanged(rotation);
			}
		}
	}
}
