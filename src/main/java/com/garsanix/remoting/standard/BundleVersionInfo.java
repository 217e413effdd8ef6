/*
 * A serializable holder for three version strings. StandardImpl.getVersion fills each one from a
 * system property, with a fixed fallback when the property is unset.
 */
package com.garsanix.remoting.standard;

import java.io.Serializable;

public class BundleVersionInfo implements Serializable {

	/**
	 * Fixed at 1 for serialization.
	 */
	private static final long serialVersionUID = 1L;
	private String rpcVersion;
	private String configVersion;
	private String wsgwVersion;

	public String getRpcVersion() {
		return rpcVersion;
	}

	public void setRpcVersion(String rpcVersion) {
		this.rpcVersion = rpcVersion;
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

	public String getWsgwVersion() {
		return wsgwVersion;
	}

	public void setWsgwVersion(String wsgwVersion) {
		this.wsgwVersion = wsgwVersion;
	}

}
