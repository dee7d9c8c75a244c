/*
 * Supplies a StopConditionFactory the same way as the Companion-based factory beside it, except
 * that it calls the static provideStopConditionFactory declared directly on
 * AdSelectionComponentsModule.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.selection.StopConditionFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdSelectionComponentsModule_ProvideStopConditionFactoryFactory implements Factory<StopConditionFactory> {
  private final Provider<AppLifecycleProvider> appLifecycleProvider;

  public AdSelectionComponentsModule_ProvideStopConditionFactoryFactory(
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    this.appLifecycleProvider = appLifecycleProvider;
  }

  @Override
  public StopConditionFactory get() {
    // Resolves the lifecycle dependency anew on each call and keeps no result, so every get
    // reaches the module method.
    return provideStopConditionFactory(appLifecycleProvider.get());
  }

  public static AdSelectionComponentsModule_ProvideStopConditionFactoryFactory create(
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    return new AdSelectionComponentsModule_ProvideStopConditionFactoryFactory(appLifecycleProvider);
  }

  public static StopConditionFactory provideStopConditionFactory(
      AppLifecycleProvider appLifecycleProvider) {
    // A null return from the module becomes a NullPointerException through
    // checkNotNullFromProvides, so get either yields a factory or fails.
    return Preconditions.checkNotNullFromProvides(AdSelectionComponentsModule.provideStopConditionFactory(appLifecycleProvider));
  }
}
