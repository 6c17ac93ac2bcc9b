/*
 * SchedulerProvider that subscribes on the calling thread through Schedulers.immediate() and
 * delivers results on the Android main thread, so no background pool is involved.
 */
package com.tortevex.app.tools.rx;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MockSchedulerProvider implements SchedulerProvider {

    @Override
    public Scheduler getObserveOnScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getSubscribeOnScheduler() {
        return Schedulers.immediate();
    }
}
