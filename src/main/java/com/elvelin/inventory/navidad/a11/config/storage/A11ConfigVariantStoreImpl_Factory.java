/*
 * Supplies A11ConfigVariantStoreImpl with deferred access to SharedPreferences. The preferences
 * provider is not called while the store is being built.
 */
package com.elvelin.inventory.navidad.a11.config.storage;

import android.content.SharedPreferences;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11ConfigVariantStoreImpl_Factory implements Factory<A11ConfigVariantStoreImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  public A11ConfigVariantStoreImpl_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public A11ConfigVariantStoreImpl get() {
    // DoubleCheck.lazy calls prefsProvider on the first Lazy.get() and caches that result for
    // later calls. Each new store gets its own Lazy.
    return newInstance(DoubleCheck.lazy(prefsProvider));
  }

  public static A11ConfigVariantStoreImpl_Factory create(
      Provider<SharedPreferences> prefsProvider) {
    return new A11ConfigVariantStoreImpl_Factory(prefsProvider);
  }

  public static A11ConfigVariantStoreImpl newInstance(Lazy<SharedPreferences> prefs) {
    return new A11ConfigVariantStoreImpl(prefs);
  }
}
