/*
 * Random UUID as 32 hex characters with its four hyphens removed.
 */
package com.torlelio.wsgw.api;

import java.util.UUID;

/**
 * 生成唯一的请求序列号(32位,不含"-")
 * 
 */
public class UUIDGenerator
{
	public static String generate()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}
}
