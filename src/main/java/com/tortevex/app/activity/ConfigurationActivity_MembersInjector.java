/*
 * Dagger members injector for `ConfigurationActivity`. It fills the activity's two use-case fields
 * from their providers. `injectMembers` sets both fields, and the static helpers set one field
 * each. A provider is queried afresh on every injection, so whether the same instance comes back
 * depends on how that provider is scoped.
 */
package com.tortevex.app.activity;

import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigurationActivity_MembersInjector implements MembersInjector<ConfigurationActivity> {
  private final Provider<GetCarDataUseCase> getCarDataUseCaseProvider;

  private final Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider;

  public ConfigurationActivity_MembersInjector(
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    this.getCarDataUseCaseProvider = getCarDataUseCaseProvider;
    this.getUltimateDataUseCaseProvider = getUltimateDataUseCaseProvider;
  }

  /**
   * Factory that Dagger uses to build the injector from the two providers.
   */
  public static MembersInjector<ConfigurationActivity> create(
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    return new ConfigurationActivity_MembersInjector(
        getCarDataUseCaseProvider, getUltimateDataUseCaseProvider);
  }

  @Override
  public void injectMembers(ConfigurationActivity instance) {
    // A null target is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
  }

  public static void injectGetCarDataUseCase(
      ConfigurationActivity instance, Provider<GetCarDataUseCase> getCarDataUseCaseProvider) {
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
  }

  public static void injectGetUltimateDataUseCase(
      ConfigurationActivity instance,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
  }
}
