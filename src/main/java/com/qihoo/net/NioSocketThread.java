/*
 * Connects to the configured hosts in order over a non-blocking SocketChannel and a Selector, and
 * hands received bytes to the Connection through deliver. run opens a channel for each attempt,
 * registers it for connect and runs selectLoop until the channel closes, the thread is stopped or
 * an exception ends the attempt. Every exception counts as a failed attempt: after three on one
 * host it moves to the next, and after three on the last host it reports disconnection and ends.
 * Attempts are 10 seconds apart. disconnect sets stopped and closes the channel, which ends both
 * loops.
 */
package com.qihoo.net;

import com.qihoo.miop.log.PushLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

/**
 * 基于NIO实现的 Socket发送与接收
 */
public final class NioSocketThread extends SocketThread {
	private volatile boolean stopped = false;
	private SocketChannel channel = null;
	private int retryCount = 0;

	private void selectLoop() throws IOException {
		PushLogger.log("--------->连接的ThreadName " + "startConnecting2Reading"
				+ "：" + getName() + "-" + getId());
		while (true) {
			// The loop ends once the channel has been closed, for example by disconnect, and run
			// then checks stopped.
			if ((this.channel == null) || (!this.channel.isOpen())) {
				return;
			}
			this.channel.isConnected();
			int readyCount = 0;
			// A zero timeout blocks until a key is ready; otherwise select waits up to
			// timeoutMillis, which is 300000 ms unless the Connection supplies another value.
			if (this.timeoutMillis == 0L)
				readyCount = selector.select();
			else {
				readyCount = selector.select(this.timeoutMillis);
			}
			if (readyCount > 0) {
				Set<SelectionKey> keys = this.selector.selectedKeys();
				for (SelectionKey key : keys) {
					if (key.isConnectable()) {
						SocketChannel ch = (SocketChannel) key.channel();
						ch.configureBlocking(false);
						// After connecting, interest moves to reads, and retryCount resets so that
						// later failures get three fresh attempts on the current host.
						ch.register(selector, SelectionKey.OP_READ);
						ch.finishConnect();
						PushLogger.log("--------->重连次数(成功)：" + retryCount);
						retryCount = 0;
						notifyConnected();
					} else if (key.isReadable()) {
						SocketChannel ch = (SocketChannel) key.channel();
						// 从 -1 开始计数，一个字节都没读到时视为读取失败
						int readBytes = -1;
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						// Reads in 20-byte chunks until read returns 0 or -1. For example, 45
						// available bytes arrive as 20, 20 and 5, readBytes ends at 44, and a
						// single 45-byte array is delivered.
						ByteBuffer buffer = ByteBuffer.allocate(20);
						for (;;) {
							int ret = ch.read(buffer);
							if (ret <= 0) {
								break;
							}
							readBytes += ret;
							// 读完后，要执行 flip
							buffer.flip();
							outputStream.write(buffer.array(), 0, ret);
							// 把缓冲区清空
							buffer.clear();
						}
						if (outputStream.size() > 0) {
							deliver(outputStream.toByteArray());
							outputStream.close();
						}
						// A readable key that yields no bytes, as when the peer has closed and
						// read returns -1, throws; run catches it and counts it as a failed
						// attempt.
						if (readBytes < 0) {
							throw new IllegalStateException(
									"reading message failed!!!:" + readBytes);
						}
					}
				}

				if ((this.selector != null) && (this.selector.isOpen()))
					this.selector.selectedKeys().clear();
			} else {
				// An empty select after a stop leaves the loop; otherwise it is reported as a
				// timeout and the loop keeps waiting.
				if (this.stopped)
					break;
				notifyTimeout();
			}
		}
	}

	protected final boolean disconnect() {
		if (this.channel != null)
			try {
				PushLogger.log("--------->连接的ThreadName " + "disconnect2" + "："
						+ getName() + "-" + getId());
				// stopped is set before the channel is closed so that run does not retry once the
				// loop exits.
				this.stopped = true;
				if (this.channel.isOpen())
					this.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return true;
	}

	public final boolean send(byte[] bytes) {
		PushLogger.log("检查socket状态,是否打开？:"
				+ (this.channel != null && this.channel.isOpen()));
		int ret = 0;
		if ((this.channel != null) && (bytes != null)
				&& (bytes.length > 0) && (this.channel.isOpen())) {
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			try {
				ret = this.channel.write(buffer);
				PushLogger.log("发送消息的字节数sendbytes:" + ret);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// True when at least one byte was written. A missing channel, empty input or failed write
		// returns false, and a partial write still returns true.
		return ret > 0;
	}

	public final void open() {
		PushLogger.log("--------->连接的ThreadName " + "open" + "：" + getName()
				+ "-" + getId());
		// stopped is cleared before super.open() checks hosts and the Connection and starts the
		// thread.
		this.stopped = false;
		super.open();
	}

	private void closeResources() {
		try {
			if (this.selector != null)
				this.selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (this.channel != null)
				this.channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void run() {
		int serverIndex = 0;
		HostAddress host = null;
		while (true) {
			if (this.stopped) {
				PushLogger.log("--------->连接已经主动stop：" + this.stopped);
				return;
			}
			try {
				host = (HostAddress) this.hosts.get(serverIndex);
				PushLogger.log("--------->连接的Host：" + host.host + " port:"
						+ host.port);
				this.selector = Selector.open();
				this.channel = SocketChannel.open();
				this.channel.configureBlocking(false);
				this.channel.connect(new InetSocketAddress(host.host,
						host.port));
				this.channel.register(this.selector, SelectionKey.OP_CONNECT);
				selectLoop();
			} catch (Exception e) {
				e.printStackTrace();
				if (!this.stopped) {
					if (host != null) {
						PushLogger.log("[IP:" + host.host + "]异常！" + "第"
								+ (this.retryCount + 1) + "次重试:"
								+ e.getMessage());
					}
					// 同一地址重试 3 次后切换到下一个地址，全部失败则断开
					if (++this.retryCount >= 3) {
						// With two hosts, up to six attempts run before notifyDisconnected; moving
						// to the next host also resets retryCount.
						if (serverIndex < (this.hosts.size() - 1)) {
							serverIndex++;
							this.retryCount = 0;
						} else {
							notifyDisconnected();
							return;
						}
					}
					try {
						// 等待 10 秒后重试
						sleep(10000L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			} finally {
				// The selector and channel are closed after every attempt. If selectLoop returned
				// normally without a stop, the loop reconnects to the same host right away without
				// counting a retry or sleeping.
				closeResources();
			}
		}
	}
}
