package com.torlelio.stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.BytesPushThroughSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * Not a stand-in: starts the real ZooKeeper server from the zookeeper jar in this process, on a free
 * loopback port, for the tests and the example; set() writes a node's data, creating its parents.
 */
public class EmbeddedZooKeeper {
	private final ServerCnxnFactory factory;
	private final ZkClient client;

	public EmbeddedZooKeeper() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		ZooKeeperServer server = new ZooKeeperServer(dir, dir, 2000);
		factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
		factory.startup(server);
		client = new ZkClient(getConnectString(), 30000, 30000, new BytesPushThroughSerializer());
	}

	public String getConnectString() {
		return "127.0.0.1:" + factory.getLocalPort();
	}

	public void set(String path, byte[] data) {
		if (!client.exists(path)) {
			client.createPersistent(path, true);
		}
		client.writeData(path, data);
	}

	public void set(String path, String text) throws Exception {
		set(path, text.getBytes("UTF-8"));
	}
}
