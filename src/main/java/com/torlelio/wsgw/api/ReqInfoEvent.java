/*
 * Mutable holder for a single ReqInfo, with no behaviour of its own.
 */
package com.torlelio.wsgw.api;

public class ReqInfoEvent {
	private ReqInfo value;

	public ReqInfo getValue() {
		return value;
	}

	public void setValue(ReqInfo value) {
		this.value = value;
	}
	
	
}
