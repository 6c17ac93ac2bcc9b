/*
 * Supplies an ApplicationRepository to the graph. It pulls the connectivity repository, Retrofit
 * service, error strings provider and connection security object from their providers and passes
 * them to DataModule.provideApplicationRepository. Each get() resolves all four providers and
 * calls the module again, and nothing in this class keeps the result. The static create method and
 * the constructor are equivalent ways to build the factory.
 */
package com.tortevex.app.data;

import com.tortevex.app.data.error.ErrorStringsProvider;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataModule_ProvideApplicationRepositoryFactory
    implements Factory<ApplicationRepository> {
  private final DataModule module;

  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  private final Provider<ApplicationService> serviceProvider;

  private final Provider<ErrorStringsProvider> providerProvider;

  private final Provider<ServerConnectionSecurity> serverConnectionSecurityProvider;

  public DataModule_ProvideApplicationRepositoryFactory(DataModule module,
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<ApplicationService> serviceProvider,
      Provider<ErrorStringsProvider> providerProvider,
      Provider<ServerConnectionSecurity> serverConnectionSecurityProvider) {
    this.module = module;
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
    this.serviceProvider = serviceProvider;
    this.providerProvider = providerProvider;
    this.serverConnectionSecurityProvider = serverConnectionSecurityProvider;
  }

  @Override
  public ApplicationRepository get() {
    // Providers are resolved in the module method's parameter order: connectivity, service, error
    // strings, then security. An exception from any of them escapes before the module runs.
    ApplicationRepository provided =
        module.provideApplicationRepository(
            connectivityRepositoryProvider.get(),
            serviceProvider.get(),
            providerProvider.get(),
            serverConnectionSecurityProvider.get());
    // The module method is not marked @Nullable, so a null repository stops here with a
    // NullPointerException instead of reaching callers.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApplicationRepository> create(DataModule module,
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<ApplicationService> serviceProvider,
      Provider<ErrorStringsProvider> providerProvider,
      Provider<ServerConnectionSecurity> serverConnectionSecurityProvider) {
    return new DataModule_ProvideApplicationRepositoryFactory(
        module,
        connectivityRepositoryProvider,
        serviceProvider,
        providerProvider,
        serverConnectionSecurityProvider);
  }
}
