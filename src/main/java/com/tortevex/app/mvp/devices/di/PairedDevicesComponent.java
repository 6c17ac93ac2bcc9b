/*
 * Activity-scoped Dagger subcomponent, built from PairedDevicesModule, that injects a
 * PairedDevicesActivity's fields.
 */
package com.tortevex.app.mvp.devices.di;

import com.tortevex.app.di.ActivityScope;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = PairedDevicesModule.class)
public interface PairedDevicesComponent {
    void inject(PairedDevicesActivity activity);

}
