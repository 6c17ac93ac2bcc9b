/*
 * Turns the Retrofit instance into an ApplicationService by calling
 * DataModule.provideApplicationService on each get(). It fails with a NullPointerException if the
 * module returns null.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideApplicationServiceFactory
    implements Factory<ApplicationService> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideApplicationServiceFactory(
      DataModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApplicationService get() {
    // The Retrofit provider is read on every call, so any sharing of one Retrofit instance depends
    // on how that provider is scoped.
    ApplicationService provided = module.provideApplicationService(retrofitProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApplicationService> create(
      DataModule module, Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideApplicationServiceFactory(module, retrofitProvider);
  }
}
