/*
 * Factory that obtains the ErrorStringsProvider from ApplicationModule.providerErrorStringProvider
 * on each get(). Each get() forwards to the module method, and a null return fails at once with a
 * NullPointerException. Any caching comes from the wrapper the component puts around it.
 */
package com.tortevex.app.di;

import com.tortevex.app.data.error.ErrorStringsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProviderErrorStringProviderFactory implements Factory<ErrorStringsProvider> {
  private final ApplicationModule module;

  public ApplicationModule_ProviderErrorStringProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ErrorStringsProvider get() {
    return Preconditions.checkNotNull(module.providerErrorStringProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ErrorStringsProvider> create(ApplicationModule module) {
    return new ApplicationModule_ProviderErrorStringProviderFactory(module);
  }
}
