package com.tortevex.app.tools.usecase;

import com.tortevex.app.tools.rx.SchedulerProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Abstract class for new architecture.
 * This class is for use cases, that doesn't require params for call.
 *
 * @param <R> result object returned from the domain
 */
public abstract class VoidUseCase<R> extends DefaultUseCase<Void, R> {

    protected VoidUseCase(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Performs a call in any thread.
     * Should specify response scheduler with scheduler provider.
     *
     * @return observable with use case actions.
     */
    protected abstract Observable<R> buildUseCaseObservable();

    @Override
    protected Observable<R> buildUseCaseObservable(Void params) {
        // Bridges the parameterised builder to the no-argument one; params is always ignored.
        return buildUseCaseObservable();
    }

    /**
     * Executes use case with given subscriber.
     *
     * @param subscriber subscriber on observable.
     */
    public void execute(Subscriber<R> subscriber) {
        // A Subscriber is also an Observer, so this reuses the inherited execute().
        super.execute(null, subscriber);
    }

    /**
     * Aborts current subscription and executes new.
     * Usually don't need to restart the operation, but if it specially required - you can override
     * it in your use case.
     *
     * @param observer observer on observable.
     */
    public void executeWithRestart(Observer<R> observer) {
        // Resolves to the inherited two-argument executeWithRestart(), which by default just calls
        // execute().
        executeWithRestart(null, observer);
    }

}
