package com.torlelio.wsgw.async;

import com.torlelio.wsgw.api.AsyncConstant;
import com.torlelio.wsgw.api.InterfaceMessage;
import com.torlelio.wsgw.api.WsUtil;
import com.torlelio.wsgw.mq.JmsReceiver;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.json.JSONObject;

/**
 * Shared by the async tests: the provider class the route names, and the CallLogs read from queue AsyncLog.
 */
public class AsyncSupport {
	/** The routed provider; echo returns the param as the Message of a Code 10000 result. */
	public static class Echo {
		public String echo(InterfaceMessage m) {
			// Code 10000 with the param as Message lets the tests find a log by Param and read
			// that Message back.
			return WsUtil.getRetVal(m.getOutType(), 10000, m.getParam());
		}

		public String boom(InterfaceMessage m) {
			// Always throws, so the failure path gets logged: 30000 through the dispatcher, -14444
			// through the listener.
			throw new IllegalStateException("boom");
		}
	}

	/** No handler: it has no method taking an InterfaceMessage. */
	public static class NotAHandler {
		/**
		 * Static and never reset: it counts every construction in the JVM, and the tests expect 0.
		 */
		public static int made;

		public NotAHandler() {
			made++;
		}
	}

	/**
	 * Copy-on-write lets the test thread iterate while the JMS listener thread appends.
	 */
	private static final List<JSONObject> LOGS = new CopyOnWriteArrayList<>();

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Route of module m: m.sub to Echo, m.ghost to a class that does not exist. */
	static byte[] route(int port) throws Exception {
		return ("<Config><Mapping><module name=\"m.sub\" remoteClass=\"" + Echo.class.getName() + "\"/>"
				+ "<module name=\"m.ghost\" remoteClass=\"no.such.Ghost\"/></Mapping>"
				+ "<Route url=\"127.0.0.1:" + port + "\"/></Config>").getBytes("GBK");
	}

	static void collectLogs(String brokerUrl) throws Exception {
		JmsReceiver.startListener(brokerUrl, AsyncConstant.ASYNC_REQUEST_LOG_SUBJECT, m -> {
			try {
				LOGS.add(new JSONObject(((TextMessage) m).getText()));
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The first CallLog, in arrival order, whose key has that value; waits up to 10 s. */
	static JSONObject log(String key, String value) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (JSONObject log : LOGS) {
				if (value.equals(log.optString(key))) {
					return log;
				}
			}
		}
		// The error lists every log received, so a mismatch in key or value shows up.
		throw new AssertionError("no CallLog with " + key + "=" + value + " in " + LOGS);
	}

	static int code(JSONObject log) {
		return WsUtil.getReturnValue(log.getString("Result")).getCode();
	}

	static String message(JSONObject log) {
		return WsUtil.getReturnValue(log.getString("Result")).getMessage();
	}
}
