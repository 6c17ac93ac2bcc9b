/*
 * Supplies the paired-devices view and presenter for the activity scope, using the activity handed
 * in at construction. The view is built around that activity, and the presenter is built from the
 * view plus a CarInfoManager taken from the parent graph.
 */
package com.tortevex.app.mvp.devices.di;

import com.tortevex.app.di.ActivityScope;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.app.mvp.devices.presenter.PairedDevicesPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;
import com.tortevex.app.mvp.devices.view.PairedDevicesViewImpl;
import com.tortevex.app.sharedprefs.CarInfoManager;

import dagger.Provides;

@dagger.Module
public class PairedDevicesModule {

    private PairedDevicesActivity activity;

    public PairedDevicesModule(PairedDevicesActivity activity) {
        this.activity = activity;
    }


    @Provides
    @ActivityScope
    PairedDevicesView providePairedDevicesView() {
        return new PairedDevicesViewImpl(activity);
    }


    @Provides
    @ActivityScope
    PairedDevicesPresenter providePairedDevicesPresenter(PairedDevicesView view, CarInfoManager carInfoManager) {
        return new PairedDevicesPresenter(view, carInfoManager);
    }

}
