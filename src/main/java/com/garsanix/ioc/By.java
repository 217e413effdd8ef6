package com.garsanix.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于在接口上注解接口的实现类，效果是调用Ioc.get()时获取实现类的实例
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface By {
	/**
	 * ioc容器中被定义为接口实现类的类对象
	 * 
	 * 要求 对应的类的 1.非抽象的 2.具有无参构造函数
	 */
	Class<?> value();
}
