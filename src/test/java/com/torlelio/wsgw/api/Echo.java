/*
 * Each method takes an InterfaceMessage. echo joins the runtime class name and the message's
 * fields with |, so callers can tell which class answered. fail throws, none returns null, and
 * slow sleeps 31 seconds.
 */
package com.torlelio.wsgw.api;

/**
 * 网关测试用的api提供类:Server按类名创建,回显收到的消息
 */
public class Echo {
	public String echo(InterfaceMessage m) {
		// paramType and outType are joined with no | between them.
		return getClass().getSimpleName() + "|" + m.getApiName() + "|" + m.getParam() + "|" + m.getParamType()
				+ m.getOutType() + "|" + m.getAuthInfo() + "|" + m.getSeq();
	}

	public String fail(InterfaceMessage m) {
		throw new IllegalStateException("boom " + m.getApiName());
	}

	public String none(InterfaceMessage m) {
		return null;
	}

	/** 比ServiceBus的30秒发送超时更久 */
	public String slow(InterfaceMessage m) throws InterruptedException {
		Thread.sleep(31000);
		return "late";
	}

	/** 另一个提供类,用来区分路由到了哪个类 */
	public static class Other extends Echo {
	}
}
