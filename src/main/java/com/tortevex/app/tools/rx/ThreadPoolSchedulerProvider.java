/*
 * Runs subscription work on a scheduler backed by a single ThreadExecutor created with the
 * provider, and delivers results on the Android main thread.
 */
package com.tortevex.app.tools.rx;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThreadPoolSchedulerProvider implements SchedulerProvider {

    private final ThreadExecutor threadExecutor;

    public ThreadPoolSchedulerProvider() {
        threadExecutor = new ThreadExecutor();
    }

    @Override
    public Scheduler getObserveOnScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getSubscribeOnScheduler() {
        // Schedulers.from() builds a new Scheduler on each call, but all of them share the one
        // executor field.
        return Schedulers.from(threadExecutor);
    }
}
