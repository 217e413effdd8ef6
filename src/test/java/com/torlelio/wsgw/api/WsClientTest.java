/*
 * Runs WsClient against a GatewayStub that takes the client's form post and forwards it to a
 * ServiceBus routing gw.m to Echo on a local RPC server. Tests compare the pipe-separated echo,
 * check the client id carried in the auth info, and check that a failed post, to a missing path or
 * a closed port, comes back as a -14444 result in JSON or XML.
 */
package com.torlelio.wsgw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.Server;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.stubs.GatewayStub;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WsClient把表单字段提交给网关,网关经ServiceBus调用提供类
 */
public class WsClientTest {
	private static Server server;
	private static GatewayStub gateway;

	/**
	 * Port 0 makes the OS choose a free port, released as soon as it is read.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = Server.getInstance(freePort());
		server.start();
		EmbeddedZooKeeper zk = new EmbeddedZooKeeper();
		zk.set("/ApiRouteRoot/gw", ("<Config><Mapping><module name=\"gw.m\" remoteClass=\"" + Echo.class.getName()
				+ "\"/></Mapping><Route url=\"127.0.0.1:" + server.getPort() + "\"/></Config>").getBytes("GBK"));
		// The bus id "gateway" is not what the provider sees: callGoesThroughTheGateway expects
		// the WsClient's own id c1 in ClientId.
		gateway = new GatewayStub(ServiceBus.getInstance(zk.getConnectString(), "gateway"));
	}

	@AfterClass
	public static void stop() {
		// The gateway is stopped before the RPC server it calls.
		gateway.stop();
		server.dispose();
	}

	@Test
	public void callGoesThroughTheGateway() {
		WsClient client = WsClient.getWsClient("c1", gateway.getUrl());
		// 另一地址和ID的客户端不改变这一个
		WsClient.getWsClient("c2", gateway.getUrl().replace("/wsgw", "/none"));
		String[] f = client.call("gw.m.echo", "{\"名\":\"网关\"}").split("\\|");
		assertEquals("Echo|gw.m.echo|{\"名\":\"网关\"}|00", String.join("|", f[0], f[1], f[2], f[3]));
		assertEquals("c1", new JSONObject(f[4]).getString("ClientId"));
		// Field 5 is only checked to be all digits.
		assertTrue(f[5].matches("\\d+"));
	}

	@Test
	public void otherCallFormsPassTheirTypes() {
		WsClient client = WsClient.getWsClient(null, gateway.getUrl());
		// A null client id is sent as "DEFAULT-Client".
		assertTrue(client.call("gw.m.echo", "p", "2").startsWith("Echo|gw.m.echo|p|00|{\"ClientId\":\"DEFAULT-Client\""));
		assertTrue(client.call("gw.m.echo", "p", 1, 1, "2").startsWith("Echo|gw.m.echo|p|11|"));
	}

	@Test
	public void failedPostGives14444() throws Exception {
		WsClient client = WsClient.getWsClient("c1", gateway.getUrl().replace("/wsgw", "/none"));
		JSONObject notFound = new JSONObject(client.call("gw.m.echo", "{}"));
		assertEquals(-14444, notFound.getInt("Code"));
		// The /none path makes the gateway answer 404, and the status code ends the Message.
		assertTrue(notFound.getString("Message").endsWith("statusCode=404"));
		assertTrue(client.call("gw.m.echo", "{}", 0, 1, "1").contains("<Code>-14444</Code>"));
		// A freshly freed port has nothing listening, so the post fails at connect and still
		// answers -14444.
		String down = WsClient.getWsClient("c1", "http://127.0.0.1:" + freePort() + "/wsgw").call("gw.m.echo", "{}");
		assertEquals(-14444, new JSONObject(down).getInt("Code"));
	}
}
