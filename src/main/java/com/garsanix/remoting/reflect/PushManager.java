/*
 * Holds one in-memory request queue per name for push mode. offer creates a queue on first use,
 * and take polls it, returning null when the queue is absent or empty.
 */
package com.garsanix.remoting.reflect;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushManager {   
	private static final ConcurrentHashMap<String,ConcurrentLinkedQueue<Request>> map=new ConcurrentHashMap<String,ConcurrentLinkedQueue<Request>>();
  
    /**
     * 
     * 私有构造器,防止被实例化 
     */  
    private PushManager(){  
    }  
    public static void offer(String name,Request e){   
    	ConcurrentLinkedQueue<Request> queue=map.get(name);
    	if(queue==null){
    		// putIfAbsent followed by a re-read makes concurrent first offers share one queue.
    		map.putIfAbsent(name,  new ConcurrentLinkedQueue<Request>());
    		queue=map.get(name);
    	}
    	if(queue==null){//少数情况为NULL
    		return;
    	}
    	// Each queue holds at most 1000 requests, and any further offers are dropped silently.
    	if(queue.size()<1000){
    		queue.offer(e);
    	}    	   
    }  
    public static Request take(String name) {   
    	try{
    		ConcurrentLinkedQueue<Request> queue=map.get(name);
	    	if(queue==null){
	    		return null;
	    	}
	         return queue.poll();           	
    	}catch(Exception e){
    		//有可能出现queue不存在
    		return null;
    	}
    	     
    }  
}
