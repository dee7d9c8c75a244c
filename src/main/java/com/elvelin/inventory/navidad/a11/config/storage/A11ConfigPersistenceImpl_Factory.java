/*
 * Supplies A11ConfigPersistenceImpl to Dagger. Each get() reads an application Context and an
 * EnvironmentInfo from their providers and passes them, in that order, to newInstance, which calls
 * the constructor.
 */
package com.elvelin.inventory.navidad.a11.config.storage;

import android.content.Context;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11ConfigPersistenceImpl_Factory implements Factory<A11ConfigPersistenceImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public A11ConfigPersistenceImpl_Factory(Provider<Context> appContextProvider,
      Provider<EnvironmentInfo> environmentInfoProvider) {
    this.appContextProvider = appContextProvider;
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public A11ConfigPersistenceImpl get() {
    // There is no caching here: every get() yields a new persistence object. Any single-instance
    // rule must come from the binding that wraps this factory.
    return newInstance(appContextProvider.get(), environmentInfoProvider.get());
  }

  public static A11ConfigPersistenceImpl_Factory create(Provider<Context> appContextProvider,
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new A11ConfigPersistenceImpl_Factory(appContextProvider, environmentInfoProvider);
  }

  public static A11ConfigPersistenceImpl newInstance(Context appContext,
      EnvironmentInfo environmentInfo) {
    return new A11ConfigPersistenceImpl(appContext, environmentInfo);
  }
}
