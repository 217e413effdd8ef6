/*
 * Tests a Server built with only a port. Its instances come from the Ioc annotations @By and @Impl
 * and from addInstance. The tests also cover push mode, where a PushListenerRunnable named
 * worker-a takes requests from the server and runs them with its own instances. The server and a
 * daemon worker thread are started once for all tests. The nested interfaces each cover one case:
 * annotated by class, annotated by class name, added explicitly, not annotated, or naming a
 * missing class.
 */
package com.garsanix.remoting;

import static com.garsanix.remoting.RpcSyncTest.causeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsanix.ioc.By;
import com.garsanix.ioc.Impl;
import com.garsanix.ioc.Ioc;
import com.garsanix.remoting.reflect.PushListenerRunnable;
import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.StubPushRequest;
import com.garsanix.remoting.reflect.TimeOutException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server.getInstance(port): instances from Ioc and addInstance; push mode through the Ioc PushListener. */
public class IocServerTest {
	@By(EchoImpl.class)
	public interface Echo {
		String echo(String s);
	}

	public static class EchoImpl implements Echo {
		public String echo(String s) {
			if (s == null) {
				throw new IllegalArgumentException("null echo");
			}
			return "by:" + s;
		}
	}

	@Impl("com.garsanix.remoting.IocServerTest$HelloImpl")
	public interface Hello {
		String hello(String s);
	}

	public static class HelloImpl implements Hello {
		public String hello(String s) {
			return "impl:" + s;
		}
	}

	@By(EchoImpl.class)
	public interface Tag extends Echo {
	}

	/**
	 * Kept is first served from its annotation, and an instance added later does not replace it.
	 */
	@By(EchoImpl.class)
	public interface Kept extends Echo {
	}

	public interface Bare {
		String bare();
	}

	/**
	 * Names a class that does not exist, for the failure cases.
	 */
	@Impl("com.garsanix.remoting.NoSuchClass")
	public interface Lost {
		String lost();
	}

	public interface Job {
		String run(String s);
	}

	private static Server server;
	private static Url url;

	@BeforeClass
	public static void startServerAndWorker() throws Exception {
		int port = RpcSyncTest.freePort();
		url = new Url("127.0.0.1", port);
		server = Server.getInstance(port);
		server.addInstance(Tag.class, (Tag) s -> "added:" + s);
		server.start(2, 4);
		// 推送模式的工作者:从服务端取请求,用自己的实例执行
		PushListenerRunnable worker = new PushListenerRunnable("worker-a", url);
		worker.addInstance(Job.class, (Job) s -> "worker:" + s);
		Thread t = new Thread(worker, "push-worker");
		// A daemon thread, so the worker loop does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void serverTakesInstancesFromIocAndAddInstance() {
		assertEquals("by:a", Rpc.get(Echo.class, url, 2000).echo("a"));
		assertEquals("impl:b", Rpc.get(Hello.class, url, 2000).hello("b"));
		// addInstance先于Ioc的注解
		assertEquals("added:c", Rpc.get(Tag.class, url, 2000).echo("c"));
	}

	@Test
	public void serverKeepsTheFirstInstanceAndFailsWithoutOne() {
		Kept kept = Rpc.get(Kept.class, url, 2000);
		assertEquals("by:d", kept.echo("d"));
		server.addInstance(Kept.class, (Kept) s -> "added:" + s);
		// The instance resolved on the first call stays in use, so the addInstance above has no
		// effect.
		assertEquals("by:d", kept.echo("d"));
		assertTrue(causeOf(() -> Rpc.get(Bare.class, url, 2000).bare()) instanceof RemoteInvokeException);
	}

	@Test
	public void iocGivesOneProxyOfTheAnnotatedClass() {
		Echo echo = Ioc.get(Echo.class);
		assertEquals("by:e", echo.echo("e"));
		// Ioc returns the same object whether asked by class or by class name.
		assertSame(echo, Ioc.get(Echo.class.getName()));
		assertEquals("impl:f", Ioc.<Hello>get(Hello.class.getName()).hello("f"));
	}

	@Test
	public void iocFailsWithoutAnnotationOrClassAndPassesTheImplsException() {
		// Each case must throw a RuntimeException: no annotation, an @Impl naming a missing class,
		// and an unknown class name.
		for (Runnable r : new Runnable[] { () -> Ioc.get(Bare.class), () -> Ioc.get(Lost.class),
				() -> Ioc.get("com.garsanix.remoting.NoSuchClass") }) {
			try {
				r.run();
				fail();
			} catch (RuntimeException e) {
			}
		}
		try {
			// The implementation's own exception reaches the caller with its type and message.
			Ioc.<Echo>get(Echo.class).echo(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("null echo", e.getMessage());
		}
	}

	static <T> T push(Class<T> c, String name, int timeout) {
		StubPushRequest r = new StubPushRequest();
		r.setName(name);
		// Push mode sends the call through the server to the worker with this name. The send
		// timeout bounds the wait for its result.
		r.setPushMode();
		r.setSendTimeOutMills(timeout);
		return Rpc.stub(c, r);
	}

	@Test
	public void pushCallRunsOnTheWorkerAndTheCallerGetsTheResult() {
		assertEquals("worker:g", push(Job.class, "worker-a", 5000).run("g"));
		// 同一接口的推送桩已缓存时,同步桩照常取得
		server.addInstance(Job.class, (Job) s -> "server:" + s);
		assertEquals("server:h", Rpc.get(Job.class, url, 2000).run("h"));
	}

	@Test
	public void pushFailsWhenTheWorkerLacksTheInstanceOrNoWorkerHasTheName() {
		// The worker has no Lost instance, so the error names that interface. With no worker
		// called nobody, the call times out after 300 ms.
		Throwable t = causeOf(() -> push(Lost.class, "worker-a", 5000).lost());
		assertTrue(t instanceof RemoteInvokeException);
		assertTrue(t.getMessage().contains(Lost.class.getName()));
		assertTrue(causeOf(() -> push(Job.class, "nobody", 300).run("i")) instanceof TimeOutException);
	}
}
