/*
 * Builds a PairedDevicesPresenter by taking a view and a CarInfoManager from their providers and
 * passing both to the module's provide method. Every get() call repeats this and throws a
 * NullPointerException if the module returns null. create packages the module and the two
 * providers, while proxyProvidePairedDevicesPresenter calls the module directly with values the
 * caller already has and skips the null check.
 */
package com.tortevex.app.mvp.devices.di;

import com.tortevex.app.mvp.devices.presenter.PairedDevicesPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;
import com.tortevex.app.sharedprefs.CarInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PairedDevicesModule_ProvidePairedDevicesPresenterFactory implements Factory<PairedDevicesPresenter> {
  private final PairedDevicesModule module;

  private final Provider<PairedDevicesView> viewProvider;

  private final Provider<CarInfoManager> carInfoManagerProvider;

  public PairedDevicesModule_ProvidePairedDevicesPresenterFactory(PairedDevicesModule module, Provider<PairedDevicesView> viewProvider, Provider<CarInfoManager> carInfoManagerProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.carInfoManagerProvider = carInfoManagerProvider;
  }

  @Override
  public PairedDevicesPresenter get() {
    // The view is resolved before the CarInfoManager, following the argument order.
    return Preconditions.checkNotNull(
        module.providePairedDevicesPresenter(viewProvider.get(), carInfoManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PairedDevicesPresenter> create(PairedDevicesModule module, Provider<PairedDevicesView> viewProvider, Provider<CarInfoManager> carInfoManagerProvider) {
    return new PairedDevicesModule_ProvidePairedDevicesPresenterFactory(module, viewProvider, carInfoManagerProvider);
  }

  /**
   * Returns whatever the module returns, with no null check.
   */
  public static PairedDevicesPresenter proxyProvidePairedDevicesPresenter(PairedDevicesModule instance, PairedDevicesView view, CarInfoManager carInfoManager) {
    return instance.providePairedDevicesPresenter(view, carInfoManager);
  }
}
