package com.qihoo.net2;

import com.qihoo.net.Endpoint;
import com.qihoo.net.NioSocketThread;
import com.qihoo.net.SocketThread;

import java.io.EOFException;
import java.util.List;

/**
 * A session over one NioSocketThread: registers on connect, sends a heartbeat on each select
 * timeout and hands the bytes read to receive().
 */
public abstract class BaseConnection {
	private static final long HEARTBEAT_TIMEOUT = 300000;

	private final List<Endpoint> endpoints;
	private SocketThread socket;
	protected ConnectionCallback listener;

	public BaseConnection(List<Endpoint> endpoints) {
		this.endpoints = endpoints;
	}

	public void setListener(ConnectionCallback listener) {
		this.listener = listener;
	}

	public void open() {
		socket = new NioSocketThread();
		socket.setProtocol(new SocketAdapter());
		socket.open();
	}

	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	protected void notifyDisconnected() {
		close();
	}

	public abstract void onDisconnected();

	public abstract void register(SocketThread socket);

	public abstract void receive(SocketThread socket, byte[] bytes);

	public abstract void heartbeat(SocketThread socket);

	private final class SocketAdapter implements Connection {

		@Override
		public List<Endpoint> getHosts() {
			return endpoints;
		}

		@Override
		public long getTimeoutMillis() {
			return HEARTBEAT_TIMEOUT;
		}

		@Override
		public void onBytesRead(SocketThread socket, byte[] bytes) throws EOFException {
			receive(socket, bytes);
		}

		@Override
		public void onConnected(SocketThread socket) {
			register(socket);
		}

		@Override
		public void onTimeout(SocketThread socket) {
			heartbeat(socket);
		}

		@Override
		public void onDisconnected() {
			BaseConnection.this.onDisconnected();
		}
	}
}
