/*
 * Callback for a response whose request has no lock waiting for it.
 */
package com.garsanix.remoting.reflect;

public interface ResponseHandler {
	public void onReceived(Response resp);
}
