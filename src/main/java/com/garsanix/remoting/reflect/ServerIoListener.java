/*
 * Server-side handler that turns each received Request into a method call on a local object and
 * writes back a Response. onReceived finds or creates the target in a static map keyed by class
 * name. It tries a registered instance first, then the built-in Standard implementation, a new
 * instance of a concrete class, or the AbstractBean for interfaces. The method is invoked through
 * ReflectASM MethodAccess, and the status, timing and any stack trace are recorded. Calls outside
 * a few internal interfaces are counted through ServerRunner start and end and are logged when
 * slow or failed.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.log.LogBody;
import com.garsanix.log.LogStandard;
import com.garsanix.log.Logger;
import com.garsanix.remoting.IoListener;
import com.garsanix.remoting.IoSessionWrapper;
import com.garsanix.remoting.MethodAccessManager;
import com.garsanix.remoting.Server;
import com.garsanix.remoting.sr.ServerRunner;
import com.garsanix.remoting.standard.Standard;
import com.garsanix.remoting.standard.StandardImpl;
import com.esotericsoftware.reflectasm.MethodAccess;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ServerIoListener implements IoListener {

	private static final Standard standardImpl = new StandardImpl();
	private boolean debug;
	public static String localIP=null;
	static {
		try {
			localIP = NetworkUtil.getLocalIP();
		} catch (Exception e) {
			localIP = "0.0.0.0";
		}		
	}
	public boolean isDebug() {
		return debug;
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}	
	/**
	 * Shared by all listener instances; because both addInstance and onReceived use putIfAbsent,
	 * the first object stored for a class name wins.
	 */
	protected static final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();

	public static void addInstance(Class<?> c, Object obj) {
		map.putIfAbsent(c.getName(), obj);
	}

	@Override
	public void onConnect(IoSessionWrapper session) {
	}

	@Override
	public void onDisConnect(IoSessionWrapper session) {

	}

	@Override
	public void onException(IoSessionWrapper session, Throwable t) {
		System.out.println(AppUtil.getUrl((InetSocketAddress) session.getRemoteAddress())
				+ ",服务端异常" + t.getMessage());
	}

	public void onReceivedSerializableObj(Serializable obj, IoSessionWrapper session) {

	}

	@Override
	public void onReceived(Serializable obj, IoSessionWrapper session) {
		long start = System.currentTimeMillis();
		long start2 = start;
		if (obj instanceof Request) {
			Response ret = null;
			Request req = null;
			boolean isSuccess = true;
			long invoke_mills = 0;
			Object result = null;
			boolean ignore = false;
			try {
				req = (Request) obj;
				ret = new Response(req.getReqId(),req.getReqVersion());
				
				// Standard, PushListener and one named interface count as internal: they get no
				// ServerRunner accounting and no response log.
				if(req.getRemoteInterfaceClassName().equals(Standard.class.getName()) || req.getRemoteInterfaceClassName().equals(PushListener.class.getName())|| req.getRemoteInterfaceClassName().equals("com.torlelio.guard.api.readRunState"))
				{
					ignore =true;
				}
				if(!ignore)
				{
					ServerRunner.getInstance().start();
				}
				// Client-sent attributes, such as the path set in Rpc.getCenterInitData, are
				// copied onto the session before the call.
				if (req.getAttribute() != null) {
					for (int i = 0; i < req.getAttribute().length; i++) {
						session.setAttribute(req.getAttribute()[i].getName(), req.getAttribute()[i].getValue());
					}
				}
				ret.setStatus(Response.OK);

				Class<?> c = Class.forName(req.getRemoteInterfaceClassName());
				Object object = map.get(c.getName());
				if (object == null) {
					if (c.equals(Standard.class)) {
						object = standardImpl;
					} else {
						boolean isInterface = c.isInterface();
						if (!isInterface) {
							// A concrete class is created through its no-arg constructor.
							object = c.newInstance();
						} else {
							if (bean == null) {
								throw new Exception(new StringBuilder("未找到").append(req.getRemoteInterfaceClassName())
										.append("的实例").toString());
							} else {
								object = bean.get(req,
										AppUtil.getUrl((InetSocketAddress) session.getRemoteAddress()), isInterface);
							}
						}
					}
					// putIfAbsent followed by a re-read makes concurrent first calls end up using
					// the same instance.
					map.putIfAbsent(c.getName(), object);
					object = map.get(c.getName());
				}

				MethodAccess ma = MethodAccessManager.getInstance().getMethodAccess(c);
				// Chooses the method by name and parameter types; if none matches, the exception
				// becomes an ERROR response.
				int index = ma.getIndex(req.getMethodName(), req.getParamTypes());
				result = ma.invoke(object, index, req.getArgs());
				// Measures lookup and invocation only, not the write back to the client.
				invoke_mills = System.currentTimeMillis() - start;
				ret.setConsumeMills(invoke_mills);
				ret.setResult(result);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ret.setStatus(Response.ERROR);
				StringWriter sw = new StringWriter();
				PrintWriter w = new PrintWriter(sw);
				ex.printStackTrace(w);
				ret.setErrorMsg(sw.toString());
				isSuccess = false;
			} finally {
				try {
					// A reply is written only when the client asked for a result; start2 marks
					// when writing began.
					if (ret != null && req.isReceiveResult()) {
						start2 = System.currentTimeMillis();
						session.write(ret);
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
					ret.setStatus(Response.ERROR);
					StringWriter sw = new StringWriter();
					PrintWriter w = new PrintWriter(sw);
					ex.printStackTrace(w);
					ret.setErrorMsg(sw.toString());
					isSuccess = false;
				}
				try {
					if(!ignore)
					{
						// Exceptions in accounting and logging are swallowed, so they cannot
						// affect the reply already written.
						try
						{
							ServerRunner.getInstance().end((System.currentTimeMillis() - start), isSuccess);
							// Calls to LogStandard are never logged here.
							if (!req.getRemoteInterfaceClassName().equals(LogStandard.class.getName())) {
								String clientIp = AppUtil.getUrl((InetSocketAddress) session.getRemoteAddress()).toString();						
								// Logs when elapsed time reaches Server.RECORD_RESPONSE_SECONDS or
								// the call failed; RealMills is start2 - start, which is 0 when no
								// reply was written.
								if (System.currentTimeMillis() - start >= Server.RECORD_RESPONSE_SECONDS||!isSuccess) {
									Logger.get().info("response-log", LogBody.me().set("ClassName", req.getRemoteInterfaceClassName()).set("ReqId", req.getReqId()).set("MethodName", req.getMethodName())
											   .set("Status", isSuccess).set("Mills", System.currentTimeMillis() - start).set("RealMills", start2 - start).set("ErrorMsg", ret.getErrorMsg()).set("ReturnType", ret.getResult() == null ? null : ret.getResult().getClass()).set("IP",localIP)
											   .set("ClientIp",clientIp));
								}
								if(debug)
								{
									System.out.println(new StringBuilder().append(req.getMethodName()).append(",from ").append(clientIp).append(",mills=").append((System.currentTimeMillis() - start)).toString());
								}
							}
						}catch(Exception ex)
						{
							
						}			
					}			
				} catch (Exception ex) {
					
				}
			}
		}
	}

	/**
	 * Resolves interface types that have no registered instance; when null, such calls fail with
	 * an ERROR response.
	 */
	private AbstractBean bean;

	public ServerIoListener() {

	}

	public ServerIoListener(AbstractBean bean) {
		this.bean = bean;
	}

}
