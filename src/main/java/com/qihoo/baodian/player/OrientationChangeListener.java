/*
 * Receives a rotation of 0, 90, 180 or 270 degrees from PlayerOrientationListener.
 */
package com.qihoo.baodian.player;

public interface OrientationChangeListener {
	public void onRotationChanged(int rotation);
}
