/*
 * Tests AsyncBus: sendCall stores calls as rows in the local task table, and a dispatcher started
 * per group later runs them, through ServiceBus for routed apis or in this JVM for a named class,
 * sending each result as a CallLog read back from broker A. start() lists two in-memory brokers as
 * producerMQ, routes module m to Echo on a local RPC server, starts log collection and clears
 * groups 1 to 5 of leftover rows. Each test uses its own group and queues its rows before starting
 * that group's dispatcher, then waits up to 10 s for the matching CallLog.
 */
package com.torlelio.wsgw.async;

import static com.torlelio.wsgw.async.AsyncSupport.code;
import static com.torlelio.wsgw.async.AsyncSupport.log;
import static com.torlelio.wsgw.async.AsyncSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.WRITE;

import com.garsanix.remoting.Server;
import com.garsanix.remoting.reflect.NetworkUtil;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.wsgw.api.AsyncBus;
import com.torlelio.wsgw.api.AsyncCallLog;
import com.torlelio.wsgw.api.ReqInfo;
import com.torlelio.wsgw.api.TaskHsqlDb;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.util.List;

import org.apache.activemq.broker.BrokerRegistry;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class AsyncBusTest {
	private static final String A = "vm://a?broker.persistent=false&broker.useJmx=false";
	private static final String B = "vm://b?broker.persistent=false&broker.useJmx=false";
	private static final String APP = "asyncApp";
	private static AsyncBus bus;

	@BeforeClass
	public static void start() throws Exception {
		EmbeddedZooKeeper zk = new EmbeddedZooKeeper();
		int port = AsyncSupport.freePort();
		// Both brokers are listed, comma separated, as producers.
		zk.set("/ConfigRoot/producerMQ", A + "," + B);
		zk.set("/ApiRouteRoot/m", AsyncSupport.route(port));
		Server.getInstance(port).start();
		bus = AsyncBus.get(zk.getConnectString(), APP);
		// Only broker A is listened to; the tests find their CallLogs there.
		AsyncSupport.collectLogs(A);
		// sendCall needs TaskTable, which startDispatcher makes; the tests queue their rows before they start
		// their group's dispatcher, which then finds them on its first query
		// while ./LocalDB is locked get() fails, and the next get() opens it
		try (FileChannel file = FileChannel.open(Paths.get("LocalDB.mv.db"), CREATE, WRITE); FileLock lock = file.lock()) {
			TaskHsqlDb.get();
			fail();
		} catch (IllegalStateException expected) {
		}
		TaskHsqlDb db = TaskHsqlDb.get();
		// Made here so the clean-up queries below have a table to read.
		db.initTaskTable();
		for (int group = 1; group <= 5; group++) {
			// rows an interrupted earlier run left in ./LocalDB
			for (List<ReqInfo> rows; !(rows = db.query(group)).isEmpty();) {
				for (ReqInfo row : rows) {
					db.delete(row.getId());
				}
			}
		}
	}

	@Test
	public void getOpensASenderOnEachProducerBroker() throws Exception {
		// nothing but AsyncBus.get connects to the second broker (a vm:// URL makes the broker on first use)
		assertEquals(1, BrokerRegistry.getInstance().lookup("b").getBroker().getClients().length);
	}

	@Test
	public void sendCallQueuesARowThatTheSerialDispatcherRunsThroughServiceBus() throws Exception {
		// sendCall answers Code 10000 once the row is stored; the row stays queued until the
		// dispatcher runs.
		assertEquals(10000, bus.sendCall("m.sub.echo", "serial").getCode());
		assertEquals(1, TaskHsqlDb.get().query(AsyncBus.Group_One).size());
		// The boolean picks serial (true) or parallel (false) running, as the test names show.
		bus.startDispatcher(AsyncBus.Group_One, true);
		JSONObject log = log("Param", "serial");
		assertEquals("m.sub.echo", log.getString("Api"));
		assertEquals(10000, code(log));
		assertEquals("serial", message(log));
		// For a routed call AcceptorId is the module name and AcceptorIp the route's host.
		assertEquals("m", log.getString("AcceptorId"));
		assertEquals("127.0.0.1", log.getString("AcceptorIp"));
		// A row that has been run is removed from its group.
		assertTrue(TaskHsqlDb.get().query(AsyncBus.Group_One).isEmpty());
	}

	@Test
	public void parallelDispatcherRunsRoutedCallsRemotelyAndClassCallsLocally() throws Exception {
		bus.sendCall("m.sub.echo", "remote", AsyncBus.Group_Two);
		bus.sendCall("local.api", AsyncSupport.Echo.class, "echo", "local");
		bus.startDispatcher(AsyncBus.Group_Two, false);
		assertEquals("127.0.0.1", log("Param", "remote").getString("AcceptorIp"));
		// The class form runs in this JVM, so its log carries the app id and the local IP instead
		// of a module and route address.
		JSONObject local = log("Param", "local");
		assertEquals("local", message(local));
		assertEquals(APP, local.getString("AcceptorId"));
		assertEquals(NetworkUtil.getLocalIP(), local.getString("AcceptorIp"));
	}

	@Test
	public void failedCallsAreLoggedWithTheirErrorCode() throws Exception {
		bus.sendCall("nomod.x.y", "unrouted", 3);
		bus.sendCall("local.api", AsyncSupport.Echo.class, "boom", "throws", 3);
		bus.startDispatcher(3, true);
		JSONObject unrouted = log("Param", "unrouted");
		// An unrouted api gives 20002; AcceptorId is still its first segment, and with no address
		// resolved AcceptorIp is absent.
		assertEquals(20002, code(unrouted));
		assertEquals("nomod", unrouted.getString("AcceptorId"));
		assertFalse(unrouted.has("AcceptorIp"));
		// A provider method that throws is logged with Code 30000.
		assertEquals(30000, code(log("Param", "throws")));
	}

	@Test
	public void sendCallReturnsMinus14444WhenTheRowCannotBeWritten() {
		// param is varchar(3000)
		assertEquals(-14444, bus.sendCall("m.sub.echo", "x".repeat(3001), 4).getCode());
		// The failed insert leaves no row behind in group 4.
		assertTrue(TaskHsqlDb.get().query(4).isEmpty());
	}

	@Test
	public void addWithOutLogDropsOnlyTheSuccessfulCallsOfThatApi() throws Exception {
		// The api is registered so its successful calls send no CallLog, while failed ones still
		// do.
		AsyncCallLog.addWithOutLog("quiet.api");
		bus.sendCall("quiet.api", AsyncSupport.Echo.class, "echo", "quiet-ok", 5);
		bus.sendCall("quiet.api", AsyncSupport.Echo.class, "boom", "quiet-failed", 5);
		bus.startDispatcher(5, true);
		// run in turn: a log of the successful call would have come first
		assertEquals("quiet-failed", log("Api", "quiet.api").getString("Param"));
	}
}
