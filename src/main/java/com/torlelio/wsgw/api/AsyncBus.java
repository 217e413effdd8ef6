/*
 * Queues outgoing asynchronous API requests in a local task table and starts the threads that
 * later deliver them. One shared instance comes from get. Its constructor prepares the route
 * utility for zkService and calls JmsSender.get once for each configured producer broker. sendCall
 * only builds a ReqInfo and inserts it under a group ID. A DispatcherRunnable started by
 * startDispatcher for that group ID reads those rows and sends them. startListen is the deprecated
 * receiving side, which opens listeners on the consumer brokers.
 */
package com.torlelio.wsgw.api;

import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;
import com.garsanix.vo.ReturnValue;
import com.torlelio.config.ConfigReader;
import com.garsanix.remoting.reflect.NetworkUtil;
import com.torlelio.wsgw.mq.JmsReceiver;
import com.torlelio.wsgw.mq.JmsSender;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 此类为异步请求发送类 同步、异步日志写到MQ中
 * 
 * 
 */
public class AsyncBus
{
	/**
	 * Created lazily by get with double-checked locking; volatile lets threads that skip the lock
	 * see a fully built object.
	 */
	private static volatile AsyncBus instance;
	private static Object _lock = new Object();
	private String localIP;
	private String zkService;
	private String appId;
	public static final int RECORD_SEND_SECONDS = 100;  //持久化时间,单位秒
	/**
	 * Group_One is the default group of the string-only sendCall overloads, and Group_Two the
	 * default of the overloads that take a target class.
	 */
	public static final int Group_One = 1;
	public static final int Group_Two = 2;
	private static final DateTimeFormatter sf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// 初始化路由及MQ发送端
	public AsyncBus(String zkService, String appId)
	{
		// Any failure, including the AsyncException raised for an unreadable producer list, is
		// only printed, so the object is still created, possibly with only some fields set.
		try
		{
			RouteParseUtil.getInstance(zkService);
	
			this.localIP = NetworkUtil.getLocalIP();
			this.zkService = zkService;
			this.appId = appId;
			// 取不到本机地址时使用默认地址
			if (localIP == null)
			{
				localIP = "0.0.0.0";
			}
			String[] mqUrl = null;
			try
			{
				// producerMQ holds broker URLs separated by commas, so "a,b" gives two brokers,
				// and JmsSender.get is called for each one up front.
				mqUrl = ConfigReader.me(this.zkService).getNamePair(AsyncConstant.ProducerMQ).split(AsyncConstant.Sign);
				if (mqUrl != null)
				{
					for (String brokerUrl : mqUrl)
					{
						JmsSender.get(brokerUrl);
					}
				}
			}
			catch (Exception ex)
			{
				throw new AsyncException(ex.getMessage());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a bus without reading routes or MQ config; zkService stays null, so listeners and
	 * dispatchers started from this instance receive a null zkService.
	 */
	public AsyncBus(String appId)
	{
		try
		{
			this.localIP = NetworkUtil.getLocalIP();
			this.appId = appId;
			// 取不到本机地址时使用默认地址
			if (localIP == null)
			{
				localIP = "0.0.0.0";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The arguments matter only on the first call; later calls return that same instance whatever
	 * zkService and clientId they pass.
	 */
	public static AsyncBus get(String zkService, String clientId)
	{
		if (instance == null)
		{
			synchronized (_lock)
			{
				if (instance == null)
				{
					instance = new AsyncBus(zkService, clientId);
				}
			}
		}
		return instance;
	}

	/**
	 * 开启监听服务
	 * 
	 * @param queueName
	 * @param ipMatch
	 * @param threadCount
	 */
	@Deprecated
	public void startListen(String queueName, String ipMatch, int threadCount)
	{
		if (localIP.indexOf(ipMatch) != 0)
		{
			System.out.println("当前服务器IP不匹配,未开启监听");
			return;
		}
		String[] mqUrl = null;
		try
		{
			mqUrl = ConfigReader.me(zkService).getNamePair(AsyncConstant.ConsumerMQ).split(AsyncConstant.Sign);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		for (String brokerUrl : mqUrl)
		{
			try
			{
				// threadCount listeners start per consumer broker, each with its own
				// MqListenerImpl; an exception skips the remaining listeners for that broker only,
				// and the loop goes on to the next broker.
				for (int i = 0; i < threadCount; i++)
				{
					JmsReceiver.startListener(brokerUrl, queueName, new MqListenerImpl(this.zkService, this.appId, localIP));
					System.out.println("成功监听队列:" + brokerUrl + ":" + queueName + ":" + (i + 1));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("启动监听失败!");
			}
		}
		
	}

	@Deprecated
	public void startListen(String queueName, String ipMatch)
	{
		startListen(queueName, ipMatch, 1);
	}

	/**
	 * 开启异步任务的分发线程
	 */
	public void startDispatcher(int groupID, boolean isSerial)
	{
		// 启动分发线程
		TaskHsqlDb.get().initTaskTable();
		// initTaskTable has already run on the caller's thread, so the table is prepared before
		// this dispatcher thread's first query. Each call starts one more thread for the group.
		Thread t = new Thread(new DispatcherRunnable(this.zkService, this.localIP, this.appId, groupID, isSerial));
		t.setName("A-Async-DispatcherRunnable-" + groupID);
		t.start();
	}

	/**
	 * 发送Json格式参数的异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param params
	 */
	public ReturnValue sendCall(String api, String params)
	{
		// Defaults are JSON parameters and JSON output (type 0), version "1" and Group_One.
		return sendCall(api, params, 0, 0, "1", Group_One);
	}
	
	/**
	 * 发送Json格式参数的异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param params
	 * @param groupId
	 */
	public ReturnValue sendCall(String api, String params,int groupId)
	{
		return sendCall(api, params, 0, 0, "1", groupId);
	}
	
	/**
	 * 发送Json格式参数的异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param c
	 * @param methodName
	 * @param params
	 */
	public ReturnValue sendCall(String api,Class<?> c,String methodName, String params)
	{
		// Same defaults, but queued in Group_Two, with the target class and method stored in the
		// ReqInfo.
		return sendCall(api, c, methodName,params, 0, 0, "1", Group_Two);
	}
	
	/**
	 * 发送Json格式参数的异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param c
	 * @param methodName
	 * @param params
	 * @param groupId
	 */
	public ReturnValue sendCall(String api,Class<?> c,String methodName, String params,int groupId)
	{
		return sendCall(api, c, methodName,params, 0, 0, "1", groupId);
	}

	/**
	 * 发送异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param param
	 * @param paramType
	 * @param outType
	 * @param v
	 * @param groupID
	 */
	public ReturnValue sendCall(String api, String param, int paramType, int outType, String v,int groupID)
	{
		// A fresh UUID is the request's sequence number. Sending happens later, so the result only
		// tells whether the row was inserted: 10000 on success, or -14444 with the SQL message.
		String seq = UUIDGenerator.generate();
		ReqInfo reqInfo = new ReqInfo();
		reqInfo.setApi(api);
		// The auth info carries an empty SessionKey and Sign, and this bus's appId as ClientId.
		reqInfo.setAuthInfo("{\"SessionKey\":\"\",\"Sign\":\"\",\"ClientVersion\":\"1\",\"ClientId\":\"" + this.appId + "\"}");
		reqInfo.setClientIp(localIP);
		reqInfo.setOutType(outType);
		reqInfo.setParam(param);
		reqInfo.setParamType(paramType);
		reqInfo.setSendTime(LocalDateTime.now().format(sf));
		reqInfo.setSequenceNo(seq);
		reqInfo.setV(v);
		reqInfo.setGroupID(groupID);
		try
		{
			TaskHsqlDb.get().insertTaskTable(reqInfo);
			return new ReturnValue(10000, "成功");
		}
		catch (SQLException e)
		{
			return new ReturnValue(-14444, e.getMessage());
		}

	}

	/**
	 * 发送异步请求,请求先写入任务表再异步发送
	 * 
	 * @param api
	 * @param c
	 * @param methodName
	 * @param param
	 * @param paramType
	 * @param outType
	 * @param v
	 * @param groupID
	 */
	public ReturnValue sendCall(String api, Class<?> c, String methodName, String param, int paramType, int outType, String v,int groupID)
	{
		String seq = UUIDGenerator.generate();
		ReqInfo reqInfo = new ReqInfo();
		reqInfo.setApi(api);
		reqInfo.setAuthInfo("{\"SessionKey\":\"\",\"Sign\":\"\",\"ClientVersion\":\"1\",\"ClientId\":\"" + this.appId + "\"}");
		reqInfo.setClientIp(localIP);
		reqInfo.setOutType(outType);
		reqInfo.setParam(param);
		reqInfo.setParamType(paramType);
		// Timestamp.toString appends fractional seconds, unlike the second-precision formatter
		// used by the string-only overload.
		reqInfo.setSendTime(new Timestamp(System.currentTimeMillis()).toString());
		reqInfo.setSequenceNo(seq);
		reqInfo.setV(v);
		reqInfo.setC(c);
		reqInfo.setMethodName(methodName);
		reqInfo.setGroupID(groupID);
		try
		{
			TaskHsqlDb.get().insertTaskTable(reqInfo);
			return new ReturnValue(10000, "成功");
		}
		catch (SQLException e)
		{
			// Unlike the other overload, a failed insert is also logged together with the request.
			Logger.get().error(AsyncConstant.ASYNC_REQUEST_LOG, LogBody.me().set(e).set("req", reqInfo));
			return new ReturnValue(-14444, e.getMessage());
		}

	}

}
