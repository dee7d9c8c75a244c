/*
 * Supplies a StopConditionFactory by taking the AppLifecycleProvider from its provider on each get
 * and passing it to provideStopConditionFactory on AdSelectionComponentsModule's Companion, whose
 * result must not be null.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.selection.StopConditionFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdSelectionComponentsModule_Companion_ProvideStopConditionFactoryFactory implements Factory<StopConditionFactory> {
  private final Provider<AppLifecycleProvider> appLifecycleProvider;

  public AdSelectionComponentsModule_Companion_ProvideStopConditionFactoryFactory(
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    this.appLifecycleProvider = appLifecycleProvider;
  }

  @Override
  public StopConditionFactory get() {
    // The lifecycle dependency is resolved again on every call and no StopConditionFactory is kept
    // between calls, so repeated calls run the module method each time and return whatever it
    // builds.
    return provideStopConditionFactory(appLifecycleProvider.get());
  }

  public static AdSelectionComponentsModule_Companion_ProvideStopConditionFactoryFactory create(
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    return new AdSelectionComponentsModule_Companion_ProvideStopConditionFactoryFactory(appLifecycleProvider);
  }

  public static StopConditionFactory provideStopConditionFactory(
      AppLifecycleProvider appLifecycleProvider) {
    return Preconditions.checkNotNullFromProvides(AdSelectionComponentsModule.Companion.provideStopConditionFactory(appLifecycleProvider));
  }
}
