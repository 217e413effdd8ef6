package com.garsanix.remoting.reflect;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Request implements Serializable{
	
	private static final long serialVersionUID = 1L;
	// 请求ID计数器
	private static final AtomicLong REQUEST_ID = new AtomicLong(0);
	// 请求ID
	private String reqId;
	// 请求版本号
	private String reqVersion;

	// 需要调用方法的参数类型
	private Class<?>[] paramTypes;
	// 需要调用方法的参数
	private Object[] args;
	// 需要调用方法的名称
	private String methodName;
	// 需要调用的远程接口名称
	private String remoteInterfaceClassName;
	  
	private String localInterfaceClassName;
	private Attribute[] attribute;
	
	/**
	* getter method
	* @see String 
	* @return
	*/
	public String getReqId() {	
		return reqId;
	}
	/**
	* setter method
	*/
	public void setReqId() {
		this.reqId = newId();
	}
	
	/**
	* getter method
	* @see String 
	* @return
	*/
	public String getReqVersion() {
		return reqVersion;
	}
	/**
	* setter method
	* @param String
	*/
	public void setReqVersion(String reqVersion) {
		this.reqVersion = reqVersion;
	}	

	public Request() {



	}
	public Request(String reqId){
		this.reqId=reqId;
	}
	

	private static String newId() {
		// Per-JVM counter followed by a random UUID. The first ID is "0" plus the 36 UUID
		// characters; the counter alone repeats after a restart, the UUID does not.
		return	REQUEST_ID.getAndIncrement()+UUID.randomUUID().toString();		
	}

	/**
	* getter method
	* @see Class<?>[] 
	* @return
	*/
	public Class<?>[] getParamTypes() {
		return paramTypes;
	}
	/**
	* setter method
	* @param Class<?>[]
	*/
	public void setParamTypes(Class<?>[] paramTypes) {
		this.paramTypes = paramTypes;
	}
	/**
	* getter method
	* @see Object[] 
	* @return
	*/
	public Object[] getArgs() {
		return args;
	}
	/**
	* setter method
	* @param Object[]
	*/
	public void setArgs(Object[] args) {
		this.args = args;
	}
	/**
	* getter method
	* @see String 
	* @return
	*/
	public String getMethodName() {
		return methodName;
	}
	/**
	* setter method
	* @param String
	*/
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	/**
	* getter method
	* @see String 
	* @return
	*/
	public String getRemoteInterfaceClassName() {
		return remoteInterfaceClassName;
	}
	/**
	* setter method
	* @param String
	*/
	public void setRemoteInterfaceClassName(String remoteInterfaceClassName) {
		this.remoteInterfaceClassName = remoteInterfaceClassName;
	}
	
	/**
	* getter method
	* @see String 
	* @return
	*/
	public String getLocalInterfaceClassName() {
		return localInterfaceClassName;
	}
	/**
	* setter method
	* @param String
	*/
	public void setLocalInterfaceClassName(String localInterfaceClassName) {
		this.localInterfaceClassName = localInterfaceClassName;
	}

	/**
	* @function return the attribute
	* @see Attribute[]
	* @return attribute
	*/
	public Attribute[] getAttribute() {
		return this.attribute;
	}

	/**
	* @function set the attribute
	* @param Attribute[] attribute
	*/
	public void setAttribute(Attribute[] attribute) {
		this.attribute = attribute;
	}

	private long seconds;
	
	public long getSeconds() {
		return seconds;
	}
	public void setSeconds(long seconds) {
		this.seconds = seconds;
	}
	private boolean receiveResult;
	 
	public boolean isReceiveResult() {
		return receiveResult;
	}
	public void setReceiveResult(boolean receiveResult) {
		this.receiveResult = receiveResult;
	}
	@Override
	public boolean equals(Object obj) {
		// Two requests are equal when their reqId values are equal, including both being null.
		if(obj instanceof Request){
			Request tmp=(Request)obj;
			if(Objects.equals(tmp.getReqId(), getReqId())){
				return true;
			}		
			return false;
		}else{
			return false;
		}
	}
	public String toString(){
		JSONObject json;
		try {
			json = new JSONObject();			
			json.put("reqId", reqId);
			json.put("remoteInterfaceClassName", this.remoteInterfaceClassName);
			json.put("methodName", this.methodName);
			json.put("receiveResult",	this.receiveResult);			
			if(this.getArgs()!=null){
				// Each argument is followed by "|". Arguments longer than 1000 characters are cut
				// to 1000 and followed by "...|". For example, ("a", null) gives "a|null|".
				StringBuffer sb=new StringBuffer();
				for(Object obj:this.getArgs()){					
					if(obj!=null){
						if(obj.toString().length()>1000){
							sb.append(obj.toString().substring(0, 1000)).append("...|");
						}else{
							sb.append(obj).append("|");
						}
					}else{
						sb.append("null").append("|");
					}
				}
				json.put("args", sb.toString());
			}
			return json.toString();
		} catch (Exception e) {
			// Any failure while building the JSON yields an "{exception:...}" string; toString
			// never throws.
			return "{exception:"+e.getMessage()+"}";		
		}						
	}	
}
