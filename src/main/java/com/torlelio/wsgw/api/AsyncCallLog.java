/*
 * Builds call-log records and publishes them as JSON text to the AsyncLog subject on the first
 * producer broker, falling back to a second one. sendErrorLog wraps a failed request in a CallLog
 * with an error result from getRetVal, then passes it to sendLog. APIs registered through
 * addWithOutLog are skipped only when their result code is 10000. When publishing fails, a
 * tab-separated line is appended to async-log-error.log instead.
 */
package com.torlelio.wsgw.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import com.garsanix.log.FileLogOper;
import com.garsanix.vo.ReturnValue;
import com.torlelio.config.ConfigReader;
import com.torlelio.wsgw.mq.JmsSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步同步请求日志处理
 * 
 */
public class AsyncCallLog
{

	/**
	 * Shared by all callers; each entry is compared with CallLog.getApi by equals on every send.
	 */
	private static final List<String> unLog = new ArrayList<>();

	/**
	 * 添加不记录日志的方法
	 * 
	 * @param api
	 */
	public static void addWithOutLog(String api)
	{
		unLog.add(api);
	}

	public static void sendErrorLog(String zkService, ReqInfo reqInfo, String acceptorId, String acceptorIp, String acceptorTime, int code, String message)
	{
		CallLog callLog = new CallLog(reqInfo);
		callLog.setAcceptorId(acceptorId);
		callLog.setAcceptorIp(acceptorIp);
		callLog.setAcceptorTime(acceptorTime);
		callLog.setResult(getRetVal(reqInfo.getOutType(), code, message));
		sendLog(zkService, callLog);
	}

	public static String getRetVal(int outType, int code, String message)
	{
		// outType 0 gives JSON such as {"Code":30000,"Message":"x"}. Any other value gives the XML
		// form, where the message is escaped and a null message becomes the text null.
		if (outType == 0)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("Code", code);
				json.put("Message", message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return json.toString();
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OutPut><Code>" + code + "</Code><Message>" + XML.escape(String.valueOf(message)) + "</Message></OutPut>";

	}

	/**
	 * 发送调用日志到MQ,不记录日志的方法调用成功时不发送
	 * 
	 * @param zkService
	 * @param callLog
	 */
	public static void sendLog(String zkService, CallLog callLog)
	{

		boolean success = true;
		String errormsg = null;
		String brokerUrl = null;
		try
		{
			if (unLog.contains(callLog.getApi()) && WsUtil.getReturnValue(callLog.getResult()).getCode() == 10000)
			{
				return;
			}
			String[] mqUrl = null;
			try
			{
				// On a config failure brokerUrl is still null, so the first column of the error
				// line is empty.
				mqUrl = ConfigReader.me(zkService).getNamePair(AsyncConstant.ProducerMQ).split(AsyncConstant.Sign);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				errormsg = e1.getMessage();
				return ;
			}
			
			try
			{
				brokerUrl = mqUrl[0];
				JmsSender.get(mqUrl[0]).sendTextMessage(AsyncConstant.ASYNC_REQUEST_LOG_SUBJECT, callLog.toString());
			}
			catch (Exception e)
			{
				// 主MQ发送失败时尝试备用MQ
				if (mqUrl.length == 2)
				{
					// The fallback applies only when exactly two brokers are configured; with one,
					// or with three or more, the first failure is recorded. A failure of this
					// second send reaches the outer catch.
					brokerUrl = mqUrl[1];
					JmsSender.get(mqUrl[1]).sendTextMessage(AsyncConstant.ASYNC_REQUEST_LOG_SUBJECT, callLog.toString());
				}
				else
				{
					errormsg = e.getMessage();
				}
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			errormsg = ee.getMessage();
			return ;
		}
		finally{
			// Runs after every return above, including the skip for unlogged APIs, but writes only
			// when an error message was recorded.
			if(!success || errormsg != null)
			{

				// 记录错误日志
				ReturnValue rv = WsUtil.getReturnValue(callLog.getResult());
				FileLogOper.write(
						"async-log-error.log",
						(brokerUrl == null ? "" : brokerUrl) + "\t" + (errormsg == null ? "" : errormsg) + "\t" + callLog.getApi() + "\t" + callLog.getParam()
								+ "\t" + callLog.getClientIp() + "\t" + callLog.getSendTime() + "\t" + rv.getCode() + "\t" + rv.getMessage());
			}
		}
	}
}
