package com.qihoo.net;

import com.qihoo.miop.log.PushLogger;
import com.qihoo.net2.Connection;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.Selector;
import java.util.List;

/**
 * Base for a socket thread tied to one Connection. open() starts the thread at most once, and
 * close() disconnects and then closes the selector.
 */
public abstract class SocketThread extends Thread {
	protected long timeoutMillis = 300000;
	protected List<Endpoint> hosts;
	protected Selector selector = null;
	private Connection notifyConnectedFlag = null;

	/**
	 * A null protocol is ignored and keeps the previous hosts and timeout. Otherwise hosts comes
	 * from the Connection's open() and the timeout from its close().
	 */
	public final void setProtocol(Connection protocol) {
		if (protocol != null) {
			this.notifyConnectedFlag = protocol;
			this.hosts = this.notifyConnectedFlag.open();
			this.timeoutMillis = this.notifyConnectedFlag.close();
		}
	}

	protected abstract boolean disconnect();

	public abstract boolean send(byte[] paramArrayOfByte);

	/**
	 * Both checks run before start, so the thread never runs without hosts or a protocol. The
	 * isAlive() check stops a running thread from being started twice.
	 */
	public void open() {
		if ((this.hosts == null) || (this.hosts.size() == 0))
			throw new IllegalArgumentException("no host !!");

		if (this.notifyConnectedFlag == null)
			throw new IllegalArgumentException("no protocol registed!");

		if (!isAlive())
			super.start();
	}

	/**
	 * Without a Connection the bytes are dropped. An EOFException is logged only when logging is
	 * enabled, and it is rethrown either way.
	 */
	public final void deliver(byte[] paramArrayOfByte)
			throws EOFException {
		if (this.notifyConnectedFlag != null)
			if (PushLogger.enabled) {
				try {
					this.notifyConnectedFlag.send(this, paramArrayOfByte);
				} catch (EOFException localEOFException) {
					PushLogger
							.log("EOPException:"
									+ localEOFException
											.getLocalizedMessage());
					throw localEOFException;
				}
			} else {
				this.notifyConnectedFlag.send(this, paramArrayOfByte);
			}
	}

	/**
	 * Always returns true. An IOException from closing the selector is printed, not thrown.
	 */
	public final boolean close() {
		disconnect();
		if (this.selector != null)
			try {
				this.selector.close();
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		return true;
	}

	public final void notifyConnected() {
		if (this.notifyConnectedFlag != null)
			this.notifyConnectedFlag.setListener(this);
	}

	public final void notifyDisconnected() {
		if (this.selector != null)
			try {
				this.selector.close();
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		if (this.notifyConnectedFlag != null)
			this.notifyConnectedFlag.disconnect();
	}

	public final void notifyTimeout() {
		if (this.notifyConnectedFlag != null)
			this.notifyConnectedFlag.removeListener(this);
	}
}
