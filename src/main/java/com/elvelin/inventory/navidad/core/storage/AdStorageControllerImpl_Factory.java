/*
 * Builds an AdStorageControllerImpl around a caller-supplied AdUnits. The instance method get and
 * the static newInstance both end in the same constructor call, so every call returns a new
 * controller.
 */
package com.elvelin.inventory.navidad.core.storage;

import com.elvelin.inventory.api.core.AdUnits;

public final class AdStorageControllerImpl_Factory {
  public AdStorageControllerImpl get(AdUnits units) {
    return newInstance(units);
  }

  public static AdStorageControllerImpl_Factory create() {
    return new AdStorageControllerImpl_Factory();
  }

  public static AdStorageControllerImpl newInstance(AdUnits units) {
    return new AdStorageControllerImpl(units);
  }
}
