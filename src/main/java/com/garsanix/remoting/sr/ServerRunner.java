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
		if (property.getA().get() + property.getA0().get() == 0) {
			property.setStart(System.currentTimeMillis());
		}
	}

	/**
	 * 记录一次调用的耗时及结果
	 */
	public void end(long mills, boolean isSuccess) {
		if (isSuccess) {
			property.getA().incrementAndGet();
			if (mills < 500) {
				property.getA1().incrementAndGet();
			} else if (mills < 1000) {
				property.getA2().incrementAndGet();
			} else if (mills < 1500) {
				property.getA3().incrementAndGet();
			} else if (mills < 2000) {
				property.getA4().incrementAndGet();
			} else if (mills < 2500) {
				property.getA5().incrementAndGet();
			} else if (mills < 3000) {
				property.getA6().incrementAndGet();
			} else if (mills < 5000) {
				property.getA7().incrementAndGet();
			} else {
				property.getA8().incrementAndGet();
			}
		} else {
			property.getA0().incrementAndGet();
		}
		property.setEnd(System.currentTimeMillis());
	}

	public PerformanceProperty getRunStatistics() {
		return property;
	}
}
