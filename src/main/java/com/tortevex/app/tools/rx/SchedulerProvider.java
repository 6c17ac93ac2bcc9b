package com.tortevex.app.tools.rx;

import rx.Scheduler;

/**
 * Chooses the threads a use case works and reports on, so tests can swap in other schedulers.
 */
public interface SchedulerProvider {

    /**
     * Returns current scheduler for observeOn() Rx operator.
     * From this scheduler will be called the Subscriber's callbacks.
     *
     * @return Scheduler for observeOn() Rx operator.
     */
    Scheduler getObserveOnScheduler();

    /**
     * Returns current scheduler for subscribeOn() Rx operator.
     * On this scheduler will be subscribed to the observer.
     *
     * @return Scheduler for subscribeOn() Rx operator.
     */
    Scheduler getSubscribeOnScheduler();
}
