/*
 * Tests AsyncBus.startListen, which takes ReqInfo requests from a queue on each consumerMQ broker,
 * runs the handler in this JVM and sends a CallLog through the producerMQ brokers; it also checks
 * JmsSender with JmsReceiver and AsyncCallLog's error file. start() sets consumerMQ to two
 * in-memory brokers and producerMQ to a dead TCP address followed by broker out, where the logs
 * are collected. Each test listens on its own queue name so earlier listeners cannot take its
 * messages.
 */
package com.torlelio.wsgw.async;

import static com.torlelio.wsgw.async.AsyncSupport.code;
import static com.torlelio.wsgw.async.AsyncSupport.log;
import static com.torlelio.wsgw.async.AsyncSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsanix.remoting.reflect.NetworkUtil;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.wsgw.api.AsyncBus;
import com.torlelio.wsgw.api.AsyncCallLog;
import com.torlelio.wsgw.api.CallLog;
import com.torlelio.wsgw.api.ReqInfo;
import com.torlelio.wsgw.mq.JmsReceiver;
import com.torlelio.wsgw.mq.JmsSender;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.ActiveMQQueue;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class MqListenerTest {
	private static final String IN1 = "vm://in1?broker.persistent=false&broker.useJmx=false";
	private static final String IN2 = "vm://in2?broker.persistent=false&broker.useJmx=false";
	private static final String OUT = "vm://out?broker.persistent=false&broker.useJmx=false";
	private static final String APP = "listenerApp";
	private static AsyncBus bus;
	private static EmbeddedZooKeeper zk;
	private static String ipPrefix;

	@BeforeClass
	public static void start() throws Exception {
		zk = new EmbeddedZooKeeper();
		// the first producer broker is down (nothing listens on the port): every CallLog goes to the second
		zk.set("/ConfigRoot/producerMQ", "tcp://127.0.0.1:" + AsyncSupport.freePort() + "," + OUT);
		zk.set("/ConfigRoot/consumerMQ", IN1 + "," + IN2);
		// the listener runs the routed class itself; the route's address is not called
		zk.set("/ApiRouteRoot/m", AsyncSupport.route(AsyncSupport.freePort()));
		bus = AsyncBus.get(zk.getConnectString(), APP);
		AsyncSupport.collectLogs(OUT);
		String ip = NetworkUtil.getLocalIP();
		ipPrefix = ip.substring(0, ip.indexOf('.') + 1);
	}

	/**
	 * The sequence number is set to the param so each test finds its log by Param.
	 */
	private static ReqInfo req(String api, String param) {
		ReqInfo req = new ReqInfo();
		req.setApi(api);
		req.setParam(param);
		req.setAuthInfo("{\"ClientId\":\"caller\"}");
		req.setSequenceNo(param);
		req.setV("1");
		req.setClientIp("127.0.0.1");
		req.setSendTime("2024-01-01 00:00:00");
		return req;
	}

	private static int consumers(String broker, String queue) throws Exception {
		// Counts consumers on the named queue of an in-JVM broker looked up by name.
		return BrokerRegistry.getInstance().lookup(broker).getDestination(new ActiveMQQueue(queue)).getConsumers().size();
	}

	@Test
	public void listenerRunsTheRoutedClassAndSendsTheCallLog() throws Exception {
		// The last argument is the number of consumers opened on each broker.
		bus.startListen("Req1", ipPrefix, 1);
		JmsSender.get(IN1).sendTextMessage("Req1", req("m.sub.echo", "routed").toString());
		JSONObject log = log("Param", "routed");
		assertEquals("m.sub.echo", log.getString("Api"));
		assertEquals("routed", message(log));
		assertEquals(APP, log.getString("AcceptorId"));
		assertEquals(NetworkUtil.getLocalIP(), log.getString("AcceptorIp"));
	}

	@Test
	public void startListenOpensThreadCountConsumersOnEachBrokerOnlyWhenTheIpMatches() throws Exception {
		bus.startListen("Req2", ipPrefix, 2);
		// The non-matching prefix opens nothing, so each broker keeps exactly 2 consumers.
		bus.startListen("Req2", "no-match", 1);
		assertEquals(2, consumers("in1", "Req2"));
		assertEquals(2, consumers("in2", "Req2"));
	}

	@Test
	public void classAndMethodNamedInTheRequestRunInsteadOfTheRoute() throws Exception {
		bus.startListen("Req3", ipPrefix, 1);
		ReqInfo req = req("unrouted.api.run", "named");
		// The class and method set on the request are run directly, so the unrouted api name does
		// not matter.
		req.setC(AsyncSupport.Echo.class);
		req.setMethodName("echo");
		JmsSender.get(IN2).sendTextMessage("Req3", req.toString());
		assertEquals("named", message(log("Param", "named")));
		req = req("unrouted.api.run", "no-handler");
		req.setC(AsyncSupport.NotAHandler.class);
		req.setMethodName("echo");
		JmsSender.get(IN2).sendTextMessage("Req3", req.toString());
		// A class with no handler method gives -14444 and is never instantiated.
		assertEquals(-14444, code(log("Param", "no-handler")));
		assertEquals(0, AsyncSupport.NotAHandler.made);
	}

	@Test
	public void failedRequestsAreSentAsErrorLogsThroughTheSecondBroker() throws Exception {
		bus.startListen("Req4", ipPrefix, 1);
		ReqInfo boom = req("unrouted.api.run", "boom");
		boom.setC(AsyncSupport.Echo.class);
		boom.setMethodName("boom");
		// m.ghost maps to a class that does not exist; its error log carries
		// ClassNotFoundException in the Message.
		JmsSender.get(IN1).sendTextMessage("Req4", req("m.ghost.run", "ghost").toString());
		JmsSender.get(IN1).sendTextMessage("Req4", boom.toString());
		JSONObject ghost = log("Param", "ghost");
		assertEquals(-14444, code(ghost));
		assertTrue(message(ghost), message(ghost).contains("ClassNotFoundException"));
		assertEquals(APP, ghost.getString("AcceptorId"));
		// A handler that throws gives -14444 on this path, unlike 30000 from the dispatcher.
		assertEquals(-14444, code(log("Param", "boom")));
	}

	@Test
	public void jmsSenderTextReachesAJmsReceiverListener() throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		JmsReceiver.startListener(IN1, "JmsTest", m -> {
			try {
				got.add(((TextMessage) m).getText());
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		});
		JmsSender.get(IN1).sendTextMessage("JmsTest", "hello");
		// poll returns null after 5 s with no message, which fails the assertion.
		assertEquals("hello", got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aCallLogThatNoBrokerTakesIsWrittenToTheErrorFile() throws Exception {
		// under this chroot producerMQ names only a broker that is down
		zk.set("/down/ConfigRoot/producerMQ", "tcp://127.0.0.1:" + AsyncSupport.freePort());
		File file = new File("async-log-error.log");
		// Removed first so the text read below can only come from this call.
		file.delete();
		AsyncCallLog.sendLog(zk.getConnectString() + "/down", new CallLog(req("m.sub.echo", "lost")));
		// The error file line holds the api and param separated by a tab.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("m.sub.echo\tlost"));
	}
}
