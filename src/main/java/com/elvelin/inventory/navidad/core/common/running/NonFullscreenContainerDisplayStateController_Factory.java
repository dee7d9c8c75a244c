/*
 * Creates NonFullscreenContainerDisplayStateController objects for an AdUnits value that the
 * caller supplies, so get takes the argument directly instead of reading a provider.
 * NonFullscreenContainerDisplayStateController_Factory_Impl wraps this class.
 */
package com.elvelin.inventory.navidad.core.common.running;

import com.elvelin.inventory.api.core.AdUnits;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NonFullscreenContainerDisplayStateController_Factory {
  public NonFullscreenContainerDisplayStateController_Factory() {
  }

  public NonFullscreenContainerDisplayStateController get(AdUnits adUnits) {
    return newInstance(adUnits);
  }

  // Each create returns a new factory, since it has no fields to share.
  public static NonFullscreenContainerDisplayStateController_Factory create() {
    return new NonFullscreenContainerDisplayStateController_Factory();
  }

  public static NonFullscreenContainerDisplayStateController newInstance(AdUnits adUnits) {
    return new NonFullscreenContainerDisplayStateController(adUnits);
  }
}
