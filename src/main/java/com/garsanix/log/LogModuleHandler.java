/*
 * Per-module log sink; returning false makes the event handler fall back to the remote log center.
 */
package com.garsanix.log;

public abstract class LogModuleHandler {
	public abstract boolean handler(LogInfo vo);
}
