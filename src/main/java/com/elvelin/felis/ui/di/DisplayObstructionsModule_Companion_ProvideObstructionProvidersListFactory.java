/*
 * Supplies the ordered list of ObstructionProvider objects that a ChainObstructionsProvider walks.
 * The list comes from DisplayObstructionsModule.Companion, given a Config and three concrete
 * providers. It can be used as an injectable factory that pulls each input from its own Provider.
 * It can also be called directly through the static method, as the display obstructions component
 * does.
 */
package com.elvelin.felis.ui.di;

import com.elvelin.felis.core.config.Config;
import com.elvelin.felis.ui.obstructions.ObstructionProvider;
import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider;
import com.elvelin.felis.ui.obstructions.provider.DefaultObstructionsProvider;
import com.elvelin.felis.ui.obstructions.provider.ManufacturerObstructionsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DisplayObstructionsModule_Companion_ProvideObstructionProvidersListFactory implements Factory<List<ObstructionProvider>> {
  private final Provider<Config> configProvider;

  private final Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider;

  private final Provider<ManufacturerObstructionsProvider> manufacturerObstructionsProvider;

  private final Provider<DefaultObstructionsProvider> defaultObstructionsProvider;

  /**
   * Stores the four providers without calling them; nothing is resolved until get().
   */
  public DisplayObstructionsModule_Companion_ProvideObstructionProvidersListFactory(
      Provider<Config> configProvider,
      Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider,
      Provider<ManufacturerObstructionsProvider> manufacturerObstructionsProvider,
      Provider<DefaultObstructionsProvider> defaultObstructionsProvider) {
    this.configProvider = configProvider;
    this.androidApiObstructionsProvider = androidApiObstructionsProvider;
    this.manufacturerObstructionsProvider = manufacturerObstructionsProvider;
    this.defaultObstructionsProvider = defaultObstructionsProvider;
  }

  @Override
  public List<ObstructionProvider> get() {
    // Calls each of the four providers once per get(), in argument order, so unscoped providers
    // give new instances and a new list every time.
    return provideObstructionProvidersList(configProvider.get(), androidApiObstructionsProvider.get(), manufacturerObstructionsProvider.get(), defaultObstructionsProvider.get());
  }

  /**
   * Same as the constructor; kept static so callers can build the factory without naming its
   * constructor.
   */
  public static DisplayObstructionsModule_Companion_ProvideObstructionProvidersListFactory create(
      Provider<Config> configProvider,
      Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider,
      Provider<ManufacturerObstructionsProvider> manufacturerObstructionsProvider,
      Provider<DefaultObstructionsProvider> defaultObstructionsProvider) {
    return new DisplayObstructionsModule_Companion_ProvideObstructionProvidersListFactory(configProvider, androidApiObstructionsProvider, manufacturerObstructionsProvider, defaultObstructionsProvider);
  }

  /**
   * Entry point used without a factory instance, for example when the caller already holds the
   * Config and the three providers.
   */
  public static List<ObstructionProvider> provideObstructionProvidersList(Config config,
      AndroidApiObstructionsProvider androidApiObstructionsProvider,
      ManufacturerObstructionsProvider manufacturerObstructionsProvider,
      DefaultObstructionsProvider defaultObstructionsProvider) {
    // If the module method returns null, this throws a NullPointerException instead of handing
    // null to the chain.
    return Preconditions.checkNotNullFromProvides(DisplayObstructionsModule.Companion.provideObstructionProvidersList(config, androidApiObstructionsProvider, manufacturerObstructionsProvider, defaultObstructionsProvider));
  }
}
