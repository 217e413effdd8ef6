/*
 * Caches a reflectasm MethodAccess per class in a process-wide singleton, so each class's accessor
 * is built once and then reused for fast reflective calls.
 */
package com.garsanix.remoting;

import com.esotericsoftware.reflectasm.MethodAccess;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 方法调用反射加速器，
 * 
 */
public class MethodAccessManager {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built manager.
	 */
	private static volatile MethodAccessManager instance = null;
	private ConcurrentHashMap<Class<?>, MethodAccess> methodAccessMap = null;

	private MethodAccessManager() {
		methodAccessMap = new ConcurrentHashMap<Class<?>, MethodAccess>();
	}

	public static MethodAccessManager getInstance() {
		if (instance == null) {
			synchronized (MethodAccessManager.class) {
				if (instance == null) {
					instance = new MethodAccessManager();
				}
			}
		}
		return instance;
	}

	/**
	 * On a cache miss the accessor is built and stored; a later call for the same class returns
	 * the stored one.
	 */
	public MethodAccess getMethodAccess(Class<?> c) {
		MethodAccess ma = methodAccessMap.get(c);
		if (ma == null) {
			ma = MethodAccess.get(c);
			methodAccessMap.put(c, ma);
		}
		return ma;
	}

}
