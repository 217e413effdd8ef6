/*
 * Keeps one process-wide set of run statistics for the server. start stamps the time of the first
 * counted call, and end counts each call as a success or a failure. Successes are also sorted into
 * duration buckets, and every end call stamps the end time. All counts live in the shared
 * PerformanceProperty, which getRunStatistics hands out as is.
 */
package com.garsanix.remoting.sr;

/**
 * 服务端运行统计
 */
public class ServerRunner {
	private static final ServerRunner instance = new ServerRunner();
	private final PerformanceProperty property = new PerformanceProperty();

	private ServerRunner() {
	}

	public static ServerRunner getInstance() {
		return instance;
	}

	/**
	 * 收到需要统计的请求,统计从第一个请求开始
	 */
	public void start() {
		// The start time is set only while nothing has been counted yet, so it marks the first
		// request rather than each one.
		if (property.getSuccessCount().get() + property.getFailCount().get() == 0) {
			property.setStart(System.currentTimeMillis());
		}
	}

	/**
	 * 记录一次调用的耗时及结果
	 */
	public void end(long mills, boolean isSuccess) {
		if (isSuccess) {
			property.getSuccessCount().incrementAndGet();
			// Each bound is exclusive: 499 lands in the first bucket, 500 in the second, and 5000
			// in the last.
			if (mills < 500) {
				property.getCount0To05().incrementAndGet();
			} else if (mills < 1000) {
				property.getCount05To1().incrementAndGet();
			} else if (mills < 1500) {
				property.getCount1To15().incrementAndGet();
			} else if (mills < 2000) {
				property.getCount15To2().incrementAndGet();
			} else if (mills < 2500) {
				property.getCount2To25().incrementAndGet();
			} else if (mills < 3000) {
				property.getCount25To3().incrementAndGet();
			} else if (mills < 5000) {
				property.getCount3To5().incrementAndGet();
			} else {
				property.getCount5OrMore().incrementAndGet();
			}
		} else {
			property.getFailCount().incrementAndGet();
		}
		property.setEnd(System.currentTimeMillis());
	}

	public PerformanceProperty getRunStatistics() {
		return property;
	}
}
