/*
 * Tests a Server whose instances come from an AbstractBean callback. The bean records each request
 * in asked as "interface@ip,isInterface" and serves only Greeting and PushListener. The server and
 * url are shared by all tests. The dispose test moves the server to a new port and rewrites url,
 * so tests that run after it use the new address. counts and assertCountsGrowBy read the run
 * statistics remotely through Standard and compare differences, because every call in this JVM
 * adds to the same counters.
 */
package com.garsanix.remoting;

import static com.garsanix.remoting.RpcSyncTest.causeOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.RpcSyncTest.Greeting;
import com.garsanix.remoting.RpcSyncTest.GreetingImpl;
import com.garsanix.remoting.reflect.AbstractBean;
import com.garsanix.remoting.reflect.PushListener;
import com.garsanix.remoting.reflect.PushListenerImpl;
import com.garsanix.remoting.reflect.Request;
import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.StubRequest;
import com.garsanix.remoting.sr.PerformanceProperty;
import com.garsanix.remoting.sr.ServerRunner;
import com.garsanix.remoting.standard.BundleVersionInfo;
import com.garsanix.remoting.standard.JvmInfo;
import com.garsanix.remoting.standard.Standard;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server.getInstance(port, bean): instances from the bean; start(), dispose(); the Standard management calls. */
public class BeanServerTest {
	/**
	 * An interface the bean has no instance for, used to make calls fail.
	 */
	public interface Bare {
		String bare();
	}

	static final List<String> asked = new CopyOnWriteArrayList<String>();
	private static Server server;
	private static Url url;

	@BeforeClass
	public static void startServer() throws Exception {
		int port = RpcSyncTest.freePort();
		url = new Url("127.0.0.1", port);
		server = Server.getInstance(port, new AbstractBean() {
			@Override
			public Object get(Request req, Url from, boolean isInterface) {
				String name = req.getRemoteInterfaceClassName();
				// Records which interface was asked for, from which client ip and with which
				// isInterface flag, for the assertions on asked.
				asked.add(name + "@" + from.getIp() + "," + isInterface);
				if (name.equals(Greeting.class.getName())) {
					return new GreetingImpl();
				}
				// Any other name gets null, which callers see as a RemoteInvokeException.
				return name.equals(PushListener.class.getName()) ? new PushListenerImpl() : null;
			}
		});
		server.start();
	}

	@Test
	public void serverAsksTheBeanOncePerInterface() {
		Greeting greeting = Rpc.get(Greeting.class, url, 2000);
		assertEquals("hello a", greeting.greet("a"));
		assertEquals("hello b", greeting.greet("b"));
		// After two calls the bean must have been asked for Greeting exactly once, so the server
		// keeps the instance after the first lookup.
		assertEquals(1, asked.stream().filter(s -> s.equals(Greeting.class.getName() + "@127.0.0.1,true")).count());
	}

	@Test
	public void beanWithoutAnInstanceFailsButStandardNeedsNoBean() {
		assertTrue(causeOf(() -> Rpc.get(Bare.class, url, 2000).bare()) instanceof RemoteInvokeException);
		assertEquals(1, Rpc.getStandard(url, 2000).test());
		// Standard calls are answered without consulting the bean, so no entry in asked starts
		// with its name.
		assertTrue(asked.stream().noneMatch(s -> s.startsWith(Standard.class.getName())));
	}

	@Test
	public void disposeStopsServingAndTheServerCanStartAgain() throws Exception {
		// After dispose, a call over a new connection must fail with ConnectException.
		server.dispose();
		// 新的Client(连接超时不同),不用已有的连接
		StubRequest req = new StubRequest(url);
		req.setConnectTimeOutMills(1001);
		Greeting greeting = Rpc.stub(Greeting.class, req);
		assertTrue(causeOf(() -> greeting.greet("c")) instanceof ConnectException);
		// 原端口上留有TIME_WAIT的连接,而acceptor不设reuseAddress:换一个端口再启动
		int port = RpcSyncTest.freePort();
		// Moves to a fresh port and updates the shared url, so tests that run after this one talk
		// to the new port.
		server.setPort(port);
		server.start();
		url = new Url("127.0.0.1", port);
		assertEquals("hello c", Rpc.get(Greeting.class, url, 2000).greet("c"));
	}

