/*
 * Builds a ConnectivityRepository through DataModule.provideConnectivityRepository on every get().
 * It needs no input beyond the module and rejects a null result with a NullPointerException.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

public final class DataModule_ProvideConnectivityRepositoryFactory
    implements Factory<ConnectivityRepository> {
  private final DataModule module;

  public DataModule_ProvideConnectivityRepositoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityRepository get() {
    // Each call asks the module for a new ConnectivityRepositoryImpl, and this class caches
    // nothing.
    ConnectivityRepository provided = module.provideConnectivityRepository();
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConnectivityRepository> create(DataModule module) {
    return new DataModule_ProvideConnectivityRepositoryFactory(module);
  }
}
