/*
 * Holds one app-wide connectivity monitor that observers subscribe to for network state changes.
 * Its constructor registers a ConnectionReceiver for connectivity broadcasts on the application
 * context. currentState reads the live connection type, and notifyState pushes a state to every
 * registered Observer. observeNetwork adds an observer and can deliver the current state at once,
 * always on the main thread.
 */
package com.qihoo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.app.AppContext;
import com.qihoo.util.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

public class NetworkMonitor extends Observable {

	private Context context;
	private BroadcastReceiver receiver;
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed monitor
	 * to other threads.
	 */
	private static volatile NetworkMonitor instance;
	NetworkState state = NetworkState.INITED;

	private NetworkMonitor() {
		receiver = new ConnectionReceiver(this);
		context = AppContext.getContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public static NetworkMonitor getInstance() {
		if (instance == null) {
			synchronized (NetworkMonitor.class) {
				if (instance == null) {
					instance = new NetworkMonitor();
				}
			}
		}
		return instance;
	}

	final NetworkState currentState() {
		// DISCONNECTED unless connected; any connected network that is not mobile is reported as
		// CONNECTED_WIFI.
		NetworkState s = NetworkState.DISCONNECTED;
		if (NetworkUtils.isNetworkConnected(context)) {
			boolean mobile = NetworkUtils.isMobileNetwork(context);
			s = mobile ? NetworkState.CONNECTED_3G : NetworkState.CONNECTED_WIFI;
		}
		return s;
	}

	final void notifyState(NetworkState current) {
		// Observable.notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers(current);
	}

	public final void observeNetwork(Observer observer, boolean callNow) {
		try {
			addObserver(observer);
			if (callNow) {
				// On the main thread the observer is called synchronously; otherwise the update is
				// posted to the main Handler.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					observer.update(this, currentState());
				} else {
					ThreadHandlerPool.getMainHandler().post(
							new ObserverUpdater(this, observer));
				}
			}
		} catch (Exception e) {
			// A failure is only printed, so an observer added before it stays registered.
			e.printStackTrace();
		}
	}
}
