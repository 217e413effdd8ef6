/*
 * Tests two timeout mechanisms. TimeoutController.execute runs a task, and once the limit passes
 * it interrupts the task and fails with "请求超时". TimeoutThread cancels FutureTasks given to addTask
 * when their time is up. blockingTask starts a 5-second task on a daemon thread to provide
 * something to cancel.
 */
package com.garsanix.remoting.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class TimeoutTest {
	@Test
	public void controllerLetsATaskEndInTimeAndInterruptsOnePastIt() throws Exception {
		AtomicBoolean ran = new AtomicBoolean();
		TimeoutController.execute(() -> ran.set(true), 2000, "quick");
		// The task has run by the time execute returns.
		assertTrue(ran.get());
		CountDownLatch interrupted = new CountDownLatch(1);
		try {
			TimeoutController.execute(() -> {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
			}, 100, "slow");
			fail();
		} catch (Exception e) {
			assertEquals("请求超时", e.getMessage());
		}
		// The slow task's sleep must be interrupted within 2 seconds of the timeout.
		assertTrue(interrupted.await(2, TimeUnit.SECONDS));
	}

	static FutureTask<String> blockingTask() {
		FutureTask<String> task = new FutureTask<String>(() -> {
			Thread.sleep(5000);
			return "done";
		});
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task;
	}

	@Test
	public void timeoutThreadCancelsTasksNotDoneInTimeSoonestFirst() throws Exception {
		TimeoutThread thread = new TimeoutThread();
		thread.setDaemon(true);
		thread.start();
		FutureTask<String> late = blockingTask(), soon = blockingTask();
		thread.addTask(new FutureTaskInfo(late), 3000);
		// Though added after late, soon has the shorter limit and is cancelled first. late, with 3
		// seconds, must still be running when soon is checked.
		thread.addTask(new FutureTaskInfo(soon), 100);
		for (long end = System.currentTimeMillis() + 2000; !soon.isCancelled() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(soon.isCancelled());
		assertFalse(late.isDone());
	}
}
