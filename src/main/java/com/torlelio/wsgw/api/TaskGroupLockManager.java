/*
 * Hands out one shared monitor object per task group id, kept in a lazily created process-wide
 * singleton. insertTaskTable notifies on that object after each insert, so a thread waiting on a
 * group's work must wait on the object returned here for the same id.
 */
package com.torlelio.wsgw.api;

import java.util.concurrent.ConcurrentHashMap;

public class TaskGroupLockManager {
	
	private volatile static TaskGroupLockManager instance = null;
	private ConcurrentHashMap<Integer, Object> taskGroupLockMap = null;
	
	private TaskGroupLockManager() {
		taskGroupLockMap = new ConcurrentHashMap<Integer, Object>();
	}	
	
	public static TaskGroupLockManager getInstance(){
		if(instance == null){
			synchronized(TaskGroupLockManager.class){
				if(instance == null){
					instance = new TaskGroupLockManager();
				}
			}
		}

		return instance;
	}


	public Object getLockObject(int groupId){
		
		Object obj = taskGroupLockMap.get(groupId);
		if(obj == null){
			obj = new Object();
			// 并发时保证同一分组只使用一个锁对象
			Object existing = taskGroupLockMap.putIfAbsent(groupId, obj);
			if(existing != null){
				obj = existing;
			}
		}
		
		return obj;
	}
}
