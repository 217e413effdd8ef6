/*
 * Serializable name-value pair; the value is held as any Object, so the pair serializes only if
 * that value does.
 */
package com.garsanix.remoting.reflect;

import java.io.Serializable;

/**
 * 随请求传递的属性
 */
public class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Object value;

	public Attribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
