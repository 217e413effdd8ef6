/*
 * Serves requests from PushManager queues, falling back to the DEFAULT queue when no name is
 * given. Each response goes to the ResultLock waiting under its request id; a response whose lock
 * is gone is dropped.
 */
package com.garsanix.remoting.reflect;

public class PushListenerImpl implements PushListener {
	private static final String DEFAULT="DEFAULT";
	@Override
	public Request getRequest() {		
		return PushManager.take(DEFAULT);
	}

	@Override
	public void sendResponse(Response rsp) {
		System.out.println( "收到结果"+rsp+ "");
		ResultLock lock = LockMap.pick(rsp.getReqID());
		if (lock != null) {
			synchronized (lock) {
				lock.notify();
				lock.setResult(rsp);
			}
		}
	}

	@Override
	public Request getRequest(String name) {
		
		return PushManager.take(name==null?DEFAULT:name);
	}

}
