/*
 * Proxy handler that turns an interface call into a Request. The request goes out either over a
 * Client connection or onto a PushManager queue, depending on push mode. For calls that wait, it
 * blocks on a ResultLock registered in LockMap until ClientIoListener or PushListenerImpl supplies
 * the Response or the send timeout passes. Calls to the listed Object methods run locally instead.
 * Exceptions get a status code and are rethrown. The finally block always removes the lock and
 * then logs each unsuccessful call, except calls to the two log interfaces.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.log.LogBody;
import com.garsanix.log.LogStandard;
import com.garsanix.log.Logger;
import com.garsanix.remoting.Client;
import com.garsanix.remoting.RemoteInvokeException;
import com.garsanix.remoting.standard.Standard;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * RPC远程方法调用核心执行类
 * 
 */
public  class RemoteImplInvocationHandler implements InvocationHandler {

	/**
	 * Object类中声明的方法名
	 * 
	 */
	private static final List<String> methodList = new ArrayList<String>();

	/**
	 * Supplies the URL, push mode, timeouts, listener, handler and optional request id for every
	 * call this handler makes.
	 */
	private RpcRequest req;
	private String localInterface;

	static {
		methodList.add("equals");
		methodList.add("getClass");
		methodList.add("hashCode");
		methodList.add("notify");
		methodList.add("notifyAll");
		methodList.add("toString");
		methodList.add("wait");
	}

	public RemoteImplInvocationHandler() {

	}

	public RemoteImplInvocationHandler(String localInterface, RpcRequest req) {
		this.req = req;
		this.localInterface = localInterface;
	}

