/*
 * Supplies an RtbNotificationHandler that needs no dependencies, delegating to
 * provideRtbNotificationHandler on CommonComponentsModule's Companion and null-checking the
 * result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonComponentsModule_Companion_ProvideRtbNotificationHandlerFactory implements Factory<RtbNotificationHandler> {
  @Override
  public RtbNotificationHandler get() {
    return provideRtbNotificationHandler();
  }

  public static CommonComponentsModule_Companion_ProvideRtbNotificationHandlerFactory create() {
    // The holder class is initialised only on first access, so every create call returns the one
    // shared factory, while get still calls the module method each time.
    return InstanceHolder.INSTANCE;
  }

  public static RtbNotificationHandler provideRtbNotificationHandler() {
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.Companion.provideRtbNotificationHandler());
  }

  private static final class InstanceHolder {
    private static final CommonComponentsModule_Companion_ProvideRtbNotificationHandlerFactory INSTANCE = new CommonComponentsModule_Companion_ProvideRtbNotificationHandlerFactory();
  }
}
