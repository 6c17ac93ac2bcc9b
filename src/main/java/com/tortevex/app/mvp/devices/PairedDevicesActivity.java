/*
 * Paired-devices screen that plugs an injected view and presenter into the RCActivity base.
 * setupActivityComponent adds a PairedDevicesModule bound to this activity to the application
 * component and injects both fields. createContentView and getPresenter only return those fields,
 * so they yield null until injection has run.
 */
package com.tortevex.app.mvp.devices;

import android.content.Context;
import android.content.Intent;

import com.tortevex.app.RCActivity;
import com.tortevex.app.RCApplication;
import com.tortevex.app.mvp.RCPresenter;
import com.tortevex.app.mvp.devices.di.PairedDevicesModule;
import com.tortevex.app.mvp.devices.presenter.PairedDevicesPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;

import javax.inject.Inject;

public class PairedDevicesActivity extends RCActivity<PairedDevicesView> {

    @Inject
    PairedDevicesView view;

    @Inject
    PairedDevicesPresenter presenter;

    @Override
    protected void setupActivityComponent() {
        RCApplication.get(this).getAppComponent().plus(
                new PairedDevicesModule(this)).inject(this);

    }

    @Override
    protected PairedDevicesView createContentView() {
        return view;
    }

    @Override
    protected RCPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // closing is left to the presenter
        presenter.closeView();
    }

    /**
     * Builds an explicit intent that targets this screen from the given context.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, PairedDevicesActivity.class);
    }
}
