/*
 * Assembles the Retrofit instance from four providers: the OkHttp client, the API base URL, the
 * converter factory and the call adapter factory. All four are handed to
 * DataModule.provideRetrofit. A failure in any provider, such as a null cache directory under the
 * client, propagates out of get() before the module method runs. Nothing is cached here, so each
 * get() asks for the client chain and builds a new Retrofit unless those providers are scoped.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DataModule_ProvideRetrofitFactory
    implements Factory<Retrofit> {
  private final DataModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<HttpUrl> apiUrlProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  public DataModule_ProvideRetrofitFactory(DataModule module,
      Provider<OkHttpClient> clientProvider, Provider<HttpUrl> apiUrlProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.apiUrlProvider = apiUrlProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    Retrofit provided =
        module.provideRetrofit(
            clientProvider.get(),
            apiUrlProvider.get(),
            converterFactoryProvider.get(),
            callAdapterFactoryProvider.get());
    // A null Retrofit from the module is rejected with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Retrofit> create(DataModule module,
      Provider<OkHttpClient> clientProvider, Provider<HttpUrl> apiUrlProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider) {
    return new DataModule_ProvideRetrofitFactory(
        module,
        clientProvider,
        apiUrlProvider,
        converterFactoryProvider,
        callAdapterFactoryProvider);
  }
}
