/*
 * Checks that a ServiceBus started against an embedded ZooKeeper follows later changes under
 * /ApiRouteRoot: a route node present at startup, a node added afterwards and a node deleted.
 * start() opens an RPC server on a free port, writes the "old" node pointing at it, and only then
 * creates the bus and a raw ZkClient. Each test rewrites or removes its own node and polls the bus
 * with within10s until the reply shows the new provider, because the change reaches the bus
 * asynchronously. The server, ZooKeeper and bus are static and shared by all tests.
 */
package com.torlelio.wsgw.api;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.Server;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.zk.ZkClientFactory;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.ZkClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 启动后/ApiRouteRoot下路由节点的新增、修改、删除
 */
public class RouteUpdateTest {
	private static EmbeddedZooKeeper zk;
	private static ZkClient client;
	private static Server server;
	private static ServiceBus bus;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port, which is read and then released so the RPC server
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = Server.getInstance(port);
		server.start();
		zk = new EmbeddedZooKeeper();
		// Written before ServiceBus.getInstance so the node already exists when the bus starts,
		// which nodeAtStartHasItsChangesFollowed depends on.
		zk.set("/ApiRouteRoot/old", route("old.m", Echo.class));
		bus = ServiceBus.getInstance(zk.getConnectString(), "app");
		// A second handle from the same factory and connect string, used to subscribe a marker
		// listener and to delete nodes directly.
		client = ZkClientFactory.getInstance().getZkClient(zk.getConnectString()).getZkClient();
	}

	@AfterClass
	public static void stop() {
		server.dispose();
	}

	/**
	 * Builds a route node body mapping one module to the provider class, with a single Route url
	 * at the test server's port, as GBK bytes; it reads server.getPort(), so server must be set
	 * first.
	 */
	private static byte[] route(String module, Class<?> provider) throws Exception {
		return ("<Config><Mapping><module name=\"" + module + "\" remoteClass=\"" + provider.getName() + "\"/></Mapping><Route url=\"127.0.0.1:"
				+ server.getPort() + "\"/></Config>").getBytes("GBK");
	}

	/** 等到条件成立,最多约10秒;期限过后再看一次 */
	private static boolean within10s(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each 50 ms sleep, so a condition already true returns at
		// once.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return done.getAsBoolean();
	}

	@Test
	public void nodeAtStartHasItsChangesFollowed() throws Exception {
		// Confirms the startup route reaches Echo before the node is rewritten to Echo.Other.
		assertTrue(bus.call("old.m.echo", "{}").startsWith("Echo|"));
		zk.set("/ApiRouteRoot/old", route("old.m", Echo.Other.class));
		assertTrue(within10s(() -> bus.call("old.m.echo", "{}").startsWith("Other|")));
	}

	@Test
	public void addedNodeIsReadAndItsChangesFollowed() throws Exception {
		// zkclient在一个事件线程里按订阅顺序回调:此监听器收到时,RouteParseUtil已处理完这次子节点变化
		CountDownLatch handled = new CountDownLatch(1);
		IZkChildListener marker = (parent, children) -> handled.countDown();
		client.subscribeChildChanges("/ApiRouteRoot", marker);
		zk.set("/ApiRouteRoot/upd", route("upd.m", Echo.class));
		assertTrue(handled.await(10, SECONDS));
		// Removing the marker keeps it from firing on the other tests' child changes under the
		// same parent.
		client.unsubscribeChildChanges("/ApiRouteRoot", marker);
		// Called once without polling, since the latch already shows the new child was handled.
		assertTrue(bus.call("upd.m.echo", "{}").startsWith("Echo|"));
		zk.set("/ApiRouteRoot/upd", route("upd.m", Echo.Other.class));
		assertTrue(within10s(() -> bus.call("upd.m.echo", "{}").startsWith("Other|")));
	}

	@Test
	public void deletedNodeIsForgotten() throws Exception {
		zk.set("/ApiRouteRoot/del", route("del.m", Echo.class));
		assertTrue(bus.call("del.m.echo", "{}").startsWith("Echo|"));
		client.delete("/ApiRouteRoot/del");
		// Once the node is gone the module no longer resolves and the bus answers with Code 20002
		// in its JSON result.
		assertTrue(within10s(() -> bus.call("del.m.echo", "{}").contains("\"Code\":20002")));
	}
}
