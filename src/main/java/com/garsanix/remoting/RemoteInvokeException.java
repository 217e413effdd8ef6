/*
 * Checked exception for a failed remote interface call, carrying only a message.
 */
package com.garsanix.remoting;

/**
 * 远程接口调用异常
 * 
 */
public class RemoteInvokeException extends Exception {
	private static final long serialVersionUID = 1l;

	public RemoteInvokeException(String message) {
		super(message);
	}

}
