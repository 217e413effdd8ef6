package com.garsanix.remoting.standard;

/**
 * Returns the initial service data for one group and service name.
 */
public interface CenterStandard {
	/**
	 * @param group
	 *            集群名称
	 * @param serviceName
	 *            服务地址
	 */
	public InitData getInitData(String group, String serviceName);
}
