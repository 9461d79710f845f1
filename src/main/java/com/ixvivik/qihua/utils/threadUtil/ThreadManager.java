/*
 * Gives the whole app one shared background pool. The private constructor builds a single
 * ThreadPool, passing MAX_THREADS for two of its limits and normal thread priority, and execute
 * hands each runnable to it.
 */
package com.ixvivik.qihua.utils.threadUtil;

import com.ixvivik.qihua.utils.ThreadPool;

/**
 * 全局后台线程池，基于 utils.ThreadPool：最多 5 个工作线程，忙时任务排队（同一个 Runnable 只排一次），
 * 空闲线程 30 秒后回收。
 */
public class ThreadManager {

    private static final int MAX_THREADS = 5;

    private static ThreadManager instance;

    private final ThreadPool pool;

    private ThreadManager() {
        pool = new ThreadPool(0, MAX_THREADS, MAX_THREADS, Thread.NORM_PRIORITY);
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * 在后台线程上运行 runnable。
     */
    public void execute(Runnable runnable) {
        pool.run(runnable, false);
    }
}
