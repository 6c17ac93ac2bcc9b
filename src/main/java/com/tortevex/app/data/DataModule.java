/*
 * Wires the app's network and data layer for Dagger. It provides a fixed API base URL, an OkHttp
 * client with a disk cache and timeouts, and a Retrofit instance that parses XML bodies through
 * SimpleXmlConverterFactory and adapts calls through RxErrorHandlingCallAdapterFactory. The client
 * and URL feed Retrofit, Retrofit builds ApplicationService, the service feeds
 * ApplicationRepositoryImpl, and that repository feeds both use cases. Every method is @Singleton,
 * so within one component each object is built once and shared. The Android context is the only
 * state the module holds.
 */
package com.tortevex.app.data;

import android.content.Context;

import com.grapesnberries.curllogger.CurlLoggerInterceptor;
import com.tortevex.app.BuildVariant;
import com.tortevex.app.data.error.ErrorStringsProvider;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.rx.SchedulerProvider;
import com.tortevex.app.tools.rx.ThreadPoolSchedulerProvider;

import dagger.Provides;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

@dagger.Module
public class DataModule {
    /**
     * Supplies the cache directory and is handed to both repository implementations.
     */
    private final Context appContext;

    public DataModule(final Context appContext) {
        this.appContext = appContext;
    }

    @Provides
    @Singleton
    public HttpUrl provideHttpUrl() {
        // provideRetrofit derives the Retrofit base URL from this value by appending a trailing
        // slash.
        return HttpUrl.parse("https://api.tuning-app.example/webservice");
    }

    @Provides
    @Singleton
    public File provideHttpCacheDir() {
        // http cache
        File cacheDir = appContext.getCacheDir();
        // When getCacheDir yields null, this method returns null, and the factory that calls it
        // turns that into a NullPointerException.
        if (cacheDir != null) {
            return new File(cacheDir, "HttpResponseCache");
        }
        return null;
    }

    @Provides
    @Singleton
    public HttpLoggingInterceptor provideLoggingInterceptor() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // Body-level logging applies only outside production. In production the interceptor keeps
        // OkHttp's default level and is not attached to the client anyway.
        if (!BuildVariant.isProduction()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        return loggingInterceptor;
    }

    @Provides
    @Singleton
    public CurlLoggerInterceptor provideCurlLoggerInterceptor() {
        return new CurlLoggerInterceptor();
    }

    @Provides
    @Singleton
    public CallAdapter.Factory provideCallAdapterFactory() {
        return RxErrorHandlingCallAdapterFactory.create();
    }

    @Provides
    @Singleton
    public Converter.Factory provideConverterFactory() {
        return SimpleXmlConverterFactory.create();
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(final File httpCacheDir, final HttpLoggingInterceptor loggingInterceptor,
                                            final CurlLoggerInterceptor curlLoggerInterceptor) {
        // The response cache lives in a HttpResponseCache subfolder of the app cache directory and
        // is sized by ApplicationApiConstants.CACHE_SIZE.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .cache(new Cache(httpCacheDir, ApplicationApiConstants.CACHE_SIZE)) // 10 MB
                .writeTimeout(ApplicationApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ApplicationApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);

        // Interceptors run in the order they are added, so the curl logger sees each request
        // before the body logger. Production builds get neither.
        if (!BuildVariant.isProduction()) {
            okHttpBuilder.addInterceptor(curlLoggerInterceptor)
                    .addInterceptor(loggingInterceptor);
        }

        return okHttpBuilder.build();
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(final OkHttpClient client, final HttpUrl apiUrl,
                                    final Converter.Factory converterFactory, final CallAdapter.Factory callAdapterFactory) {
        // Retrofit rejects a base URL that does not end in a slash, so "/" is appended. Relative
        // endpoint paths then resolve under /webservice/ instead of replacing that segment.
        return new Retrofit.Builder()
                .baseUrl(apiUrl + "/")
                .client(client)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .build();
    }

    @Provides
    @Singleton
    public ApplicationService provideApplicationService(final Retrofit retrofit) {
        return retrofit.create(ApplicationService.class);
    }

    @Provides
    @Singleton
    public ServerConnectionSecurity provideServerConnectionSecurity() {
        return new ServerConnectionSecurity();
    }

    @Provides
    @Singleton
    public ApplicationRepository provideApplicationRepository(final ConnectivityRepository connectivityRepository,
                                                              final ApplicationService applicationService,
                                                              final ErrorStringsProvider errorStringsProvider,
                                                              final ServerConnectionSecurity serverConnectionSecurity) {
        // The constructor takes the security object before the error strings provider, which is
        // the reverse of this method's parameter order.
        return new ApplicationRepositoryImpl(appContext, connectivityRepository, applicationService, serverConnectionSecurity,
                errorStringsProvider);
    }

    @Provides
    @Singleton
    public SchedulerProvider provideSchedulerProvider() {
        return new ThreadPoolSchedulerProvider();
    }

    @Provides
    @Singleton
    public GetCarDataUseCase provideGetCarDataUseCase(final ApplicationRepository applicationRepository,
                                                      final CarInfoManager carInfoManager, final SchedulerProvider schedulerProvider) {
        return new GetCarDataUseCase(applicationRepository, carInfoManager, schedulerProvider);
    }

    @Provides
    @Singleton
    public GetUltimateDataUseCase provideUltimateDataUseCase(final ApplicationRepository applicationRepository,
                                                             final CarInfoManager carInfoManager, final SchedulerProvider schedulerProvider) {
        return new GetUltimateDataUseCase(applicationRepository, carInfoManager, schedulerProvider);
    }

    @Provides
    @Singleton
    public ConnectivityRepository provideConnectivityRepository() {
        return new ConnectivityRepositoryImpl(appContext);
    }

}
