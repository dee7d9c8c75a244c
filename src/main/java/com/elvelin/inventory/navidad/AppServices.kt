/*
 * Bundles the service instances used across the project and derives safe-area values for ad
 * placement from them. Both layout methods read the current mode from safeAreaService on every
 * call and branch on None, Manual or Auto. None yields NO_INSETS, Manual uses the values stored in
 * the mode, and Auto measures the given Activity. getAvailableBannerWidth subtracts the left and
 * right insets from a width chosen the same way.
 */
package com.elvelin.inventory.navidad

import android.app.Activity
import android.content.res.Resources
import android.os.Build

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaService
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaServiceImpl
import com.elvelin.inventory.navidad.a11.insets.NO_INSETS
import com.elvelin.inventory.navidad.a11.insets.detectSafeAreaInsets
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import com.elvelin.sirius.api.SafeAreaInsets
import com.elvelin.sirius.api.SafeAreaMode

/**
 * AppServices class with important services used for the project.
 * */
public class AppServices(
    val configService: A11ConfigService,
    val developmentModeService: A11DevelopmentModeService,
    val privacyService: A11PrivacyService,
    val persistenceService: PersistenceService,
    @Deprecated("Replace with .privacyService")
    val legislationService: LegislationService,
    val adProviderService: AdProviderService,
    val appContextService: AppContextService,
    val taskExecutorService: TaskExecutorService,
    val publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext,
    val lifecycleTelemetry: LifecycleTelemetryService,
    val safeAreaService: A11SafeAreaService = A11SafeAreaServiceImpl(),
) {
    /**
     * Reports the runtime simple class name of seven services; developmentModeService,
     * appContextService, taskExecutorService and safeAreaService are left out.
     */
    override fun toString(): String {
        return "AppService " +
                "[" +
                "A11ConfigService - ${configService.javaClass.simpleName}, " +
                "A11PrivacyService - ${privacyService.javaClass.simpleName}, " +
                "PublisherProvidedSignalsContext - ${publisherProvidedSignalsContext.javaClass.simpleName}, " +
                "PersistenceService - ${persistenceService.javaClass.simpleName}, " +
                "LegislationService - ${legislationService.javaClass.simpleName}, " +
                "AdProviderService - ${adProviderService.javaClass.simpleName}, " +
                "LifecycleTelemetryService - ${lifecycleTelemetry.javaClass.simpleName}" +
                "]"
    }

    /**
     * Manual insets are clamped per side so none is negative: left -8, top 24 gives left 0, top
     * 24. Auto delegates to detectSafeAreaInsets for the activity.
     */
    public fun getSafeAreaPositioningInsets(activity: Activity): SafeAreaInsets {
        return when (val m = safeAreaService.safeAreaMode.value) {
            SafeAreaMode.None -> NO_INSETS

            is SafeAreaMode.Manual -> {
                SafeAreaInsets(
                    left = m.insets.left.coerceAtLeast(0),
                    top = m.insets.top.coerceAtLeast(0),
                    right = m.insets.right.coerceAtLeast(0),
                    bottom = m.insets.bottom.coerceAtLeast(0),
                )
            }

            SafeAreaMode.Auto -> detectSafeAreaInsets(activity)
        }
    }

    /**
     * Gets the available screen width for a banner in Android pixels,
     * according to the current [safeAreaService] configuration.
     */
    public fun getAvailableBannerWidth(activity: Activity): Int {
        val screenWidthPx: Int
        val insets: SafeAreaInsets

        // System display metrics describe the whole display, not the activity's window; they are
        // used for None and as the Manual fallback.
        val displayMetrics = Resources.getSystem().displayMetrics
        when (val m = safeAreaService.safeAreaMode.value) {
            SafeAreaMode.None -> {
                screenWidthPx = displayMetrics.widthPixels
                insets = NO_INSETS
            }

            is SafeAreaMode.Manual -> {
                // A manual window width is used only when present and positive, so null, 0 or -1
                // falls back to the display width.
                screenWidthPx = m.window?.widthPx?.takeIf { it > 0 } ?: displayMetrics.widthPixels
                // These manual insets are not clamped as in getSafeAreaPositioningInsets, so a
                // negative side increases the result: 1080 wide with left -10 and right 20 gives
                // 1070.
                insets = m.insets
            }

            SafeAreaMode.Auto -> {
                insets = detectSafeAreaInsets(activity)
                screenWidthPx = windowWidthPx(activity)
            }
        }

        // For example, 1080 px wide with left 48 and right 48 leaves 984 px for the banner.
        return screenWidthPx - insets.left - insets.right
    }

    /**
     * On API 30 and later this is the current bounds of the activity's window, which can be
     * narrower than the display in multi-window; older versions use the full display width.
     */
    private fun windowWidthPx(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.width()
        } else {
            Resources.getSystem().displayMetrics.widthPixels
        }
    }
}
