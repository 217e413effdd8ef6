/*
 * Both methods return null for every call, whatever key is passed.
 */
package com.garsanix.remoting.standard;

public class PerformanceStandardImpl implements PerformanceStandard {

	@Override
	public String get(String key) {
		return null;
	}

	@Override
	public String getAll() {
		return null;
	}
}
