/*
 * Builds a PairedDevicesView through the module's provide method on each get() call and throws a
 * NullPointerException if that method returns null. proxyProvidePairedDevicesView makes the same
 * call without the check.
 */
package com.tortevex.app.mvp.devices.di;

import com.tortevex.app.mvp.devices.view.PairedDevicesView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PairedDevicesModule_ProvidePairedDevicesViewFactory implements Factory<PairedDevicesView> {
  private final PairedDevicesModule module;

  public PairedDevicesModule_ProvidePairedDevicesViewFactory(PairedDevicesModule module) {
    this.module = module;
  }

  @Override
  public PairedDevicesView get() {
    return Preconditions.checkNotNull(
        module.providePairedDevicesView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PairedDevicesView> create(PairedDevicesModule module) {
    return new PairedDevicesModule_ProvidePairedDevicesViewFactory(module);
  }

  public static PairedDevicesView proxyProvidePairedDevicesView(PairedDevicesModule instance) {
    return instance.providePairedDevicesView();
  }
}
