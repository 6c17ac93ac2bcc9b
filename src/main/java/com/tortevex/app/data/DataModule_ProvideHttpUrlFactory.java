/*
 * Dagger factory that hands out the base HttpUrl from DataModule.provideHttpUrl on every get();
 * create() builds one for a given module.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import okhttp3.HttpUrl;

public final class DataModule_ProvideHttpUrlFactory
    implements Factory<HttpUrl> {
  private final DataModule module;

  public DataModule_ProvideHttpUrlFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public HttpUrl get() {
    HttpUrl provided = module.provideHttpUrl();
    // Null is refused because the binding is not marked @Nullable.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HttpUrl> create(DataModule module) {
    return new DataModule_ProvideHttpUrlFactory(module);
  }
}
