/*
 * Static registry that maps request ids to the ResultLock a caller waits on. store keeps the first
 * lock for an id, pick reads without removing, and remove drops the entry. main stores two locks
 * under one key and prints the id of the lock that stays.
 */
package com.garsanix.remoting.reflect;

import java.util.concurrent.ConcurrentHashMap;

public class LockMap {

	public static void main(String[] args) {
		
		LockMap.store("111111", new ResultLock("11111222"));
		LockMap.store("111111", new ResultLock("333333"));
		System.out.println(LockMap.pick("111111").getId());

	}
	/**
	 * 用于存放锁的 map
	 */
	private static final ConcurrentHashMap<String, ResultLock> retMap = new ConcurrentHashMap<String, ResultLock>();
	private static final Object lock=new Object();
	/**
	 * 把锁存入 map
	 * 
	 * @param key
	 * @param value
	 */
	public static void store(String key, ResultLock value) {
		synchronized(lock){
			retMap.putIfAbsent(key, value);
		}
		
	}

	/**
	 * 取出锁对象
	 * 
	 * @param key
	 * @return
	 */
	public static ResultLock pick(String key) {
		return retMap.get(key);
	}

	/**
	 * 删除map中的数据
	 * 
	 * @param key
	 */
	public static void remove(String key) {
		synchronized(lock){
			retMap.remove(key);
		}		
	}

}
