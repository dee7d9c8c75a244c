/*
 * Reads device details from Build constants, system services and the resources of a lazily
 * provided Context. The Context is only resolved when a member that needs it is first read. Total
 * memory is computed once and cached. Screen, battery and WebView values are queried again on
 * every access, so they reflect current state.
 */
package com.elvelin.felis.core.info

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.view.Display
import androidx.webkit.WebViewCompat
import com.elvelin.felis.core.util.getDisplayCompat
import dagger.Lazy
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlin.math.max

private const val BATTERY_SCALE_FACTOR = 100f

private const val SYSTEM_NAME = "Android OS"

internal class DeviceInfoImpl @Inject constructor(
    private val context: Lazy<Context>,
) : DeviceInfo {
    /**
     * Total RAM in MiB, e.g. 4294967296 bytes / 1024 / 1024 = 4096.
     */
    override val totalMemory: Int by lazy {
        val activityManager = context.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        (memoryInfo.totalMem / 1024 / 1024).toInt()
    }

    override val manufacturer: String
        get() = Build.MANUFACTURER

    override val model: String
        get() = Build.MODEL

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val osSdk: Int
        get() = Build.VERSION.SDK_INT

    /**
     * Produces "Android OS <release> / API-<sdk> (<build id>/<incremental>)".
     */
    override val osFullVersion: String
        get() = "$SYSTEM_NAME ${Build.VERSION.RELEASE} / API-${Build.VERSION.SDK_INT} (${Build.ID}/${Build.VERSION.INCREMENTAL})"

    /**
     * First entry of SUPPORTED_ABIS, the device's most preferred ABI.
     */
    override val cpuAbi: String
        get() = Build.SUPPORTED_ABIS[0]

    /**
     * Ratio of the display's longest physical size to its longest real size.
     *
     * @return The scale factor, or 1 if the physical size is not larger than the real size.
     */
    override fun getApplicationUiScale(activity: Activity): Float {
        val display = activity.getDisplayCompat()
        val physicalSize = getLongestPhysicalSize(display)
        val realSize = getLongestRealSize(display)

        // Example: a physical size of 2880 and a real size of 2160 give 2880 / 2160 ≈ 1.333; an
        // equal or smaller physical size yields 1.
        return if (physicalSize > realSize) physicalSize.toFloat() / realSize else 1f
    }

    private fun getLongestRealSize(display: Display): Int {
        val point = Point()
        display.getRealSize(point)
        return max(point.x, point.y)
    }

    /**
     * Larger of the current display mode's physical width and height, in pixels.
     */
    private fun getLongestPhysicalSize(display: Display) = display.mode.physicalWidth.coerceAtLeast(display.mode.physicalHeight)

    override val screenProperties: ScreenProperties
        get() {
            val displayMetrics = context.get().resources.displayMetrics
            val config = context.get().resources.configuration
            // Keeps only the screen size class bits of screenLayout.
            val screenLayout = config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

            // Width and height are reported as in portrait: outside portrait they are swapped, so
            // metrics of 2400x1080 become width 1080 and height 2400.
            return if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ScreenProperties(
                    width = displayMetrics.widthPixels,
                    height = displayMetrics.heightPixels,
                    size = screenLayout,
                    dpi = displayMetrics.densityDpi,
                )
            } else {
                ScreenProperties(
                    width = displayMetrics.heightPixels,
                    height = displayMetrics.widthPixels,
                    size = screenLayout,
                    dpi = displayMetrics.densityDpi,
                )
            }
        }

    override val batteryInfo: BatteryInfo
        get() {
            val batteryActionIntent = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver registers nothing and just returns the last sticky battery intent,
            // which may be null.
            val intent = context.get().registerReceiver(null, batteryActionIntent)
            var batteryPercentage = 0f
            var isCharging = false

            intent?.apply {
                val level = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val chargingStatus = getIntExtra(BatteryManager.EXTRA_STATUS, -1)

                // Missing level or scale extras fall back to 0; otherwise, e.g., level 45 of scale
                // 50 gives 45 / 50 * 100 = 90.
                batteryPercentage = if (level == -1 || scale == -1) {
                    0f
                } else {
                    level.toFloat() / scale.toFloat() * BATTERY_SCALE_FACTOR
                }

                // A full battery also counts as charging.
                isCharging =
                    chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargingStatus == BatteryManager.BATTERY_STATUS_FULL
            }

            // With no battery intent, the result is level 0 and not charging.
            return BatteryInfo(level = batteryPercentage.roundToInt(), charging = isCharging)
        }

    /**
     * Null when no current WebView package is reported or that package has no version name.
     */
    override val webViewInfo: WebViewInfo?
        get() = WebViewCompat.getCurrentWebViewPackage(context.get())?.let {
            // Return null if we have no version name
            it.versionName?.run {
                WebViewInfo(
                    packageName = it.packageName,
                    version = it.versionName!!, // It can't be null, we have a check above
                )
            }
        }
}
