/*
 * Produces RtbNotificationHandler objects, which take no constructor arguments. create() always
 * returns the one factory kept in InstanceHolder; the JVM initializes that class once, on first
 * access. Even so, get() builds a new handler on every call.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication;

import dagger.internal.Factory;

public final class RtbNotificationHandler_Factory implements Factory<RtbNotificationHandler> {
  @Override
  public RtbNotificationHandler get() {
    return newInstance();
  }

  public static RtbNotificationHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RtbNotificationHandler newInstance() {
    return new RtbNotificationHandler();
  }

  private static final class InstanceHolder {
    private static final RtbNotificationHandler_Factory INSTANCE = new RtbNotificationHandler_Factory();
  }
}
