/*
 * Serializable log entry holding a LogHeader, a level, content, a module name and an appender file
 * name; toString renders it as JSON with the header nested as an object.
 */
package com.garsanix.log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条日志
 */
public class LogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private LogHeader header;
	private LogLevel level;
	private String content;
	private String moduleName;
	private String appenderFileName;

	public LogHeader getHeader() {
		return header;
	}

	public void setHeader(LogHeader header) {
		this.header = header;
	}

	public LogLevel getLevel() {
		return level;
	}

	public void setLevel(LogLevel level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getAppenderFileName() {
		return appenderFileName;
	}

	public void setAppenderFileName(String appenderFileName) {
		this.appenderFileName = appenderFileName;
	}

	public String toString() {
		JSONObject json = new JSONObject();
		// The header's JSON text is parsed back into a JSONObject so it nests as an object and not
		// as a quoted string; a null header, like any other null field, leaves its key out,
		// because org.json's put with null removes the key.
		json.put("header", header == null ? null : new JSONObject(header.toString()));
		json.put("level", level);
		json.put("content", content);
		json.put("moduleName", moduleName);
		json.put("appenderFileName", appenderFileName);
		return json.toString();
	}
}
