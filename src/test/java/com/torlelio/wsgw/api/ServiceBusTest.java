/*
 * Exercises ServiceBus end to end against an embedded ZooKeeper and a local RPC server. start()
 * writes names under /ConfigRoot and a single route node /ApiRouteRoot/gw covering a plain module
 * mapping, an api-level mapping override, a route chosen by a param value, a two-address list and
 * url.* names resolved through /ConfigRoot, then creates the bus with client id "app". Tests read
 * the provider's pipe-separated echo, the InvokeResult details, or the result Code from JSON
 * (outType 0) or XML (outType 1) through code(). The last tests call ConfigReader and
 * InterfaceStandard directly in the same JVM.
 */
package com.torlelio.wsgw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsanix.remoting.Server;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.reflect.Rpc;
import com.torlelio.config.ConfigReader;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.wsgw.async.AsyncSupport.NotAHandler;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ServiceBus按ZooKeeper中的路由经RPC调用提供类;同一JVM中的ConfigReader与InterfaceStandard
 */
public class ServiceBusTest {
	private static EmbeddedZooKeeper zk;
	private static Server server;
	private static ServiceBus bus;
	private static String local;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The route's default address as "ip:port", compared later with
		// InvokeResult.getUrl().toString().
		local = "127.0.0.1:" + port;
		zk = new EmbeddedZooKeeper();
		// url.gw holds the same address as local, so the test of url-name resolution can recognise
		// it.
		zk.set("/ConfigRoot/url.gw", local);
		zk.set("/ConfigRoot/title", "网关");
		// gw.m/gw.a走默认地址;gw.rr两个地址轮流;gw.cfg/gw.gone是url.*名称(后者不存在);gw.p按参数area选地址
		StringBuilder xml = new StringBuilder("<Config><Mapping>");
		for (String m : new String[] { "m", "rr", "cfg", "gone", "p" }) {
			xml.append("<module name=\"gw." + m + "\" remoteClass=\"" + Echo.class.getName() + "\"/>");
		}
		xml.append("<module name=\"gw.a\" remoteClass=\"" + Echo.class.getName() + "\"><api name=\"gw.a.echo\" remoteClass=\""
				+ Echo.Other.class.getName() + "\"/></module></Mapping>");
		xml.append("<Route url=\"" + local + "\"><module name=\"gw.rr\" url=\"" + local + ",localhost:" + port + "\"/>");
		xml.append("<module name=\"gw.cfg\" url=\"url.gw\"/><module name=\"gw.gone\" url=\"url.none\"/>");
		// Only area=b has its own url; any other area value falls back to the Route's default url.
		xml.append("<api name=\"gw.p.echo\"><param name=\"area\" value=\"b\" url=\"localhost:" + port + "\"/></api></Route></Config>");
		zk.set("/ApiRouteRoot/gw", xml.toString().getBytes("GBK"));
		server = Server.getInstance(port);
		server.start();
		// The bus is created last, once the route node and the server it names both exist.
		bus = ServiceBus.getInstance(zk.getConnectString(), "app");
	}

	@AfterClass
	public static void stop() {
		server.dispose();
	}

	@Test
	public void callReachesTheModuleMappedProvider() {
		String ret = bus.call("gw.m.echo", "{\"k\":\"v\"}");
		// The reply is pipe-separated; field 4 holds the auth JSON, whose ClientId is the id given
		// to getInstance.
		assertTrue(ret, ret.startsWith("Echo|gw.m.echo|{\"k\":\"v\"}|00|{"));
		assertEquals("app", new JSONObject(ret.split("\\|")[4]).getString("ClientId"));
	}

	@Test
	public void everyCallFormPassesItsArguments() {
		// The fourth echo field joins the two int arguments, e.g. call(api, "p", 2, 0, "2") gives
		// "20"; the boolean form gives "00".
		assertTrue(bus.call("gw.m.echo", "p", 1, 1).startsWith("Echo|gw.m.echo|p|11|"));
		assertTrue(bus.call("gw.m.echo", "p", 2, 0, "2").startsWith("Echo|gw.m.echo|p|20|"));
		assertTrue(bus.call("gw.m.echo", "p", false).startsWith("Echo|gw.m.echo|p|00|"));
		// The full form returns an InvokeResult: the echo also carries the auth string and
		// sequence, and the result names the class, method and url actually used.
		InvokeResult r = bus.call("auth", "gw.m.echo", "p", 0, 1, "1", true, "seq9");
		assertEquals("Echo|gw.m.echo|p|01|auth|seq9", r.getRet());
		assertEquals(Echo.class.getName(), r.getClassName());
		assertEquals("echo", r.getMethodName());
		assertEquals(local, r.getUrl().toString());
		assertNotNull(r.getUniqueReqId());
	}

	@Test
	public void apiMappingWinsOverItsModule() {
		assertTrue(bus.call("gw.a.echo", "{}").startsWith("Other|"));
	}

	@Test
	public void paramValueChoosesTheRoute() {
		InvokeResult b = bus.call(null, "gw.p.echo", "{\"area\":\"b\"}", 0, 0, "1", false, null);
		InvokeResult a = bus.call(null, "gw.p.echo", "{\"area\":\"a\"}", 0, 0, "1", false, null);
		// area=b was sent to localhost, while area=a took the default address.
		assertEquals("localhost", b.getUrl().getIp());
		assertEquals(local, a.getUrl().toString());
		assertTrue(b.getRet().startsWith("Echo|") && a.getRet().startsWith("Echo|"));
	}

	@Test
	public void twoUrlsAreTakenInTurn() {
		Url[] u = new Url[3];
		for (int i = 0; i < 3; i++) {
			InvokeResult r = bus.call(null, "gw.rr.echo", "{}", 0, 0, "1", false, null);
			assertTrue(r.getRet(), r.getRet().startsWith("Echo|"));
			u[i] = r.getUrl();
		}
		// The first and second calls used different addresses and the third repeated the first, so
		// the two urls are taken in turn.
		assertNotEquals(u[0], u[1]);
		assertEquals(u[0], u[2]);
	}

	@Test
	public void urlNameIsResolvedThroughConfigRoot() {
		InvokeResult r = bus.call(null, "gw.cfg.echo", "{}", 0, 0, "1", false, null);
		assertTrue(r.getRet().startsWith("Echo|"));
		assertEquals(local, r.getUrl().toString());
	}

	@Test
	public void failuresAnswerTheirCodesAsJsonAndXml() throws Exception {
		// A node whose body is not XML, used for the parse-failure code.
		zk.set("/ApiRouteRoot/broken", "not xml".getBytes("GBK"));
		// Both output forms must give the same code for each case: an api name of only two parts
		// (20000), a route node that does not parse (20001), no route node or an unresolvable
		// url.* name (20002), a module absent from Mapping (-14444), and 29999 and 20004 for the
		// mapped provider's fail and none names.
		for (int outType = 0; outType < 2; outType++) {
			assertEquals(20000, code("gw.m", outType));
			assertEquals(20001, code("broken.m.echo", outType));
			assertEquals(20002, code("nonode.m.echo", outType));
			assertEquals(20002, code("gw.gone.echo", outType));
			assertEquals(-14444, code("gw.unmapped.echo", outType));
			assertEquals(29999, code("gw.m.fail", outType));
			assertEquals(20004, code("gw.m.none", outType));
		}
		// With no route node for the module, queryMappingRouteVo returns null rather than
		// throwing.
		assertNull(RouteParseUtil.getInstance(zk.getConnectString()).queryMappingRouteVo("nonode.m.echo", "{}"));
	}

	@Test
	public void providerSlowerThanTheSendTimeoutAnswers30000() {
		assertEquals(30000, code("gw.m.slow", 0));
	}

	/**
	 * Calls with the given outType and returns the result Code: JSON is parsed directly; XML must
	 * begin with the fixed declaration and OutPut/Code prefix, and the first signed <Code> value
	 * is extracted, e.g. "...<OutPut><Code>-14444</Code>..." gives -14444; (?s) lets .* cross line
	 * breaks.
	 */
	private static int code(String api, int outType) {
		String ret = bus.call(api, "{}", 0, outType);
		if (outType == 0) {
			return new JSONObject(ret).getInt("Code");
		}
		assertTrue(ret, ret.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OutPut><Code>"));
		return Integer.parseInt(ret.replaceFirst("(?s).*?<Code>(-?\\d+)</Code>.*", "$1"));
	}

	@Test
	public void configReaderReadsConfigRoot() throws Exception {
		// getNamePair returns the value stored under /ConfigRoot/<name>, including non-ASCII text.
		assertEquals(local, ConfigReader.me(zk.getConnectString()).getNamePair("url.gw"));
		assertEquals("网关", ConfigReader.me(zk.getConnectString()).getNamePair("title"));
	}

	@Test
	public void configReaderThrowsForAMissingName() {
		try {
			ConfigReader.me(zk.getConnectString()).getNamePair("url.none");
			fail();
		} catch (Exception e) {
			// The exception message names the missing key.
			assertTrue(e.getMessage().contains("url.none"));
		}
	}

	@Test
	public void interfaceStandardCallsTheNamedMethod() {
		// A proxy straight to the RPC server, bypassing ServiceBus routing: the caller names the
		// class and method itself.
		InterfaceStandard is = Rpc.get(InterfaceStandard.class, new Url("127.0.0.1", server.getPort()));
		assertEquals("Echo|gw.m.echo|{}|01|auth|s1", is.onMessage("s1", "auth", "gw.m.echo", Echo.class.getName(), "echo", "{}", 0, 1));
	}

	@Test
	public void interfaceStandardAnswers30000ForUnknownClassOrMethod() {
		InterfaceStandard is = Rpc.get(InterfaceStandard.class, new Url("127.0.0.1", server.getPort()));
		// An unknown class, an unknown method and a class with no handler method all give Code
		// 30000 in either form, and NotAHandler.made staying 0 shows the class is rejected before
		// any instance is constructed.
		assertEquals(30000, new JSONObject(is.onMessage("s", "a", "x.y.z", "no.SuchClass", "echo", "{}", 0, 0)).getInt("Code"));
		assertTrue(is.onMessage("s", "a", "x.y.z", Echo.class.getName(), "nosuch", "{}", 0, 1).contains("<Code>30000</Code>"));
		assertTrue(is.onMessage("s", "a", "x.y.z", NotAHandler.class.getName(), "echo", "{}", 0, 1).contains("<Code>30000</Code>"));
		assertEquals(0, NotAHandler.made);
	}
}
