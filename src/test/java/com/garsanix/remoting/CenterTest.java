/*
 * Runs a RegistryCenter in a child JVM on a free port. The child is given this test's path, a
 * service port and two addresses for service "svc". The tests then check how ServiceLocalCache is
 * filled from that center and how ServerLookUp picks addresses from it. Setup waits until the
 * center accepts connections, and the process is destroyed after all tests. The lookup tests share
 * the local cache, so each one first calls getCenterInitData to refill it.
 */
package com.garsanix.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsanix.ioc.By;
import com.garsanix.remoting.reflect.AppUtil;
import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.ServerLookUp;
import com.garsanix.remoting.standard.ServiceLocalCache;
import com.garsanix.stubs.RegistryCenter;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The center stand-in runs in a child JVM, as Server is one per JVM and serverStart starts this JVM's. */
public class CenterTest {
	@By(PingImpl.class)
	public interface Ping {
		String ping();
	}

	public static class PingImpl implements Ping {
		public String ping() {
			return "pong";
		}
	}

	/**
	 * Two fixed addresses registered under svc in the child. They are only compared, never
	 * connected to.
	 */
	private static final Url X = new Url("127.0.0.1", 7001), Y = new Url("127.0.0.1", 7002);
	private static Process center;
	private static Url centerUrl;
	private static int appPort;

	@BeforeClass
	public static void startCenter() throws Exception {
		centerUrl = new Url("127.0.0.1", RpcSyncTest.freePort());
		appPort = RpcSyncTest.freePort();
		// The child's output goes to target/center-stub.out, which is where to look if startup
		// fails.
		center = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), RegistryCenter.class.getName(), "" + centerUrl.getPort(),
				AppUtil.getPath(), "" + appPort, "svc=" + X, "svc=" + Y).redirectErrorStream(true)
				.redirectOutput(new File("target/center-stub.out")).start();
		// Tries to connect every 50 ms. It gives up with the last IOException after 15 seconds, or
		// as soon as the child has exited.
		for (long end = System.currentTimeMillis() + 15000;; Thread.sleep(50)) {
			try (Socket s = new Socket(centerUrl.getIp(), centerUrl.getPort())) {
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !center.isAlive()) {
					throw e;
				}
			}
		}
	}

	@AfterClass
	public static void stopCenter() {
		center.destroy();
	}

	@Test
	public void centerDataFillsTheLocalCacheAndLookUpPicksFromIt() {
		assertEquals(appPort, Rpc.getCenterInitData(centerUrl, 3000).getServicePort());
		// The center's data lists X and then Y for svc.
		assertEquals(Arrays.asList(X, Y), ServiceLocalCache.pick("svc").getList());
		assertEquals(appPort, ServiceLocalCache.getServicePort());
		// single gives the first address. Over 100 tries, random is expected to return both
		// addresses.
		assertEquals(X, ServerLookUp.single("svc"));
		Set<Url> picked = new HashSet<Url>();
		for (int i = 0; i < 100; i++) {
			picked.add(ServerLookUp.random("svc"));
		}
		assertEquals(new HashSet<Url>(Arrays.asList(X, Y)), picked);
	}

	@Test
	public void lookUpGivesNullForUnknownOrEmptiedServices() {
		Rpc.getCenterInitData(centerUrl, 3000);
		assertNull(ServerLookUp.single("other"));
		assertNull(ServerLookUp.random("other"));
		// 按Url的相等去掉,不必是同一个对象
		ServiceLocalCache.remove(new Url("127.0.0.1", 7001));
		assertEquals(Y, ServerLookUp.single("svc"));
		ServiceLocalCache.remove(Y);
		// Once every address is removed, both lookups give null, as for an unknown service.
		assertNull(ServerLookUp.single("svc"));
		assertNull(ServerLookUp.random("svc"));
	}

	@Test
	public void serverStartServesOnTheCentersPortOnce() throws Exception {
		// serverStart takes the port from the center and starts this JVM's server on it. A second
		// call fails with PortBindException carrying the same port.
		assertEquals(appPort, Rpc.serverStart(centerUrl));
		assertEquals("pong", Rpc.get(Ping.class, new Url("127.0.0.1", appPort), 2000).ping());
		try {
			Rpc.serverStart(centerUrl);
			fail();
		} catch (PortBindException e) {
			assertEquals(appPort, e.getPort());
		}
	}
}
