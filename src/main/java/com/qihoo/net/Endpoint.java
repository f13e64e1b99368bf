/*
 * Abstract base with no members for the addresses SocketThread connects to; HostAddress extends it
 * with a host and a port.
 */
package com.qihoo.net;

public abstract class Endpoint {
}
