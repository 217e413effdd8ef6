/*
 * Runs one background loop that cancels tasks once their deadline passes. addTask wraps a
 * FutureTaskInfo and a timeout in milliseconds in a TimeoutDelayed and puts it on a DelayQueue.
 * run blocks on take, which hands back an entry only once its getDelay is zero or below, then
 * cancels that entry's future if it is not yet done. Nothing is cancelled until the thread has
 * been started.
 */
package com.garsanix.remoting.reflect;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class TimeoutThread extends Thread {// 处理超时的线程
	// 时间原点
	private static final long MILL_ORIGIN = System.currentTimeMillis();
	// 延迟队列
	private volatile DelayQueue<TimeoutDelayed> queue = new DelayQueue<TimeoutDelayed>();

	public TimeoutThread() {
	}

	@Override
	public void run() {// 线程循环
		while (true) {// 注意这里暂时都不考虑处理InterruptException，实际上没有人为的手段把它停止
			try {
				// Blocks until the entry with the earliest deadline expires.
				TimeoutDelayed delay = queue.take();
				delay.doTimeout();
			} catch (InterruptedException e) {
				// An interrupt is swallowed and the loop goes on, so interrupting this thread does
				// not end it.
				continue;
			}
		}
	}

	public void addTask(FutureTaskInfo request, long timeout) {// 添加一个任务
		queue.put(new TimeoutDelayed(request, timeout));
	}

	/** 延迟任务的实现 */
	public class TimeoutDelayed implements Delayed {
		private FutureTaskInfo request;// 请求的任务

		private long now;// 当前毫秒数

		private long timeout;// 延迟的时间

		public TimeoutDelayed(FutureTaskInfo request, long timeout) {// 根据一个请求和过期的毫秒数来构造一个延迟任务
			this.request = request;
			this.timeout = timeout;
			// The deadline is this creation offset plus timeout.
			now = System.currentTimeMillis() - MILL_ORIGIN;
		}

		public void doTimeout() {
			if (!request.getFutureTask().isDone()) {
				// cancel(true) also interrupts the thread running the task, if there is one.
				request.getFutureTask().cancel(true);
			}
		}

		public long getDelay(TimeUnit unit) {
			// Example: an entry created at offset 1000 with timeout 3000 reports 1500 ms left at
			// offset 2500, and a negative delay after 4000.
			long currNow = System.currentTimeMillis() - MILL_ORIGIN;
			return unit.convert(now + timeout - currNow,
					TimeUnit.MILLISECONDS);
		}

		public int compareTo(Delayed other) {
			if (other == this)
				return 0;
			if (other instanceof TimeoutDelayed) {
				TimeoutDelayed x = (TimeoutDelayed) other;
				long diff = (now + timeout) - (x.now + x.timeout);
				// When two deadlines are equal, the entry created later sorts after the other.
				return diff < 0 ? -1 : (diff > 0 ? 1 : (now > x.now ? 1 : -1));
			}
			long d = (getDelay(TimeUnit.MILLISECONDS) - other
					.getDelay(TimeUnit.MILLISECONDS));
			return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
		}
	}

}
