/*
 * Lifecycle contract for presenters, with one hook for creation and one for teardown.
 */
package com.tortevex.app.mvp;

public interface RCPresenter {
    void onCreate();

    void onDestroy();

}
