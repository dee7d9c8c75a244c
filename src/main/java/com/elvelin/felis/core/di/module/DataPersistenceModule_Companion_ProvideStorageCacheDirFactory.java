/*
 * Resolves a File for the storage cache by handing the current EnvironmentInfo from the provider
 * to the module companion method. Only the File reference is returned, and nothing here creates
 * the directory or checks it on disk.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class DataPersistenceModule_Companion_ProvideStorageCacheDirFactory implements Factory<File> {
  /**
   * Looked up again on every get(), so the File reflects whatever EnvironmentInfo the provider
   * supplies at that moment.
   */
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public DataPersistenceModule_Companion_ProvideStorageCacheDirFactory(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public File get() {
    return provideStorageCacheDir(environmentInfoProvider.get());
  }

  public static DataPersistenceModule_Companion_ProvideStorageCacheDirFactory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new DataPersistenceModule_Companion_ProvideStorageCacheDirFactory(environmentInfoProvider);
  }

  /**
   * If the module method returns null, NullPointerException is thrown here.
   */
  public static File provideStorageCacheDir(EnvironmentInfo environmentInfo) {
    return Preconditions.checkNotNullFromProvides(DataPersistenceModule.Companion.provideStorageCacheDir(environmentInfo));
  }
}
