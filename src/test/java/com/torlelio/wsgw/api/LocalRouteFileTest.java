/*
 * Starts a Server and an embedded ZooKeeper whose route node for localfile maps module localfile.m
 * to Echo.Other, then calls through ServiceBus. Because the reply names Echo rather than Other,
 * the route must have come from the classpath file and not from the node.
 */
package com.torlelio.wsgw.api;

import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.Server;
import com.torlelio.stubs.EmbeddedZooKeeper;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 类路径根下的localfile.router.xml代替ZooKeeper节点/ApiRouteRoot/localfile的数据
 */
public class LocalRouteFileTest {
	private static Server server;
	private static ServiceBus bus;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = Server.getInstance(port);
		server.start();
		EmbeddedZooKeeper zk = new EmbeddedZooKeeper();
		zk.set("/ConfigRoot/url.localfile", "127.0.0.1:" + port);
		// The node data is written as GBK bytes.
		zk.set("/ApiRouteRoot/localfile", ("<Config><Mapping><module name=\"localfile.m\" remoteClass=\"" + Echo.Other.class.getName()
				+ "\"/></Mapping><Route url=\"127.0.0.1:" + port + "\"/></Config>").getBytes("GBK"));
		bus = ServiceBus.getInstance(zk.getConnectString(), "app");
	}

	@AfterClass
	public static void stop() {
		server.dispose();
	}

	@Test
	public void localFileIsUsedInPlaceOfTheNodeData() {
		String ret = bus.call("localfile.m.echo", "{}");
		// getSimpleName for Other would start the reply with "Other|", so the prefix "Echo|" shows
		// the call reached Echo itself.
		assertTrue(ret, ret.startsWith("Echo|localfile.m.echo|"));
	}
}
