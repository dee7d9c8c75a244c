package com.elvelin.felis.ui.orientation

import android.content.Context
import androidx.lifecycle.LifecycleOwner

/**
 * Reports physical tilt of the device, separate from the display rotation.
 */
interface ScreenOrientationSensor {
  fun initOrientationEventListener(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    listener: OrientationListener
  )

  /**
   * Callbacks come only on a change of orientation, not on every sensor reading.
   */
  interface OrientationListener {
    /**
     * This method is called when the orientation changes meaning the device user physically tilted the device.
     *
     * @param orientation the new orientation of the device.
     */
    fun onOrientationChanged(orientation: Orientation)
  }
}
