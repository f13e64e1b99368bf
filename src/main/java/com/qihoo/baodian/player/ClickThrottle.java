/*
 * Runs one of two actions per trigger: firstAction when more than 1500 ms have passed since the
 * last firstAction, otherwise repeatAction.
 */
package com.qihoo.baodian.player;

public final class ClickThrottle {
	private long lastTriggerTime = 0;
	private Runnable firstAction, repeatAction;
	private final int thresholdMs = 1500;
    
	public ClickThrottle(Runnable firstAction, Runnable repeatAction) {
		this.firstAction = firstAction;
		this.repeatAction = repeatAction;
	}
	
	public final void trigger() {
		long now = System.currentTimeMillis();
		// Only firstAction moves the window, so triggers 0, 1000 and 2000 ms after the first one
		// run first, repeat, then first again.
		if (now - lastTriggerTime > thresholdMs) {
			lastTriggerTime = now;
			firstAction.run();
		} else {
			repeatAction.run();
		}
	}

}
