/*
 * Hands out the CurlLoggerInterceptor from DataModule.provideCurlLoggerInterceptor. It calls the
 * module on every get() and throws a NullPointerException on a null result.
 */
package com.tortevex.app.data;

import com.grapesnberries.curllogger.CurlLoggerInterceptor;

import dagger.internal.Factory;

public final class DataModule_ProvideCurlLoggerInterceptorFactory
    implements Factory<CurlLoggerInterceptor> {
  private final DataModule module;

  public DataModule_ProvideCurlLoggerInterceptorFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public CurlLoggerInterceptor get() {
    // The module builds a new interceptor each time, and the OkHttp client attaches it only
    // outside production.
    CurlLoggerInterceptor provided = module.provideCurlLoggerInterceptor();
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CurlLoggerInterceptor> create(DataModule module) {
    return new DataModule_ProvideCurlLoggerInterceptorFactory(module);
  }
}