	/**
	 * Gives calls that do not wait a non-null value for primitive return types, since a proxy
	 * returning null for a primitive throws. For example, int yields Integer.MIN_VALUE, boolean
	 * yields true, and any reference type yields null.
	 */
	private static Object getDefaultValue(Class<?> c) {
		if (c.isPrimitive()) {
			if (c == int.class) {
				return Integer.MIN_VALUE;
			} else if (c == double.class) {
				return Double.MIN_VALUE;
			} else if (c == float.class) {
				return Float.MIN_VALUE;
			} else if (c == long.class) {
				return Long.MIN_VALUE;
			} else if (c == short.class) {
				return Short.MIN_VALUE;
			} else if (c == boolean.class) {
				return true;
			} else if (c == byte.class) {
				return Byte.MIN_VALUE;
			} else if (c == char.class) {
				return '0';
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {			
		// Object类中声明的方法在本地执行,不发往远程
		if (method.getDeclaringClass() == Object.class && methodList.contains(method.getName())) {
			// equals compares identity with the proxy, while the other listed methods run against
			// this handler object.
			return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
		}
		return invokeCore(localInterface, method.getParameterTypes(),
				method.getReturnType(), method.getName(), args, req);

	}

	public Object invokeCore(String localInterface, Class<?>[] paramType,
			Class<?> returnType, String methodName, Object[] args,
			RpcRequest req) throws Exception {
		// Request time is in whole seconds since the epoch.
		long seconds = System.currentTimeMillis() / 1000L;
		boolean isSuccess = false;
		long invoke_mills = 0;
		Request request = null;
		Response resp = null;
		String exception = null;
		int status=1;//状态为成功
		try {
			// A caller-supplied request id is reused; otherwise a new one is generated.
			if (req.getRpcReqId() != null) {
				request = new Request(req.getRpcReqId());
			} else {
				request = new Request();
				request.setReqId();
			}
			
			request.setRemoteInterfaceClassName(req.getRemoteInterface());
			request.setLocalInterfaceClassName(localInterface);
			request.setReqVersion(req.getReqVersion());
			request.setSeconds(seconds);
			request.setMethodName(methodName);
			request.setParamTypes(paramType);
			request.setArgs(args);
			request.setReceiveResult(req.isReceiveResult());
			// Tags the request with the sysname system property, defaulting to client-default.
			request.setAttribute(new Attribute[] {new Attribute("sysname", System.getProperty("sysname", "client-default"))});
			// A URL is required only outside push mode.
			if(req.getUrl()==null&&!req.isPushMode()){
				throw new RemoteInvokeException("目标URL为空");
			}
			ResultLock r = new ResultLock(request.getReqId());
			// 只有等待结果的调用才放锁,否则响应交给ResponseHandler
			boolean waitResponse = req.isWaitResponse() && !returnType.equals(void.class);
			if (waitResponse) {
				// The lock must be stored before sending; otherwise a fast response finds no lock
				// and is treated as having no waiter.
				LockMap.store(r.getId(), r);
			}

			if (req.getClientInvokeListener() != null) {
				req.getClientInvokeListener().onInvokeBefore(request);
			}
			if (!req.isPushMode()) {
				Client client = Client.getInstance(req.getUrl(),
						req.getConnectTimeOutMills());
				// The handler is registered before sending so a response without a lock can still
				// reach it.
				client.addHandler(request.getReqId(), req.getHandler());
				// 发送请求
				client.send(request);
			} else {
				if(req instanceof StubPushRequest){
					StubPushRequest stubPushReq=(StubPushRequest)req;
					PushManager.offer(stubPushReq.getName(),request);
				}else{
					Logger.get().error("rpc.request.push", LogBody.me()					
							.set("isPushMode", req.isPushMode())
							.set("RemoteInterface", req.getRemoteInterface())					
							.set("url", req.getUrl())
							.set("SendTimeOutMills", req.getSendTimeOutMills())
							.set("reqclass", req.getClass()));
					StubPushRequest stubPushReq=(StubPushRequest)req;
					PushManager.offer(stubPushReq.getName(),request);
				}
				
			}
			if (waitResponse) {
				int sendTimeOutMills = req.getSendTimeOutMills(methodName);
				// Checking for a result under the monitor before waiting keeps a notify that
				// arrived early from being lost; a timeout of 0 waits without limit.
				synchronized (r) {
					// 结果可能在等待之前已经到达
					if (r.getResult() == null) {
						r.wait(sendTimeOutMills);
					}

				}
				// A null result here means the timeout passed with no response.
				resp = (Response) r.getResult();
					
				if (resp != null) {					
					// Any status other than OK, including the unset default, becomes a
					// RemoteInvokeException with the server's message.
					if (resp.getStatus() != Response.OK) {
						throw new RemoteInvokeException(resp.getErrorMsg());
					}
					isSuccess = true;
					// consumeMills is the server-side invoke time reported in the response.
					invoke_mills = resp.getConsumeMills();
					return resp.getResult();
				} else {
					// 超时错误
					throw new TimeOutException("请求在" + sendTimeOutMills
							+ "毫秒内未响应," + request.getMethodName(), request,
							sendTimeOutMills);
				}
			}
			isSuccess = true;
			// -1 marks a call that did not wait for a response.
			invoke_mills = -1;	
			return getDefaultValue(returnType);
		}catch(Exception ex){
			// status stays 1 on success, becomes -1 on failure and -2 on timeout.
			status=-1;//默认失败
			//如果是超时异常
			if(ex instanceof TimeOutException){
				status=-2;
			}
			// For wrapped exceptions, the message of the inner throwable is recorded.
			if (ex instanceof UndeclaredThrowableException) {
				UndeclaredThrowableException targetEx = (UndeclaredThrowableException) ex;
				Throwable t = targetEx.getUndeclaredThrowable();
				exception = t.getMessage();
			} else {
				exception =ex.getMessage();				
			}
			throw ex;
		} finally {
			// Removing the lock in every case means a late response finds no lock and falls
			// through to ClientIoListener's handler or timeout log.
			LockMap.remove(request.getReqId());
			if (req.getClientInvokeListener() != null) {
				req.getClientInvokeListener().onInvokeFinish(request, resp);
			}
			// Failures of calls to LogStandard or Standard are not logged here.
			if((!request.getRemoteInterfaceClassName().equals(LogStandard.class.getName()))&&(!request.getRemoteInterfaceClassName().equals(Standard.class.getName()))&&(!isSuccess)){
				//如果是日志功能,则不记录
				Logger.get().info("rpc.request.error", LogBody.me()
						.set("req", request).set("mills", invoke_mills)				
						.set("resp", resp).set("url", req.getUrl()).set("status", status).set("exception", exception));
			}			
		}		

	}

}
