/*
 * Turns raw sensor angles from an OrientationEventListener into Orientation changes and forwards
 * them to a listener while a lifecycle is resumed. initOrientationEventListener must run first. It
 * reads the natural orientation once, builds the sensor listener and registers this object as an
 * observer, so that onResume enables updates and onPause disables them. Each angle is sorted into
 * a window around 0, 90, 180 or 270 degrees, with the mapping swapped on landscape-natural
 * devices. Angles between windows are ignored, and only a change from the last delivered
 * orientation reaches the listener.
 */
package com.elvelin.felis.ui.orientation

import android.content.Context
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.felis.base.logger.MarkerFactory
import com.elvelin.felis.base.utils.logger
import javax.inject.Inject

class ScreenOrientationSensorImpl @Inject constructor(

) : ScreenOrientationSensor, DefaultLifecycleObserver {

  /**
   * Set only by initOrientationEventListener; a lifecycle callback before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var orientationEventListener: OrientationEventListener

  override fun onResume(owner: LifecycleOwner) {
    orientationEventListener.enable()
  }

  override fun onPause(owner: LifecycleOwner) {
    orientationEventListener.disable()
  }

  override fun initOrientationEventListener(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    listener: ScreenOrientationSensor.OrientationListener
  ) {
    // Computed once here and captured by the sensor listener, so it is not re-read on later angle
    // updates.
    val isDeviceLandscape =
      OrientationUtil.getScreenNaturalOrientation(context) == Configuration.ORIENTATION_LANDSCAPE
    logger().info(
      LOG_MARKER,
      "Detected ${if (isDeviceLandscape) "LANDSCAPE" else "PORTRAIT"} as the natural orientation of the device"
    )
    orientationEventListener = object :
      OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {

      // Starts at PORTRAIT, so a first reading of PORTRAIT produces no callback: on a
      // portrait-natural device, an angle of 5 maps to PORTRAIT and is dropped.
      var lastOrientation = Orientation.PORTRAIT

      override fun onOrientationChanged(orientation: Int) {
        val newOrientation = getDeviceOrientation(isDeviceLandscape, orientation)
        // A null result, such as for 45 degrees or the listener's -1 unknown value, leaves
        // lastOrientation unchanged.
        if (newOrientation != null && lastOrientation != newOrientation) {
          lastOrientation = newOrientation
          listener.onOrientationChanged(newOrientation)
        }
      }
    }
    lifecycleOwner.lifecycle.addObserver(this)
  }

  /**
   * Example: an angle of 90 gives REVERSE_LANDSCAPE on a portrait-natural device and PORTRAIT on a
   * landscape-natural one.
   */
  private fun getDeviceOrientation(isDeviceLandscape: Boolean, angle: Int): Orientation? {
    return when {
      isLandscapeTilted(angle) -> {
        // Landscape
        if (isDeviceLandscape) {
          Orientation.PORTRAIT
        } else {
          Orientation.REVERSE_LANDSCAPE
        }
      }
      isReverseLandscapeTilted(angle) -> {
        // Reverse landscape
        if (isDeviceLandscape) {
          Orientation.REVERSE_PORTRAIT
        } else {
          Orientation.LANDSCAPE
        }
      }
      isPortraitTilted(angle) -> {
        // Portrait
        if (isDeviceLandscape) {
          Orientation.LANDSCAPE
        } else {
          Orientation.PORTRAIT
        }
      }
      isReversePortrait(angle) -> {
        // Reverse portrait
        if (isDeviceLandscape) {
          Orientation.REVERSE_LANDSCAPE
        } else {
          Orientation.REVERSE_PORTRAIT
        }
      }
      else -> {
        null // not handled
      }
    }
  }

  /**
   * Inclusive window from 75 to 105.
   */
  private fun isLandscapeTilted(orientation: Int): Boolean =
    NINETY_DEGREES - ORIENTATION_THRESHOLD <= orientation && NINETY_DEGREES + ORIENTATION_THRESHOLD >= orientation

  /**
   * Because && binds tighter than ||, this matches 0 to 15 or 344 to 359.
   */
  private fun isPortraitTilted(orientation: Int): Boolean =
    ZERO_DEGREES <= orientation && ZERO_DEGREES + ORIENTATION_THRESHOLD >= orientation || THREE_FIFTY_NINE_DEGREES - ORIENTATION_THRESHOLD <= orientation

  /**
   * Inclusive window from 255 to 285.
   */
  private fun isReverseLandscapeTilted(orientation: Int): Boolean =
    TWO_SEVENTY_DEGREES - ORIENTATION_THRESHOLD <= orientation && TWO_SEVENTY_DEGREES + ORIENTATION_THRESHOLD >= orientation

  /**
   * Inclusive window from 165 to 195.
   */
  private fun isReversePortrait(orientation: Int): Boolean =
    ONE_EIGHTY_DEGREES - ORIENTATION_THRESHOLD <= orientation && ONE_EIGHTY_DEGREES + ORIENTATION_THRESHOLD >= orientation

  companion object {
    private const val ORIENTATION_THRESHOLD = 15
    private const val NINETY_DEGREES = 90
    private const val ONE_EIGHTY_DEGREES = 180
    private const val THREE_FIFTY_NINE_DEGREES = 359
    private const val TWO_SEVENTY_DEGREES = 270
    private const val ZERO_DEGREES = 0
  }
}

/**
 * Marks the natural-orientation log line written during initialization.
 */
private val LOG_MARKER = MarkerFactory.getMarker("ScreenOrientationImpl")
