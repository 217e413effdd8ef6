/*
 * Singleton that builds new JvmInfo and SysInfo snapshots from the platform management beans and
 * Runtime on every call. Nothing is cached, so each call reads current values.
 */
package com.garsanix.remoting.standard;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;

/**
 * 从JDK的管理接口读取JVM及系统信息
 */
public class SystemInfoUtil {
	private static final SystemInfoUtil instance = new SystemInfoUtil();

	private SystemInfoUtil() {
	}

	public static SystemInfoUtil getInstance() {
		return instance;
	}

	public JvmInfo getJvmInfo() {
		// The runtime bean gives name, version, start time and uptime; the heap figures come from
		// Runtime and the thread count from the thread bean.
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		JvmInfo info = new JvmInfo();
		info.setVmName(runtime.getVmName());
		info.setVmVersion(runtime.getVmVersion());
		info.setStartTime(runtime.getStartTime());
		info.setUpTime(runtime.getUptime());
		// Three separate Runtime reads, so total, free and max can come from slightly different
		// moments.
		info.setTotalMemory(Runtime.getRuntime().totalMemory());
		info.setFreeMemory(Runtime.getRuntime().freeMemory());
		info.setMaxMemory(Runtime.getRuntime().maxMemory());
		info.setThreadCount(ManagementFactory.getThreadMXBean().getThreadCount());
		return info;
	}

	public SysInfo getSysInfo() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		SysInfo info = new SysInfo();
		info.setOsName(os.getName());
		info.setOsArch(os.getArch());
		info.setOsVersion(os.getVersion());
		info.setAvailableProcessors(os.getAvailableProcessors());
		info.setSystemLoadAverage(os.getSystemLoadAverage());
		// Physical memory is exposed only by the com.sun.management subtype; on any other bean
		// these two fields stay 0.
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
			info.setTotalPhysicalMemory(sunOs.getTotalMemorySize());
			info.setFreePhysicalMemory(sunOs.getFreeMemorySize());
		}
		return info;
	}
}
