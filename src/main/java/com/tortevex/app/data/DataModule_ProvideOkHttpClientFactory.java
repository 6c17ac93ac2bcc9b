/*
 * Builds the OkHttpClient by resolving the cache directory, HTTP logging interceptor and curl
 * logger interceptor and passing them to DataModule.provideOkHttpClient. All three are resolved
 * even in production, where the module attaches neither interceptor. Building a client therefore
 * always obtains a cache directory and both interceptors. Every get() repeats the whole chain, and
 * this class keeps no client.
 */
package com.tortevex.app.data;

import com.grapesnberries.curllogger.CurlLoggerInterceptor;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DataModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final DataModule module;

  private final Provider<File> httpCacheDirProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<CurlLoggerInterceptor> curlLoggerInterceptorProvider;

  public DataModule_ProvideOkHttpClientFactory(DataModule module,
      Provider<File> httpCacheDirProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<CurlLoggerInterceptor> curlLoggerInterceptorProvider) {
    this.module = module;
    this.httpCacheDirProvider = httpCacheDirProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.curlLoggerInterceptorProvider = curlLoggerInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Resolution follows the module's parameter order. A missing cache directory therefore fails
    // on the first provider call, before either interceptor is requested.
    OkHttpClient provided =
        module.provideOkHttpClient(
            httpCacheDirProvider.get(),
            loggingInterceptorProvider.get(),
            curlLoggerInterceptorProvider.get());
    // A null client from the module is rejected here with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(DataModule module,
      Provider<File> httpCacheDirProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<CurlLoggerInterceptor> curlLoggerInterceptorProvider) {
    return new DataModule_ProvideOkHttpClientFactory(
        module, httpCacheDirProvider, loggingInterceptorProvider, curlLoggerInterceptorProvider);
  }
}
