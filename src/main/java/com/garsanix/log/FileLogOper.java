/*
 * Appends one value per line to a named file, opening and closing the file on every call.
 */
package com.garsanix.log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 写本地日志文件
 */
public class FileLogOper {
	/**
	 * 将内容作为一行追加到文件
	 */
	public static synchronized void write(String fileName, Object content) {
		// Append mode; I/O failures are printed and not thrown.
		try (FileWriter writer = new FileWriter(fileName, true)) {
			writer.write(String.valueOf(content));
			writer.write(System.lineSeparator());
		} catch (IOException e) {
			System.out.println("write log file error:" + e.getMessage());
		}
	}
}
