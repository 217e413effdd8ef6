/*
 * Tests synchronous calls through Rpc.get stubs against a Server holding a GreetingImpl. It also
 * holds helpers that other test classes import: freePort for a free local port, and causeOf to
 * unwrap the exception a stub throws. GreetingImpl throws for "boom" and sleeps 800 ms for "late",
 * so the tests can cause a remote error and a timeout. Connection failures are tested against
 * ports where no server listens.
 */
package com.garsanix.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.TimeOutException;

import java.lang.reflect.UndeclaredThrowableException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RpcSyncTest {
	public interface Greeting {
		String greet(String name);
	}

	public static class GreetingImpl implements Greeting {
		public String greet(String name) {
			// The caller sees this as a RemoteInvokeException carrying the message.
			if (name.equals("boom")) {
				throw new IllegalStateException("no greeting for boom");
			}
			// 800 ms is longer than the 200 ms timeout used for "late", so that call times out.
			if (name.equals("late")) {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
			}
			return "hello " + name;
		}
	}

	private static Server server;
	private static Url url;

	/**
	 * The port is free when returned but is released at once, so another process could take it
	 * before it is bound again.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// 代理把接口未声明的受检异常包在UndeclaredThrowableException里
	static Throwable causeOf(Runnable call) {
		try {
			call.run();
		} catch (UndeclaredThrowableException e) {
			// Returns the wrapped cause. Any other exception propagates, and a call that throws
			// nothing fails the test.
			return e.getUndeclaredThrowable();
		}
		fail("no exception");
		return null;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int port = freePort();
		url = new Url("127.0.0.1", port);
		server = Server.getInstance(port);
		server.addInstance(Greeting.class, new GreetingImpl());
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.dispose();
	}

	@Test
	public void syncCallReturnsTheRemoteResult() throws Exception {
		Greeting greeting = Rpc.get(Greeting.class, url);
		assertEquals("hello rpc", greeting.greet("rpc"));
	}

	@Test
	public void objectMethodsOfAStubAreAnsweredLocally() throws Exception {
		// The stub points at a port with no server, yet equals, hashCode and toString still work,
		// so they never go over the network.
		Greeting stub = Rpc.get(Greeting.class, new Url("127.0.0.1", freePort()), 1000);
		assertTrue(stub.equals(stub));
		assertEquals(stub.hashCode(), stub.hashCode());
		// Stubs for different addresses are not equal.
		assertFalse(stub.equals(Rpc.get(Greeting.class, url, 1000)));
		assertNotNull(stub.toString());
	}

	@Test
	public void remoteExceptionComesBackWithTheServersMessage() {
		Throwable t = causeOf(() -> Rpc.get(Greeting.class, url, 2000).greet("boom"));
		assertTrue(t instanceof RemoteInvokeException);
		assertTrue(t.getMessage(), t.getMessage().contains("IllegalStateException: no greeting for boom"));
	}

	@Test
	public void noAnswerInTimeGivesTimeOutException() {
		assertTrue(causeOf(() -> Rpc.get(Greeting.class, url, 200).greet("late")) instanceof TimeOutException);
	}

	@Test
	public void firstConnectOpensOneConnection() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			// connect runs once against a plain ServerSocket. The first accept takes that
			// connection, and a second accept must time out after 300 ms, which is the expected
			// exception.
			Client.getInstance(new Url("127.0.0.1", s.getLocalPort()), 1000).connect();
			s.accept().close();
			s.setSoTimeout(300);
			s.accept().close();
			fail("a second connection");
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void noServerGivesConnectException() throws Exception {
		int port = freePort();
		Throwable t = causeOf(() -> Rpc.get(Greeting.class, new Url("127.0.0.1", port), 1000).greet("x"));
		assertTrue(t instanceof ConnectException);
		// The ConnectException reports the port it could not reach.
		assertEquals(port, ((ConnectException) t).getPort());
	}
}
