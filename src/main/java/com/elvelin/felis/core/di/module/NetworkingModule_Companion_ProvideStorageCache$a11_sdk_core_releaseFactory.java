/*
 * Creates the StorageCache from a cache directory, StorageCacheMetadata and a CoroutineScope,
 * passing them to NetworkingModule.Companion. The metadata and scope are resolved as soon as get()
 * runs. The directory is instead wrapped so that its provider runs only when the Lazy is first
 * read.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.networking.cache.StorageCache;
import com.elvelin.felis.core.networking.cache.StorageCacheMetadata;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class NetworkingModule_Companion_ProvideStorageCache$a11_sdk_core_releaseFactory implements Factory<StorageCache> {
  private final Provider<File> dirProvider;

  private final Provider<StorageCacheMetadata> storageMetadataProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public NetworkingModule_Companion_ProvideStorageCache$a11_sdk_core_releaseFactory(Provider<File> dirProvider,
      Provider<StorageCacheMetadata> storageMetadataProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.dirProvider = dirProvider;
    this.storageMetadataProvider = storageMetadataProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public StorageCache get() {
    // DoubleCheck.lazy wraps the directory provider so it runs at most once, on the first
    // Lazy.get(), and that File is reused afterward. If the directory is never read, it is never
    // resolved. Each get() here makes a new Lazy, so the once-only rule holds for each
    // StorageCache, not across them.
    return provideStorageCache$a11_sdk_core_release(DoubleCheck.lazy(dirProvider), storageMetadataProvider.get(), scopeProvider.get());
  }

  public static NetworkingModule_Companion_ProvideStorageCache$a11_sdk_core_releaseFactory create(
      Provider<File> dirProvider, Provider<StorageCacheMetadata> storageMetadataProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new NetworkingModule_Companion_ProvideStorageCache$a11_sdk_core_releaseFactory(dirProvider, storageMetadataProvider, scopeProvider);
  }

  public static StorageCache provideStorageCache$a11_sdk_core_release(Lazy<File> dir,
      StorageCacheMetadata storageMetadata, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideStorageCache$a11_sdk_core_release(dir, storageMetadata, scope));
  }
}
