/*
 * Makes a ChainObstructionsProvider from a list of ObstructionProvider objects that it takes from
 * an injected Provider.
 */
package com.elvelin.felis.ui.obstructions.provider;

import com.elvelin.felis.ui.obstructions.ObstructionProvider;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class ChainObstructionsProvider_Factory implements Factory<ChainObstructionsProvider> {
  private final Provider<List<ObstructionProvider>> providersProvider;

  public ChainObstructionsProvider_Factory(
      Provider<List<ObstructionProvider>> providersProvider) {
    this.providersProvider = providersProvider;
  }

  @Override
  public ChainObstructionsProvider get() {
    // Gets the list anew on each call, so each chain gets whatever list that provider returns at
    // that moment.
    return newInstance(providersProvider.get());
  }

  public static ChainObstructionsProvider_Factory create(
      Provider<List<ObstructionProvider>> providersProvider) {
    return new ChainObstructionsProvider_Factory(providersProvider);
  }

  public static ChainObstructionsProvider newInstance(List<ObstructionProvider> providers) {
    // Passes the list through as given; an empty list or repeated entries are not checked here.
    return new ChainObstructionsProvider(providers);
  }
}
