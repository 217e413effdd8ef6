/*
 * Pairs the id of a remote request with its result, which stays null until setResult is called.
 */
package com.garsanix.remoting.reflect;

/**
 * 等待远程结果的锁
 */
public class ResultLock {
	private String id;
	private Object result;

	public ResultLock(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
