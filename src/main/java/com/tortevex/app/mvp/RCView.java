/*
 * Contract for screens: teardown, error display, and access to the underlying Android View.
 */
package com.tortevex.app.mvp;

import android.support.annotation.NonNull;
import android.view.View;

public interface RCView {
    void onDestroy();

    void showError(@NonNull com.tortevex.app.error.Error error);

    View asView();
}
