package com.elvelin.inventory.navidad.core.adapters

import android.content.Context

/**
 * Both methods have empty default bodies, so implementers override only the ones their network
 * supports.
 */
interface Debuggable {
  /**
   * Open networks debug menu from the current context
   */
  fun openDebugMenu(context: Context) {}

  /**
   * Sets test mode for networks
   */
  fun setTestMode(context: Context) {}
}
