/*
 * Runs endlessly, draining one task group from the local task table and sending each queued
 * request through TaskCallable. A batch is either sent one by one on this thread or spread over a
 * fixed pool of ten threads. The next query waits until the whole batch has finished. When the
 * group is empty, the thread waits on the group's lock object from TaskGroupLockManager until
 * other code notifies it.
 */
package com.torlelio.wsgw.api;

import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DispatcherRunnable implements Runnable
{
	private String localIP;
	private String zkService;
	private String appId;
	private boolean isSerial;
	private int groupID;
	/**
	 * Created for each dispatcher, so every group that is started owns its own ten threads.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(10);

	public DispatcherRunnable(String zkService, String localIP, String appId, int groupID, boolean isSerial)
	{
		this.zkService = zkService;
		this.localIP = localIP;
		this.appId = appId;
		this.groupID = groupID;
		this.isSerial = isSerial;
	}

	@Override
	public void run()
	{

		while (true)
		{
			try
			{

				List<ReqInfo> list = TaskHsqlDb.get().query(this.groupID);
				int size = list.size();
				if (size > 0)
				{
					System.out.println("分组" + this.groupID + "异步任务个数" + list.size());
					if (this.isSerial)
					{
						// 串行发送
						for (ReqInfo reqInfo : list)
						{
							// 删除原来的
							TaskHsqlDb.get().delete(reqInfo.getId());
							// The row is deleted before sending, so later queries do not return it
							// whether or not the call succeeds.
							new TaskCallable(this.zkService, this.localIP, this.appId, reqInfo).call();
						}
					}
					else
					{

						// 并行发送
						List<FutureTask<Integer>> taskList = new ArrayList<FutureTask<Integer>>(size);
						for (ReqInfo reqInfo : list)
						{
							FutureTask<Integer> ft = new FutureTask<Integer>(new TaskCallable(this.zkService, this.localIP, this.appId, reqInfo));
							// 删除原来的
							TaskHsqlDb.get().delete(reqInfo.getId());
							taskList.add(ft);
							executor.submit(ft);
						}

						for (FutureTask<Integer> futureTask : taskList)
						{
							try
							{
								// Blocking on every future means at most one batch of this group
								// is in flight at a time.
								futureTask.get();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							catch (ExecutionException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					// 无任务时等待该分组的锁对象被唤醒
					try
					{
						Object obj = TaskGroupLockManager.getInstance().getLockObject(this.groupID);
						synchronized (obj)
						{
							// 查询之后、等待之前插入的任务已经notify过
							if (TaskHsqlDb.get().query(this.groupID).isEmpty())
							{
								obj.wait();
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
						System.out.println("锁定该任务分组对应的对象锁异常：" + e.getMessage());

					}
				}

			}
			catch (Exception e)
			{
				// Any other failure is logged and the loop goes on with a fresh query.
				Logger.get().error(AsyncConstant.ASYNC_REQUEST_LOG, LogBody.me().set(e));
			}
		}
	}

}
