/*
 * Receives JMS text messages, parses each body into a ReqInfo, resolves a handler class and method
 * name, invokes that method reflectively and sends a timed call log through AsyncCallLog. The
 * target comes either directly from the class and method names carried in the message, or from a
 * route lookup on api and param plus a segment of the api name. Handler instances are cached in
 * one static map that all listener instances share. Failures before the invocation are sent with
 * sendErrorLog and stop processing, while failures inside the invocation become an error return
 * value that is logged like a normal result.
 */
package com.torlelio.wsgw.api;

import com.torlelio.wsgw.vo.MappingRouteVo;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.activemq.command.ActiveMQTextMessage;

public class MqListenerImpl implements MessageListener {

	/**
	 * Keyed by handler class; being static, the cached handlers are shared by every
	 * MqListenerImpl.
	 */
	private static final ConcurrentHashMap<Class<?>,Object> map = new ConcurrentHashMap<>();
	
	private String zkService;
	private String appId;
	private String localIp;
	
	public MqListenerImpl(String zkService, String appId, String localIp){
		this.zkService =zkService;
		this.appId = appId;
		this.localIp  = localIp;
	}
	
	
	/**
	 * Any exception, such as a missing method, a class that cannot be instantiated, a handler that
	 * throws or a non-String result, is turned into WsUtil.getRetVal with code -14444, so the
	 * caller gets a return value instead of an exception.
	 */
	private String localExec(InterfaceMessage message,Class<?> c,String methodName){
		
		try {
			// only a handler class, with a public method taking an InterfaceMessage, is instantiated
			Method method = c.getMethod(methodName, InterfaceMessage.class);
			Object obj = map.get(c);
			if(obj==null){
				// one cached instance per handler class
				map.putIfAbsent(c,c.newInstance());
				obj = map.get(c);
			}
			return (String) method.invoke(obj,message);
		} catch (Exception e) {
			e.printStackTrace();
			return WsUtil.getRetVal(message.getOutType(), -14444, e.getMessage());
		}
	}
	
    @Override
    public void onMessage(Message jmsMessage) {
    	// Messages of any other type are ignored without a log.
    	if (jmsMessage instanceof ActiveMQTextMessage) { 
    		// Taken before parsing, so the logged mills cover parsing, routing and the handler
    		// call.
    		long start = System.currentTimeMillis();
    		ActiveMQTextMessage mes = (ActiveMQTextMessage) jmsMessage;
    		
    		ReqInfo reqInfo = null;
    		try {
				reqInfo = new ReqInfo(mes.getText());
			} catch (JMSException e) {
				e.printStackTrace();
				AsyncCallLog.sendErrorLog(zkService, reqInfo, appId, localIp,new Timestamp(System.currentTimeMillis()).toString(),-14444,e.getMessage());
				return;
			} 
    		
    		
    		Class<?> c = null;
			String methodName = null;
			
			// Both values must be present to skip routing; if only one is set, the route lookup
			// decides.
			if(reqInfo.getC()!=null&&reqInfo.getMethodName()!=null){
				c = reqInfo.getC();
				methodName = reqInfo.getMethodName();
			}else{

				MappingRouteVo vo = null;
				try {
					vo = RouteParseUtil.getInstance(zkService).queryMappingRouteVo(reqInfo.getApi(),reqInfo.getParam());
				} catch (Exception e) {
					e.printStackTrace();
					AsyncCallLog.sendErrorLog(zkService, reqInfo, appId, localIp,new Timestamp(System.currentTimeMillis()).toString(),-14444,e.getMessage());
					return;
				}
				String className = vo.getRemoteClass();
			
				// the method name is the third dot-separated segment of the api name
				String tmp[] = reqInfo.getApi().split("\\.");
				// For example, api "svc.mod.query" gives "query", while "svc.mod" gives null and
				// ends in the print branch below.
				methodName = tmp.length > 2 ? tmp[2] : null;
				try {
					// Unlike ReqInfo's loading, this call initializes the class.
					c = Class.forName(className);
				} catch (ClassNotFoundException e2) {
					AsyncCallLog.sendErrorLog(zkService, reqInfo, appId, localIp,new Timestamp(System.currentTimeMillis()).toString(),-14444,e2.getClass()+":"+e2.getMessage());
					return;
				} 
			}
			
			// Without a target, nothing is invoked and no call log is sent.
			if(c==null||methodName==null){
				System.out.println(c);
				System.out.println(methodName);
			}else{
				// V is passed on as the version and SequenceNo as the seq.
				InterfaceMessage message = new InterfaceMessage();
				message.setAuthInfo(reqInfo.getAuthInfo());
				message.setApiName(reqInfo.getApi());
				message.setOutType(reqInfo.getOutType());
				message.setParamType(reqInfo.getParamType());
				message.setVersion(reqInfo.getV());
				message.setParam(reqInfo.getParam());
				message.setSeq(reqInfo.getSequenceNo());
				
				String result = localExec(message, c, methodName);
				CallLog callLog = new CallLog(reqInfo);
				callLog.setAcceptorId(appId);
				callLog.setAcceptorIp(localIp);
				callLog.setAcceptorTime(new Timestamp(start).toString());
				callLog.setResult(result);
				callLog.setMills(System.currentTimeMillis()-start);
				AsyncCallLog.sendLog(zkService, callLog);
			}
			
        }
    }
}
