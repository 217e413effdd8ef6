/*
 * Picks an endpoint URL for a service name from the providers cached in ServiceLocalCache. It
 * returns null when the service is unknown or its URL list is empty; single takes the first URL
 * and random picks one uniformly.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;
import com.garsanix.remoting.standard.ServiceLocalCache;
import com.garsanix.remoting.standard.ServiceProvider;

import java.util.List;
import java.util.Random;

public class ServerLookUp {
	public static Url single(String serviceName) {
		List<Url> list = getUrl(serviceName);
		return list == null ? null : list.get(0);
	}

	public static Url random(String serviceName) {
		List<Url> list = getUrl(serviceName);
		if (list == null || list.size() == 0) {
			return null;
		}
		// A new Random is created on each call.
		Random r = new Random();
		return list.get(r.nextInt(list.size()));
	}

	private static List<Url> getUrl(String serviceName) {
		ServiceProvider sp = ServiceLocalCache.pick(serviceName);
		if (sp == null) {
			return null;
		}
		List<Url> list = sp.getList();
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

}
