/*
 * Route entry keyed by a parameter name and value that holds the address and proxy address for
 * that pair; all four fields are plain properties with no defaults or checks.
 */
package com.torlelio.wsgw.vo;

/**
 * 按参数值的路由
 * 
 */
public class RouteParamVo
{
	// 参数名
	private String paramName;
	// 参数值
	private String paramValue;
	// 地址
	private String url;
	// 代理地址
	private String proxyUrl;

	public String getParamName()
	{
		return paramName;
	}

	public void setParamName(String paramName)
	{
		this.paramName = paramName;
	}

	public String getParamValue()
	{
		return paramValue;
	}

	public void setParamValue(String paramValue)
	{
		this.paramValue = paramValue;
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
