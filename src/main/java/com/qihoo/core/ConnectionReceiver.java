package com.qihoo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the monitor's observers the new network state when connectivity changes.
 */
final class ConnectionReceiver extends BroadcastReceiver {
	private final NetworkMonitor monitor;

	ConnectionReceiver(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkState current = monitor.currentState();
		if (current != monitor.state) {
			monitor.state = current;
			monitor.notifyState(current);
		}
	}
}
