package com.garsanix.remoting;

import static org.junit.Assert.assertEquals;

import com.garsanix.remoting.reflect.Rpc;

import java.net.ServerSocket;

import org.junit.Test;

public class RpcSyncTest {
	public interface Greeting {
		String greet(String name);
	}

	public static class GreetingImpl implements Greeting {
		public String greet(String name) {
			return "hello " + name;
		}
	}

	@Test
	public void syncCallReturnsTheRemoteResult() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Server server = Server.getInstance(port);
		server.addInstance(Greeting.class, new GreetingImpl());
		server.start();
		try {
			Greeting greeting = Rpc.get(Greeting.class, new Url("127.0.0.1", port));
			assertEquals("hello rpc", greeting.greet("rpc"));
		} finally {
			server.dispose();
		}
	}
}
