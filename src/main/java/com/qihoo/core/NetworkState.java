/*
 * Connectivity states; INITED is the monitor's value before any update.
 */
package com.qihoo.core;

public enum NetworkState {
	INITED, DISCONNECTED, CONNECTED_WIFI, CONNECTED_3G
}
