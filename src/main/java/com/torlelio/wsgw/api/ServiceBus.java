/*
 * Resolves a three-part api name to a remote class and method, calls it synchronously over RPC,
 * and wraps every outcome in an InvokeResult. The result's ret is either the remote reply or a
 * Code/Message error built by getRetVal. The constructor prepares the route parser for zkService.
 * call then queries that parser, picks one url (through a shared per-url-list scheduler when there
 * are several), sends an InterfaceMessage and optionally logs the reply. One instance per process
 * comes from getInstance, and the String-returning overloads fill in defaults and return only ret.
 */
package com.torlelio.wsgw.api;

import org.json.JSONObject;
import org.json.XML;
import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;
import com.garsanix.remoting.RemoteInvokeException;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.reflect.InvokeRequest;
import com.garsanix.remoting.reflect.Rpc;
import com.garsanix.remoting.reflect.RpcException;
import com.garsanix.remoting.reflect.TimeOutException;
import com.garsanix.remoting.reflect.NetworkUtil;
import com.torlelio.wsgw.vo.MappingRouteVo;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 每个进程
 * 只需要维持一份实例
 * */
@SuppressWarnings(value={"rawtypes"})
public class ServiceBus {
	// Process-wide counter whose next value is prefixed to a random UUID to form each request id,
	// e.g. 42 followed by the UUID text.
	private static final AtomicLong REQUEST_ID = new AtomicLong(0);
	
	// volatile so that the double-checked lock in getInstance publishes a fully built object to
	// other threads.
	private static volatile ServiceBus instance = null; 
	private static Object _lock            = new Object();
	
	private String localIP;
		
	private String zkService;
	private String appId;
	private boolean debug;
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	
	// Static and keyed by the getUrls() string, so every call to the same url list reuses one
	// scheduler and its state carries over between calls and threads.
	private final static ConcurrentHashMap<String,WeightedRoundRobinScheduling> roundmap=new ConcurrentHashMap<String,WeightedRoundRobinScheduling>();
	
