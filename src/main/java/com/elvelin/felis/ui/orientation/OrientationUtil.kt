/*
 * Works out screen orientation from display rotation, together with either the current
 * configuration or the full display size. getScreenNaturalOrientation finds the orientation the
 * device has at rotation 0. When the display is turned a quarter turn, it flips the configured
 * orientation. getScreenOrientation maps rotation to an Orientation, using whether width and
 * height match the rotation to pick between two mappings.
 */
package com.elvelin.felis.ui.orientation

import android.app.Activity
import android.content.Context
import android.content.Context.WINDOW_SERVICE
import android.content.res.Configuration
import android.view.Surface
import android.view.WindowManager
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize

object OrientationUtil {

  /**
   * Returns the natural orientation of the device as [Configuration.ORIENTATION_LANDSCAPE] or
   * [Configuration.ORIENTATION_PORTRAIT].
   */
  fun getScreenNaturalOrientation(context: Context): Int {
    val windowManager: WindowManager = context.getSystemService(WINDOW_SERVICE) as WindowManager
    val config = context.resources.configuration
    return when (windowManager.defaultDisplay.rotation) {
      // A quarter turn means the configuration is the opposite of the natural orientation, so a
      // display at ROTATION_90 that reports portrait is naturally landscape.
      Surface.ROTATION_90, Surface.ROTATION_270 -> {
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
          Configuration.ORIENTATION_LANDSCAPE
        } else {
          Configuration.ORIENTATION_PORTRAIT
        }
      }
      // At 0 or 180 degrees the configuration already matches the natural orientation, and any
      // value other than landscape counts as portrait.
      Surface.ROTATION_0, Surface.ROTATION_180 -> {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
          Configuration.ORIENTATION_LANDSCAPE
        } else {
          Configuration.ORIENTATION_PORTRAIT
        }
      }
      else -> {
        // Rotation values outside the four Surface constants default to portrait.
        Configuration.ORIENTATION_PORTRAIT
      }
    }
  }

  fun getScreenOrientation(activity: Activity): Orientation {
    val display = activity.getDisplayCompat()
    val size = display.getFullDisplaySize()
    val rotation = display.rotation
    // True when the display is tall at 0 or 180 degrees or wide at 90 or 270. A square size fails
    // both tests and goes to the second mapping.
    return if ((size.width < size.height &&
          (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
      (size.width > size.height &&
          (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
    ) {
      // Example: width 2400 and height 1080 at ROTATION_90 pass the test and yield
      // REVERSE_LANDSCAPE. Any other rotation value throws IllegalStateException.
      when (rotation) {
        Surface.ROTATION_0 -> Orientation.PORTRAIT
        Surface.ROTATION_90 -> Orientation.REVERSE_LANDSCAPE
        Surface.ROTATION_180 -> Orientation.REVERSE_PORTRAIT
        Surface.ROTATION_270 -> Orientation.LANDSCAPE
        else -> error("Invalid rotation")
      }
    } else {
      // The same rotations, shifted by a quarter turn, for a shape that does not match the
      // rotation: a wide display at ROTATION_0 yields REVERSE_LANDSCAPE.
      when (rotation) {
        Surface.ROTATION_0 -> Orientation.REVERSE_LANDSCAPE
        Surface.ROTATION_90 -> Orientation.REVERSE_PORTRAIT
        Surface.ROTATION_180 -> Orientation.LANDSCAPE
        Surface.ROTATION_270 -> Orientation.PORTRAIT
        else -> error("Invalid rotation")
      }
    }
  }

}
