/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.torlelio.wsgw.api;

/**
 * 异步请求异常
 * 
 */
public class AsyncException extends Exception
{

	private static final long	serialVersionUID	= 1L;

	public AsyncException(String message)
	{
		super(message);
	}

}
