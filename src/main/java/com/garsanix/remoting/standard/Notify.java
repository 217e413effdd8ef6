/*
 * A callback interface with one method, onServiceClose, which takes no arguments and returns
 * nothing.
 */
package com.garsanix.remoting.standard;

public interface Notify {

	public void onServiceClose();
	
}
