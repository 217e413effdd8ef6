/*
 * Record of one API call that sendLog publishes. The request fields are copied from a ReqInfo at
 * construction. The result, acceptor ID, acceptor IP, acceptor time and elapsed mills are set
 * afterwards by whoever handled the call. toString turns everything into a flat JSON object with
 * capitalized keys, and that object is the message body sent to the log subject.
 */
package com.torlelio.wsgw.api;

import org.json.JSONObject;

public class CallLog
{
	private String	AuthInfo;	// 权限信息
	private String	SequenceNo;	// 消息发送顺序号
	private String	Api;		// 方法：此处为api名称
	private String	Param;		// 参数
	private int		ParamType;	// 参数类型0:json,1:xml,2:混合
	private int		OutType;	// 返回类型0:json,1:xml
	private String	V;			// 服务版本
	private String	result;		// 返回值
	private String	ClientIp;	// 请求者ip
	/**
	 * Copied verbatim from ReqInfo, so its format depends on which sendCall overload queued the
	 * request.
	 */
	private String	SendTime;	// 请求时间 yy-mm-dd hh24:mi:ss

	private String acceptorId;// 处理者的id
	private String acceptorIp;// 处理者ip
	/**
	 * Stays 0 unless setMills is called, because the constructor does not copy it.
	 */
	private long	mills;	// 同步请求使用毫秒数,异步发送到异步服务花费的时间
	private String	acceptorTime;	// 收到的时间时间

	public String getAcceptorTime()
	{
		return acceptorTime;
	}

	public void setAcceptorTime(String acceptorTime)
	{
		this.acceptorTime = acceptorTime;
	}

	public String getAuthInfo()
	{
		return AuthInfo;
	}
	public void setAuthInfo(String authInfo)
	{
		AuthInfo = authInfo;
	}
	public String getSequenceNo()
	{
		return SequenceNo;
	}
	public void setSequenceNo(String sequenceNo)
	{
		SequenceNo = sequenceNo;
	}
	public String getApi()
	{
		return Api;
	}
	public void setApi(String api)
	{
		Api = api;
	}
	public String getParam()
	{
		return Param;
	}
	public void setParam(String param)
	{
		Param = param;
	}
	public int getParamType()
	{
		return ParamType;
	}
	public void setParamType(int paramType)
	{
		ParamType = paramType;
	}
	public int getOutType()
	{
		return OutType;
	}
	public void setOutType(int outType)
	{
		OutType = outType;
	}
	public String getV()
	{
		return V;
	}
	public void setV(String v)
	{
		V = v;
	}
	public String getResult()
	{
		return result;
	}
	public void setResult(String result)
	{
		this.result = result;
	}
	public String getClientIp()
	{
		return ClientIp;
	}
	public void setClientIp(String clientIp)
	{
		ClientIp = clientIp;
	}
	public String getSendTime()
	{
		return SendTime;
	}
	public void setSendTime(String sendTime)
	{
		SendTime = sendTime;
	}
	
	public String getAcceptorId()
	{
		return acceptorId;
	}
	public void setAcceptorId(String acceptorId)
	{
		this.acceptorId = acceptorId;
	}
	public String getAcceptorIp()
	{
		return acceptorIp;
	}
	public void setAcceptorIp(String acceptorIp)
	{
		this.acceptorIp = acceptorIp;
	}
	public long getMills()
	{
		return mills;
	}
	public void setMills(long mills)
	{
		this.mills = mills;
	}
	/**
	 * Copies only the request-side fields; result, the acceptor fields and mills stay null or 0
	 * until their setters run.
	 */
	public CallLog(ReqInfo reqInfo){
		super();
		Api = reqInfo.getApi();
		AuthInfo = reqInfo.getAuthInfo();
		ClientIp =reqInfo.getClientIp();
		OutType =reqInfo.getOutType();
		ParamType = reqInfo.getParamType();
		Param = reqInfo.getParam();
		SendTime =reqInfo.getSendTime();
		SequenceNo = reqInfo.getSequenceNo();
		V = reqInfo.getV();	 
	}
	

	/**
	 * org.json drops a key whose value is null, so unset fields such as AcceptorId are left out of
	 * the output rather than written as null. On any exception the method prints the message and
	 * returns null.
	 */
	@Override
	public String toString(){
		try
		{
			JSONObject mesJSON = new JSONObject();
			mesJSON.put("AuthInfo", this.AuthInfo);
			mesJSON.put("Api", this.Api);
			mesJSON.put("SequenceNo", this.SequenceNo);
			mesJSON.put("Param", this.Param);
			mesJSON.put("ParamType", this.ParamType);
			mesJSON.put("OutType", this.OutType);
			mesJSON.put("V", this.V);
			mesJSON.put("ClientIp", this.ClientIp);
			mesJSON.put("SendTime", this.SendTime);
			mesJSON.put("Result", this.result);
			mesJSON.put("AcceptorId", this.acceptorId);
			mesJSON.put("AcceptorIp", this.acceptorIp);
			mesJSON.put("Mills", this.mills);
			mesJSON.put("AcceptorTime", this.acceptorTime);
			return mesJSON.toString();
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			return null;
		}
	}
}
