/*
 * Supplies a Moshi instance from NetworkingModule.Companion with no dependencies. The Retrofit
 * factory below consumes a Moshi.
 */
package com.elvelin.felis.core.di.module;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    // Sharing the factory does not share the Moshi, because each call runs the module method
    // again.
    return provideMoshi$a11_sdk_core_release();
  }

  public static NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory create() {
    // Returns one shared factory, which the JVM creates when InstanceHolder is first initialized.
    // Repeated create() calls therefore allocate nothing.
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi$a11_sdk_core_release() {
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideMoshi$a11_sdk_core_release());
  }

  private static final class InstanceHolder {
    private static final NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory INSTANCE = new NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory();
  }
}
