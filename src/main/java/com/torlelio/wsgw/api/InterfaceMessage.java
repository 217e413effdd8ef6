/*
 * Serializable request carried to an application over RPC: sequence number, auth info text, API
 * name, parameter string, parameter type, output type and version. All are set through plain
 * setters with no checks.
 */
package com.torlelio.wsgw.api;

import java.io.Serializable;

/**
 * 接口消息,通过RPC传递给应用系统
 * 
 */
public class InterfaceMessage implements Serializable
{
	private static final long serialVersionUID = 1L;
	// 请求序列号
	private String seq;
	// 权限信息
	private String authInfo;
	// 接口名称
	private String apiName;
	// 请求参数
	private String param;
	// 参数类型
	private int paramType;
	// 返回类型 0:json 1:xml
	private int outType;
	// 接口版本
	private String version;

	public String getSeq()
	{
		return seq;
	}

	public void setSeq(String seq)
	{
		this.seq = seq;
	}

	public String getAuthInfo()
	{
		return authInfo;
	}

	public void setAuthInfo(String authInfo)
	{
		this.authInfo = authInfo;
	}

	public String getApiName()
	{
		return apiName;
	}

	public void setApiName(String apiName)
	{
		this.apiName = apiName;
	}

	/**
	 * The whole parameter payload as one string; the example's HelloProvider answers with hello
	 * followed by this value.
	 */
	public String getParam()
	{
		return param;
	}

	public void setParam(String param)
	{
		this.param = param;
	}

	/**
	 * No codes are defined here; the value is 0 unless set.
	 */
	public int getParamType()
	{
		return paramType;
	}

	public void setParamType(int paramType)
	{
		this.paramType = paramType;
	}

	/**
	 * Per the field note 0 means JSON and 1 means XML, so an unset message asks for JSON because
	 * int fields default to 0.
	 */
	public int getOutType()
	{
		return outType;
	}

	public void setOutType(int outType)
	{
		this.outType = outType;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
