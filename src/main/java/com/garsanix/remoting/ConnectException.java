/*
 * Connection failure that keeps the target host and port; for ip "host", port 8080 and message
 * "timeout" the text is "ip=host,port=8080.timeout".
 */
package com.garsanix.remoting;

public class ConnectException extends Exception {
	private static final long serialVersionUID = 1l;
	private String ip;
	private int port;

	public ConnectException(String ip, int port, String message) {
		super(new StringBuilder("ip=").append(ip).append(",port=")
				.append(port).append(".").append(message).toString());
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

}
