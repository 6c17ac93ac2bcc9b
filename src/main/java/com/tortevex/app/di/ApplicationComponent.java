/*
 * Application-wide Dagger component assembled from ApplicationModule and DataModule, where the
 * Singleton scope makes scoped bindings live once per component instance. The inject methods fill
 * fields of objects it does not create itself, and plus opens a PairedDevicesComponent that can
 * also use this component's bindings.
 */
package com.tortevex.app.di;

import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.data.DataModule;
import com.tortevex.app.mvp.devices.di.PairedDevicesComponent;
import com.tortevex.app.mvp.devices.di.PairedDevicesModule;
import com.tortevex.app.serverconnection.AutoUpdateManager;
import com.tortevex.app.view.DialogUpdate;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class, DataModule.class})
public interface ApplicationComponent {

    PairedDevicesComponent plus(PairedDevicesModule pairedDevicesModule);

    void inject(ConfigurationActivity configurationActivity);

    void inject(AutoUpdateManager autoUpdateManager);

    void inject(DialogUpdate dialogUpdate);
}
