/*
 * Builds ThreadStatisticsCollectorImpl objects from two providers, one for a ThreadIdentifier and
 * one for a CoroutineDispatcher. Each get() reads both providers and passes the values to
 * newInstance, which calls the constructor. Nothing is cached.
 */
package com.elvelin.felis.core.threadstatistics;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ThreadStatisticsCollectorImpl_Factory implements Factory<ThreadStatisticsCollectorImpl> {
  // If this is a ThreadIdentifier_Factory with no caching wrapper, each collector gets its own new
  // ThreadIdentifier, because that factory builds one per get().
  private final Provider<ThreadIdentifier> threadIdentifierProvider;

  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public ThreadStatisticsCollectorImpl_Factory(Provider<ThreadIdentifier> threadIdentifierProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.threadIdentifierProvider = threadIdentifierProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public ThreadStatisticsCollectorImpl get() {
    // The identifier is read before the dispatcher. Both are fetched on every call, so each
    // collector gets whatever those providers return at that moment.
    return newInstance(threadIdentifierProvider.get(), defaultDispatcherProvider.get());
  }

  public static ThreadStatisticsCollectorImpl_Factory create(
      Provider<ThreadIdentifier> threadIdentifierProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new ThreadStatisticsCollectorImpl_Factory(threadIdentifierProvider, defaultDispatcherProvider);
  }

  // Calls the constructor directly for callers that already hold both values.
  public static ThreadStatisticsCollectorImpl newInstance(ThreadIdentifier threadIdentifier,
      CoroutineDispatcher defaultDispatcher) {
    return new ThreadStatisticsCollectorImpl(threadIdentifier, defaultDispatcher);
  }
}
