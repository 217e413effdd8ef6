/*
 * Tests the logging path. A Server is started on a free port with a RecordingLogCenter registered
 * as LogStandard, and LogHandler is pointed at it, so entries logged through Logger.get() reach
 * that center asynchronously. awaitAtCenter polls the center's received list, which all tests
 * share, so each test picks its own entries by module name or by content. A module handler that
 * returns true keeps its entry from reaching the center. The last test drives a one-slot ring
 * buffer directly to check the fallback to the day's log file.
 */
package com.garsanix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.Server;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.reflect.Request;
import com.garsanix.remoting.sr.ServerInvokeResult;
import com.garsanix.stubs.RecordingLogCenter;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoggerTest {
	private static final RecordingLogCenter center = new RecordingLogCenter();

	@BeforeClass
	public static void startLogCenter() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed at once so the
		// Server can bind the same number.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Server server = Server.getInstance(port);
		server.addInstance(LogStandard.class, center);
		server.start();
		LogHandler.execute(0, new Url("127.0.0.1", port));
	}

	// 日志经Disruptor和单向RPC异步到达:至多等5秒
	static LogInfo awaitAtCenter(Predicate<LogInfo> which) throws Exception {
		// Checks every 20 ms and returns the first matching entry. After 5 seconds it returns
		// null, which callers then meet as a failed assertNotNull or a NullPointerException.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (LogInfo info : center.getReceived()) {
				if (which.test(info)) {
					return info;
				}
			}
		}
		return null;
	}

	static LogInfo awaitAtCenter(String module) throws Exception {
		return awaitAtCenter(i -> i.getModuleName().equals(module));
	}

	@Test
	public void logGoesToTheLogCenter() throws Exception {
		// The body is sent as JSON, so set("k","v") arrives as {"k":"v"}. The header's class name
		// is the caller, here this test class.
		Logger.get().error("to-center", LogBody.me().set("k", "v"));
		LogInfo info = awaitAtCenter("to-center");
		assertEquals(LogLevel.ERROR, info.getLevel());
		assertEquals("{\"k\":\"v\"}", info.getContent());
		assertEquals(LoggerTest.class.getName(), info.getHeader().getClassName());
	}

	@Test
	public void moduleHandlerGetsItsLogsAndKeepsThoseItHandled() throws Exception {
		// Uses a thread-safe list because entries are processed asynchronously while the test
		// reads the list.
		List<String> handled = new CopyOnWriteArrayList<String>();
		Logger.get().setLogModuleHandler("kept", new LogModuleHandler() {
			public boolean handler(LogInfo vo) {
				handled.add(vo.getModuleName() + vo.getContent());
				return true;
			}
		});
		Logger.get().setLogModuleHandler("passed", new LogModuleHandler() {
			public boolean handler(LogInfo vo) {
				handled.add(vo.getModuleName());
				return false;
			}
		});
		Logger.get().info("kept", LogBody.me().set("n", 1));
		Logger.get().info("passed", LogBody.me());
		Logger.get().info("unhandled", LogBody.me());
		// The assertions below run only once the two later entries have reached the center, so the
		// first entry's handler is expected to have run by then.
		assertNotNull(awaitAtCenter("passed"));
		assertNotNull(awaitAtCenter("unhandled"));
		// The kept handler sees the content {"n":1}. The passed handler returns false, so its
		// entry still reaches the center. The unhandled module has no handler at all.
		assertEquals(List.of("kept{\"n\":1}", "passed"), handled);
		assertTrue(center.getReceived().stream().noneMatch(i -> i.getModuleName().equals("kept")));
	}

	@Test
	public void threadsLoggingAtOnceLoseNoEntry() throws Exception {
		Set<String> got = ConcurrentHashMap.newKeySet();
		Logger.get().setLogModuleHandler("threads", new LogModuleHandler() {
			public boolean handler(LogInfo vo) {
				// Returning the result of add keeps each new entry from the center. A repeated n
				// would make add return false and let that entry through.
				return got.add(vo.getContent());
			}
		});
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			// Each of the 4 threads logs its own range of 1000 numbers (0–999, 1000–1999, ...), so
			// 4000 distinct contents are expected if none is lost.
			int from = i * 1000;
			threads[i] = new Thread(() -> {
				for (int n = from; n < from + 1000; n++) {
					Logger.get().info("threads", LogBody.me().set("n", n));
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// Waits up to 5 seconds for the handler to catch up after all producer threads have
		// joined.
		for (long end = System.currentTimeMillis() + 5000; got.size() < 4000 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(4000, got.size());
	}

	@Test
	public void debugPrintsOnlyWhenEnabled() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures stdout while debug is toggled.
		System.setOut(new PrintStream(buf, true));
		try {
			Logger.get().debug("hidden-line");
			Logger.get().setDebugEnable(true);
			Logger.get().debug("shown-line");
		} finally {
			// Restores debug off and the real stdout even if an assertion fails, so later tests
			// see the default state.
			Logger.get().setDebugEnable(false);
			System.setOut(out);
		}
		// Debug output is a JSON object with the message under "debug". The line logged before
		// enabling must not appear at all.
		assertTrue(buf.toString().contains("{\"debug\":\"shown-line\"}"));
		assertFalse(buf.toString().contains("hidden-line"));
	}

	@Test
	public void serverInvokeResultGoesAsLogInfoExt() throws Exception {
		Request req = new Request();
		req.setRemoteInterfaceClassName("some.Service");
		req.setMethodName("invokeResultMethod");
		ServerInvokeResult ret = new ServerInvokeResult();
		ret.setReq(req);
		ret.setResult("the result");
		// A ServerInvokeResult passed to log arrives as a LogInfoExt at INFO level, and its
		// content names the method.
		Logger.get().log(ret);
		LogInfo info = awaitAtCenter(i -> i.getContent().contains("invokeResultMethod"));
		assertEquals("the result", ((LogInfoExt) info).getRet().getResult());
		assertEquals(LogLevel.INFO, info.getLevel());
	}

	@Test
	public void aFullRingWritesTheWholeLogToTheDaysFile() throws Exception {
		// A ring of size 1, together with a gating Sequence that never advances, means the first
		// onData fills the only slot and the second cannot be published.
		RingBuffer<LogInfoEvent> ring = RingBuffer.createSingleProducer(new LogInfoEventFactory(), 1);
		// 消费者不前进:第二条日志时环已满
		ring.addGatingSequences(new Sequence());
		LogInfoEventProducer producer = new LogInfoEventProducer(ring);
		LogHeader header = new LogHeader();
		header.setClassName("a.Caller");
		LogInfo info = new LogInfo();
		info.setHeader(header);
		info.setLevel(LogLevel.WARN);
		info.setModuleName("ring-full");
		info.setContent("{\"k\":1}");
		producer.onData(info);
		producer.onData(info);
		// The fallback file is named after today's date as yyyyMMdd.log in the working directory.
		// Its last line must hold the whole entry as JSON.
		List<String> lines = Files.readAllLines(Paths.get(new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"));
		JSONObject line = new JSONObject(lines.get(lines.size() - 1));
		assertEquals("ring-full", line.getString("moduleName"));
		assertEquals("WARN", line.getString("level"));
		assertEquals("{\"k\":1}", line.getString("content"));
		assertEquals("a.Caller", line.getJSONObject("header").getString("className"));
	}
}
