/*
 * Severity of a record; Logger never queues DEBUG, and the event handler echoes ERROR.
 */
package com.garsanix.log;

/**
 * 日志的级别
 */
public enum LogLevel {
	DEBUG,
	INFO,
	WARN,
	ERROR,
	FATAL
}
