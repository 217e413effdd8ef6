/*
 * API-level route entry: an API name, its address and proxy address, and a list of RouteParamVo
 * entries that route by parameter value. It has plain getters and setters with no defaults or
 * checks, so every field stays null until set.
 */
package com.torlelio.wsgw.vo;

import java.util.List;

/**
 * api级路由
 * 
 */
public class RouteApiVo
{
	// api名称
	private String api;
	// 地址
	private String url;
	// 代理地址
	private String proxyUrl;
	// 按参数值的路由
	private List<RouteParamVo> list;

	public String getApi()
	{
		return api;
	}

	public void setApi(String api)
	{
		this.api = api;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getProxyUrl()
	{
		return proxyUrl;
	}

	public void setProxyUrl(String proxyUrl)
	{
		this.proxyUrl = proxyUrl;
	}

	public List<RouteParamVo> getList()
	{
		return list;
	}

	public void setList(List<RouteParamVo> list)
	{
		this.list = list;
	}
}
