/*
 * RpcRequest subtype used as the cache key type for proxies; its URL constructor starts in sync
 * mode.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

public class StubRequest extends RpcRequest {

	public StubRequest(Url url) {
		super(url);
	}

	public StubRequest() {

	}
}
