/*
 * Implements Standard mostly by delegation. JVM and system info come from the SystemInfoUtil
 * singleton, and run statistics from the ServerRunner singleton. test always returns 1, and
 * getVersion reads three system properties.
 */
package com.garsanix.remoting.standard;

import com.garsanix.remoting.sr.ServerRunner;
import com.garsanix.remoting.sr.PerformanceProperty;

public final class StandardImpl implements Standard {

	@Override
	public int test() {

		return 1;
	}

	@Override
	public JvmInfo getJvmInfo() {
		return SystemInfoUtil.getInstance().getJvmInfo();
	}

	@Override
	public SysInfo getSysInfo() {
		return SystemInfoUtil.getInstance().getSysInfo();
	}

	@Override
	public void gc() {
		// This only asks the JVM to collect garbage; the JVM may ignore the request.
		System.gc();
	}

	@Override
	public PerformanceProperty getRunStatistics() {
		return ServerRunner.getInstance().getRunStatistics();
	}

	@Override
	public BundleVersionInfo getVersion() {

		BundleVersionInfo info = new BundleVersionInfo();
		// When a property is unset, the fixed fallback string is used instead.
		info.setConfigVersion(System.getProperty("_Version_Config", "未知"));
		info.setRpcVersion(System.getProperty("_Version_Rpc", "未知"));
		info.setWsgwVersion(System.getProperty("_Version_WsgwApi", "未知"));
		return info;
	}

	@Override
	public TaskPoolInfo getTaskPoolInfo() {
		// Returned freshly built, with none of its fields set here.
		TaskPoolInfo info = new TaskPoolInfo();

		return info;
	}

}
