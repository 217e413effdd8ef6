/*
 * Returns one shared proxy per interface. get resolves the implementation from the interface's By
 * annotation (a class) or else its Impl annotation (a class name), creates it through its
 * no-argument constructor, wraps it in an ImplInvocationHandler behind a JDK dynamic proxy, and
 * caches the proxy by interface. get(String) only turns a name into a class and delegates. Checked
 * failures are rethrown as RuntimeException carrying only the message.
 */
package com.garsanix.ioc;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简单的基于注解的Ioc容器。通过注解，能取出接口对应的实现类的实例
 */
@SuppressWarnings("unchecked")
public class Ioc {
	/**
	 * Static cache from interface class to proxy, shared by all callers; a hit skips annotation
	 * reading and instantiation entirely.
	 */
	private final static ConcurrentHashMap<Class<?>, Object> map = new ConcurrentHashMap<Class<?>, Object>();
	
	/**
	 * 获取目标接口的实现对象
	 * @param interfaceClassName 目标接口的类名
	 */
	public static <T> T get(String interfaceClassName){
		try {
			return (T)get(Class.forName(interfaceClassName));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
    /**
     * 获取目标类的实例
     * 
     * @param interfaceClass 目标接口的类对象
     */
    public static <T> T get(Class<?> interfaceClass) {
        Object object = map.get(interfaceClass);
        
        if (object != null) {
          return (T)object;
        } else {
          // By wins when both annotations are present; Impl is read only when By is absent, and an
          // interface with neither fails here.
          By implementedBy = interfaceClass.getAnnotation(By.class);
          Impl impl = null;
    
          if (implementedBy == null) {
            impl = interfaceClass.getAnnotation(Impl.class);
    
            if (impl == null) {
              throw new RuntimeException(interfaceClass.getName() + "接口未定义实现类");
            }
    
            Class<?> c = null;
    
            try {
              // Resolving the Impl name here makes an unknown class name fail with the 未找到类
              // message before any instance is created.
              c = Class.forName(impl.value());
            } catch (ClassNotFoundException e) {
              throw new RuntimeException("未找到类:" + e.getMessage());
            }
          }
    
          ImplInvocationHandler implInvocationHandler = null;
          ClassLoader loader = null;
    
          try {
            if (implementedBy != null) {
              implInvocationHandler = new ImplInvocationHandler(
                  implementedBy.value().newInstance());
    
              loader = implementedBy.value()
                                    .getClassLoader();
            } else {
              try {
                implInvocationHandler = new ImplInvocationHandler(
                    Class.forName(impl.value()).newInstance());
                loader = Class.forName(impl.value()).getClassLoader();
              } catch (ClassNotFoundException e) {
                throw new RuntimeException(e.getMessage());
              }
            }
          } catch (InstantiationException e) {
            throw new RuntimeException(e.getMessage());
          } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
          }
    
          // The proxy implements only interfaceClass and is defined in the implementation's class
          // loader.
          Object obj = Proxy.newProxyInstance(loader, new Class[] { interfaceClass },
              implInvocationHandler);
          // Two threads can both miss the cache and build proxies; putIfAbsent keeps the first one
          // stored and the re-read returns it, so every caller gets the same instance.
          map.putIfAbsent(interfaceClass, obj);
          return (T)map.get(interfaceClass);
        }
      }
}
