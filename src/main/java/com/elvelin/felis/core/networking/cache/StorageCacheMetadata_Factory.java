/*
 * Supplies StorageCacheMetadata with a directory that is resolved lazily and a dispatcher that is
 * resolved right away. create() stores the two providers. get() wraps dirProvider with
 * DoubleCheck.lazy and passes the dispatcher value straight to newInstance.
 */
package com.elvelin.felis.core.networking.cache;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class StorageCacheMetadata_Factory implements Factory<StorageCacheMetadata> {
  private final Provider<File> dirProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public StorageCacheMetadata_Factory(Provider<File> dirProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dirProvider = dirProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public StorageCacheMetadata get() {
    // Building the metadata does not call dirProvider. It is called once, on the first Lazy.get()
    // inside the instance.
    return newInstance(DoubleCheck.lazy(dirProvider), dispatcherProvider.get());
  }

  public static StorageCacheMetadata_Factory create(Provider<File> dirProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new StorageCacheMetadata_Factory(dirProvider, dispatcherProvider);
  }

  public static StorageCacheMetadata newInstance(Lazy<File> dir,
      CoroutineDispatcher dispatcher) {
    return new StorageCacheMetadata(dir, dispatcher);
  }
}
