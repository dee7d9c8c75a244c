/*
 * Supplies an RtbNotificationHandler by calling the no-argument static
 * CommonComponentsModule.provideRtbNotificationHandler and rejecting a null result; the factory
 * keeps no state, so create hands out one shared instance.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonComponentsModule_ProvideRtbNotificationHandlerFactory implements Factory<RtbNotificationHandler> {
  @Override
  public RtbNotificationHandler get() {
    return provideRtbNotificationHandler();
  }

  public static CommonComponentsModule_ProvideRtbNotificationHandlerFactory create() {
    // The holder class is initialized, and its single instance created, the first time create
    // runs.
    return InstanceHolder.INSTANCE;
  }

  public static RtbNotificationHandler provideRtbNotificationHandler() {
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.provideRtbNotificationHandler());
  }

  private static final class InstanceHolder {
    private static final CommonComponentsModule_ProvideRtbNotificationHandlerFactory INSTANCE = new CommonComponentsModule_ProvideRtbNotificationHandlerFactory();
  }
}
