/*
 * Callback that receives SpeedCalculator's smoothed speed, including 0 on reset.
 */
package com.qihoo.download;

public interface SpeedListener {
    void onSpeedChanged(int speed);
}
