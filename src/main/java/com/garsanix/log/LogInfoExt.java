/*
 * LogInfo that also carries the ServerInvokeResult passed to Logger.log(ServerInvokeResult).
 */
package com.garsanix.log;

import com.garsanix.remoting.sr.ServerInvokeResult;

public class LogInfoExt extends LogInfo {
	private static final long serialVersionUID = 1L;
	private ServerInvokeResult ret;

	public ServerInvokeResult getRet() {
		return ret;
	}
	
	public void setRet(ServerInvokeResult ret) {
		this.ret = ret;
	}
}
