/*
 * Turns a growing byte total into a smoothed bytes-per-second figure. Each call made at least 500
 * ms after the previous sample records one jittered sample in a five-slot ring and returns the
 * average of the five slots. If no sample arrives for 3 seconds, a delayed handler message resets
 * everything to zero and tells the listener.
 */
package com.qihoo.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

public final class SpeedCalculator {
    int speed;
    protected int[] speedSamples;
    private final int sampleUnit = 1;
    int sampleIndex = 0;
    SpeedListener listener;
    private long lastBytes;

    public SpeedCalculator() {
        // Bound to the looper of the thread that builds the calculator, so the reset callback runs
        // on that thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 长时间没有新的采样时，将速度清零
                if (msg.what == 1) {
                    speedSamples = new int[5];
                    sampleIndex = 0;
                    speed = 0;
                    if (listener != null) {
                        listener.onSpeedChanged(speed);
                    }
                }
            }
        };
        speedSamples = new int[5];
    }

    protected Handler handler;
    private long lastSampleTime;

    public final int computeSpeed(long totalBytes) {
        long elapsed = System.currentTimeMillis() - lastSampleTime;
        if (elapsed > 500) {
            // When lastBytes is 0, as on the first call, it is set to the total, so the first
            // reading is 0 rather than the whole total.
            if (lastBytes == 0) {
                lastBytes = totalBytes;
            }
            // Divides by the real time elapsed since the previous sample.
            int sampleSpeed = (int) ((totalBytes - lastBytes) * 1000 / elapsed);
            // Example: 300000 new bytes in 600 ms give 500000. The slot index cycles through 0 to
            // 4.
            int index = sampleIndex++ % speedSamples.length;
            // A sample of at least 2 keeps nextInt's bound positive; the result lies between about
            // 0.75 and 1.25 times the sample, so 1000 becomes 751 to 1250.
            if (sampleSpeed > 1) {
                // 给采样值加上随机抖动
                speedSamples[index] = sampleSpeed + (sampleSpeed / 4 - new Random().nextInt(sampleSpeed / 2));
            } else {
                speedSamples[index] = sampleSpeed;
            }
            // All five slots are averaged, empty ones included, so a single 500000 sample alone
            // yields 100000; a negative average from a shrinking total clamps to 0.
            speed = Math.max(0, average(speedSamples));
            lastSampleTime = System.currentTimeMillis();
            lastBytes = totalBytes;

            if (handler != null) {
                // Each sample pushes the 3 s reset back, so the reset fires only after samples
                // stop.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, 3000L);
            }
        }
        return speed;
    }

    public final void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    private static int average(int[] speedSamples) {
        int result = 0;
        for (int i = 0; i < speedSamples.length; i++) {
            result += speedSamples[i];
        }

        // Integer division truncates, so a sum of 9 over five slots gives 1.
        return result / speedSamples.length;
    }
}
