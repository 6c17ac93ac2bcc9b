/*
 * Sets the two use-case fields of an AutoUpdateManager from Dagger providers. The constructor or
 * create stores the providers; injectMembers, reached through the app component's inject, pulls
 * one instance from each provider and writes both fields, while each static helper sets a single
 * field.
 */
package com.tortevex.app.serverconnection;

import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoUpdateManager_MembersInjector implements MembersInjector<AutoUpdateManager> {
  private final Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider;
  private final Provider<GetCarDataUseCase> getCarDataUseCaseProvider;

  public AutoUpdateManager_MembersInjector(
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider,
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider) {
    this.getUltimateDataUseCaseProvider = getUltimateDataUseCaseProvider;
    this.getCarDataUseCaseProvider = getCarDataUseCaseProvider;
  }

  public static MembersInjector<AutoUpdateManager> create(
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider,
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider) {
    return new AutoUpdateManager_MembersInjector(
        getUltimateDataUseCaseProvider, getCarDataUseCaseProvider);
  }

  @Override
  public void injectMembers(AutoUpdateManager instance) {
    // A null target fails here with an explicit message rather than at the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get runs at injection time, so whether the instance is fresh or shared
    // depends on that provider's binding.
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
  }

  public static void injectGetUltimateDataUseCase(AutoUpdateManager instance,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
  }

  public static void injectGetCarDataUseCase(AutoUpdateManager instance,
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider) {
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
  }
}
