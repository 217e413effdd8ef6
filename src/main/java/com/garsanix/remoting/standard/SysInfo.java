/*
 * Serializable snapshot of operating-system facts: name, architecture, version, processor count,
 * load average and physical memory. The fields are filled through setters, as
 * SystemInfoUtil.getSysInfo does.
 */
package com.garsanix.remoting.standard;

import java.io.Serializable;

/**
 * 系统总体信息
 */
public class SysInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String osName;
	private String osArch;
	private String osVersion;
	/**
	 * Processors available to the JVM, never fewer than one.
	 */
	private int availableProcessors;
	/**
	 * Negative when the platform offers no load average, as OperatingSystemMXBean reports it.
	 */
	private double systemLoadAverage;
	/**
	 * Bytes; stays 0 unless the OS bean is the com.sun.management variant, which alone supplies
	 * it.
	 */
	private long totalPhysicalMemory;
	/**
	 * Bytes; used memory is total minus free, e.g. 16 GB total and 4 GB free means 12 GB used.
	 */
	private long freePhysicalMemory;

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getAvailableProcessors() {
		return availableProcessors;
	}

	public void setAvailableProcessors(int availableProcessors) {
		this.availableProcessors = availableProcessors;
	}

	public double getSystemLoadAverage() {
		return systemLoadAverage;
	}

	public void setSystemLoadAverage(double systemLoadAverage) {
		this.systemLoadAverage = systemLoadAverage;
	}

	public long getTotalPhysicalMemory() {
		return totalPhysicalMemory;
	}

	public void setTotalPhysicalMemory(long totalPhysicalMemory) {
		this.totalPhysicalMemory = totalPhysicalMemory;
	}

	public long getFreePhysicalMemory() {
		return freePhysicalMemory;
	}

	public void setFreePhysicalMemory(long freePhysicalMemory) {
		this.freePhysicalMemory = freePhysicalMemory;
	}
}
