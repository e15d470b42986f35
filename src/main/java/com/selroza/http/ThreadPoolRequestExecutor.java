/*
 * Runs every request on one lazily created, process-wide thread pool and returns an id derived
 * from the request URL.
 */
package com.selroza.http;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRequestExecutor extends RequestExecutor {

    private ThreadPoolExecutor pool;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ThreadPoolRequestExecutor instance;

    private ThreadPoolRequestExecutor() {
        initPool();

    }

    static ThreadPoolRequestExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolRequestExecutor.class) {
                if (instance == null) {
                    instance = new ThreadPoolRequestExecutor();
                }
            }
        }

        return instance;
    }

    private void initPool() {
        // No core threads, at most 20, and idle ones end after 30 seconds. The SynchronousQueue
        // holds no tasks, so a 21st concurrent task is rejected with RejectedExecutionException.
        pool = new ThreadPoolExecutor(0, 20, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    @Override
    public int execute(RequestConfig config, Callback callback) {

        int taskId = cacheKey(config.getUrl());

        if (pool.isShutdown()) {
            initPool();
        }
        pool.execute(new RequestTask(config, callback, taskId));

        return taskId;
    }
}
