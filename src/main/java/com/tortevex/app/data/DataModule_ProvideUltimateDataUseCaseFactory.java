/*
 * Produces a GetUltimateDataUseCase from the application repository, car info manager and
 * scheduler provider through DataModule.provideUltimateDataUseCase. Its inputs are the same three
 * types the car-data factory uses, so both use cases share one repository and scheduler provider
 * when those providers are scoped. Each get() resolves the providers again and calls the module
 * once.
 */
package com.tortevex.app.data;

import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.rx.SchedulerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataModule_ProvideUltimateDataUseCaseFactory
    implements Factory<GetUltimateDataUseCase> {
  private final DataModule module;

  private final Provider<ApplicationRepository> repositoryProvider;

  private final Provider<CarInfoManager> carInfoManagerProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public DataModule_ProvideUltimateDataUseCaseFactory(
      DataModule module,
      Provider<ApplicationRepository> repositoryProvider,
      Provider<CarInfoManager> carInfoManagerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.carInfoManagerProvider = carInfoManagerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public GetUltimateDataUseCase get() {
    // An exception from a provider, for example a null repository rejected by its own factory,
    // escapes before the module method is called.
    GetUltimateDataUseCase provided =
        module.provideUltimateDataUseCase(
            repositoryProvider.get(), carInfoManagerProvider.get(), schedulerProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GetUltimateDataUseCase> create(
      DataModule module,
      Provider<ApplicationRepository> repositoryProvider,
      Provider<CarInfoManager> carInfoManagerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new DataModule_ProvideUltimateDataUseCaseFactory(
        module, repositoryProvider, carInfoManagerProvider, schedulerProvider);
  }
}
