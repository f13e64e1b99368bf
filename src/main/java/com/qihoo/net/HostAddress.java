/*
 * Immutable host and port pair; NioSocketThread casts each endpoint to it before connecting.
 */
package com.qihoo.net;

public final class HostAddress extends Endpoint {

	public final String host;
	public final int port;

	public HostAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
