/*
 * Hands out the given Urls in turn, one per GetServer call, with both methods synchronized on the
 * object.
 */
package com.torlelio.wsgw.api;

import com.garsanix.remoting.Url;

/**
 * 权重轮询调度
 * 路由地址不带权重,每个地址权重相同,即依次轮流(A,B,A,B...)
 * 
 */
public class WeightedRoundRobinScheduling
{
	// 上次选中的服务下标
	private int currentIndex = -1;
	private WeightedServer[] servers;

	public synchronized void init(Url[] urls)
	{
		servers = new WeightedServer[urls.length];
		for (int i = 0; i < urls.length; i++)
		{
			servers[i] = new WeightedServer(urls[i]);
		}
		currentIndex = -1;
	}

	/**
	 * 取下一个服务
	 */
	public synchronized WeightedServer GetServer()
	{
		// With 3 servers the index goes 0, 1, 2, 0. init must run first, and an empty array makes
		// the modulo throw ArithmeticException.
		currentIndex = (currentIndex + 1) % servers.length;
		return servers[currentIndex];
	}
}
