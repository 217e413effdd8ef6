/*
 * Stub request whose equality ignores the URL and requires a matching name, so push stubs are
 * cached per name plus the shared interface, flags and timeouts.
 */
package com.garsanix.remoting.reflect;

public class StubPushRequest extends StubRequest {
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StubPushRequest) {
			StubPushRequest tmp = (StubPushRequest) obj;
			// The name must be set before this request is used as a cache key, since
			// getName().equals is called on it.
			if (tmp.getRemoteInterface().equals(getRemoteInterface()) && this.isWaitResponse() == tmp.isWaitResponse()
					&& this.isReceiveResult() == tmp.isReceiveResult()
					&& this.getSendTimeOutMills() == tmp.getSendTimeOutMills()
					&& this.getConnectTimeOutMills() == tmp.getConnectTimeOutMills()
					&& this.getName().equals(tmp.getName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
