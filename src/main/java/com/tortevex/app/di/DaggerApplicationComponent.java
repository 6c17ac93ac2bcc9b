/*
 * Wires the application's object graph: the Builder collects a DataModule and an
 * ApplicationModule, and the constructor turns their factory methods into provider chains linked
 * in dependency order, from the HTTP stack through Retrofit and the repository to the two use
 * cases. Every provider is wrapped in DoubleCheck, so each binding is built lazily on its first
 * get() and then reused for the life of this component. The inject methods pass those providers to
 * per-class members injectors. plus creates a subcomponent that shares the parent's CarInfoManager
 * provider while caching its own view and presenter.
 */
package com.tortevex.app.di;

import com.grapesnberries.curllogger.CurlLoggerInterceptor;
import com.tortevex.app.activity.ConfigurationActivity;
import com.tortevex.app.activity.ConfigurationActivity_MembersInjector;
import com.tortevex.app.data.ApplicationRepository;
import com.tortevex.app.data.ApplicationService;
import com.tortevex.app.data.ConnectivityRepository;
import com.tortevex.app.data.DataModule;
import com.tortevex.app.data.DataModule_ProvideApplicationRepositoryFactory;
import com.tortevex.app.data.DataModule_ProvideApplicationServiceFactory;
import com.tortevex.app.data.DataModule_ProvideCallAdapterFactoryFactory;
import com.tortevex.app.data.DataModule_ProvideConnectivityRepositoryFactory;
import com.tortevex.app.data.DataModule_ProvideConverterFactoryFactory;
import com.tortevex.app.data.DataModule_ProvideCurlLoggerInterceptorFactory;
import com.tortevex.app.data.DataModule_ProvideGetCarDataUseCaseFactory;
import com.tortevex.app.data.DataModule_ProvideHttpCacheDirFactory;
import com.tortevex.app.data.DataModule_ProvideHttpUrlFactory;
import com.tortevex.app.data.DataModule_ProvideLoggingInterceptorFactory;
import com.tortevex.app.data.DataModule_ProvideOkHttpClientFactory;
import com.tortevex.app.data.DataModule_ProvideRetrofitFactory;
import com.tortevex.app.data.DataModule_ProvideSchedulerProviderFactory;
import com.tortevex.app.data.DataModule_ProvideServerConnectionSecurityFactory;
import com.tortevex.app.data.DataModule_ProvideUltimateDataUseCaseFactory;
import com.tortevex.app.data.error.ErrorStringsProvider;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.app.mvp.devices.PairedDevicesActivity_MembersInjector;
import com.tortevex.app.mvp.devices.di.PairedDevicesComponent;
import com.tortevex.app.mvp.devices.di.PairedDevicesModule;
import com.tortevex.app.mvp.devices.di.PairedDevicesModule_ProvidePairedDevicesPresenterFactory;
import com.tortevex.app.mvp.devices.di.PairedDevicesModule_ProvidePairedDevicesViewFactory;
import com.tortevex.app.mvp.devices.presenter.PairedDevicesPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;
import com.tortevex.app.serverconnection.AutoUpdateManager;
import com.tortevex.app.serverconnection.AutoUpdateManager_MembersInjector;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.rx.SchedulerProvider;
import com.tortevex.app.view.DialogUpdate;
import com.tortevex.app.view.DialogUpdate_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Provider fields are assigned once by initialize and only read afterwards; each holds a
   * DoubleCheck wrapper, so repeated get() calls return one instance.
   */
  private Provider<ConnectivityRepository> provideConnectivityRepositoryProvider;

  private Provider<File> provideHttpCacheDirProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<CurlLoggerInterceptor> provideCurlLoggerInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<HttpUrl> provideHttpUrlProvider;

  private Provider<Converter.Factory> provideConverterFactoryProvider;

  private Provider<CallAdapter.Factory> provideCallAdapterFactoryProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApplicationService> provideApplicationServiceProvider;

  private Provider<ErrorStringsProvider> providerErrorStringProvider;

  private Provider<ServerConnectionSecurity> provideServerConnectionSecurityProvider;

  private Provider<ApplicationRepository> provideApplicationRepositoryProvider;

  private Provider<CarInfoManager> provideCarInfoManagerProvider;

  private Provider<SchedulerProvider> provideSchedulerProvider;

  private Provider<GetCarDataUseCase> provideGetCarDataUseCaseProvider;

  private Provider<GetUltimateDataUseCase> provideUltimateDataUseCaseProvider;

  /**
   * Members injectors are built once in initialize and reused by every inject call for their
   * target type.
   */
  private MembersInjector<ConfigurationActivity> configurationActivityMembersInjector;

  private MembersInjector<AutoUpdateManager> autoUpdateManagerMembersInjector;

  private MembersInjector<DialogUpdate> dialogUpdateMembersInjector;

  /**
   * Private, so an instance comes only from Builder.build, which has already verified both
   * modules.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider fields passed to it at this moment, so a
   * dependency must be assigned on an earlier line than the one that uses it, or the factory would
   * hold null. Only provider chains are created here; no module method runs until something calls
   * get().
   */
  private void initialize(final Builder builder) {

    this.provideConnectivityRepositoryProvider = DoubleCheck.provider(DataModule_ProvideConnectivityRepositoryFactory.create(builder.dataModule));

    this.provideHttpCacheDirProvider = DoubleCheck.provider(DataModule_ProvideHttpCacheDirFactory.create(builder.dataModule));

    this.provideLoggingInterceptorProvider = DoubleCheck.provider(DataModule_ProvideLoggingInterceptorFactory.create(builder.dataModule));

    this.provideCurlLoggerInterceptorProvider = DoubleCheck.provider(DataModule_ProvideCurlLoggerInterceptorFactory.create(builder.dataModule));

    // The client factory takes the cache directory and both logging interceptors; the single
    // cached client is then reused by everything reached through provideRetrofitProvider.
    this.provideOkHttpClientProvider = DoubleCheck.provider(DataModule_ProvideOkHttpClientFactory.create(builder.dataModule, provideHttpCacheDirProvider, provideLoggingInterceptorProvider, provideCurlLoggerInterceptorProvider));

    this.provideHttpUrlProvider = DoubleCheck.provider(DataModule_ProvideHttpUrlFactory.create(builder.dataModule));

    this.provideConverterFactoryProvider = DoubleCheck.provider(DataModule_ProvideConverterFactoryFactory.create(builder.dataModule));

    this.provideCallAdapterFactoryProvider = DoubleCheck.provider(DataModule_ProvideCallAdapterFactoryFactory.create(builder.dataModule));

    // Retrofit needs four providers, so the client, base URL, converter factory and call adapter
    // factory are all assigned above this line.
    this.provideRetrofitProvider = DoubleCheck.provider(DataModule_ProvideRetrofitFactory.create(builder.dataModule, provideOkHttpClientProvider, provideHttpUrlProvider, provideConverterFactoryProvider, provideCallAdapterFactoryProvider));

    this.provideApplicationServiceProvider = DoubleCheck.provider(DataModule_ProvideApplicationServiceFactory.create(builder.dataModule, provideRetrofitProvider));

    // Comes from ApplicationModule rather than DataModule, yet must be assigned before the
    // repository, whose factory takes it as an argument.
    this.providerErrorStringProvider = DoubleCheck.provider(ApplicationModule_ProviderErrorStringProviderFactory.create(builder.applicationModule));

    this.provideServerConnectionSecurityProvider = DoubleCheck.provider(DataModule_ProvideServerConnectionSecurityFactory.create(builder.dataModule));

    // The repository combines connectivity, the Retrofit service, error strings and server
    // connection security; being cached, its one instance is shared by both use cases below.
    this.provideApplicationRepositoryProvider = DoubleCheck.provider(DataModule_ProvideApplicationRepositoryFactory.create(builder.dataModule, provideConnectivityRepositoryProvider, provideApplicationServiceProvider, providerErrorStringProvider, provideServerConnectionSecurityProvider));

    this.provideCarInfoManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideCarInfoManagerFactory.create(builder.applicationModule));

    this.provideSchedulerProvider = DoubleCheck.provider(DataModule_ProvideSchedulerProviderFactory.create(builder.dataModule));

    // Both use cases receive the same repository, CarInfoManager and SchedulerProvider instances,
    // so any state kept in those is seen by either.
    this.provideGetCarDataUseCaseProvider = DoubleCheck.provider(DataModule_ProvideGetCarDataUseCaseFactory.create(builder.dataModule, provideApplicationRepositoryProvider, provideCarInfoManagerProvider, provideSchedulerProvider));

    this.provideUltimateDataUseCaseProvider = DoubleCheck.provider(DataModule_ProvideUltimateDataUseCaseFactory.create(builder.dataModule, provideApplicationRepositoryProvider, provideCarInfoManagerProvider, provideSchedulerProvider));

    // Injectors receive use case providers, not instances: a use case is created when the first
    // injection needs it, and every later injected object gets the same cached instance.
    this.configurationActivityMembersInjector = ConfigurationActivity_MembersInjector.create(provideGetCarDataUseCaseProvider, provideUltimateDataUseCaseProvider);

    this.autoUpdateManagerMembersInjector = AutoUpdateManager_MembersInjector.create(provideUltimateDataUseCaseProvider, provideGetCarDataUseCaseProvider);

    this.dialogUpdateMembersInjector = DialogUpdate_MembersInjector.create(provideGetCarDataUseCaseProvider, provideUltimateDataUseCaseProvider);
  }

  @Override
  public PairedDevicesComponent plus(PairedDevicesModule pairedDevicesModule) {
    return new PairedDevicesComponentImpl(pairedDevicesModule);
  }

  @Override
  public void inject(ConfigurationActivity configurationActivity) {
    configurationActivityMembersInjector.injectMembers(configurationActivity);
  }

  @Override
  public void inject(AutoUpdateManager autoUpdateManager) {
    autoUpdateManagerMembersInjector.injectMembers(autoUpdateManager);
  }

  @Override
  public void inject(DialogUpdate dialogUpdate) {
    dialogUpdateMembersInjector.injectMembers(dialogUpdate);
  }

  /**
   * Both modules are required: the setters reject null right away with a NullPointerException, and
   * build throws IllegalStateException naming the first missing module, checking DataModule before
   * ApplicationModule, so with neither set the message names DataModule.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private DataModule dataModule;

    private Builder() {
    }

    public ApplicationComponent build() {
      if (dataModule == null) {
        throw new IllegalStateException(DataModule.class.getCanonicalName() + " must be set");
      }
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }

  /**
   * Non-static inner class so that its initialize can read the enclosing component's
   * provideCarInfoManagerProvider; its own providers live as long as this subcomponent object.
   */
  private final class PairedDevicesComponentImpl implements PairedDevicesComponent {
    private final PairedDevicesModule pairedDevicesModule;

    private Provider<PairedDevicesView> providePairedDevicesViewProvider;

    private Provider<PairedDevicesPresenter> providePairedDevicesPresenterProvider;

    private MembersInjector<PairedDevicesActivity> pairedDevicesActivityMembersInjector;

    private PairedDevicesComponentImpl(PairedDevicesModule pairedDevicesModule) {
      // The module is checked for null before initialize, so a null module fails here instead of
      // on a later get().
      this.pairedDevicesModule = Preconditions.checkNotNull(pairedDevicesModule);
      initialize(pairedDevicesModule);
    }

    /**
     * The view provider is assigned first because the presenter factory captures it; with
     * DoubleCheck, the view handed to the presenter is the same object later injected into the
     * activity.
     */
    private void initialize(final PairedDevicesModule pairedDevicesModule) {

      this.providePairedDevicesViewProvider = DoubleCheck.provider(PairedDevicesModule_ProvidePairedDevicesViewFactory.create(pairedDevicesModule));

      this.providePairedDevicesPresenterProvider = DoubleCheck.provider(PairedDevicesModule_ProvidePairedDevicesPresenterFactory.create(pairedDevicesModule, providePairedDevicesViewProvider, provideCarInfoManagerProvider));

      this.pairedDevicesActivityMembersInjector = PairedDevicesActivity_MembersInjector.create(providePairedDevicesPresenterProvider, providePairedDevicesViewProvider);
    }

    @Override
    public void inject(PairedDevicesActivity pairedDevicesActivity) {
      pairedDevicesActivityMembersInjector.injectMembers(pairedDevicesActivity);
    }
  }
}
