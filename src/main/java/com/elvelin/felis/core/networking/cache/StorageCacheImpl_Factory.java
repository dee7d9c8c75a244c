/*
 * Builds StorageCacheImpl from a directory, cache metadata, a coroutine scope and a size limit.
 * The directory is wrapped in a Lazy, so the File is resolved only when the cache first uses it.
 * The other three are resolved when get() runs.
 */
package com.elvelin.felis.core.networking.cache;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class StorageCacheImpl_Factory implements Factory<StorageCacheImpl> {
  private final Provider<File> dirProvider;

  private final Provider<StorageCacheMetadata> storageMetadataProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * The provider returns a boxed Long that get() unboxes into the long constructor parameter. A
   * provider that returns null therefore causes a NullPointerException.
   */
  private final Provider<Long> maxSizeProvider;

  public StorageCacheImpl_Factory(Provider<File> dirProvider,
      Provider<StorageCacheMetadata> storageMetadataProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Long> maxSizeProvider) {
    this.dirProvider = dirProvider;
    this.storageMetadataProvider = storageMetadataProvider;
    this.scopeProvider = scopeProvider;
    this.maxSizeProvider = maxSizeProvider;
  }

  @Override
  public StorageCacheImpl get() {
    // A new Lazy of the directory is made on each call, so each cache calls dirProvider on its own
    // first access. The arguments are resolved left to right after the wrapping.
    return newInstance(DoubleCheck.lazy(dirProvider), storageMetadataProvider.get(), scopeProvider.get(), maxSizeProvider.get());
  }

  public static StorageCacheImpl_Factory create(Provider<File> dirProvider,
      Provider<StorageCacheMetadata> storageMetadataProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Long> maxSizeProvider) {
    return new StorageCacheImpl_Factory(dirProvider, storageMetadataProvider, scopeProvider, maxSizeProvider);
  }

  public static StorageCacheImpl newInstance(Lazy<File> dir, StorageCacheMetadata storageMetadata,
      CoroutineScope scope, long maxSize) {
    return new StorageCacheImpl(dir, storageMetadata, scope, maxSize);
  }
}
