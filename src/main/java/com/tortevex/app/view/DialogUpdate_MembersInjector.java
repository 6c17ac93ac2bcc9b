/*
 * Fills the two use-case fields of a DialogUpdate from providers. injectMembers asks each provider
 * for a value on every call and rejects a null target with a NullPointerException. The two static
 * methods set one field each and do no null check.
 */
package com.tortevex.app.view;

import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DialogUpdate_MembersInjector implements MembersInjector<DialogUpdate> {
  private final Provider<GetCarDataUseCase> getCarDataUseCaseProvider;

  private final Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider;

  /**
   * Only stores the providers; nothing is requested from them until a field is injected.
   */
  public DialogUpdate_MembersInjector(
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    this.getCarDataUseCaseProvider = getCarDataUseCaseProvider;
    this.getUltimateDataUseCaseProvider = getUltimateDataUseCaseProvider;
  }

  public static MembersInjector<DialogUpdate> create(
      Provider<GetCarDataUseCase> getCarDataUseCaseProvider,
      Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    return new DialogUpdate_MembersInjector(
        getCarDataUseCaseProvider, getUltimateDataUseCaseProvider);
  }

  @Override
  public void injectMembers(DialogUpdate instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must stay visible to this class in DialogUpdate.
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
  }

  public static void injectGetCarDataUseCase(
      DialogUpdate instance, Provider<GetCarDataUseCase> getCarDataUseCaseProvider) {
    instance.getCarDataUseCase = getCarDataUseCaseProvider.get();
  }

  public static void injectGetUltimateDataUseCase(
      DialogUpdate instance, Provider<GetUltimateDataUseCase> getUltimateDataUseCaseProvider) {
    instance.getUltimateDataUseCase = getUltimateDataUseCaseProvider.get();
  }
}
