package com.garsanix.stubs;

import com.garsanix.log.LogInfo;
import com.garsanix.log.LogStandard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the log center (LogStandard) that Logger sends its logs to over RPC: it keeps every
 * LogInfo it receives, in order, for the tests to read.
 */
public class RecordingLogCenter implements LogStandard {
	private final List<LogInfo> received = new CopyOnWriteArrayList<LogInfo>();

	@Override
	public void log(LogInfo vo) {
		received.add(vo);
	}

	public List<LogInfo> getReceived() {
		return received;
	}
}
