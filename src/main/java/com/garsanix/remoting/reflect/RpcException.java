/*
 * Turns a Throwable into text, either its one-line toString or its full printed stack trace.
 */
package com.garsanix.remoting.reflect;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RpcException {
	/**
	 * 异常的类名及信息
	 */
	public static String getException(Throwable t) {
		return t.toString();
	}

	/**
	 * 异常的完整堆栈
	 */
	public static String getExceptionInfo(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter w = new PrintWriter(sw);
		t.printStackTrace(w);
		// Flushing ensures the whole trace is in the buffer before it is read.
		w.flush();
		return sw.toString();
	}
}
