/*
 * Assembles an InterfaceMessage whose auth info and parameters are JSON strings built with
 * json-lib. Parameters build up in a JSONObject through addParam, or are replaced all at once by
 * setParam. getMessage then writes them into the message as text.
 */
package com.torlelio.wsgw.api;

import java.io.Serializable;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * 消息构造器
 * 
 * 
 */
public class MessageBuilder
{
	private InterfaceMessage message;
	private JSONObject param;

	public MessageBuilder()
	{
		this.message = new InterfaceMessage();
		this.param = new JSONObject();
	}

	public static MessageBuilder create(String clientId, String clientVersion, String apiName, String version, int paramType, int outType)
	{
		return new MessageBuilder(clientId,clientVersion,apiName,version,paramType,outType);
	}
	
	public static MessageBuilder create(String clientId)
	{
		// Defaults are client version "1", an empty API name, version "1", and JSON parameters and
		// output.
		return new MessageBuilder(clientId,"1","","1",0,0);
	}

	public MessageBuilder(String clientId, String clientVersion, String apiName, String version, int paramType, int outType)
	{
		this.message = new InterfaceMessage();
		AuthInfo authInfo = new AuthInfo(clientId, clientVersion);
		message.setAuthInfo(JSONObject.fromObject(authInfo).toString());
		message.setApiName(apiName);
		message.setVersion(version);
		message.setSeq(Long.toString(System.currentTimeMillis()));
		message.setOutType(outType);
		message.setParamType(paramType);
		this.param = new JSONObject();
	}

	public MessageBuilder addParam(String key, Object value)
	{
		this.param.put(key, value);
		return this;
	}
	
	public MessageBuilder setParam(Serializable paramBean)
	{
		// Replaces any values added earlier with addParam.
		this.param=JSONObject.fromObject(paramBean);
		return this;
	}
	
	public MessageBuilder setParam(Serializable paramBean,JsonConfig jsonConfig)
	{
		this.param=JSONObject.fromObject(paramBean,jsonConfig);
		return this;
	}

	public InterfaceMessage getMessage()
	{
		// Serializes the current parameters again on each call and returns the same message object
		// each time, so a later getMessage call overwrites the param of a message already handed
		// out.
		message.setParam(this.param.toString());
		return message;
	}
}
