/*
 * A process-wide static cache mapping service names to ServiceProvider entries, plus the service
 * port. store, remove by key and removeAll take the lock before changing the map. pick, contains,
 * size and the iterating methods read the ConcurrentHashMap without the lock. remove(Url) and
 * getLoaclServices work on each provider's URL list rather than on the map's keys.
 */
package com.garsanix.remoting.standard;

import com.garsanix.remoting.Url;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocalCache {

	private static ConcurrentHashMap<String, ServiceProvider> map = new ConcurrentHashMap<String, ServiceProvider>();
	/**
	 * Used only for writes to the map; reads do not take it.
	 */
	private static final Object lock = new Object();
	private static int servicePort;

	public static void setServicePort(int _servicePort) {
		servicePort = _servicePort;
	}

	public static int getServicePort() {
		return servicePort;
	}

	public static void store(String key, ServiceProvider value) {
		synchronized (lock) {
			map.put(key, value);
		}
	}

	public static ServiceProvider pick(String serviceName) {
		// Returns null when no provider is stored under this name.
		return map.get(serviceName);
	}

	public static boolean contains(String key) {
		return map.containsKey(key);
	}

	public static void remove(String key) {
		synchronized (lock) {
			map.remove(key);
		}
	}

	public static void removeAll() {
		synchronized (lock) {
			map.clear();
		}
	}

	public static int size() {
		return map.size();
	}

	/**
	 * Removes the URL from every provider's list, without taking the lock. A provider whose list
	 * ends up empty stays in the map.
	 */
	public static void remove(Url url) {
		Collection<ServiceProvider> col = map.values();
		for (ServiceProvider serviceProvider : col) {
			serviceProvider.getList().remove(url);
		}
	}

	/**
	 * Example: provider "a" with URLs u1 and u2 gives "a=>u1;u2;$". With several providers the
	 * order follows the map's iteration order, which is not defined.
	 */
	public static String getLoaclServices() {

		Collection<ServiceProvider> col = map.values();
		StringBuffer sb = new StringBuffer();
		for (ServiceProvider serviceProvider : col) {
			sb.append(serviceProvider.getServiceName());
			sb.append("=>");
			List<Url> list = serviceProvider.getList();
			for (Url url : list) {
				sb.append(url.toString()).append(";");
			}
			sb.append("$");
		}
		return sb.toString();
	}

}
