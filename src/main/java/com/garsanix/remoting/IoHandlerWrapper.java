/*
 * Adapts MINA session events to an IoListener. Open, close, received message and exception each
 * forward to the matching listener callback, with the session wrapped in a new IoSessionWrapper.
 */
package com.garsanix.remoting;

import java.io.Serializable;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 将MINA的事件转交给IoListener
 */
public class IoHandlerWrapper extends IoHandlerAdapter {
	private IoListener listener;

	public IoHandlerWrapper(IoListener listener) {
		this.listener = listener;
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		// Each event gets a new wrapper object around the same MINA session.
		listener.onConnect(new IoSessionWrapper(session));
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		listener.onDisConnect(new IoSessionWrapper(session));
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// The cast requires the decoded message to be Serializable; any other type throws
		// ClassCastException here.
		listener.onReceived((Serializable) message, new IoSessionWrapper(session));
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		listener.onException(new IoSessionWrapper(session), cause);
	}
}
