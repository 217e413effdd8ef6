/*
 * Sends an api call as form fields in an HTTP POST to a configured url using Commons HttpClient.
 * It returns the response body, or an error reply from WsUtil.getRetVal. Each WsClient owns its
 * own HttpClient, and getWsClient sets the url and client id on a fresh instance.
 */
package com.torlelio.wsgw.api;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public class WsClient {
	/**
	 * Connection and socket timeouts in milliseconds, set in the constructor and again before
	 * every request.
	 */
	private int connectionTimeout = 8000; 
	private int soTimeOut = 8000;  
	private HttpClient httpClient = new HttpClient();	 
	
	private String url; 
	private String clientId;
	private String clientVersion;
	
	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public WsClient() {	
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeOut);
			
		clientId = "DEFAULT-Client";
		clientVersion = "1";
	} 
	
	public static WsClient getWsClient(String clientId,String url){
		// 每次取一个新实例:不同地址和客户端ID的调用互不覆盖,也不共用HttpClient
		WsClient client = new WsClient();
		client.setUrl(url);
		client.setClientId(clientId == null ? "DEFAULT-Client" : clientId);
		
		return client;
	}
 

	/**
	 *rpc调用
	 */
	public String call(String api,String params,int paramType,int outType,String v){
		// AuthInfo carries the client id and version with empty Sign and SessionKey. SequenceNo is
		// the current time in milliseconds.
		JSONObject json = new JSONObject();
		json.put("ClientId",clientId);
		json.put("ClientVersion",clientVersion);
		json.put("Sign","");
		json.put("SessionKey","");
		
		
		PostMethod postMethod = new UTF8PostMethod(url);
		postMethod.addParameter("AuthInfo",json.toString());
		postMethod.addParameter("SequenceNo",Long.toString(System.currentTimeMillis()));
		postMethod.addParameter("Api",api);
		postMethod.addParameter("Param",params);
		postMethod.addParameter("ParamType",Integer.toString(paramType));
		postMethod.addParameter("OutType",Integer.toString(outType));
		postMethod.addParameter("V",v);
		
		return doPost(outType,postMethod);
	}
	
	/**
	 *rpc调用
	 */
	public String call(String api,String params){
		// Shortcut with paramType 0, outType 0 and version "1".
		return call(api,params,0,0,"1");
	}
	
	/**
	 *rpc调用
	 */
	public String call(String api,String params,String v){
		return call(api,params,0,0,v);
	}
	
	/**
	 * rpc的调用
	 * */
	private String doPost(int outType,PostMethod postMethod){
		try{
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(soTimeOut);	
			
			int statusCode = httpClient.executeMethod(postMethod);
			
			// Only status 200 returns the body. Any other status, or an exception, becomes code
			// -14444 in the format chosen by outType, with the status code or exception message
			// appended.
			if (statusCode == HttpStatus.SC_OK) {  
				return postMethod.getResponseBodyAsString();
            }
            else{
            	return WsUtil.getRetVal(outType,-14444, "\ufffd\ufffd\ufffd\u04fd\u04ff\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3,statusCode="+statusCode);
            }
         }
		 catch(Exception e){
			 e.printStackTrace();
			 return WsUtil.getRetVal(outType,-14444, "\ufffd\ufffd\ufffd\u04fd\u04ff\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3,"+e.getMessage());
		 }
		 finally {
			 // Releases this request's connection and then closes idle connections with a zero
			 // idle threshold.
			 postMethod.releaseConnection();    
			 httpClient.getHttpConnectionManager().closeIdleConnections(0);  
		 }
	}
}
