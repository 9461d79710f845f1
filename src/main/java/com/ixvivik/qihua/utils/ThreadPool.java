/*
 * Runs Runnables on a small set of reusable WorkThreads. run() hands a task to an idle worker from
 * freeWorkers, starts a new worker while under maxThreadSize or when forceCreate is set, and
 * otherwise queues the task in queueWorkers. After each task a worker reports through notifyFree,
 * which either returns it to the idle list and passes the oldest queued task to an idle worker, or
 * retires it when the idle list is full. A worker that waits IDLE_TIMEOUT without work asks
 * notifyTimeout whether to exit. Methods that touch the lists and counts synchronize on the pool
 * instance.
 */
package com.ixvivik.qihua.utils;

import java.util.ArrayList;

public class ThreadPool
{
	/**
	 * Cap on idle workers kept in freeWorkers; a worker finishing when the list is at this size
	 * exits.
	 */
	private static final int DEFAULT_MAX_POOL_SIZE = 2;

	/**
	 * Live workers allowed before run starts queueing instead of creating.
	 */
	private static final int DEFAULT_MAX_THREAD_SIZE = 2;

	private static final int DEFAULT_MIN_POOL_SIZE = 0;

	private static final int DEFAULT_WORKER_PRIORITY = 5;

	/**
	 * Milliseconds a worker waits without a task before asking notifyTimeout whether to exit.
	 */
	private static final long IDLE_TIMEOUT = 30000;

	private final ArrayList<WorkThread> freeWorkers;//空闲的线程

	/**
	 * Tasks waiting for a worker, taken first-in first-out from index 0.
	 */
	private final ArrayList<Runnable> queueWorkers;

	private int nextWorkerId;//下一个工作线程ID

	private int maxPoolSize;//空闲线程池上限

	private int minPoolSize;//空闲线程池保留的最少数目

	private int maxThreadSize;//工作线程最大值

	private int workerPriority;//工作线程的优先级

	private int workerThreadsCount;//现有工作线程的总个数

	public ThreadPool()
	{
		this(DEFAULT_MIN_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, DEFAULT_MAX_THREAD_SIZE, DEFAULT_WORKER_PRIORITY);
	}

	public ThreadPool(int minPoolSize, int maxPoolSize, int maxThreadSize, int threadPriority)
	{
		super();
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		this.maxThreadSize = maxThreadSize;
		this.workerPriority = threadPriority;

		freeWorkers = new ArrayList<WorkThread>();
		queueWorkers = new ArrayList<Runnable>();
	}
	
	/**
	 * 线程池的使用方法
	 * @param runner
	 */
	public synchronized void run(Runnable runner, boolean forceCreate)
	{
		if (runner == null)
		{
			throw new NullPointerException("runner");
		}

		WorkThread worker = null;

		if (!freeWorkers.isEmpty())
		{
			// 有空闲工作线程的时候重复利用
			worker = freeWorkers.get(0);
			freeWorkers.remove(worker);
		}
		else if (workerThreadsCount >= maxThreadSize && !forceCreate)
		{
			// 没有空闲线程且线程数超出最大值
			// 将要执行的方法加入队列并直接返回
			if(!queueWorkers.contains(runner)){
				queueWorkers.add(runner);
			}
		}
		else
		{
			// 创建新的循环工作线程
			worker = new WorkThread(nextWorkerId++);
			worker.setPriority(workerPriority);
			worker.start();

			workerThreadsCount++;
		}

		// 唤醒线程
		if (worker != null)
		{
			worker.wakeup(runner);
		}
	}

	/**
	 * Returns true when the worker should exit: only when the idle list is larger than minPoolSize
	 * and nothing is queued. With queued work it takes the oldest task directly, and at or under
	 * minPoolSize the worker keeps waiting.
	 */
	private synchronized boolean notifyTimeout(WorkThread worker)
	{
		// 工作线程已有任务时不回收
		if (worker.runner != null)
		{
		
			return false;
		}

		// 线程池中需要保持的最少线程数目
		if (freeWorkers.size() > minPoolSize)
		{
			// 如果没有业务，则将其从线程池中删除
			if (queueWorkers.size() == 0)
			{
				freeWorkers.remove(worker);
				return true;
			}
			// 如果队列堆积，则处理后不删除
			Runnable runnable = queueWorkers.get(0);

			queueWorkers.remove(runnable);
			worker.runner = runnable;
		}

		return false;
	}

	/**
	 * Returns true when the worker should exit because the idle list is full; otherwise the worker
	 * goes to the end of the list and one queued task is passed on, possibly to a different idle
	 * worker.
	 */
	private synchronized boolean notifyFree(WorkThread worker)
	{
		// 先从空闲列表中移除该工作线程
		freeWorkers.remove(worker);

		if (freeWorkers.size() < maxPoolSize)
		{
			// 空闲线程池有空余的情况
			freeWorkers.add(worker);

			// 从等待队列中取出线程并执行
			dequeeRunners();
		}
		else
		{
			// 空闲线程池已满，则停止并削减线程
			return true;
		}

		return false;
	}

	/**
	 * Moves at most one queued task per call, from the head of the queue to the first idle worker.
	 */
	private synchronized void dequeeRunners()
	{
		if (freeWorkers.size() > 0 && queueWorkers.size() > 0)
		{
			WorkThread worker = freeWorkers.get(0);
			freeWorkers.remove(worker);

			Runnable runnable = queueWorkers.get(0);

				queueWorkers.remove(runnable);
				worker.wakeup(runnable);
		}
	}

	private class WorkThread extends Thread{

		private Runnable runner;

		public WorkThread(int Id)
		{
		}

		@Override
		public void run()
		{

			// Loop: wait while there is no task, ask the pool whether to exit, run the task, then
			// report free. Any Throwable from a task is caught, so one failing task does not end
			// the thread.
			while (true)
			{
				synchronized (this)
				{
					if (runner == null)
					{
						try
						{
							wait(IDLE_TIMEOUT);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (runner == null)
				{
					if (notifyTimeout(this))
					{
						// 将线程数目减一
						synchronized (ThreadPool.this)
						{
							workerThreadsCount--;
						}
						break;
					}
					else
					{
						// notifyTimeout may have just assigned a queued task, so runner is checked
						// again before going back to waiting.
						if (runner == null)
						{
							continue;
						}
					}
				}

				try
				{
					runner.run();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				finally
				{
					runner = null;

					if (notifyFree(this) == true)
					{
						synchronized (ThreadPool.this)
						{
							workerThreadsCount--;
						}
						break;
					}
				}
			}
			
		}
		/**
		 * 子线程使用wakeup()方法唤醒
		 * @param runn
		 */
		private synchronized void wakeup(Runnable runn)
		{
			runner = runn;
			
			notify();
		}
	}

	/**
	 * The new priority applies to idle workers now and to workers created later; busy workers keep
	 * their current priority.
	 */
	public void setWorkerPriority(int workerPriority)
	{
		synchronized (this)
		{
			this.workerPriority = workerPriority;
			
			for (int i = 0; i < freeWorkers.size(); i++)
			{
				WorkThread worker = freeWorkers.get(i);
				
				if (worker != null)
				{
					worker.setPriority(workerPriority);
				}
			}
		}
	}
	
	/**
	 * Drops tasks still waiting in the queue; tasks already running are not affected.
	 */
	public synchronized void removeQueueRunners(){
		queueWorkers.clear();
	}


}
