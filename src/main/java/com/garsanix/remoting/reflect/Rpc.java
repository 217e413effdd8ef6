/*
 * Builds client-side proxies for remote interfaces, caches them by their request settings, and
 * starts a local service after fetching startup data from a center server. Each get overload fills
 * a StubRequest with a URL, an optional send timeout and an optional handler, then passes it to
 * stub. On a cache miss, stub creates a java.lang.reflect.Proxy backed by a
 * RemoteImplInvocationHandler. getCenterInitData calls the center through such a proxy and copies
 * the returned providers and service port into ServiceLocalCache. serverStart then starts the
 * Server on that port.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.PortBindException;
import com.garsanix.remoting.Server;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.standard.CenterStandard;
import com.garsanix.remoting.standard.InitData;
import com.garsanix.remoting.standard.ServiceLocalCache;
import com.garsanix.remoting.standard.ServiceProvider;
import com.garsanix.remoting.standard.Standard;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

public class Rpc {
	/**
	 * Proxy cache keyed by request and compared with RpcRequest.equals and hashCode, so requests
	 * with the same interface name, URL (ignored in push mode), mode flags and timeouts share one
	 * proxy.
	 */
	protected static final ConcurrentHashMap<RpcRequest, Object> map = new ConcurrentHashMap<>();
	/**
	 * Shared handler used only by invoke, which passes the interface name, types, method and
	 * arguments explicitly instead of relying on a proxy.
	 */
	protected static final RemoteImplInvocationHandler r = new RemoteImplInvocationHandler();

	public static <T> T get(Class<T> c, Url url, int sendTimeOutMills) {
		RpcRequest r = new StubRequest(url).setSendTimeOutMills(sendTimeOutMills);
		return stub(c, r);
	}

	public static <T> T get(Class<T> c, Url url, int sendTimeOutMills, ResponseHandler handler) {
		RpcRequest r = new StubRequest(url).setSendTimeOutMills(sendTimeOutMills);
		// setSyncMode(handler) sets both the wait and receive flags to true and stores the
		// handler.
		r.setSyncMode(handler);
		return stub(c, r);
	}

	public static <T> T get(Class<T> c, Url url, ResponseHandler handler) {
		RpcRequest r = new StubRequest(url);
		r.setSyncMode(handler);
		return stub(c, r);
	}

	public static <T> T get(Class<T> c, Url url) {
		return stub(c, new StubRequest(url));
	}

	public static InitData getCenterInitData(final CenterServerLookUp sl, int sendTimeOutMills) {
		final String path = AppUtil.getPath();
		StubRequest r = new StubRequest(sl.lookUp());
		r.setSendTimeOutMills(sendTimeOutMills);
		r.setWaitResponse(true);
		r.setReceiveResult(true);
		r.setClientInvokeListener(new ClientInvokeListener() {

			@Override
			public void onInvokeBefore(Request req) {
				// Tags each outgoing request with this application's path as an attribute;
				// ServerIoListener copies request attributes onto the server session before the
				// call.
				req.setAttribute(new Attribute[] { new Attribute("path", path) });
			}
		});
		CenterStandard cs = stub(CenterStandard.class, r);
		InitData data = cs.getInitData(AppUtil.getLocalIP(), path);
		// A null reply returns at once, leaving ServiceLocalCache and the stored port unchanged.
		if (data == null) {
			return null;
		}
		ServiceProvider[] array = data.getProvider();
		if (array != null && array.length > 0) {
			for (ServiceProvider serviceProvider : array) {
				ServiceLocalCache.store(serviceProvider.getServiceName(), serviceProvider);
			}
		}
		ServiceLocalCache.setServicePort(data.getServicePort());
		return data;
	}

	public static InitData getCenterInitData(final Url url, int sendTimeOutMills) {
		return getCenterInitData(new CenterServerLookUp() {

			@Override
			public Url lookUp() {
				return url;
			}
		}, sendTimeOutMills);
	}

	public static Standard getStandard(Url url, int sendTimeOutMills) {
		return stub(Standard.class, new StubRequest(url).setSendTimeOutMills(sendTimeOutMills));
	}

	public static Standard getStandard(Url url, RpcRequest req) {
		return stub(Standard.class, req);
	}

	public static Object invoke(InvokeRequest req) throws Exception {
		return r.invokeCore(req.getRemoteInterface(), req.getParamType(), req.getReturnType(), req.getMethodName(), req.getArgs(), req);
	}

	@SuppressWarnings("unchecked")
	public static <T> T stub(Class<?> c, RpcRequest req) {
		// The name must be set before the map lookup, because RpcRequest.hashCode and equals
		// dereference remoteInterface.
		if (req.getRemoteInterface() == null) {
			req.setRemoteInterface(c.getName());
		}
		Object obj = map.get(req);
		if (obj == null) {
			RemoteImplInvocationHandler handler = new RemoteImplInvocationHandler(c.getName(), req);
			// The proxy implements only the one interface c and is defined in the calling thread's
			// context class loader.
			obj = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { c }, handler);
			// Both branches use the request itself as the key; StubPushRequest keys are matched by
			// name rather than by URL.
			if (req instanceof StubPushRequest) {
				map.put((StubPushRequest) req, obj);
			} else {
				map.put((StubRequest) req, obj);
			}
			return (T) map.get(req);
		}
		return (T) obj;
	}

	public static int serverStart(Url centerUrl) throws PortBindException {
		// The port comes from the center's reply, fetched with a 3000 ms send timeout, and the
		// same call refreshes ServiceLocalCache.
		InitData initData = getCenterInitData(centerUrl, 3000);
		int port = initData.getServicePort();
		Server.getInstance(port).start();
		return port;
	}

	public static int serverStart(Url centerUrl, AbstractBean bean) throws PortBindException {
		InitData initData = getCenterInitData(centerUrl, 3000);
		int port = initData.getServicePort();
		Server.getInstance(port, bean).start();
		return port;
	}

}
