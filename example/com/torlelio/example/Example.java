/*
 * Runs a self-contained demo: it picks a free local port, writes a route for module demo.greet
 * into an embedded ZooKeeper, and starts a server that exposes HelloProvider under the Hello
 * interface on that port. It then makes the same greeting call twice, once through Rpc.get with
 * the interface and address, and once through ServiceBus by API name with a JSON parameter string.
 * Both the route and the server are set up before either call.
 */
package com.torlelio.example;

import com.garsanix.remoting.Server;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.reflect.Rpc;
import com.torlelio.stubs.EmbeddedZooKeeper;
import com.torlelio.wsgw.api.InterfaceMessage;
import com.torlelio.wsgw.api.MessageBuilder;
import com.torlelio.wsgw.api.ServiceBus;

import java.net.ServerSocket;

/**
 * 示例:ZooKeeper中写一条路由,RPC服务端提供Hello,先用Rpc.get经接口调用,再用ServiceBus按api调用
 */
public class Example {
	public interface Hello {
		String sayHello(InterfaceMessage message);
	}

	public static class HelloProvider implements Hello {
		public String sayHello(InterfaceMessage message) {
			return "hello " + message.getParam();
		}
	}

	public static void main(String[] args) throws Exception {
		int port;
		// Port 0 lets the OS choose a free port; the socket is closed right after so the server
		// can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		EmbeddedZooKeeper zk = new EmbeddedZooKeeper();
		// The module name demo.greet is the prefix of the API name demo.greet.sayHello passed to
		// ServiceBus.call below.
		String route = "<Config><Mapping><module name=\"demo.greet\" remoteClass=\"" + HelloProvider.class.getName()
				+ "\"/></Mapping><Route url=\"127.0.0.1:" + port + "\"/></Config>";
		zk.set("/ApiRouteRoot/demo", route.getBytes("GBK"));

		Server server = Server.getInstance(port);
		server.addInstance(Hello.class, new HelloProvider());
		server.start();

		InterfaceMessage message = MessageBuilder.create("example").addParam("name", "rpc").getMessage();
		System.out.println("Rpc.get: " + Rpc.get(Hello.class, new Url("127.0.0.1", port)).sayHello(message));
		System.out.println("ServiceBus.call: "
				+ ServiceBus.getInstance(zk.getConnectString(), "example").call("demo.greet.sayHello", "{\"name\":\"bus\"}"));
		// Ends the JVM whatever threads the server or clients left running.
		System.exit(0);
	}
}
