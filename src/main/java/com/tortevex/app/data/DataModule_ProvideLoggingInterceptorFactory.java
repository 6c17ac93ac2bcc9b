/*
 * Dagger factory that yields the OkHttp logging interceptor from
 * DataModule.provideLoggingInterceptor; nothing is cached here, so each get() returns whatever the
 * module makes on that call.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import okhttp3.logging.HttpLoggingInterceptor;

public final class DataModule_ProvideLoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  private final DataModule module;

  public DataModule_ProvideLoggingInterceptorFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    HttpLoggingInterceptor provided = module.provideLoggingInterceptor();
    // A null interceptor triggers NullPointerException here instead of being added to the HTTP
    // client.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HttpLoggingInterceptor> create(DataModule module) {
    return new DataModule_ProvideLoggingInterceptorFactory(module);
  }
}
