/*
 * Builds AdSelectorRegistryImpl objects for Dagger by combining an AdSelectorFactory, a
 * StopConditionFactory and an AdSelectorProcessorFactory. When their providers are
 * AdSelectorFactory_Factory and AdSelectorProcessorFactory_Factory, those build the first and
 * third. get reads all three providers per call and forwards them to newInstance, which calls the
 * constructor, so every get yields a new registry.
 */
package com.elvelin.inventory.navidad.core.selection;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdSelectorRegistryImpl_Factory implements Factory<AdSelectorRegistryImpl> {
  private final Provider<AdSelectorFactory> adSelectorFactoryProvider;

  private final Provider<StopConditionFactory> stopConditionFactoryProvider;

  private final Provider<AdSelectorProcessorFactory> adSelectorProcessorFactoryProvider;

  public AdSelectorRegistryImpl_Factory(Provider<AdSelectorFactory> adSelectorFactoryProvider,
      Provider<StopConditionFactory> stopConditionFactoryProvider,
      Provider<AdSelectorProcessorFactory> adSelectorProcessorFactoryProvider) {
    this.adSelectorFactoryProvider = adSelectorFactoryProvider;
    this.stopConditionFactoryProvider = stopConditionFactoryProvider;
    this.adSelectorProcessorFactoryProvider = adSelectorProcessorFactoryProvider;
  }

  @Override
  public AdSelectorRegistryImpl get() {
    // Dependencies are resolved here rather than in the constructor, so building this factory does
    // not create the selector, stop-condition or processor factories until a registry is
    // requested.
    return newInstance(adSelectorFactoryProvider.get(), stopConditionFactoryProvider.get(), adSelectorProcessorFactoryProvider.get());
  }

  public static AdSelectorRegistryImpl_Factory create(
      Provider<AdSelectorFactory> adSelectorFactoryProvider,
      Provider<StopConditionFactory> stopConditionFactoryProvider,
      Provider<AdSelectorProcessorFactory> adSelectorProcessorFactoryProvider) {
    return new AdSelectorRegistryImpl_Factory(adSelectorFactoryProvider, stopConditionFactoryProvider, adSelectorProcessorFactoryProvider);
  }

  public static AdSelectorRegistryImpl newInstance(AdSelectorFactory adSelectorFactory,
      StopConditionFactory stopConditionFactory,
      AdSelectorProcessorFactory adSelectorProcessorFactory) {
    return new AdSelectorRegistryImpl(adSelectorFactory, stopConditionFactory, adSelectorProcessorFactory);
  }
}
