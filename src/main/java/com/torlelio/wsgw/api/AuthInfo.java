/*
 * Client identity sent with a request: the id and version come from the constructor. The sign and
 * session key start as empty strings, and no setter changes them, so callers always read empty
 * strings for both.
 */
package com.torlelio.wsgw.api;

/**
 * 权限信息,由json-lib转成AuthInfo的json
 * 
 */
public class AuthInfo
{
	// 客户端标识
	private String clientId;
	// 客户端版本
	private String clientVersion;
	// 签名
	private String sign = "";
	// 会话key
	private String sessionKey = "";

	public AuthInfo(String clientId, String clientVersion)
	{
		this.clientId = clientId;
		this.clientVersion = clientVersion;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientVersion()
	{
		return clientVersion;
	}

	public String getSign()
	{
		return sign;
	}

	public String getSessionKey()
	{
		return sessionKey;
	}
}
