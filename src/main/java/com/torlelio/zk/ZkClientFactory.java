/*
 * Process-wide singleton that hands out one ZkClientWrapper per server string and creates it on
 * the first request.
 */
package com.torlelio.zk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个zk地址只建立一个ZkClient
 * 
 */
public class ZkClientFactory
{
	private static final ZkClientFactory instance = new ZkClientFactory();
	private final ConcurrentHashMap<String, ZkClientWrapper> map = new ConcurrentHashMap<String, ZkClientWrapper>();

	private ZkClientFactory()
	{
	}

	public static ZkClientFactory getInstance()
	{
		return instance;
	}

	public ZkClientWrapper getZkClient(String zkServers)
	{
		// The lock-free read comes first; on a miss, the re-check inside the lock stops two
		// threads from each creating a client for the same string.
		ZkClientWrapper wrapper = map.get(zkServers);
		if (wrapper == null)
		{
			synchronized (this)
			{
				wrapper = map.get(zkServers);
				if (wrapper == null)
				{
					wrapper = new ZkClientWrapper(zkServers);
					map.put(zkServers, wrapper);
				}
			}
		}
		return wrapper;
	}
}
