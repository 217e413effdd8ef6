/*
 * Declares lookups of a string by key and of everything at once. @By names
 * PerformanceStandardImpl.
 */
package com.garsanix.remoting.standard;

import com.garsanix.ioc.By;

@By(PerformanceStandardImpl.class)
public interface PerformanceStandard {

	public String get(String key);

	public String getAll();
}
