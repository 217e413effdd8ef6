/*
 * Accepts file names that end with the given suffix, such as ".log"; an empty suffix matches every
 * name.
 */
package com.torlelio.wsgw.api;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤文件类型
 * 
 */
public class FileTypeFilter implements FilenameFilter
{
	private String endsWith = "";

	public FileTypeFilter(String endsWith)
	{
		this.endsWith = endsWith;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		if (name.endsWith(this.endsWith))
		{
			return true;
		}
		return false;
	}
}
