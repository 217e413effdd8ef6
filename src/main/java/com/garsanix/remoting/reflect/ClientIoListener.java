/*
 * Routes responses arriving on a client connection to whoever is waiting. onReceived first hands
 * the response to the ResultLock stored in LockMap under its request id. If no lock exists, it
 * passes the response to a ResponseHandler registered through addHandler. Failing both, it writes
 * the request id to a timeout log. onException turns a transport error into an ERROR Response for
 * the request id kept in the session's lockid attribute. The connect, disconnect and debug hooks
 * do nothing.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.log.FileLogOper;
import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;
import com.garsanix.remoting.IoListener;
import com.garsanix.remoting.IoSessionWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端IO需要用到的监听器
 * 
 *
 */
public abstract class ClientIoListener implements IoListener {

	public void setDebug(boolean isDebug) {
	}


	/**
	 * Static, so one map is shared by every listener instance; an entry leaves only when its
	 * response arrives with no lock waiting.
	 */
	private static final ConcurrentHashMap<String, ResponseHandler> handlerMap = new ConcurrentHashMap<String, ResponseHandler>();


	/**
	 * A null handler is ignored, and a second handler for the same reqId replaces the first.
	 */
	public void addHandler(String reqId, ResponseHandler handler) {
		if (handler != null)
			handlerMap.put(reqId, handler);
	}

	public void onConnect(IoSessionWrapper session) {

	}

	public void onDisConnect(IoSessionWrapper session) {

	}

	public void onException(IoSessionWrapper session,Throwable t) {
		// 当发送异常时
		System.out.println("客户端异常" + t.getMessage());
		
		Logger.get().error("rpc.client.error",LogBody.me().set(t));
		// Only a session carrying a lockid attribute produces an error response, which wakes the
		// waiting caller with status ERROR and the exception message.
		if(session.getAttribute("lockid")!=null){
			String reqId=(String) session.getAttribute("lockid");		
			ResultLock lock=LockMap.pick(reqId);
			Response resp=new Response(reqId,"");
			resp.setErrorMsg(t.getMessage());
			resp.setStatus(Response.ERROR);
			if(lock!=null){
				synchronized (lock) {
					// Calling notify before setResult is harmless because the waiter cannot resume
					// until this synchronized block releases the lock.
					lock.notify();
					lock.setResult(resp);
				}	 			
			}		
		}

	}

	/**
	 * Creates the file if it is missing, then appends when existingfile is true or overwrites
	 * otherwise; any exception is printed and yields false.
	 */
	public  boolean write(String spath,String content, boolean existingfile)  
	{ 
		try
		{
	        File writefile=new File(spath);   //生成文件对象    
			if(!writefile.exists())    //文件不存在,创建文件    
			{   
				writefile.createNewFile();   
				writefile=new File(spath);    //关联到创建的文件    
			}   
	         try (FileWriter filewriter=new FileWriter(writefile,existingfile)) {  //创建文件输出字符流   
	             filewriter.write(content);   
	             filewriter.flush();   
	         }
	         return true;
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
			return false;
		}
    }  
	public void onReceived(Serializable obj, IoSessionWrapper session) {
		
		//首先进来的是返回数据,将锁对象从map中取出,取出来之后如果为空说明这个锁已经超时,抛弃这个请求
		//如果不为空,则将返回值设置进去
		Response resp = (Response) obj;	
		// pick does not remove the lock; the invoking side removes it in its finally block.
		ResultLock lock = LockMap.pick(resp.getReqID());
		if(lock!=null){
			synchronized (lock) {
				lock.notify();
				lock.setResult(resp);				
			}		
		}else{
			
			//如果lock之后还去查询有没有请求用
			if(handlerMap.get(resp.getReqID())!=null){				
				handlerMap.get(resp.getReqID()).onReceived(resp);
				handlerMap.remove(resp.getReqID());
				return;
			}	
			
			// Failures while writing the timeout log are swallowed so receiving continues.
			try{
				//单独产生一个日志
				FileLogOper.write("rpc_timeout.log", resp.getReqID());
			}catch(Exception ex){
				
			}			
		}	
	}


}
