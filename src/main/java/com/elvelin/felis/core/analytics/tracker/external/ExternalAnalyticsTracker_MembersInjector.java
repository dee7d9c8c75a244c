/*
 * Fills the four injected fields of an ExternalAnalyticsTracker that already exists: context,
 * coroutine scope, default dispatcher and repository. injectMembers pulls one value from each
 * provider and writes it through the static inject methods, which callers can also use alone to
 * set a single field. Nothing is constructed here, so the tracker must be created before
 * injection.
 */
package com.elvelin.felis.core.analytics.tracker.external;

import android.content.Context;

import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher;
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class ExternalAnalyticsTracker_MembersInjector implements MembersInjector<ExternalAnalyticsTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  private final Provider<ExternalAnalyticsTrackerRepository> repositoryProvider;

  public ExternalAnalyticsTracker_MembersInjector(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<ExternalAnalyticsTrackerRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ExternalAnalyticsTracker> create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<ExternalAnalyticsTrackerRepository> repositoryProvider) {
    return new ExternalAnalyticsTracker_MembersInjector(contextProvider, scopeProvider, defaultDispatcherProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ExternalAnalyticsTracker instance) {
    // Fields are set in this fixed order and each provider is queried once per call. Injecting the
    // same tracker twice replaces all four values with whatever the providers return at that time.
    injectContext(instance, contextProvider.get());
    injectScope(instance, scopeProvider.get());
    injectDefaultDispatcher(instance, defaultDispatcherProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectContext(ExternalAnalyticsTracker instance, Context context) {
    instance.context = context;
  }

  /**
   * The qualifier marks which CoroutineScope binding the scope provider must supply, keeping it
   * apart from other CoroutineScope bindings in the graph.
   */
  @DefaultCoroutineScope
  public static void injectScope(ExternalAnalyticsTracker instance, CoroutineScope scope) {
    instance.scope = scope;
  }

  /**
   * The qualifier works the same way for the dispatcher, selecting the default CoroutineDispatcher
   * binding from the dispatcher bindings.
   */
  @DefaultCoroutineDispatcher
  public static void injectDefaultDispatcher(ExternalAnalyticsTracker instance,
      CoroutineDispatcher defaultDispatcher) {
    instance.defaultDispatcher = defaultDispatcher;
  }

  public static void injectRepository(ExternalAnalyticsTracker instance,
      ExternalAnalyticsTrackerRepository repository) {
    instance.repository = repository;
  }
}
