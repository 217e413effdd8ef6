/*
 * Wraps one Url as an entry in the round-robin scheduler's array.
 */
package com.torlelio.wsgw.api;

import com.garsanix.remoting.Url;

/**
 * 参与轮询的服务地址
 * 
 */
public class WeightedServer
{
	// 服务地址
	private Url url;

	public WeightedServer(Url url)
	{
		this.url = url;
	}

	public Url getUrl()
	{
		return url;
	}
}
