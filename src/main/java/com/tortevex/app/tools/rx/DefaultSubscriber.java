package com.tortevex.app.tools.rx;

import rx.Subscriber;

/**
 * Default observer with automatic unsubscribe() call in onCompleted() and onError().
 * By default has simple handlers for onCompleted() and onError().
 */
public abstract class DefaultSubscriber<T> extends Subscriber<T> {

    /**
     * Called when the observable call completes successfully.
     * Automatically unsubscribe from observable and call special callback onCompletedReceived().
     */
    @Override
    public final void onCompleted() {
        // Releases the subscription before the hook runs, so the hook sees this subscriber already
        // unsubscribed.
        unsubscribe();
        onCompletedReceived();
    }

    /**
     * Called when an error occurs during observable call.
     * Automatically unsubscribe from observable and call special callback onErrorReceived().
     */
    @Override
    public final void onError(Throwable throwable) {
        unsubscribe();
        onErrorReceived(throwable);
    }

    /**
     * Empty by default handler of successful call.
     */
    public void onCompletedReceived() {
    }

    /**
     * Abstract handler of function call error.
     */
    public abstract void onErrorReceived(Throwable throwable);

}
