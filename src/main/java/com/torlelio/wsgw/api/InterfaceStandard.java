package com.torlelio.wsgw.api;

import com.garsanix.ioc.By;

/**
 * 由 api提供方各提供一个实现类
 * 
 */
@By(DefaultInterfaceStandard.class)
public interface InterfaceStandard
{
	/**
	 * 当收到消息时
	 * 
	 * @param seq
	 * @param authInfo
	 * @param apiName
	 * @param className
	 * @param methodName
	 * @param param
	 * @param paramType
	 * @param outType
	 * @return
	 */
	public String onMessage(String seq, String authInfo,String apiName, String className,String methodName, String param,int paramType,int outType);
}
