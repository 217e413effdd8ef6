/*
 * Serializable result of one remote call, matched to its request by reqID. It carries status, an
 * error message, the returned value and the milliseconds spent invoking on the server. toString
 * renders a JSON summary for logs and shortens long results.
 */
package com.garsanix.remoting.reflect;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 远程调用返回对象
 * 
 */

public class Response implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final byte OK = 1;
	public static final byte ERROR = -1;
	/**
	 * Stays 0 until set, which is neither OK nor ERROR, so callers checking against OK treat it as
	 * a failure.
	 */
	private byte status;
	private String errorMsg;
	private String reqID;
	private String reqVersion;
	/**
	 * getter method
	 * 
	 * @return byte
	 */
	public byte getStatus() {
		return status;
	}

	/**
	 * setter method
	 * 
	 */
	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * getter method
	 * 
	 * @return String
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * setter method
	 * 
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * getter method
	 * 
	 * @return String
	 */
	public String getReqID() {
		return reqID;
	}

	/**
	 * getter method
	 * 
	 * @return String
	 */
	public String getReqVersion() {
		return reqVersion;
	}

	/**
	 * @param reqID
	 *            请求ID
	 */
	public Response(String reqID, String reqVersion) {
		this.reqID = reqID;
		this.reqVersion = reqVersion;
	}

	/**
	 * @function remote method return result
	 */
	private Object result;

	/**
	 * getter method
	 * 
	 * @see Object
	 * @return
	 */
	public Object getResult() {
		return this.result;
	}

	/**
	 * setter method
	 * 
	 * @param result
	 */
	public void setResult(Object result) {
		this.result = result;
	}
	
	
	/**
	 * Remains 0 unless the invoking side sets it after a successful invocation.
	 */
	private long consumeMills=0L;
	
	public long getConsumeMills() {
		return consumeMills;
	}
	public void setConsumeMills(long consumeMills) {
		this.consumeMills = consumeMills;
	}


	public String toString(){
		JSONObject json;
		try {
			json = new JSONObject();			
			json.put("reqId", reqID);
			json.put("status", this.status);
			if(result!=null){
				// For example, a result whose text is 1500 characters is logged as its first 1000
				// characters followed by "...".
				if(result.toString().length()>1000){
					json.put("result", result.toString().substring(0, 1000)+"...");
				}else{
					json.put("result", result);
				}
			}else{
				// A null result is written as the string "null", not a JSON null.
				json.put("result", "null");
			}
			json.put("consumeMills", consumeMills);
			json.put("error", errorMsg);                                                                                                            
			return json.toString();
		} catch (Exception e) {
			// If building the JSON fails, a fallback string carrying the exception message is
			// returned instead of throwing.
			return "{exception:"+e.getMessage()+"}";		
		}		
	}
}
