/*
 * Dagger factory that supplies the SchedulerProvider from DataModule.provideSchedulerProvider on
 * each get(); create() is the static constructor for a given module.
 */
package com.tortevex.app.data;

import com.tortevex.app.tools.rx.SchedulerProvider;

import dagger.internal.Factory;

public final class DataModule_ProvideSchedulerProviderFactory
    implements Factory<SchedulerProvider> {
  private final DataModule module;

  public DataModule_ProvideSchedulerProviderFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    SchedulerProvider provided = module.provideSchedulerProvider();
    // The null check turns a module returning null into an immediate NullPointerException at
    // injection.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SchedulerProvider> create(DataModule module) {
    return new DataModule_ProvideSchedulerProviderFactory(module);
  }
}
