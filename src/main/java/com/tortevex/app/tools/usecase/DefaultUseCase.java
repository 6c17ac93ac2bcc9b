package com.tortevex.app.tools.usecase;

import com.tortevex.app.tools.rx.SchedulerProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Abstract class for new architecture
 *
 * @param <P> params for execution of changing data in the domain layer.
 * @param <R> result object returned from the domain
 */
public abstract class DefaultUseCase<P, R> {

    protected Subscription subscription = Subscriptions.empty();
    protected final SchedulerProvider schedulerProvider;

    protected DefaultUseCase(SchedulerProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Aborts current subscription and executes new.
     * Usually don't need to restart the operation, but if it specially required - you can override
     * it in your use case.
     *
     * @param params params for call.
     * @param observer    observer on observable.
     */
    public void executeWithRestart(P params, Observer<R> observer) {
        // execute() already cancels any running call, so by default this is an immediate restart.
        execute(params, observer);
    }

    /**
     * Unsubscribes current use case.
     */
    public void unsubscribe() {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Executes use case and processes it with given observer.
     *
     * @param params params for call.
     * @param observer    observer on observable.
     */
    public void execute(P params, Observer<R> observer) {
        // Cancels a call still in progress before the next one starts.
        unsubscribe();
        //Reset to an empty subscription before building the new observable.
        subscription = Subscriptions.empty();
        Observable<R> observable = this.buildUseCaseObservable(params);
        process(observable, observer);
    }

    /**
     * Performs a call in any thread.
     * Should specify response scheduler with scheduler provider.
     *
     * @param params given to use case params.
     * @return observable with use case actions.
     */
    protected abstract Observable<R> buildUseCaseObservable(P params);

    private void process(Observable<R> observable, Observer<R> observer) {
        // Without a provider, no threads are switched: the work and the callbacks run on the
        // subscribing thread.
        if (schedulerProvider != null) {
            observable = observable
                    .subscribeOn(schedulerProvider.getSubscribeOnScheduler())
                    .observeOn(schedulerProvider.getObserveOnScheduler());
        }
        subscription = observable.subscribe(observer);
    }

}
