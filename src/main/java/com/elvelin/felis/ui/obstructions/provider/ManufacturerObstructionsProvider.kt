/*
 * Reads display notch sizes through manufacturer-specific system hooks and turns them into one
 * rectangular obstruction in screen pixels. getObstructionAreas picks one getter by the reported
 * manufacturer string. Each getter first runs its own presence check, then gets a height and width
 * from reflection, system properties, resources or fixed values. It hands them to
 * calculateObstructionArea, which centers the rectangle on the edge the orientation puts the notch
 * against. No state is kept between calls, and reflection failures or zero sizes end as null
 * rather than an exception.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.orientation.Orientation
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Matched by exact, case-sensitive string equality against deviceInfo.manufacturer, so a value
 * with different capitalisation falls to the else branch.
 */
private const val MANUFACTURER_HUAWEI = "HUAWEI"
private const val MANUFACTURER_HONOR = "HONOR"
private const val MANUFACTURER_VIVO = "vivo"
private const val MANUFACTURER_OPPO = "OPPO"
private const val MANUFACTURER_XIAOMI = "Xiaomi"
private const val MANUFACTURER_SMARTISAN = "smartisan"

private const val SMARTISAN_NOTCH_HEIGHT = 82
private const val SMARTISAN_NOTCH_WIDTH = 104
/**
 * These notch sizes are in dp and are scaled to pixels with the screen density before use.
 */
private const val VIVO_NOTCH_WIDTH = 100
private const val VIVO_NOTCH_HEIGHT = 27

/**
 * Retrieves the display obstruction provided from manufacturer specific API.
 */
