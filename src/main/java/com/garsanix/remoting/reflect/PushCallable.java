/*
 * Executes one pushed request on the serving side. It loads the remote interface class by name and
 * finds the implementation registered in PushListenerRunnable's shared map. It then invokes the
 * named method reflectively and sends the Response back through the PushListener. A missing class
 * or implementation sends an ERROR response and returns 0. Otherwise it returns 1, even when
 * invocation fails, and the failure text goes into the response.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.standard.DateOper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class PushCallable implements Callable<Integer> {

	private Request req;

	private PushListener ls;

	private String name;

	public PushCallable(Request req, PushListener ls, String name) {
		this.req = req;
		this.ls = ls;
		this.name = name;
	}

	public Integer call() throws Exception {
		try {
			Response ret = new Response(req.getReqId(), req.getReqVersion());
			ret.setStatus(Response.OK);
			Class<?> c = null;
			try {
				c = Class.forName(req.getRemoteInterfaceClassName());
			} catch (ClassNotFoundException e) {
				ret.setStatus(Response.ERROR);
				ret.setErrorMsg(e.getMessage());
				ls.sendResponse(ret);
				return 0;
			}
			Object object = PushListenerRunnable.map.get(c.getName());
			if (object == null) {
				ret.setStatus(Response.ERROR);
				ret.setErrorMsg("未找到" + req.getRemoteInterfaceClassName()
						+ "实现类");
				ls.sendResponse(ret);
				return 0;
			}
			try {
				// The timing covers both method lookup and invocation.
				long start=System.currentTimeMillis();
				Method method = c.getMethod(req.getMethodName(),
						req.getParamTypes());
				Object result = method.invoke(object, req.getArgs());
				long invoke_mills=System.currentTimeMillis()-start;
				//设置消耗的毫秒数
				ret.setConsumeMills(invoke_mills);
				ret.setResult(result);
			} catch (Exception e) {
				ret.setStatus(Response.ERROR);
				ret.setErrorMsg(RpcException.getExceptionInfo(e));
			}			
			System.out.println(DateOper.getNow("HH:mm:ss")+" " +  "返回处理结果:"+ ret);
			ls.sendResponse(ret);
			System.out.println( DateOper.getNow("HH:mm:ss")+" "+"返回处理结果完成");
		} catch (Exception e) {
			// Failures while sending are only printed, and the task still returns 1.
			System.out.println(RpcException.getExceptionInfo(e));
		}

		return 1;
	}

}
