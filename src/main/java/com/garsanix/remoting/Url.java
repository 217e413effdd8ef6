/*
 * Serializable ip and port pair used as a remote address; equality compares the port and the ip,
 * and two null ips count as equal.
 */
package com.garsanix.remoting;

import java.io.Serializable;

/**
 * 远程服务地址
 */
public class Url implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ip;
	private int port;

	public Url(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Url) {
			Url tmp = (Url) obj;
			return port == tmp.getPort() && (ip == null ? tmp.getIp() == null : ip.equals(tmp.getIp()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder().append(ip).append(":").append(port).toString();
	}
}
