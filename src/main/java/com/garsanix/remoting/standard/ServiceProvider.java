/*
 * Serializable pairing of a service name with the Urls that provide it.
 */
package com.garsanix.remoting.standard;

import com.garsanix.remoting.Url;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务名及提供该服务的地址
 */
public class ServiceProvider implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName;
	/**
	 * Starts as an empty list, and getList returns this same list, so callers edit it in place.
	 */
	private List<Url> list = new ArrayList<Url>();

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public List<Url> getList() {
		return list;
	}

	public void setList(List<Url> list) {
		this.list = list;
	}
}
