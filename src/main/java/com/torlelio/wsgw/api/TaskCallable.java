/*
 * Executes one stored task request and always reports it. call copies the ReqInfo into an
 * InterfaceMessage and runs it either locally by reflection or remotely through the ServiceBus
 * singleton. In finally, it sends a CallLog with the result, acceptor and elapsed time through
 * AsyncCallLog, whatever happened before.
 */
package com.torlelio.wsgw.api;

import com.garsanix.remoting.MethodAccessManager;
import com.esotericsoftware.reflectasm.MethodAccess;

import java.sql.Timestamp;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 执行数据库中的任务请求
 */
public class TaskCallable implements Callable<Integer>{
	private String localIP;
	private String zkService;
	private String appId;
	/**
	 * Shared by all tasks: one target object per class, created through its no-argument
	 * constructor and reused by later tasks.
	 */
	private final static ConcurrentHashMap<Class<?>,Object> map=new ConcurrentHashMap<Class<?>,Object>();
	private ReqInfo reqInfo;
	public TaskCallable(String zkService,String localIP,String appId, ReqInfo reqInfo){
		this.zkService=zkService;
		this.localIP = localIP;
		this.appId = appId;
		this.reqInfo = reqInfo;
	}
	
	private String localExec(InterfaceMessage message ,Class<?> c,String methodName){
		try{
			Object obj = map.get(c);
			if(obj == null){
				// If two threads race, putIfAbsent keeps only the first object, and the re-read
				// makes both threads use that one.
				map.putIfAbsent(c, c.newInstance());
				obj = map.get(c);
			}
			MethodAccess ma = MethodAccessManager.getInstance().getMethodAccess(c);
			// Looks up a method of this name taking a single InterfaceMessage. A missing method or
			// any other failure becomes code 30000 with the exception message.
			int index = ma.getIndex(methodName, new Class[] { InterfaceMessage.class });
			return (String)ma.invoke(obj, index,new Object[] { message });
		}
		catch(Exception e){
			e.printStackTrace();
			return WsUtil.getRetVal(message.getOutType(), 30000, e.getMessage());
		}
	}
	
	@Override
	public Integer call() throws Exception {
		String result = null;
		long start = System.currentTimeMillis();
		String acceptorId = null;
		String acceptorIp = null;
		
		try{
			InterfaceMessage message = new InterfaceMessage();
			message.setAuthInfo(reqInfo.getAuthInfo());
			message.setApiName(reqInfo.getApi());
			message.setOutType(reqInfo.getOutType());
			message.setParamType(reqInfo.getParamType());
			message.setVersion(reqInfo.getV());
			message.setParam(reqInfo.getParam());
			message.setSeq(reqInfo.getSequenceNo());
			
			// Local execution needs both values non-null. Otherwise the api is routed remotely.
			if(reqInfo.getC() != null && reqInfo.getMethodName() != null){
				result = localExec(message,reqInfo.getC(),reqInfo.getMethodName());
				
				acceptorId = appId;
				acceptorIp = localIP;
			}
			else{
				InvokeResult invokeResult = ServiceBus.getInstance(zkService,appId).call(null, reqInfo.getApi(),reqInfo.getParam(), reqInfo.getParamType(), reqInfo.getOutType(), "1",true,reqInfo.getSequenceNo());
				
				// The acceptor is the api's first segment, e.g. "app" for "app.Service.method",
				// and its IP comes from the url the bus chose.
				acceptorId = reqInfo.getApi().split("\\.")[0];
				// 路由失败时没有url
				acceptorIp = invokeResult.getUrl() == null ? null : invokeResult.getUrl().getIp();
				
				result = invokeResult.getRet();
			}
		}
		catch(Exception e){ 
			// Any exception replaces the result with -14444. acceptorId and acceptorIp stay null
			// if it happened before they were set.
			System.out.println("异步任务失败,"+e.getMessage());
			result = WsUtil.getRetVal(reqInfo.getOutType(), -14444, e.getMessage());
		}
		finally{
			{
				CallLog callLog = new CallLog(reqInfo);
				callLog.setAcceptorId(acceptorId);
				callLog.setAcceptorIp(acceptorIp);
				callLog.setAcceptorTime(new Timestamp(start).toString());
				callLog.setResult(result);
				callLog.setMills(System.currentTimeMillis() - start);
				
				AsyncCallLog.sendLog(zkService,callLog);
			}
		}
		return 1;
	}	
}
