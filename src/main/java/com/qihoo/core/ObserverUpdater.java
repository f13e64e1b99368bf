package com.qihoo.core;

import java.util.Observer;

final class ObserverUpdater implements Runnable {
	private final NetworkMonitor monitor;
	private final Observer observer;

	ObserverUpdater(NetworkMonitor monitor, Observer observer) {
		this.monitor = monitor;
		this.observer = observer;
	}

	@Override
	public void run() {
		observer.update(monitor, monitor.currentState());
	}
}
