package com.garsanix.stubs;

import com.garsanix.remoting.Server;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.standard.CenterStandard;
import com.garsanix.remoting.standard.InitData;
import com.garsanix.remoting.standard.ServiceProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the service center (CenterStandard) that an application asks at start-up: it answers from
 * the registry it is given, the URLs of each service name and the port that one application (known by its
 * path) is to serve on. main() serves it with the project's Server, in a JVM of its own.
 */
public class RegistryCenter implements CenterStandard {
	private final Map<String, List<Url>> services;
	private final String appPath;
	private final int appPort;

	public RegistryCenter(Map<String, List<Url>> services, String appPath, int appPort) {
		this.services = services;
		this.appPath = appPath;
		this.appPort = appPort;
	}

	@Override
	public InitData getInitData(String group, String serviceName) {
		// serviceName是应用所在的目录
		if (!appPath.equals(serviceName)) {
			return null;
		}
		List<ServiceProvider> list = new ArrayList<ServiceProvider>();
		for (Map.Entry<String, List<Url>> e : services.entrySet()) {
			ServiceProvider p = new ServiceProvider();
			p.setServiceName(e.getKey());
			p.setList(new ArrayList<Url>(e.getValue()));
			list.add(p);
		}
		InitData data = new InitData();
		data.setProvider(list.toArray(new ServiceProvider[list.size()]));
		data.setServicePort(appPort);
		return data;
	}

	/**
	 * args: 中心端口 应用目录 应用端口 [服务名=ip:port ...]; 标准输入关闭时退出
	 */
	public static void main(String[] args) throws Exception {
		Map<String, List<Url>> services = new LinkedHashMap<String, List<Url>>();
		for (int i = 3; i < args.length; i++) {
			String[] kv = args[i].split("=");
			String[] ipPort = kv[1].split(":");
			services.computeIfAbsent(kv[0], k -> new ArrayList<Url>())
					.add(new Url(ipPort[0], Integer.parseInt(ipPort[1])));
		}
		Server server = Server.getInstance(Integer.parseInt(args[0]));
		server.addInstance(CenterStandard.class, new RegistryCenter(services, args[1], Integer.parseInt(args[2])));
		server.start();
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}
}
