/*
 * Callback that receives a new download speed value.
 */
package com.qihoo.download2;

public interface SpeedListener {
	public void onSpeedChanged(int speed);
}
