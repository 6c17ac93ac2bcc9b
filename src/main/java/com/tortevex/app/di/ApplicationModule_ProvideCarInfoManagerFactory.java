/*
 * Factory that yields a CarInfoManager by calling provideCarInfoManager on the ApplicationModule
 * it holds. Through get() a null result is turned into a NullPointerException with a fixed
 * message. The static proxy method calls the same module method on whatever module it is given and
 * returns the result unchecked.
 */
package com.tortevex.app.di;

import com.tortevex.app.sharedprefs.CarInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideCarInfoManagerFactory implements Factory<CarInfoManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideCarInfoManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public CarInfoManager get() {
    return Preconditions.checkNotNull(module.provideCarInfoManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CarInfoManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideCarInfoManagerFactory(module);
  }

  /**
   * Unlike get(), this path performs no null check, so a null from the module is passed straight
   * back to the caller.
   */
  public static CarInfoManager proxyProvideCarInfoManager(ApplicationModule instance) {
    return instance.provideCarInfoManager();
  }
}
