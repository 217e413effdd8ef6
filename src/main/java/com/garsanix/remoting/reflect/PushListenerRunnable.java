/*
 * Runs a polling loop on the serving side. Every delay milliseconds it gets a PushListener for
 * pushUrl, takes one request from the queue named name, and runs it through PushCallable on the
 * push thread pool. addInstance registers implementations in a static map, keyed by class name,
 * that all runners share and PushCallable reads. The first registration for a name wins.
 */
package com.garsanix.remoting.reflect;

import com.garsanix.remoting.ThreadPoolFactory;
import com.garsanix.remoting.Url;
import com.garsanix.remoting.standard.DateOper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class PushListenerRunnable implements Runnable{

	protected static final ConcurrentHashMap<String,Object> map=new ConcurrentHashMap<String,Object>();
	
	private Url pushUrl;
	
	private long delay=50;
	
	private  String name;
	
	
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public PushListenerRunnable(String name,Url pushUrl){
		this.pushUrl=pushUrl;
		this.delay=50;//缺省50毫秒
		this.name=name;
	}
	/**
	 * name stays null here, which PushListenerImpl maps to the DEFAULT queue.
	 */
	public PushListenerRunnable(Url pushUrl){
		this.pushUrl=pushUrl;
		this.delay=50;
	}
	public void addInstance(Class<?> c,Object instance){
		map.putIfAbsent(c.getName(), instance);
	}

	public void run() {				
		while(true){
			try{			
				PushListener ls=Rpc.get(PushListener.class, pushUrl);
				Request req=ls.getRequest(name);
				if(req!=null){
					System.out.println(DateOper.getNow("HH:mm:ss")+" "+name + ":收到请求"+req);
					PushCallable sr=new PushCallable(req,ls,name);		 
					FutureTask<Integer> futureTask= new FutureTask<Integer>(sr);
					ThreadPoolFactory.pushDealPool.execute(	futureTask);
				}
			}catch(Exception e){
				// Errors are printed and the loop keeps polling.
				System.out.println(RpcException.getExceptionInfo(e));
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Interruption is the only way this loop ends.
				return;
			}
		}		
	}
	
}
