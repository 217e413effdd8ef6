/*
 * Immutable pair of a numeric return code and a message, both fixed at construction.
 */
package com.garsanix.vo;

/**
 * 调用的返回码及信息
 */
public class ReturnValue {
	private int code;
	private String message;

	public ReturnValue(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
