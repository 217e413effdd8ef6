/*
 * Helpers for the remoting layer that turn a socket address into a Url and return the working
 * directory and the local IP.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

import java.io.File;
import java.net.InetSocketAddress;

public class AppUtil {
	/**
	 * 对端地址
	 */
	public static Url getUrl(InetSocketAddress address) {
		// Uses the numeric host address, not a host name.
		return new Url(address.getAddress().getHostAddress(), address.getPort());
	}

	/**
	 * 本应用所在的目录
	 */
	public static String getPath() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	public static String getLocalIP() {
		try {
			return NetworkUtil.getLocalIP();
		} catch (Exception e) {
			return "0.0.0.0";
		}
	}
}
