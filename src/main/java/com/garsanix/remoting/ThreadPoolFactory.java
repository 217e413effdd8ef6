package com.garsanix.remoting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的线程池
 */
public class ThreadPoolFactory {
	// 执行推送过来的请求
	public static final ExecutorService pushDealPool = Executors.newCachedThreadPool();
}
