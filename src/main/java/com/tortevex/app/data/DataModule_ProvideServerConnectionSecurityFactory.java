/*
 * Supplies ServerConnectionSecurity objects by calling DataModule.provideServerConnectionSecurity,
 * which constructs one with no arguments, on every get().
 */
package com.tortevex.app.data;

import com.tortevex.app.serverconnection.ServerConnectionSecurity;

import dagger.internal.Factory;

public final class DataModule_ProvideServerConnectionSecurityFactory
    implements Factory<ServerConnectionSecurity> {
  private final DataModule module;

  public DataModule_ProvideServerConnectionSecurityFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public ServerConnectionSecurity get() {
    ServerConnectionSecurity provided = module.provideServerConnectionSecurity();
    // Enforces the non-@Nullable contract: a null from the module becomes a NullPointerException
    // instead of reaching ApplicationRepositoryImpl.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ServerConnectionSecurity> create(DataModule module) {
    return new DataModule_ProvideServerConnectionSecurityFactory(module);
  }
}
