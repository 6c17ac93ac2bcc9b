/*
 * Dagger factory that supplies Retrofit's call adapter factory by calling
 * DataModule.provideCallAdapterFactory on every get(), caching nothing itself; create() is the
 * static way to build it for a module.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import retrofit2.CallAdapter;

public final class DataModule_ProvideCallAdapterFactoryFactory
    implements Factory<CallAdapter.Factory> {
  private final DataModule module;

  public DataModule_ProvideCallAdapterFactoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public CallAdapter.Factory get() {
    CallAdapter.Factory provided = module.provideCallAdapterFactory();
    // A null from the module fails here at once rather than surfacing later inside Retrofit.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CallAdapter.Factory> create(DataModule module) {
    return new DataModule_ProvideCallAdapterFactoryFactory(module);
  }
}
