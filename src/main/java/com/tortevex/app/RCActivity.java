package com.tortevex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortevex.app.mvp.RCPresenter;
import com.tortevex.app.mvp.RCView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the MVP screens: the subclass injects its view and presenter, the view becomes the
 * content and the presenter follows the activity's create and destroy.
 */
public abstract class RCActivity<V extends RCView> extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the fields that the next two calls return.
        setupActivityComponent();
        setContentView(createContentView().asView());
        // Runs before the first layout, so the view's pages find their data.
        getPresenter().onCreate();
    }

    @Override
    protected void onDestroy() {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected abstract void setupActivityComponent();

    protected abstract V createContentView();

    protected abstract RCPresenter getPresenter();
}
