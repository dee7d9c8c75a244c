/*
 * Supplies DeviceInfoImpl instances whose Context is handed over as a Lazy instead of being
 * resolved when the instance is built.
 */
package com.elvelin.felis.core.info;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoImpl_Factory implements Factory<DeviceInfoImpl> {
  private final Provider<Context> contextProvider;

  public DeviceInfoImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceInfoImpl get() {
    // DoubleCheck.lazy defers contextProvider.get() until the instance first reads the context and
    // then keeps returning that value. A new Lazy is made on each call, so no two instances share
    // a cached context.
    return newInstance(DoubleCheck.lazy(contextProvider));
  }

  public static DeviceInfoImpl_Factory create(Provider<Context> contextProvider) {
    return new DeviceInfoImpl_Factory(contextProvider);
  }

  public static DeviceInfoImpl newInstance(Lazy<Context> context) {
    return new DeviceInfoImpl(context);
  }
}
