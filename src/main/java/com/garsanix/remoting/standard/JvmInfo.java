/*
 * Serializable snapshot of JVM identity, timing, heap figures and thread count, filled through
 * setters, as SystemInfoUtil.getJvmInfo does from the management beans.
 */
package com.garsanix.remoting.standard;

import java.io.Serializable;

/**
 * JVM信息
 */
public class JvmInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vmName;
	private String vmVersion;
	/**
	 * Milliseconds since the epoch when filled from RuntimeMXBean.getStartTime.
	 */
	private long startTime;// 启动时间
	private long upTime;// 运行毫秒数
	/**
	 * Bytes currently allocated to the heap, from Runtime.totalMemory.
	 */
	private long totalMemory;
	/**
	 * Unused bytes within totalMemory; used heap is total minus free, e.g. 256 MB total and 100 MB
	 * free means 156 MB in use.
	 */
	private long freeMemory;
	/**
	 * The most the heap may grow to; Runtime.maxMemory gives Long.MAX_VALUE when there is no
	 * limit.
	 */
	private long maxMemory;
	/**
	 * Live threads at snapshot time, both daemon and non-daemon.
	 */
	private int threadCount;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmVersion() {
		return vmVersion;
	}

	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUpTime() {
		return upTime;
	}

	public void setUpTime(long upTime) {
		this.upTime = upTime;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
}
