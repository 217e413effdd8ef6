/*
 * Holds per-proxy call settings: target URL, remote interface name, version, timeouts, mode flags,
 * an optional response handler and a listener run before calls. The mode setters combine two
 * flags. Sync mode waits and receives. Async mode receives without waiting and keeps a handler.
 * Without-result mode turns both off. Push mode turns receiving on. equals and hashCode let
 * instances act as keys in Rpc's proxy cache.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.Url;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RpcRequest {
	private String rpcReqId;

	public String getRpcReqId() {
		return rpcReqId;
	}

	public void setRpcReqId(String rpcReqId) {
		this.rpcReqId = rpcReqId;
	}

	/**
	 * The URL constructor starts in sync mode; the no-arg one keeps the field defaults,
	 * isWaitResponse true and receiveResult false.
	 */
	public RpcRequest(Url url) {
		this.url = url;
		setSyncMode();
	}

	public RpcRequest() {

	}

	public void setAsyncMode(ResponseHandler handler) {
		this.setWaitResponse(false);
		this.setReceiveResult(true);
		this.handler = handler;
	}

	public void setWithOutResultMode() {
		this.setWaitResponse(false);
		this.setReceiveResult(false);
	}

	public void setSyncMode(ResponseHandler handler) {
		this.setWaitResponse(true);
		this.setReceiveResult(true);
		this.handler = handler;
	}

	public void setSyncMode() {
		this.setWaitResponse(true);
		this.setReceiveResult(true);
	}
	
	private boolean pushMode=false;
	
	public boolean isPushMode() {
		return pushMode;
	}

	/**
	 * Only adds to the current flags and leaves isWaitResponse as it was; it also makes equals
	 * ignore the URL.
	 */
	public void setPushMode() {
		this.pushMode = true;
		setReceiveResult(true);
	}

	private boolean receiveResult;
	
	public boolean isReceiveResult() {
		return receiveResult;
	}

	public void setReceiveResult(boolean receiveResult) {
		this.receiveResult = receiveResult;
	}

	public boolean isWaitResponse() {
		return isWaitResponse;
	}

	public void setWaitResponse(boolean isWaitResponse) {
		this.isWaitResponse = isWaitResponse;
	}

	public int getConnectTimeOutMills() {
		return connectTimeOutMills;
	}

	public void setConnectTimeOutMills(int connectTimeOutMills) {
		this.connectTimeOutMills = connectTimeOutMills;
	}

	public int getSendTimeOutMills() {
		return sendTimeOutMills;
	}

	public RpcRequest setSendTimeOutMills(int sendTimeOutMills) {
		this.sendTimeOutMills = sendTimeOutMills;
		return this;
	}

	/**
	 * Per-method override, case-insensitive because keys are lowercased on both store and lookup.
	 * For example, after addSendTimeOutMills("getUser", 30000), getSendTimeOutMills("GETUSER")
	 * returns 30000, while any other name falls back to sendTimeOutMills (15000 by default).
	 */
	public int getSendTimeOutMills(String methodName) {
		if (sendTimeOutMillsMap == null) {
			return sendTimeOutMills;
		} else {
			Integer i = sendTimeOutMillsMap.get(methodName.toLowerCase());
			if (i == null) {
				return sendTimeOutMills;
			} else {
				return i;
			}
		}
	}

	/**
	 * The map is created on the first override; a second call with the same lowercased name
	 * replaces the earlier value.
	 */
	public void addSendTimeOutMills(String methodName, int mills) {
		if (sendTimeOutMillsMap == null) {
			sendTimeOutMillsMap = new HashMap<>();

		}
		sendTimeOutMillsMap.put(methodName.toLowerCase(), mills);
	}

	public String getRemoteInterface() {
		return remoteInterface;
	}

	public void setRemoteInterface(String remoteInterface) {
		this.remoteInterface = remoteInterface;
	}

	public String getReqVersion() {
		return reqVersion;
	}

	public void setReqVersion(String reqVersion) {
		this.reqVersion = reqVersion;
	}

	public Url getUrl() {
		return url;
	}

	public void setUrl(Url url) {
		this.url = url;
	}

	private boolean isWaitResponse = true;
	/**
	 * Defaults used until a setter changes them: 5000 for connect and 15000 for send.
	 */
	private int connectTimeOutMills = 5000;
	private int sendTimeOutMills = 15000;
	private Map<String, Integer> sendTimeOutMillsMap;
	private String remoteInterface;
	private String reqVersion;
	private Url url;

	private ResponseHandler handler;
	
	private ClientInvokeListener clientInvokeListener;


	
	public ClientInvokeListener getClientInvokeListener() {
		return clientInvokeListener;
	}

	public void setClientInvokeListener(ClientInvokeListener clientInvokeListener) {
		this.clientInvokeListener = clientInvokeListener;
	}

	public ResponseHandler getHandler() {
		return handler;
	}

	public void setHandler(ResponseHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * The pushMode of the receiver decides whether URLs are compared. Handler, listener, version,
	 * rpcReqId and per-method timeouts are never compared, so requests that differ only in these
	 * share a cached proxy.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RpcRequest) {
			RpcRequest tmp = (RpcRequest) obj;
			if(this.pushMode)
			{
				if (tmp.getRemoteInterface().equals(getRemoteInterface()) && this.isWaitResponse() == tmp.isWaitResponse() && this.isReceiveResult() == tmp.isReceiveResult()
						&& this.getSendTimeOutMills() == tmp.getSendTimeOutMills() && this.getConnectTimeOutMills() == tmp.getConnectTimeOutMills()) {
					return true;
				}else {
					return false;
				}
			}else
			{
				// Objects.equals lets two null URLs match.
				if (tmp.getRemoteInterface().equals(this.getRemoteInterface()) && Objects.equals(tmp.getUrl(), this.getUrl()) && this.isWaitResponse() == tmp.isWaitResponse() && this.isReceiveResult() == tmp.isReceiveResult()
						&& this.getSendTimeOutMills() == tmp.getSendTimeOutMills() && this.getConnectTimeOutMills() == tmp.getConnectTimeOutMills()) {
					return true;
				}else {
					return false;
				}
			}
			
		} else {
			return false;
		}
	}
	
	/**
	 * Uses only the interface name, which equal requests always share, so it agrees with equals;
	 * it throws NullPointerException while the name is unset.
	 */
	@Override
	public int hashCode() {
		return remoteInterface.hashCode();
	}
}
