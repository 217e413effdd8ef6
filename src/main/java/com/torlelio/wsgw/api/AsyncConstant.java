/*
 * Config keys for the consumer and producer broker lists, the comma that separates brokers in
 * them, and the subject and logger names used for call logs.
 */
package com.torlelio.wsgw.api;

/**
 * 定义常用常量
 * 
 */
public class AsyncConstant
{

	public final static String ConsumerMQ = "consumerMQ";// 配置MQ,用来消费
	public final static String ProducerMQ = "producerMQ";// 配置MQ,用来生产

	public final static String Sign = ",";
	// =============异步日志=======================
	public final static String ASYNC_REQUEST_LOG_SUBJECT = "AsyncLog";
	public final static String ASYNC_REQUEST_LOG = "async-request-log";
	// =============异步日志=======================
	public final static Object lock = new Object();
}