class ManufacturerObstructionsProvider @Inject constructor(
    private val environmentInfo: EnvironmentInfo
) : ObstructionProvider {

    override suspend fun getObstructionAreas(
        activity: Activity, orientation: Orientation
    ): List<ObstructionArea>? {
        // Two manufacturer values share the same reflective getter; an unknown manufacturer yields
        // null without any probing.
        val obstructionArea =
            when (environmentInfo.deviceInfo.manufacturer) {
                MANUFACTURER_HUAWEI -> getHuaweiDisplayObstruction(orientation, activity)
                MANUFACTURER_HONOR -> getHuaweiDisplayObstruction(orientation, activity)
                MANUFACTURER_XIAOMI -> getXiaomiDisplayObstruction(activity, orientation)
                MANUFACTURER_VIVO -> getVivoDisplayObstruction(activity, orientation)
                MANUFACTURER_OPPO -> getOppoDisplayObstruction(activity, orientation)
                MANUFACTURER_SMARTISAN -> getSmartisanDisplayObstruction(activity, orientation)
                else -> null
            }
        // Logs and wraps the area in a one-element list only on success; when no branch found an
        // obstruction, null is returned rather than an empty list.
        return obstructionArea?.let {
            logger().info(
                LOG_MARKER,
                "Display obstructions are retrieved from custom manufacturer API"
            )
            listOf(it)
        }
    }

    /**
     * Calls the static hasNotchInScreen of a class looked up by name; the class is passed as the
     * reflective receiver, which Java ignores for static methods. Any lookup or invocation error,
     * including a missing class, is logged and reported as no notch.
     */
    private fun hasHuaweiDisplayObstruction(activity: Activity): Boolean {
        return try {
            val huaweiUtilsClass =
                activity.classLoader.loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil")
            val hasNotch = huaweiUtilsClass.getMethod("hasNotchInScreen")
            hasNotch.invoke(huaweiUtilsClass) as Boolean
        } catch (ex: Throwable) {
            logger().error(LOG_MARKER, "Error while retrieving Huawei display obstructions", ex)
            false
        }
    }

    /**
     * Reads getNotchSize as an int array, using index 0 as width and index 1 as height. A short
     * array or any reflection error is swallowed and gives null, without the logging the presence
     * check does.
     */
    private fun getHuaweiDisplayObstruction(
        orientation: Orientation, activity: Activity
    ): ObstructionArea? {
        val hasDisplayObstruction = hasHuaweiDisplayObstruction(activity)

        if (!hasDisplayObstruction) {
            return null
        }

        return try {
            val huaweiUtilsClass =
                activity.classLoader.loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil")
            val obstructionSize =
                huaweiUtilsClass.getMethod("getNotchSize")
                    .invoke(huaweiUtilsClass) as IntArray
            calculateObstructionArea(
                activity, orientation, obstructionSize[1], obstructionSize[0])
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Asks a named system class whether either of two feature flags is supported. The second flag
     * is only queried when the first returns false, and any exception counts as unsupported.
     */
    private fun hasVivoDisplayObstruction(activity: Activity): Boolean {
        return try {
            val mFtFeatureClassName = "android.util.FtFeature"
            val mFtFeature =
                activity.applicationContext.classLoader.loadClass(mFtFeatureClassName)
            val mGetFeature = mFtFeature.getMethod("isFeatureSupport", Int::class.java)
            mGetFeature.invoke(mFtFeature, 0x00000008) as Boolean ||
                    mGetFeature.invoke(mFtFeature, 0x00000020) as Boolean
        } catch (ex: Throwable) {
            false
        }
    }

    private fun getVivoDisplayObstruction(
        activity: Activity, orientation: Orientation
    ): ObstructionArea? {
        val hasDisplayObstruction = hasVivoDisplayObstruction(activity)

        if (!hasDisplayObstruction) {
            return null
        }

        val displayMetrics = activity.resources.displayMetrics
        // Example: with density 3.0, the 27 by 100 dp notch becomes 81 by 300 pixels.
        return calculateObstructionArea(
            activity,
            orientation,
            displayMetrics.convertDpToPx(VIVO_NOTCH_HEIGHT.toFloat()),
            displayMetrics.convertDpToPx(VIVO_NOTCH_WIDTH.toFloat())
        )
    }

    /**
     * Rounds to the nearest pixel, so 27 dp at density 2.625 (70.875) becomes 71.
     */
    private fun DisplayMetrics.convertDpToPx(dp: Float): Int =
        (dp * density).roundToInt()

    /**
     * Presence is decided by a package manager system feature rather than reflection, and this
     * call is outside any try block.
     */
    private fun hasOppoDisplayObstruction(activity: Activity): Boolean {
        return activity.applicationContext.packageManager
            .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    private fun getOppoDisplayObstruction(
        activity: Activity, orientation: Orientation
    ): ObstructionArea? {
        val hasDisplayObstruction = hasOppoDisplayObstruction(activity)

        if (!hasDisplayObstruction) {
            return null
        }

        return try {
            val spClass = Class.forName("android.os.SystemProperties")
            val getMethod = spClass.getMethod("get", String::class.java)
            // Reads a system property string holding four integer coordinates separated by commas
            // or colons.
            val positionInfo = getMethod.invoke(
                spClass.newInstance(), "ro.oppo.screen.heteromorphism"
            ) as String
            val positions = IntArray(4)
            var index = 0
            // Trailing empty tokens are dropped and inner empty ones skipped, so each number fills
            // the next slot. A fifth number overflows the four-slot array and a non-numeric token
            // fails toInt; both are caught below and give null. Fewer than four numbers leave the
            // remaining slots at zero.
            positionInfo.split(Regex("[,:]"))
                .dropLastWhile { it.isEmpty() }
                .forEach {
                    if (!it.equals("", ignoreCase = true)) {
                        positions[index] = it.toInt()
                        index += 1
                    }
                }
            // The slots are read as left, top, right, bottom. For "10,0:210,80", positions become
            // [10, 0, 210, 80], giving width 200 and height 80.
            calculateObstructionArea(
                activity,
                orientation,
                obstructionHeight = positions[3] - positions[1],
                obstructionWidth = positions[2] - positions[0]
            )
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class with default 0.
     * Only the value 1 counts as a notch, and reflection errors count as none.
     */
    private fun hasXiaomiDisplayObstruction(): Boolean {
        return try {
            val systemPropClass = Class.forName("android.os.SystemProperties")
            val systemPropGetIntMethod =
                systemPropClass.getDeclaredMethod(
                    "getInt", String::class.java, Int::class.javaPrimitiveType)
            systemPropGetIntMethod.isAccessible = true
            systemPropGetIntMethod.invoke(null, "ro.miui.notch", 0) as Int == 1
        } catch (ex: Throwable) {
            false
        }
    }

    private fun getXiaomiDisplayObstruction(
        activity: Activity, orientation: Orientation
    ): ObstructionArea? {
        val hasDisplayObstruction = hasXiaomiDisplayObstruction()

        if (!hasDisplayObstruction) {
            return null
        }

        return try {
            var resourceWidth = 0
            var resourceHeight = 0
            // getIdentifier returns 0 when the platform has no such dimension resource, which is
            // why both ids must be positive before reading them.
            val heightResourceId =
                activity.resources.getIdentifier("notch_height", "dimen", "android")
            val widthResourceId =
                activity.resources.getIdentifier("notch_width", "dimen", "android")

            if (heightResourceId > 0 && widthResourceId > 0) {
                // getDimensionPixelSize already yields whole pixels, so no density scaling is
                // applied here.
                resourceHeight = activity.resources.getDimensionPixelSize(heightResourceId)
                resourceWidth = activity.resources.getDimensionPixelSize(widthResourceId)
            } else {
                // Without those resources, fixed pixel sizes are chosen by exact Build.MODEL
                // match; these values are not density scaled.
                when (Build.MODEL) {
                    "Redmi 6 Pro" -> {
                        resourceHeight = 89
                        resourceWidth = 352
                    }
                    "MI 8 Explorer Edition" -> {
                        resourceHeight = 89
                        resourceWidth = 560
                    }
                    "Mi 8" -> {
                        resourceHeight = 89
                        resourceWidth = 560
                    }
                    "MI 8 UD" -> {
                        resourceHeight = 89
                        resourceWidth = 560
                    }
                    "MI 8 SE" -> {
                        resourceHeight = 85
                        resourceWidth = 540
                    }
                    "MI8Lite" -> {
                        resourceHeight = 82
                        resourceWidth = 296
                    }
                    "POCO F1" -> {
                        resourceHeight = 86
                        resourceWidth = 588
                    }
                    else -> {
                        // Zero makes calculateObstructionArea return null, so unlisted models
                        // report no obstruction.
                        resourceHeight = 0
                        resourceWidth = 0
                    }
                }
            }
            calculateObstructionArea(
                activity, orientation, resourceHeight, resourceWidth
            )
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Same pattern as the other reflective checks: a feature flag is queried on a named class, and
     * any failure is treated as unsupported.
     */
    private fun hasSmartisanDisplayObstruction(activity: Activity): Boolean {
        return try {
            val mSmtFeatureUtilClass =
                activity.applicationContext.classLoader
                    .loadClass("smartisanos.api.DisplayUtilsSmt")
            val mGetFeature =
                mSmtFeatureUtilClass.getMethod("isFeatureSupport", Int::class.java)
            mGetFeature.invoke(mSmtFeatureUtilClass, 0x00000001) as Boolean
        } catch (ex: Throwable) {
            false
        }
    }

    private fun getSmartisanDisplayObstruction(
        activity: Activity, orientation: Orientation
    ): ObstructionArea? {
        val hasDisplayObstruction = hasSmartisanDisplayObstruction(activity)

        if (!hasDisplayObstruction) {
            return null
        }

        // Passes a fixed pixel size, 82 high and 104 wide, without density scaling.
        return calculateObstructionArea(activity, orientation, 82, 104)
    }

    /**
     * Height is the depth of the cutout away from the screen edge, and width is its extent along
     * that edge. The rectangle is centered along the edge by integer division, so an odd
     * difference rounds down. All four cases mark the area as not transparent.
     */
    private fun calculateObstructionArea(
        activity: Activity,
        orientation: Orientation,
        obstructionHeight: Int,
        obstructionWidth: Int
    ): ObstructionArea? {
        // A zero in either dimension means no usable size, and it is the shared way every getter
        // reports absence.
        if (obstructionHeight == 0 || obstructionWidth == 0) {
            return null
        }

        // The width and height from getFullDisplaySize are used directly in every orientation
        // branch below.
        val displaySize = activity.getDisplayCompat().getFullDisplaySize()

        return when (orientation) {
            // Example: width 1080 and a 560 by 89 notch give left 260, right 820, top 0, bottom
            // 89.
            Orientation.PORTRAIT -> {
                ObstructionArea(
                    left = (displaySize.width - obstructionWidth) / 2,
                    top = 0,
                    right = (displaySize.width + obstructionWidth) / 2,
                    bottom = obstructionHeight,
                    isTransparent = false
                )
            }
            // Same horizontal span as portrait, but the band sits against the bottom edge.
            Orientation.REVERSE_PORTRAIT -> {
                ObstructionArea(
                    left = (displaySize.width - obstructionWidth) / 2,
                    top = displaySize.height - obstructionHeight,
                    right = (displaySize.width + obstructionWidth) / 2,
                    bottom = displaySize.height,
                    isTransparent = false
                )
            }
            // In landscape the notch lies along a short side, so its width spans the vertical axis
            // and its height the horizontal one; here it sits against the left edge.
            Orientation.REVERSE_LANDSCAPE -> {
                ObstructionArea(
                    left = 0,
                    top = (displaySize.height - obstructionWidth) / 2,
                    right = obstructionHeight,
                    bottom = (displaySize.height + obstructionWidth) / 2,
                    isTransparent = false
                )
            }
            // Example: display 2248 by 1080 and a 560 by 89 notch give left 2159, right 2248, top
            // 260, bottom 820.
            Orientation.LANDSCAPE -> {
                ObstructionArea(
                    left = displaySize.width - obstructionHeight,
                    top = (displaySize.height - obstructionWidth) / 2,
                    right = displaySize.width,
                    bottom = (displaySize.height + obstructionWidth) / 2,
                    isTransparent = false
                )
            }
        }
    }
}
