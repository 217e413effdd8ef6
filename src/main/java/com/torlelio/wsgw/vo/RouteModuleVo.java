/*
 * Module-level route entry holding a module name with its address and proxy address, as plain
 * getters and setters with nothing checked or defaulted.
 */
package com.torlelio.wsgw.vo;

/**
 * 模块级路由
 * 
 */
public class RouteModuleVo
{
	// 模块名称
	private String moduleName;
	// 地址
	private String url;
	// 代理地址
	private String proxyUrl;

	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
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
}
