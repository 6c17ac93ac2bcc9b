package com.tortevex.app.tools.rx;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the use cases' work on a small fixed pool of background threads.
 */
public class ThreadExecutor implements Executor {

    private static final int POOL_SIZE = 3;

    private final ExecutorService executorService;

    public ThreadExecutor() {
        executorService = Executors.newFixedThreadPool(POOL_SIZE, new BackgroundThreadFactory());
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * Names the threads and makes them daemons, so an idle pool never keeps the process alive.
     */
    private static class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "rc_background_" + counter.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
