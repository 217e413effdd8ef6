/*
 * Reads named configuration values stored as UTF-8 bytes under /ConfigRoot in ZooKeeper. One
 * reader per server string is kept in a static map, and each read gets its client from
 * ZkClientFactory.
 */
package com.torlelio.config;

import com.torlelio.zk.ZkClientFactory;

import java.util.concurrent.ConcurrentHashMap;

import org.I0Itec.zkclient.ZkClient;

/**
 * 读取zk上的配置项(/ConfigRoot/名称)
 * 
 */
public class ConfigReader
{
	private static final String rootPath = "/ConfigRoot";
	private static final ConcurrentHashMap<String, ConfigReader> map = new ConcurrentHashMap<String, ConfigReader>();
	private String zkServers;

	private ConfigReader(String zkServers)
	{
		this.zkServers = zkServers;
	}

	public static ConfigReader me(String zkServers)
	{
		ConfigReader reader = map.get(zkServers);
		if (reader == null)
		{
			// putIfAbsent followed by get means that racing callers all receive the one stored
			// reader, even if several were constructed.
			map.putIfAbsent(zkServers, new ConfigReader(zkServers));
			reader = map.get(zkServers);
		}
		return reader;
	}

	/**
	 * 取配置项的值
	 */
	public String getNamePair(String name) throws Exception
	{
		ZkClient zkClient = ZkClientFactory.getInstance().getZkClient(zkServers).getZkClient();
		// The true flag makes a missing node return null instead of throwing, and that null
		// becomes the exception below.
		Object obj = zkClient.readData(rootPath + "/" + name, true);
		if (obj == null)
		{
			throw new Exception("配置项" + name + "不存在");
		}
		// The cast relies on the byte-array serializer that ZkClientWrapper installs.
		return new String((byte[]) obj, "UTF-8");
	}
}
