/*
 * Dagger factory that obtains the Retrofit converter factory from
 * DataModule.provideConverterFactory; each get() asks the module again, and create() wraps a
 * module instance.
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import retrofit2.Converter;

public final class DataModule_ProvideConverterFactoryFactory
    implements Factory<Converter.Factory> {
  private final DataModule module;

  public DataModule_ProvideConverterFactoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    Converter.Factory provided = module.provideConverterFactory();
    // Rejecting null here keeps a missing converter from reaching the Retrofit builder.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Converter.Factory> create(DataModule module) {
    return new DataModule_ProvideConverterFactoryFactory(module);
  }
}
