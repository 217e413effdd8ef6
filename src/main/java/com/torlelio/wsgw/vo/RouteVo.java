/*
 * Route configuration of one route node: a default address and proxy address, plus maps of
 * API-level routes (RouteApiVo) and module-level routes (RouteModuleVo). Both maps start null and
 * are stored and returned by reference.
 */
package com.torlelio.wsgw.vo;

import java.util.Map;

/**
 * 一个路由节点的路由配置
 * 
 */
public class RouteVo
{
	// 默认地址
	private String url;
	// 默认代理地址
	private String proxyUrl;
	// api级路由
	private Map<String, RouteApiVo> apiMap;
	// 模块级路由
	private Map<String, RouteModuleVo> moduleMap;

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

	public Map<String, RouteApiVo> getApiMap()
	{
		return apiMap;
	}

	public void setApiMap(Map<String, RouteApiVo> apiMap)
	{
		this.apiMap = apiMap;
	}

	public Map<String, RouteModuleVo> getModuleMap()
	{
		return moduleMap;
	}

	public void setModuleMap(Map<String, RouteModuleVo> moduleMap)
	{
		this.moduleMap = moduleMap;
	}
}
