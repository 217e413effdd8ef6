/*
 * Builds a JSON object of log key-value pairs through chained set calls and renders it with
 * toString.
 */
package com.garsanix.log;

import com.garsanix.remoting.reflect.RpcException;

import org.json.JSONObject;

/**
 * 日志内容,键值对
 */
public class LogBody {
	private final JSONObject json = new JSONObject();

	public static LogBody me() {
		return new LogBody();
	}

	public LogBody set(String key, Object value) {
		// Null becomes JSON null, numbers, booleans and strings are stored as they are, and
		// anything else is stored as its String.valueOf text.
		if (value == null) {
			json.put(key, JSONObject.NULL);
		} else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			json.put(key, value);
		} else {
			json.put(key, String.valueOf(value));
		}
		return this;
	}

	public LogBody set(Throwable t) {
		// The full stack trace is stored under the key exception.
		return set("exception", RpcException.getExceptionInfo(t));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
