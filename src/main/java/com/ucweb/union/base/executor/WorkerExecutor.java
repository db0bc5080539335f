package com.ucweb.union.base.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared background thread pool. Its threads are daemons, so they never keep the process alive.
 */
public final class WorkerExecutor {
    /**
     * A cached pool has no thread limit. Idle threads are reused and later dropped, and every
     * thread is named union-worker.
     */
    private static final Executor INSTANCE = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "union-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor getInstance() {
        return INSTANCE;
    }
}
