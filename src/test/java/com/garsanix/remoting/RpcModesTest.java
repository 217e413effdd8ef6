/*
 * Tests the non-synchronous call modes and the by-name invoke against one server holding a
 * WorkImpl. In async mode the stub returns at once and the handler gets the Response later. In
 * one-way mode the call runs on the server but no Response comes back. Rpc.invoke calls a concrete
 * class by name and chooses an overload from the parameter types added to the InvokeRequest.
 * WorkImpl's static queue and latch let the tests observe effects on the server and hold a call
 * open.
 */
package com.garsanix.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsanix.remoting.reflect.InvokeRequest;
import com.garsanix.remoting.reflect.Response;
import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.RpcRequest;
import com.garsanix.remoting.reflect.StubRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RpcModesTest {
	public interface Work {
		String slowEcho(String s);

		String note(String s);

		long length(String s);
	}

	public static class WorkImpl implements Work {
		/**
		 * Collects the arguments of note calls, so the test can see that a one-way call ran on the
		 * server.
		 */
		static final BlockingQueue<String> notes = new LinkedBlockingQueue<String>();

		/**
		 * Counted down once, by the async test. Until then slowEcho waits for up to 5 seconds, and
		 * after that it returns at once.
		 */
		static final CountDownLatch release = new CountDownLatch(1);

		public String slowEcho(String s) {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return s;
		}

		public String note(String s) {
			notes.add(s);
			return s;
		}

		public long length(String s) {
			return s.length();
		}
	}

	// 服务端按类名自行实例化
	public static class Calc {
		/**
		 * Two overloads of add that differ only in parameter types, so invoke must choose between
		 * them by those types.
		 */
		public int add(int a, int b) {
			return a + b;
		}

		public String add(String a, String b) {
			return a + "+" + b;
		}
	}

	private static Server server;
	private static Url url;

	@BeforeClass
	public static void startServer() throws Exception {
		int port = RpcSyncTest.freePort();
		url = new Url("127.0.0.1", port);
		server = Server.getInstance(port);
		server.addInstance(Work.class, new WorkImpl());
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.dispose();
	}

	@Test
	public void asyncCallReturnsAtOnceAndTheHandlerGetsTheResponse() throws Exception {
		BlockingQueue<Response> got = new LinkedBlockingQueue<Response>();
		RpcRequest req = new StubRequest(url);
		// Every Response is added to got, so poll can wait for it.
		req.setAsyncMode(got::add);
		Work work = Rpc.stub(Work.class, req);
		// 服务端还在等release时调用已经返回
		assertNull(work.slowEcho("later"));
		// Lets the pending slowEcho finish, so its Response reaches the handler.
		WorkImpl.release.countDown();
		Response resp = got.poll(5, TimeUnit.SECONDS);
		assertEquals(Response.OK, resp.getStatus());
		assertEquals("later", resp.getResult());
		// 基本类型的返回值先得到默认值
		assertEquals(Long.MIN_VALUE, work.length("four"));
		assertEquals(4L, got.poll(5, TimeUnit.SECONDS).getResult());
	}

	@Test
	public void oneWayCallRunsOnTheServerAndNothingComesBack() throws Exception {
		BlockingQueue<Response> got = new LinkedBlockingQueue<Response>();
		RpcRequest req = new StubRequest(url);
		req.setWithOutResultMode();
		// A handler is set only to show that nothing ever reaches it in one-way mode.
		req.setHandler(got::add);
		assertNull(Rpc.<Work>stub(Work.class, req).note("one-way"));
		assertEquals("one-way", WorkImpl.notes.poll(5, TimeUnit.SECONDS));
		// 一次同步往返之后,单向调用仍没有任何返回
		assertEquals("sync", Rpc.get(Work.class, url, 2000).note("sync"));
		// Waits 100 ms after a sync round trip, to show that no late Response reaches the handler.
		assertNull(got.poll(100, TimeUnit.MILLISECONDS));
	}

	@Test
	public void invokeCallsAConcreteClassByName() throws Exception {
		// Two int arguments select add(int,int), giving 2 + 3 = 5.
		InvokeRequest req = new InvokeRequest(url, Calc.class.getName(), "add", int.class).add(int.class, 2)
				.add(int.class, 3);
		assertEquals(5, Rpc.invoke(req));
	}

	@Test
	public void invokePicksTheMethodByParameterTypesAndFailsOnAnUnknownOne() throws Exception {
		// String arguments select the other overload, giving "2+3".
		InvokeRequest req = new InvokeRequest(url, Calc.class.getName(), "add", String.class)
				.add(String.class, "2").add(String.class, "3");
		assertEquals("2+3", Rpc.invoke(req));
		try {
			// A method the class lacks fails on the server, and the message names it.
			Rpc.invoke(new InvokeRequest(url, Calc.class.getName(), "sub", int.class).add(int.class, 1));
			fail();
		} catch (RemoteInvokeException e) {
			assertTrue(e.getMessage().contains("sub"));
		}
	}
}
