/*
 * A serializable bundle returned by CenterStandard.getInitData, holding the service providers, the
 * service port and the log URLs.
 */
package com.garsanix.remoting.standard;

import com.garsanix.remoting.Url;

import java.io.Serializable;

public class InitData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public as well as reachable through its accessors.
	 */
	public ServiceProvider[] provider;
	private int servicePort;
	private Url[] logUrl;

	public ServiceProvider[] getProvider() {
		return provider;
	}

	public void setProvider(ServiceProvider[] provider) {
		// Arrays are stored and returned as given, not copied.
		this.provider = provider;
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public Url[] getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(Url[] logUrl) {
		this.logUrl = logUrl;
	}

}
