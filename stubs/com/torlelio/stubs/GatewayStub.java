package com.torlelio.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import com.torlelio.wsgw.api.ServiceBus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the HTTP web-service gateway WsClient posts to: an endpoint {@link #getUrl()} on 127.0.0.1 (the JDK's
 * HttpServer, free port) that reads the form fields AuthInfo, SequenceNo, Api, Param, ParamType, OutType and V
 * (application/x-www-form-urlencoded, UTF-8) and answers with ServiceBus.call(...).getRet() of them.
 */
public class GatewayStub {
	private final HttpServer server;

	public GatewayStub(ServiceBus bus) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wsgw", exchange -> {
			Map<String, String> f = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int i = pair.indexOf('=');
				f.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
			byte[] out = bus.call(f.get("AuthInfo"), f.get("Api"), f.get("Param"), Integer.parseInt(f.get("ParamType")),
					Integer.parseInt(f.get("OutType")), f.get("V"), true, f.get("SequenceNo")).getRet().getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wsgw";
	}

	public void stop() {
		server.stop(0);
	}
}
