package com.garsanix.remoting;

import com.garsanix.remoting.reflect.Request;

/**
 * 服务器端handler设置超时时间
 */
public interface HandlerThreadTimeOut {
	/**
	 * 获取此方法调用的超时时间
	 * 
	 * @param req
	 *            请求对象
	 * @return 超时毫秒数
	 */
	public int getTimeOut(Request req);
}
