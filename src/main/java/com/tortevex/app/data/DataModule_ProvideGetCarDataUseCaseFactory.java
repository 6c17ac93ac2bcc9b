/*
 * Produces a GetCarDataUseCase by resolving the application repository, car info manager and
 * scheduler provider and passing them to DataModule.provideGetCarDataUseCase. It matches the
 * ultimate-data factory in shape and differs only in the module method and result type. The module
 * is fixed at construction, while the providers are consulted again on every get().
 */
package com.tortevex.app.data;

import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.rx.SchedulerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataModule_ProvideGetCarDataUseCaseFactory
    implements Factory<GetCarDataUseCase> {
  private final DataModule module;

  private final Provider<ApplicationRepository> applicationRepositoryProvider;

  private final Provider<CarInfoManager> carInfoManagerProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public DataModule_ProvideGetCarDataUseCaseFactory(
      DataModule module,
      Provider<ApplicationRepository> applicationRepositoryProvider,
      Provider<CarInfoManager> carInfoManagerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationRepositoryProvider = applicationRepositoryProvider;
    this.carInfoManagerProvider = carInfoManagerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public GetCarDataUseCase get() {
    // Arguments go in the module's order: repository, car info manager, then scheduler provider. A
    // null result from the module is rejected with a NullPointerException below, and an exception
    // thrown by any provider escapes before the module method is reached.
    GetCarDataUseCase provided =
        module.provideGetCarDataUseCase(
            applicationRepositoryProvider.get(),
            carInfoManagerProvider.get(),
            schedulerProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static shortcut for the constructor that takes the same four arguments.
   */
  public static Factory<GetCarDataUseCase> create(
      DataModule module,
      Provider<ApplicationRepository> applicationRepositoryProvider,
      Provider<CarInfoManager> carInfoManagerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new DataModule_ProvideGetCarDataUseCaseFactory(
        module, applicationRepositoryProvider, carInfoManagerProvider, schedulerProvider);
  }
}
