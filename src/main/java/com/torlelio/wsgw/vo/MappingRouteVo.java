/*
 * Route result for an API: remote class name, service Urls and proxy address. The no-arg
 * constructor leaves all three null.
 */
package com.torlelio.wsgw.vo;

import com.garsanix.remoting.Url;

/**
 * api对应的路由结果
 * 
 */
public class MappingRouteVo
{
	// 远程实现类
	public String remoteClass;
	// 服务地址
	private Url[] url;
	// 代理地址
	private String proxyUrl;

	public MappingRouteVo()
	{
	}

	public MappingRouteVo(String remoteClass, Url[] url, String proxyUrl)
	{
		this.remoteClass = remoteClass;
		this.url = url;
		this.proxyUrl = proxyUrl;
	}

	public String getRemoteClass()
	{
		return remoteClass;
	}

	public Url[] getUrl()
	{
		return url;
	}

	/**
	 * 所有地址,以","连接
	 */
	public String getUrls()
	{
		if (url == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length; i++)
		{
			if (i > 0)
			{
				sb.append(",");
			}
			sb.append(url[i]);
		}
		return sb.toString();
	}
}
