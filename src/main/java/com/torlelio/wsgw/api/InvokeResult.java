/*
 * Holder for the outcome of one RPC call: the returned string, the Url that was called, the class
 * and method names invoked, and a unique request id. The fields are filled only through setters,
 * and every field stays null until set.
 */
package com.torlelio.wsgw.api;

import com.garsanix.remoting.Url;

/**
 * rpc调用结果
 * 
 */
public class InvokeResult
{
	// 返回值
	private String ret;
	// 调用的地址
	private Url url;
	// 调用的类名
	private String className;
	// 调用的方法名
	private String methodName;
	// 唯一请求标识
	private String uniqueReqId;

	public String getRet()
	{
		return ret;
	}

	public void setRet(String ret)
	{
		this.ret = ret;
	}

	public Url getUrl()
	{
		return url;
	}

	public void setUrl(Url url)
	{
		this.url = url;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public String getUniqueReqId()
	{
		return uniqueReqId;
	}

	public void setUniqueReqId(String uniqueReqId)
	{
		this.uniqueReqId = uniqueReqId;
	}
}
