/*
 * Forwards every call made on a proxy to the same method on the held target object.
 */
package com.garsanix.ioc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 将接口的调用转给实现类的实例
 */
public class ImplInvocationHandler implements InvocationHandler {
	private Object target;

	public ImplInvocationHandler(Object target) {
		this.target = target;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows the target's own exception rather than the reflection wrapper.
			throw e.getTargetException();
		}
	}
}
