/*
 * Holds renderer options decoded from JSON under short keys and converts them into fullscreen or
 * embedded renderer settings. Absent keys take the defaults below. The converters combine these
 * stored flags with values supplied per ad.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import android.content.pm.ActivityInfo

import com.elvelin.inventory.renderer.api.EmbeddedRendererSettings
import com.elvelin.inventory.renderer.api.FullscreenRendererSettings
import com.elvelin.inventory.renderer.api.RenderingFormat
import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@JsonClass(generateAdapter = true)
data class AdapterRendererSettings(
    @Json(name = "sCBA") val showCloseButtonAfter: Duration? = 5.toDuration(DurationUnit.SECONDS),
    @Json(name = "uSO") val useInlineInstall: Boolean = true,
    @Json(name = "sVDE") val isSkipDialogEnabled: Boolean = true,
    @Json(name = "iSA") val isIgnoreSafeArea: Boolean? = false
) {
    /**
     * The skip dialog is enabled only when both the stored flag and isRewarded are true.
     * Orientation maps only the two ActivityInfo portrait and landscape constants. Any other
     * value, such as a sensor orientation, or null gives a null rendering orientation.
     */
    fun toFullScreenRendererSettings(
        format: RenderingFormat,
        isRewarded: Boolean,
        isOmRequired: Boolean,
        orientation: Int? = null
    ): FullscreenRendererSettings =
        FullscreenRendererSettings(
            format = format,
            showCloseButtonAfter = showCloseButtonAfter ?: 5.toDuration(DurationUnit.SECONDS),
            useInlineInstall = useInlineInstall,
            isSkipDialogEnabled = isSkipDialogEnabled && isRewarded,
            isOmRequired = isOmRequired,
            orientation = (if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) RenderingOrientation.PORTRAIT
            else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) RenderingOrientation.LANDSCAPE
            else null)
        )

    /**
     * Only the format, the inline-install flag and the OM flag carry over. The close delay and the
     * skip-dialog settings do not apply to embedded rendering.
     */
    fun toEmbeddedRendererSettings(
        format: RenderingFormat,
        isOmRequired: Boolean
    ): EmbeddedRendererSettings =
        EmbeddedRendererSettings(
            format = format,
            useInlineInstall = useInlineInstall,
            isOmRequired = isOmRequired
        )
}
