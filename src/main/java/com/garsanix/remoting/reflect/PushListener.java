/*
 * Push channel contract: poll pending requests by queue name and return responses; @By names
 * PushListenerImpl.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.ioc.By;

@By(PushListenerImpl.class)
public interface PushListener {
	public Request getRequest();
	public void sendResponse(Response rsp);
	public Request getRequest(String name);
}