	@Test
	public void standardReportsThisServer() {
		Standard standard = Rpc.getStandard(url, 2000);
		JvmInfo jvm = standard.getJvmInfo();
		assertEquals(System.getProperty("java.vm.name"), jvm.getVmName());
		assertEquals(ManagementFactory.getRuntimeMXBean().getStartTime(), jvm.getStartTime());
		assertTrue(jvm.getThreadCount() > 0);
		assertEquals(Runtime.getRuntime().availableProcessors(), standard.getSysInfo().getAvailableProcessors());
		assertEquals(System.getProperty("os.name"), standard.getSysInfo().getOsName());
		// Only has to succeed remotely, since no result is checked.
		standard.gc();
		// start()里的Version.print()写下版本
		BundleVersionInfo version = standard.getVersion();
		// Both version strings are fixed values recorded during start.
		assertEquals("core-rpc-2.0[Build 2015.06.11]", version.getRpcVersion());
		assertEquals("未知", version.getConfigVersion());
		assertNotNull(standard.getTaskPoolInfo());
	}

	static long[] counts() {
		PerformanceProperty p = Rpc.getStandard(url, 2000).getRunStatistics();
		// Order of the array: success, fail, then the eight duration buckets from 0–0.5 s up to 5
		// s or more. Expected arrays use the same order.
		return new long[] { p.getSuccessCount().get(), p.getFailCount().get(), p.getCount0To05().get(),
				p.getCount05To1().get(), p.getCount1To15().get(), p.getCount15To2().get(), p.getCount2To25().get(),
				p.getCount25To3().get(), p.getCount3To5().get(), p.getCount5OrMore().get() };
	}

	// 服务端在写出结果之后才计数:等到计数达到预期,至多2秒
	static void assertCountsGrowBy(long[] expected, long[] before) throws Exception {
		long[] d = new long[before.length];
		// Retries every 20 ms for up to 2 seconds until the differences equal expected. It then
		// asserts once, so a timeout reports the last differences seen.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			long[] now = counts();
			for (int i = 0; i < d.length; i++) {
				d[i] = now[i] - before[i];
			}
			if (Arrays.equals(expected, d)) {
				break;
			}
		}
		assertArrayEquals(expected, d);
	}

	@Test
	public void runStatisticsCountCallsButNotStandardOrPushListener() throws Exception {
		long[] before = counts();
		// The PushListener and Standard calls must not be counted. Only the Greeting success and
		// the failed Bare call are.
		assertNull(Rpc.get(PushListener.class, url, 2000).getRequest("nobody"));
		Rpc.getStandard(url, 2000).test();
		Rpc.get(Greeting.class, url, 2000).greet("d");
		causeOf(() -> Rpc.get(Bare.class, url, 2000).bare());
		// 成功1次(0~0.5秒),失败1次
		assertCountsGrowBy(new long[] { 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 }, before);
	}

	@Test
	public void runStatisticsPutEachDurationInItsBucket() throws Exception {
		long[] before = counts();
		// Goes straight to end: 499 falls in 0–0.5, 500 in 0.5–1, 1000 in 1–1.5, 1999 in 1.5–2,
		// 2000 in 2–2.5, 2500 and 2999 in 2.5–3, 3000 and 4999 in 3–5, and 5000 in 5 or more. That
		// makes ten successes.
		for (long mills : new long[] { 499, 500, 1000, 1999, 2000, 2500, 2999, 3000, 4999, 5000 }) {
			ServerRunner.getInstance().end(mills, true);
		}
		// A failure only raises the fail count, whatever its duration.
		ServerRunner.getInstance().end(9000, false);
		assertCountsGrowBy(new long[] { 10, 1, 1, 1, 1, 1, 1, 2, 2, 1 }, before);
	}
}
