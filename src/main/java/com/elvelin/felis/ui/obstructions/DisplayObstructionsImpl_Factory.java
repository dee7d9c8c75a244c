/*
 * Builds DisplayObstructionsImpl from five inputs: the Activity, a CoroutineScope, a
 * CoroutineDispatcher, an AndroidApiObstructionsProvider and a general ObstructionProvider. Each
 * input comes from its own Provider. get() resolves all five and passes them to newInstance in
 * constructor order. The static newInstance can also be called directly with ready values, as the
 * display obstructions component does.
 */
package com.elvelin.felis.ui.obstructions;

import android.app.Activity;

import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class DisplayObstructionsImpl_Factory implements Factory<DisplayObstructionsImpl> {
  private final Provider<Activity> activityProvider;

  private final Provider<CoroutineScope> activityScopeProvider;

  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  private final Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider;

  /**
   * Typed as the ObstructionProvider interface, so any implementation fits. The display
   * obstructions component passes a ChainObstructionsProvider in this position.
   */
  private final Provider<ObstructionProvider> obstructionsProvider;

  public DisplayObstructionsImpl_Factory(Provider<Activity> activityProvider,
      Provider<CoroutineScope> activityScopeProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider,
      Provider<ObstructionProvider> obstructionsProvider) {
    this.activityProvider = activityProvider;
    this.activityScopeProvider = activityScopeProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.androidApiObstructionsProvider = androidApiObstructionsProvider;
    this.obstructionsProvider = obstructionsProvider;
  }

  @Override
  public DisplayObstructionsImpl get() {
    // All five providers are called on each get(), in constructor order, so each call builds a new
    // impl from whatever the providers return at that moment.
    return newInstance(activityProvider.get(), activityScopeProvider.get(), defaultDispatcherProvider.get(), androidApiObstructionsProvider.get(), obstructionsProvider.get());
  }

  public static DisplayObstructionsImpl_Factory create(Provider<Activity> activityProvider,
      Provider<CoroutineScope> activityScopeProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider,
      Provider<ObstructionProvider> obstructionsProvider) {
    return new DisplayObstructionsImpl_Factory(activityProvider, activityScopeProvider, defaultDispatcherProvider, androidApiObstructionsProvider, obstructionsProvider);
  }

  /**
   * Argument order must match the DisplayObstructionsImpl constructor. Swapping the two provider
   * arguments still compiles only if the types line up, so keep the order.
   */
  public static DisplayObstructionsImpl newInstance(Activity activity,
      CoroutineScope activityScope, CoroutineDispatcher defaultDispatcher,
      AndroidApiObstructionsProvider androidApiObstructionsProvider,
      ObstructionProvider obstructionsProvider) {
    return new DisplayObstructionsImpl(activity, activityScope, defaultDispatcher, androidApiObstructionsProvider, obstructionsProvider);
  }
}
