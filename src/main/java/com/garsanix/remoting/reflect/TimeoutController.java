/*
 * Runs a task on its own thread and waits up to a timeout for it to finish. If the task is still
 * running, it is interrupted and an exception is thrown.
 */
package com.garsanix.remoting.reflect;

public final class TimeoutController {
	public static void execute(Thread task, long timeout) throws Exception {
		task.start();

		try {
			// Per Thread.join, a timeout of 0 waits until the task ends.
			task.join(timeout);
		} catch (InterruptedException e) {
			// 调用线程被中断:保留中断标志,停止任务并交给调用者
			Thread.currentThread().interrupt();
			task.interrupt();
			throw e;
		}

		if (task.isAlive()) {
			task.interrupt();
			throw new Exception("请求超时");
		}
	}

	public static void execute(Runnable task, long timeout, String name) throws Exception {
		Thread t = new Thread(task, name);
		// The thread is non-daemon, so a task that ignores the interrupt keeps the JVM alive.
		t.setDaemon(false);
		execute(t, timeout);
	}
}
