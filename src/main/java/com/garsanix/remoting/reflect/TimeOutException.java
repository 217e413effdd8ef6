/*
 * Checked exception that carries the request which ran out of time and the send timeout value that
 * applied to it.
 */
package com.garsanix.remoting.reflect;

public class TimeOutException extends Exception {
	private static final long serialVersionUID = 1L;
	private Request req;
	private long sendTimeOutMills;
	public long getSendTimeOutMills() {
		return sendTimeOutMills;
	}

	public Request getReq() {
		return req;
	}

	public TimeOutException(String message, Request req, long sendTimeOutMills) {
		super(message);
		this.req = req;
		this.sendTimeOutMills = sendTimeOutMills;
	}
}
