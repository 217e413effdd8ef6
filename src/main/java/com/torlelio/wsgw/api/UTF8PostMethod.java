/*
 * POST method whose request charset is always UTF-8, overriding any charset from its headers.
 */
package com.torlelio.wsgw.api;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 使用UTF-8编码提交参数的PostMethod
 * 
 */
public class UTF8PostMethod extends PostMethod
{
	public UTF8PostMethod(String url)
	{
		super(url);
	}

	@Override
	public String getRequestCharSet()
	{
		return "UTF-8";
	}
}
