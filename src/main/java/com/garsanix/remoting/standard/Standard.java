/*
 * A management interface: a test ping, JVM and system info, a gc trigger, run statistics, bundle
 * versions and task pool info. StandardImpl implements it.
 */
package com.garsanix.remoting.standard;

import com.garsanix.remoting.sr.PerformanceProperty;

public interface Standard {

	/**
	 * 检测管理端出口 测试用接口
	 */
	public int test();

	/**
	 * JVM信息
	 */
	public JvmInfo getJvmInfo();

	/**
	 * 系统总体信息
	 */
	public SysInfo getSysInfo();

	/**
	 * 进行gc
	 */
	public void gc();

	/**
	 * 本服务器运行状况
	 */
	public PerformanceProperty getRunStatistics();

	/**
	 * bundle包版本信息
	 */
	public BundleVersionInfo getVersion();

	/**
	 * 获取执行器线程池信息
	 */
	public TaskPoolInfo getTaskPoolInfo();
}
