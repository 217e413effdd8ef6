/*
 * Thin wrapper that hands IoListener callbacks a MINA session with a few operations exposed. Reads
 * and writes pass straight through. Attributes can be added but not replaced, and the peer address
 * can be turned into a Url.
 */
package com.garsanix.remoting;

import com.garsanix.remoting.reflect.AppUtil;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Set;

import org.apache.mina.core.session.IoSession;

public class IoSessionWrapper {
	private IoSession session;

	public IoSessionWrapper(IoSession session) {
		this.session = session;
	}

	public Object getAttribute(String key) {
		return session.getAttribute(key);
	}

	public Set<Object> getAttributeKeys() {
		return session.getAttributeKeys();
	}

	public void setAttribute(String key, Object value) {
		// Uses setAttributeIfAbsent, so a key that already holds a value keeps its first value.
		session.setAttributeIfAbsent(key, value);
	}

	public void write(Serializable obj) {
		session.write(obj);
	}

	public SocketAddress getRemoteAddress() {
		return session.getRemoteAddress();
	}

	public void close() {
		session.close(true);
	}

	public Url getUrl() {
		// Casts the remote address, so this works only for socket transports whose address is an
		// InetSocketAddress.
		return AppUtil.getUrl((InetSocketAddress) session.getRemoteAddress());
	}

}
