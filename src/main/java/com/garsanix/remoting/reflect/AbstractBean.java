/*
 * Abstract base declaring one lookup that returns an object for a request and URL.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

public abstract class AbstractBean {
	public abstract Object get(Request request,Url url,boolean isInterface);
}
