/*
 * Signals that the server could not bind its listening port and carries that port number.
 */
package com.garsanix.remoting;

public class PortBindException extends Exception {
	private static final long serialVersionUID = 1l;
	private int port;

	public int getPort() {
		return port;
	}

	public PortBindException(int port, String message) {
		super(message);
		this.port = port;
	}

}
