/*
 * Supplies a File directory by passing the EnvironmentInfo fetched from the stored provider to
 * DataPersistenceModule.provideStorageCacheDir. The static method lets a caller that already holds
 * an EnvironmentInfo skip the provider, and both paths check the result.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class DataPersistenceModule_ProvideStorageCacheDirFactory implements Factory<File> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public DataPersistenceModule_ProvideStorageCacheDirFactory(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public File get() {
    return provideStorageCacheDir(environmentInfoProvider.get());
  }

  public static DataPersistenceModule_ProvideStorageCacheDirFactory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new DataPersistenceModule_ProvideStorageCacheDirFactory(environmentInfoProvider);
  }

  public static File provideStorageCacheDir(EnvironmentInfo environmentInfo) {
    // If the module returns a null directory, this throws NullPointerException instead of handing
    // null to consumers.
    return Preconditions.checkNotNullFromProvides(DataPersistenceModule.provideStorageCacheDir(environmentInfo));
  }
}
