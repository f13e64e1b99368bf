/*
 * Base thread that takes its host list and timeout from a Connection and forwards connection
 * events and received bytes to it. setProtocol must be called before open(), which rejects a
 * missing host list or Connection and starts the thread only when it is not already running.
 * Subclasses implement disconnect and send, and close calls disconnect and then closes the
 * selector.
 */
package com.qihoo.net;

import com.qihoo.miop.log.PushLogger;
import com.qihoo.net2.Connection;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.Selector;
import java.util.List;

public abstract class SocketThread extends Thread {
	protected long timeoutMillis = 300000;
	protected List<Endpoint> hosts;
	protected Selector selector = null;
	private Connection connection = null;

	/**
	 * A null protocol is ignored and keeps the previous hosts and timeout. Otherwise hosts comes
	 * from the Connection's getHosts() and the timeout from its getTimeoutMillis().
	 */
	public final void setProtocol(Connection protocol) {
		if (protocol != null) {
			this.connection = protocol;
			this.hosts = this.connection.getHosts();
			this.timeoutMillis = this.connection.getTimeoutMillis();
		}
	}

	protected abstract boolean disconnect();

	public abstract boolean send(byte[] bytes);

	public void open() {
		if ((this.hosts == null) || (this.hosts.size() == 0))
			throw new IllegalArgumentException("no host !!");

		if (this.connection == null)
			throw new IllegalArgumentException("no protocol registed!");

		if (!isAlive())
			super.start();
	}

	public final void deliver(byte[] bytes)
			throws EOFException {
		// Without a Connection the received bytes are dropped. An EOFException from onBytesRead
		// propagates either way; with logging enabled it is logged first.
		if (this.connection != null)
			if (PushLogger.enabled) {
				try {
					this.connection.onBytesRead(this, bytes);
				} catch (EOFException e) {
					PushLogger
							.log("EOPException:"
									+ e
											.getLocalizedMessage());
					throw e;
				}
			} else {
				this.connection.onBytesRead(this, bytes);
			}
	}

	public final boolean close() {
		disconnect();
		// close always returns true, whatever disconnect returned or however closing the selector
		// went.
		if (this.selector != null)
			try {
				this.selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return true;
	}

	public final void notifyConnected() {
		if (this.connection != null)
			this.connection.onConnected(this);
	}

	public final void notifyDisconnected() {
		// The selector is closed before the Connection is told about the disconnect.
		if (this.selector != null)
			try {
				this.selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (this.connection != null)
			this.connection.onDisconnected();
	}

	public final void notifyTimeout() {
		if (this.connection != null)
			this.connection.onTimeout(this);
	}
}
