/*
 * Returns the network CoroutineDispatcher from the module companion and takes no inputs. create()
 * always hands back the one factory instance held by the nested holder class.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideNetworkDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideNetworkDispatcher();
  }

  public static CoroutinesModule_Companion_ProvideNetworkDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideNetworkDispatcher() {
    // A null dispatcher from the module method is rejected with a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideNetworkDispatcher());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_Companion_ProvideNetworkDispatcherFactory INSTANCE = new CoroutinesModule_Companion_ProvideNetworkDispatcherFactory();
  }
}
