/*
 * Wraps a FutureTask so it can be handed to the timeout thread, which cancels it once its time
 * runs out.
 */
package com.garsanix.remoting.reflect;

import java.util.concurrent.FutureTask;

/**
 * 交给超时线程管理的任务
 */
public class FutureTaskInfo {
	private FutureTask<?> futureTask;

	public FutureTaskInfo(FutureTask<?> futureTask) {
		this.futureTask = futureTask;
	}

	public FutureTask<?> getFutureTask() {
		return futureTask;
	}
}
