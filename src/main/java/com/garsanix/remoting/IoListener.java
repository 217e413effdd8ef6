package com.garsanix.remoting;

import java.io.Serializable;

/**
 * Callbacks receive an IoSessionWrapper, never the MINA IoSession itself. The same listener type
 * serves both Client and Server.
 */
public interface IoListener {
	/**
	 * 是否调试模式
	 * 
	 * @param isDebug
	 *            true 打印服务器与客户端的通信日志
	 */
	public void setDebug(boolean isDebug);

	/**
	 * 消息接收事件
	 * 
	 * @param message
	 * @param session
	 */
	public void onReceived(Serializable message, IoSessionWrapper session);

	/**
	 * 连接事件
	 * 
	 * @param session
	 */
	public void onConnect(IoSessionWrapper session);

	/**
	 * 关闭事件
	 * 
	 * @param session
	 */
	public void onDisConnect(IoSessionWrapper session);

	/**
	 * 数据收发异常
	 * 
	 * @param session
	 * @param ex
	 */
	public void onException(IoSessionWrapper session, Throwable ex);

}
