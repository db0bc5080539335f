/*
 * Runs submitted tasks one at a time, in submission order, on WorkerExecutor's threads: execute
 * queues a wrapper, each wrapper's finally starts the next, and active records whether one is
 * running. The shutdown and termination methods do nothing, so INSTANCE keeps accepting work.
 */
package com.ucweb.union.base.executor;

import com.ucweb.union.ads.SdkContext;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public final class SerialExecutor extends AbstractExecutorService {
    public static final SerialExecutor INSTANCE;

    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    /**
     * The wrapper currently handed to WorkerExecutor; null means the queue is idle. Read and
     * written under this object's lock.
     */
    private Runnable active;

    static {
        INSTANCE = new SerialExecutor();
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            WorkerExecutor.getInstance().execute(active);
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        // A null command still passes through and advances the queue; a thrown Throwable goes to
        // SdkContext.handleError and the finally still schedules the next task.
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    if (command != null) {
                        command.run();
                    }
                } catch (final Throwable t) {
                    SdkContext.handleError(t);
                } finally {
                    scheduleNext();
                }
            }
        });
        // Starts the queue only when idle; otherwise the running wrapper's finally picks this task
        // up.
        if (active == null) {
            scheduleNext();
        }
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public List<Runnable> shutdownNow() {
        return null;
    }
}
