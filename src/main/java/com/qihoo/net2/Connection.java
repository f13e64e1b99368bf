package com.qihoo.net2;

import com.qihoo.net.Endpoint;
import com.qihoo.net.SocketThread;

import java.io.EOFException;
import java.util.List;

/**
 * The protocol side of a SocketThread: it gives the hosts and the select timeout, and hears of
 * the connect, the bytes read, the timeout and the disconnect.
 */
public interface Connection {

	List<Endpoint> getHosts();

	long getTimeoutMillis();

	void onBytesRead(SocketThread socket, byte[] bytes) throws EOFException;

	void onConnected(SocketThread socket);

	void onTimeout(SocketThread socket);

	void onDisconnected();
}
