/*
 * Builds SharedPreferencesPriceDiscoveryStateStore objects for Dagger from an Android Context
 * provider. get reads the provider on each call and passes the context to newInstance, which calls
 * the constructor, so every get returns a fresh store.
 */
package com.elvelin.inventory.navidad.core.pricediscovery;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SharedPreferencesPriceDiscoveryStateStore_Factory implements Factory<SharedPreferencesPriceDiscoveryStateStore> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesPriceDiscoveryStateStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesPriceDiscoveryStateStore get() {
    return newInstance(contextProvider.get());
  }

  public static SharedPreferencesPriceDiscoveryStateStore_Factory create(
      Provider<Context> contextProvider) {
    return new SharedPreferencesPriceDiscoveryStateStore_Factory(contextProvider);
  }

  // This is the direct path: it takes a Context the caller already holds instead of a provider.
  public static SharedPreferencesPriceDiscoveryStateStore newInstance(Context context) {
    return new SharedPreferencesPriceDiscoveryStateStore(context);
  }
}