	public ServiceBus(String zkService,String appId){
		try{
			this.zkService=zkService;
			// Called here so that a route-parser failure surfaces at construction and goes through
			// the catch below.
			RouteParseUtil.getInstance(this.zkService);
			//local ip
			this.localIP = NetworkUtil.getLocalIP();
			this.appId = appId;
			
			if(localIP == null) localIP = "0.0.0.0";
		}
		catch(Exception e){
			e.printStackTrace();
			// 路由初始化失败时不留下没有appId的实例,下次getInstance再试
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	// Once an instance exists, later arguments are ignored and the first zkService and clientId
	// stay in effect. If the constructor throws, instance stays null and the next call tries
	// again.
	public static ServiceBus getInstance(String zkService,String clientId){
		if(instance == null){
			synchronized(_lock){
				if(instance == null){
					instance=new ServiceBus(zkService,clientId);
				}
			}
		}
		return instance; 
	}
	
	/**
	 *rpc调用
	 */
	public InvokeResult call(String authInfoString,String api,String params,int paramType,int outType,String v,boolean hasLog,String sequenceNo){
		long start = System.currentTimeMillis();
		
		if(authInfoString == null) {
			JSONObject authInfo = new JSONObject();
			try {
				authInfo.put("ClientId", appId);
				authInfo.put("ClientVersion", "1");
				authInfo.put("Sign", "");
				authInfo.put("SessionKey", "");
			}
			catch(Exception e) {}
			authInfoString = authInfo.toString();
		}
		
		String result = null;
		Url url = null;
		String className  = null;
		String methodName = null;
		InvokeResult r=new InvokeResult();
		// The api must split into exactly three dot-separated parts, e.g. "app.Service.method"
		// gives methodName "method". "a.b", "a.b." (split drops trailing empty parts) and null all
		// fall to the 20000 reply at the end.
		if(api != null && api.split("\\.").length == 3){
			MappingRouteVo vo = null;
			try{
				vo = RouteParseUtil.getInstance(zkService).queryMappingRouteVo(api,params);
			}
			catch(Exception e1){
				e1.printStackTrace();
				r.setRet(getRetVal(outType, 20001, api+",路由解析错误,"+e1.getMessage()));
				return r;
			}
			
			className = vo == null ? null : vo.getRemoteClass();
			String[] tmp = api.split("\\.");
			methodName = tmp[2];
			
			if(vo == null || vo.getUrl() == null){
				result=getRetVal(outType, 20002, "未找到"+api+"可用的路由地址");
				r.setRet(result);
				return r;
			}
			
			int len = vo.getUrl().length;
			if(len == 0){
				result=getRetVal(outType, 20002, "未找到"+api+"可用的路由地址len == 0");
				r.setRet(result);
				return r;
			}
			else if(len >1){
            	try{
            		String urls = vo.getUrls();
            		WeightedRoundRobinScheduling wrs = roundmap.get(urls);
	            	if(wrs == null) {
						wrs = new WeightedRoundRobinScheduling();
						wrs.init(vo.getUrl());
						roundmap.put(urls, wrs);
	            	}
					WeightedServer ws = wrs.GetServer();
					url = ws.getUrl();
            	}
            	catch(Exception e){
            		//采用默认的方式,第一个
					url = vo.getUrl()[0];
            	}
			}
			else {
				url = vo.getUrl()[0];
			}
			
			// className is checked only after a url is chosen, so a route without a remote class
			// returns -14444 instead of being sent.
			if(className == null || className.equals("")){
				result = getRetVal(outType, -14444, api+",className不能为空");
				r.setRet(result);
				return r;
			}
			
			if(url == null){
				result = getRetVal(outType, -14444, api+",url不能为空");
				r.setRet(result);
				return r;
			}
			
			r.setUrl(url);
			r.setClassName(className);
			r.setMethodName(methodName);
			
			InvokeRequest req = new InvokeRequest(url, className, methodName, String.class);
			
			InterfaceMessage message=new InterfaceMessage();
			message.setApiName(api);
			message.setAuthInfo(authInfoString);
			message.setOutType(outType);
			message.setParam(params);
			message.setParamType(paramType);
			message.setSeq(sequenceNo == null ? Long.toString(start) : sequenceNo);
			
			req.add(InterfaceMessage.class, message);
			
			//设定接口请求发送超时时间，单位为毫秒
			req.setSendTimeOutMills(30000);
			
			// From here on every returned result carries this id, including the error results, so
			// failures can be matched to the request.
			String uniqueReqId = REQUEST_ID.getAndIncrement() + UUID.randomUUID().toString();
			req.setRpcReqId(uniqueReqId);//唯一request标识
			
			//设定连接超时时间，单位为毫秒
			req.setConnectTimeOutMills(5000);
			
			req.setSyncMode();//使用同步调用
			try{
				result = (String)Rpc.invoke(req);
			}
			catch(Exception e2){
				// TimeOutException maps to 30000. A RemoteInvokeException caused by
				// NoSuchMethodException maps to -14444 with the cause's message. Anything else
				// maps to 29999 with RpcException's exception info. The last two include the url.
				if(e2 instanceof TimeOutException){
					result = getRetVal(outType, 30000, e2.getMessage());
					r.setUniqueReqId(uniqueReqId);
					r.setRet(result);
					return r;
				}
				else if (e2 instanceof RemoteInvokeException && null != e2.getCause() && e2.getCause() instanceof NoSuchMethodException){
					String msg = e2.getClass()+",url="+url+" error:"+e2.getCause().getMessage();
					result = getRetVal(outType, -14444, msg);
					r.setUniqueReqId(uniqueReqId);
					r.setRet(result);
					return r;
				}
				else{
					String msg = e2.getClass()+",url="+url+" error:"+RpcException.getExceptionInfo(e2);
					result = getRetVal(outType, 29999, msg);
					r.setUniqueReqId(uniqueReqId);
					r.setRet(result);
					return r;
				}
			}
			
			// A null reply becomes 20004 and returns before logging, like the error paths above,
			// so only non-null replies reach the log.
			if(result == null){
				System.out.println("rpc,result is null:"+localIP+"->"+url);
				result = getRetVal(outType, 20004, "应用系统返回空结果集");
				r.setRet(result);
				r.setUniqueReqId(uniqueReqId);
				return r;
			}
			
			if(hasLog){
				if(isDebug()){
					System.out.println(api+":"+localIP+"->"+url+",mills="+(System.currentTimeMillis() - start));
				}
				
				// A logging failure is only printed, so it cannot change the returned result.
				try{
					Logger.get().info("wsgw-log", LogBody.me()
							.set("AuthInfo",authInfoString)
							.set("SequenceNo",message.getSeq())
							.set("uniqueReqId",uniqueReqId)
							.set("Api",api)
							.set("Param",params)
							.set("ParamType",paramType)
							.set("OutType",outType)
							.set("V",v)
							.set("Result",result)
							.set("Url",url == null ? "" : url.toString())
							.set("ClassName",className == null ? "" : className)
							.set("MethodName",methodName == null ? "" : methodName)
							.set("Times",(System.currentTimeMillis() - start))
							.set("ClientUrl",localIP)
							.set("CurrTimes",System.currentTimeMillis())
							.set("WsgwUrl","")
					);
				}
				catch(Exception e){
					System.out.println("写日志异常");
				}
			}
			
			r.setRet(result);
			r.setUniqueReqId(uniqueReqId);
			return r;
		}
		else{
			result = getRetVal(outType, 20000, "api参数缺失或api参数值格式错误");
			r.setRet(result);
			return r;
		}
	}

	/**
	 *rpc调用
	 */
	public String call(String api,String params){
		// Defaults: generated auth info, paramType 0, outType 0 (JSON error replies), v "1",
		// logging on, and the start time as sequence number.
		return call(null,api,params,0,0,"1",true,null).getRet();
	}
	
	/**
	 *rpc调用
	 */
	public String call(String api,String params,int paramType,int outType){
		return call(null,api,params,paramType,outType,"1",true,null).getRet();
	}
	
	/**
	 *rpc调用
	 */
	public String call(String api,String params,int paramType,int outType,String v){
		return call(null,api,params,paramType,outType,v,true,null).getRet();
	}
	
	/**
	 *rpc调用
	 */
	public String call(String api,String params,boolean hasLog){
		return call(null, api,params, 0, 0, "1", hasLog,null).getRet();
	}

	// outType 0 yields a JSON object with Code and Message, e.g. Code 20002 and the route text.
	// Any other outType yields the XML form with the message escaped, and a null message becomes
	// "null" through String.valueOf.
	private String getRetVal(int outType,int code,String message){
		if(outType == 0 ){
			JSONObject json = new JSONObject();
			try{
				json.put("Code",code);
				json.put("Message",message);
			}
			catch(Exception e){};
			return json.toString();
		}
		else{
			/**
			 * <?xml version="1.0" encoding="UTF-8"?>
			 * <OutPut>
			 * 		<Code>0</Code>
			 * </OutPut>
			 */
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OutPut><Code>"+code+"</Code><Message>"+XML.escape(String.valueOf(message))+"</Message></OutPut>";
		}
	}
}
