/*
 * Accepts file names that end with a given suffix, for File.list or listFiles. The match is
 * case-sensitive.
 */
package com.garsanix.remoting.standard;

import java.io.File;
import java.io.FilenameFilter;

public class FileTypeFilter implements FilenameFilter {
	private String endsWith = "";

	public FileTypeFilter(String endsWith) {
		this.endsWith = endsWith;
	}

	public boolean accept(File dir, String name) {
		// An empty suffix matches every name.
		if (name.endsWith(endsWith)) {
			return true;
		} else {
			return false;
		}
	}
}
