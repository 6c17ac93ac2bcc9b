/*
 * Exposes the HTTP cache directory by calling DataModule.provideHttpCacheDir on each get().
 */
package com.tortevex.app.data;

import dagger.internal.Factory;

import java.io.File;

public final class DataModule_ProvideHttpCacheDirFactory
    implements Factory<File> {
  private final DataModule module;

  public DataModule_ProvideHttpCacheDirFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    File provided = module.provideHttpCacheDir();
    // The module returns null when the context has no cache directory. That null surfaces here as
    // a NullPointerException before any OkHttp client is built from it.
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<File> create(DataModule module) {
    return new DataModule_ProvideHttpCacheDirFactory(module);
  }
}
