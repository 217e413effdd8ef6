/*
 * Thrown when writing to the session fails; it carries the unsent object with the cause's message.
 */
package com.garsanix.remoting;

import java.io.Serializable;

public class ClientSendException extends Exception {
	private static final long serialVersionUID = 1l;
	private Serializable obj;

	public Serializable getObj() {
		return obj;
	}

	public ClientSendException(Serializable obj, String message) {
		super(message);
		this.obj = obj;
	}

}
