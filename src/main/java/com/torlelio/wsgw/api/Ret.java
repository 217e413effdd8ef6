/*
 * Return value whose text form comes from WsUtil.getRetVal, given the output type (0 JSON, 1 XML),
 * the code and the message.
 */
package com.torlelio.wsgw.api;

/**
 * 返回值,toString()即为返回的json或xml
 * 
 */
public class Ret
{
	// 返回类型 0:json 1:xml
	private int outType;
	// 返回码
	private int code;
	// 返回信息
	private String message;

	public Ret(int outType, int code, String message)
	{
		this.outType = outType;
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString()
	{
		// Rendered anew on each call.
		return WsUtil.getRetVal(outType, code, message);
	}
}
