/*
 * Dispatches a gateway message to a handler class named at run time. It loads the class, finds a
 * public method that takes one InterfaceMessage, and invokes that method on one cached instance
 * per class.
 */
package com.torlelio.wsgw.api;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的接口实现,通过反射转发到指定类的方法
 * 
 */
public class DefaultInterfaceStandard implements InterfaceStandard
{

	private static final ConcurrentHashMap<Class<?>, Object> map = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * WebService大接口
	 */
	@Override
	public String onMessage(String seq, String authInfo, String apiName, String className, String methodName, String param,
			int paramType, int outType)
	{
		Class<?> c = null;
		try
		{
			// The class is loaded without running its static initializers; a missing class becomes
			// a 30000 result in the caller's outType.
			c = Class.forName(className, false, DefaultInterfaceStandard.class.getClassLoader());
		}
		catch (ClassNotFoundException e1)
		{
			return WsUtil.getRetVal(outType, 30000, e1.getMessage());
		}
		try
		{
			// 反射调用:只创建带有该方法(参数为InterfaceMessage)的处理类
			Method method = c.getMethod(methodName, InterfaceMessage.class);
			Object obj = map.get(c);
			if (obj == null)
			{
				// putIfAbsent keeps a single instance when threads race, and the object made by a
				// losing thread is discarded. The class needs an accessible no-argument
				// constructor.
				map.putIfAbsent(c, c.newInstance());
				obj = map.get(c);
			}
			InterfaceMessage message = new InterfaceMessage();
			message.setApiName(apiName);
			message.setAuthInfo(authInfo);
			message.setOutType(outType);
			message.setParam(param);
			message.setParamType(paramType);
			message.setSeq(seq);
			return (String) method.invoke(obj, message);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return WsUtil.getRetVal(outType, 30000, e.getMessage());
		}
	}

}
