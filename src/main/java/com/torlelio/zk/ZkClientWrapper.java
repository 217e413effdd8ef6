/*
 * Holds one ZkClient with 30-second session and connection timeouts that passes node data through
 * as raw byte arrays. It also registers one listener on a node and on that node's current
 * children.
 */
package com.torlelio.zk;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.BytesPushThroughSerializer;

/**
 * ZkClient包装,数据按byte[]读写
 * 
 */
public class ZkClientWrapper
{
	private ZkClient zkClient;

	ZkClientWrapper(String zkServers)
	{
		this.zkClient = new ZkClient(zkServers, 30000, 30000, new BytesPushThroughSerializer());
	}

	public ZkClient getZkClient()
	{
		return zkClient;
	}

	/**
	 * 监听节点的子节点变化和数据变化,及其已有子节点的数据变化
	 */
	public void subscribePath(String path, AbstractZKListener listener)
	{
		zkClient.subscribeChildChanges(path, listener);
		zkClient.subscribeDataChanges(path, listener);
		// 已有子节点的数据变化也交给同一监听器
		for (String child : zkClient.getChildren(path))
		{
			zkClient.subscribeDataChanges(path + "/" + child, listener);
		}
	}
}
