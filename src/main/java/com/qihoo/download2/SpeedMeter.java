/*
 * Estimates download speed from cumulative byte counts by averaging the last five half-second
 * samples, with random jitter added to each. updateSpeed is fed the running total size. A delayed
 * handler message resets the speed to 0 and tells the listener when no sample arrives for three
 * seconds.
 */
package com.qihoo.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

public final class SpeedMeter {
	protected Handler resetHandler; // reset to 0 if no downloading
	private static final int MSG_RESET = 1;
	private static final int RESET_SPEED_DURATION = 3000;

	int sampleIndex = 0;

	protected int[] samples;
	private final int minSamples = 1;
	private long lastSampleTime;
	private long lastValue;
	int speed;
	SpeedListener listener;

	public SpeedMeter() {
		// Uses the constructing thread's looper, so the reset callback runs on that thread.
		resetHandler = new Handler(Looper.myLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_RESET) {
					samples = new int[MIN_SAMPLE_COUNT];
					sampleIndex = 0;
					speed = 0;
					if (listener != null) {
						listener.onSpeedChanged(speed);
					}
				}
			}
		};
		samples = new int[MIN_SAMPLE_COUNT];
	}

	private static int average(int[] array) {
		int result = 0;
		for (int i = 0; i < array.length; ++i) {
			result += array[i];
		}
		result = result / array.length;
		return result;
	}

	private static final int MIN_COMPUTE_DURATION = 500;
	private static final int MIN_SAMPLE_COUNT = 5;

	public final int updateSpeed(long fileSize) {
		long now = System.currentTimeMillis();
		long elapsedMillis = now - lastSampleTime;
		// Calls within 500 ms of the last sample return the previous speed. lastSampleTime starts
		// at 0, so the first call always samples, and its delta is 0.
		if (elapsedMillis > MIN_COMPUTE_DURATION) {
			if (lastValue == 0) {
				lastValue = fileSize;
			}
			long bytesDelta = fileSize - lastValue;
			// Divides by elapsedMillis: a 50,000-byte delta over 500 ms gives 100,000.
			int newSpeed = (int) (bytesDelta * 1000 / elapsedMillis);
			int sampleIndexWrapped = sampleIndex % samples.length;
			sampleIndex++;
			if (newSpeed > 1) {
				// Add random jitter to the speed
				Random random = new Random();
				// Example: 100000 gains 25000 minus 0 to 49999, landing between 75001 and 125000.
				newSpeed += (newSpeed / 4) - random.nextInt(newSpeed / 2);
			}

			samples[sampleIndexWrapped] = newSpeed;
			// Empty slots count as 0, so one sample of 100000 averages to 20000.
			speed = Math.max(0, average(samples));
			lastSampleTime = System.currentTimeMillis();
			lastValue = fileSize;
			if (resetHandler != null) {
				resetHandler.removeMessages(MSG_RESET);
				Message msg = resetHandler.obtainMessage(MSG_RESET);
				resetHandler.sendMessageDelayed(msg, RESET_SPEED_DURATION);
			}
		}

		return speed;
	}

	public final void setListener(SpeedListener speedListener) {
		listener = speedListener;
	}
}
