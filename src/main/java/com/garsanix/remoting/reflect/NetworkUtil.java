/*
 * Finds a local IPv4 address by scanning network interfaces, and falls back to the address of the
 * local host name.
 */
package com.garsanix.remoting.reflect;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetworkUtil {
	/**
	 * 本机的IPv4地址,无网卡地址时取本机名对应的地址
	 */
	public static String getLocalIP() throws SocketException, UnknownHostException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			// Loopback and down interfaces are skipped so that an externally reachable address is
			// preferred.
			if (ni.isLoopback() || !ni.isUp()) {
				continue;
			}
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress ia = addresses.nextElement();
				if (ia instanceof Inet4Address) {
					// The first IPv4 address of the first qualifying interface wins, in the
					// platform's enumeration order; IPv6 addresses are passed over.
					return ia.getHostAddress();
				}
			}
		}
		// Reached only when no up, non-loopback interface has an IPv4 address; this result may be
		// loopback or IPv6.
		return InetAddress.getLocalHost().getHostAddress();
	}
}
