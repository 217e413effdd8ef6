/*
 * A serializable record of one server invocation: the request, a success flag, the elapsed
 * milliseconds, the URL, the caller and system names, and the result. toString renders all of
 * these except the result as a JSON object.
 */
package com.garsanix.remoting.sr;

import org.json.JSONObject;
import com.garsanix.remoting.reflect.Request;

import java.io.Serializable;

public class ServerInvokeResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private Request req;
	private boolean isSuccess;// 标注本次调用是否成功
	private long invoke_mills;// 调用花费的时间
	private String url;
	/**
	 * These three fields are public as well as reachable through their getters.
	 */
	public String callerName;
	public String sysname;
	public Object result;

	public Request getReq() {
		return req;
	}

	public void setReq(Request req) {
		this.req = req;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public long getInvoke_mills() {
		return invoke_mills;
	}

	public void setInvoke_mills(long invoke_mills) {
		this.invoke_mills = invoke_mills;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getSysname() {
		return sysname;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			// If req is null, the exception thrown here is caught below and a brace-wrapped
			// message is returned instead of JSON.
			json.put("className", this.req.getRemoteInterfaceClassName());
			json.put("methodName", this.req.getMethodName());
			// With org.json, putting a null value removes the key, so a null url, callerName or
			// sysname is simply missing from the output.
			json.put("url", this.url);
			json.put("isSuccess", this.isSuccess);
			json.put("invokeMills", this.invoke_mills);
			json.put("callerName", this.callerName);
			json.put("sysName", this.sysname);
			return json.toString();
		} catch (Exception e) {
			// Any failure while building the JSON becomes "{exception:" plus the exception message
			// plus "}".
			return new StringBuilder("{exception:").append(e.getMessage())
					.append("}").toString();
		}
	}
}
