/*
 * Fills a PairedDevicesActivity's presenter and view fields from two providers. injectMembers
 * rejects a null activity with a NullPointerException and then assigns the presenter before the
 * view. The static injectPresenter and injectView each set one field and skip the null check.
 */
package com.tortevex.app.mvp.devices;

import com.tortevex.app.mvp.devices.presenter.PairedDevicesPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PairedDevicesActivity_MembersInjector implements MembersInjector<PairedDevicesActivity> {
  private final Provider<PairedDevicesPresenter> presenterProvider;

  private final Provider<PairedDevicesView> viewProvider;

  public PairedDevicesActivity_MembersInjector(Provider<PairedDevicesPresenter> presenterProvider, Provider<PairedDevicesView> viewProvider) {
    this.presenterProvider = presenterProvider;
    this.viewProvider = viewProvider;
  }

  public static MembersInjector<PairedDevicesActivity> create(Provider<PairedDevicesPresenter> presenterProvider, Provider<PairedDevicesView> viewProvider) {
    return new PairedDevicesActivity_MembersInjector(presenterProvider, viewProvider);
  }

  @Override
  public void injectMembers(PairedDevicesActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether the activity gets a shared or a new instance
    // depends on that provider.
    instance.presenter = presenterProvider.get();
    instance.view = viewProvider.get();
  }

  /**
   * Takes no null check, so a null activity fails on the field assignment.
   */
  public static void injectPresenter(PairedDevicesActivity instance, Provider<PairedDevicesPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectView(PairedDevicesActivity instance, Provider<PairedDevicesView> viewProvider) {
    instance.view = viewProvider.get();
  }
}
