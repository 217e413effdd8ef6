/*
 * Serializable record of where a log entry came from: host IP, class, line number, method,
 * application name and path. Each field has a plain setter, and toString renders the fields as a
 * JSON object under those six keys.
 */
package com.garsanix.log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 日志头:来源的机器、代码位置及应用
 */
public class LogHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ip;
	private String className;
	/**
	 * Stays 0 until it is set.
	 */
	private int lineNumber;
	private String methodName;
	private String appName;
	private String path;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Built from the current fields on each call; with org.json, putting a null value removes the
	 * key, so unset string fields are left out of the output.
	 */
	public String toString() {
		JSONObject json = new JSONObject();
		json.put("ip", ip);
		json.put("className", className);
		json.put("lineNumber", lineNumber);
		json.put("methodName", methodName);
		json.put("appName", appName);
		json.put("path", path);
		return json.toString();
	}
}
