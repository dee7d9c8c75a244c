/*
 * Builds MrecAdContainerChoreographer instances from an AdUnits given at call time. It holds no
 * state and takes no injected dependencies, so create just returns a new empty factory.
 */
package com.elvelin.inventory.navidad.ads.mrec.ui;

import com.elvelin.inventory.api.core.AdUnits;

public final class MrecAdContainerChoreographer_Factory {
  public MrecAdContainerChoreographer_Factory() {
  }

  public MrecAdContainerChoreographer get(AdUnits adUnits) {
    return newInstance(adUnits);
  }

  public static MrecAdContainerChoreographer_Factory create() {
    return new MrecAdContainerChoreographer_Factory();
  }

  public static MrecAdContainerChoreographer newInstance(AdUnits adUnits) {
    return new MrecAdContainerChoreographer(adUnits);
  }
}
