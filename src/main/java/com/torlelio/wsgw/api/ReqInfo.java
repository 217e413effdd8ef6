/*
 * Holds one gateway request, read from and written back to a JSON object with capitalized keys
 * such as AuthInfo and Api. Optional ClassName and MethodName keys carry a direct handler target,
 * and toString writes them only when set, so a round trip keeps that target. groupID and id are
 * never read from or written to JSON.
 */
package com.torlelio.wsgw.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqInfo {
	private String authInfo,api,sequenceNo,param,v,clientIp,sendTime;
	private int paramType,outType,groupID,id;
	
	/**
	 * Optional direct target; when both are non-null, MqListenerImpl skips the route lookup.
	 */
	private Class<?> c;
	private String methodName;
	
	
	public String getAuthInfo() {
		return authInfo;
	}
	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getSequenceNo() {
		return sequenceNo;
	}
	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public int getParamType() {
		return paramType;
	}
	public void setParamType(int paramType) {
		this.paramType = paramType;
	}
	public int getOutType() {
		return outType;
	}
	public void setOutType(int outType) {
		this.outType = outType;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	
	
	
	
	public Class<?> getC() {
		return c;
	}
	public void setC(Class<?> c) {
		this.c = c;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	/**
	 * Keys are read in order, and getString or getInt throw JSONException on a missing key or a
	 * wrong type; the exception is caught, so fields after the failing key stay null or 0 and the
	 * object is still returned.
	 */
	public ReqInfo(String jsonString){
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			authInfo = json.getString("AuthInfo");
			api = json.getString("Api");
			sequenceNo = json.getString("SequenceNo");
			param = json.getString("Param");
			paramType = json.getInt("ParamType");
			outType  = json.getInt("OutType");
			v = json.getString("V");
			clientIp = json.getString("ClientIp");
			sendTime = json.getString("SendTime");
			try {
				// isNull is true both for an absent key and for a JSON null.
				if(!json.isNull("ClassName")){
					// Loaded with initialize false through ReqInfo's loader; an unknown name
					// leaves c null but MethodName is still read.
					this.c = Class.forName(json.getString("ClassName"), false, ReqInfo.class.getClassLoader());
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if(!json.isNull("MethodName")){
				this.methodName = json.getString("MethodName");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	public ReqInfo(){
	}
	
	
	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * The int fields are always written; on any exception the message is printed and null is
	 * returned.
	 */
	public String toString(){
		
		JSONObject json = new JSONObject();
		try {
			json.put("AuthInfo", authInfo);
			json.put("Api", api);
			json.put("SequenceNo", sequenceNo);
			json.put("Param", param);
			json.put("ParamType", paramType);
			json.put("OutType", outType);
			json.put("V", v);
			json.put("ClientIp",clientIp);
			json.put("SendTime", sendTime);
			
			if(c!=null){
				json.put("ClassName", c.getName());
			}
			
			if(methodName!=null){
				json.put("MethodName",methodName);
			} 
			return json.toString();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
}
