/*
 * Contract for turning an RpcRequest into a Response in a single call.
 */
package com.garsanix.remoting.reflect;

public interface PushHandler {
	Response execute(RpcRequest req);
}
