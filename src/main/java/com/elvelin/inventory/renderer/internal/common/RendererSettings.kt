/*
 * Holds the configuration for one renderer as an immutable data class. Every field has a default,
 * so callers set only what differs and can use copy to make variants.
 */
package com.elvelin.inventory.renderer.internal.common

import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.elvelin.inventory.renderer.internal.common.settings.OMSettings
import kotlin.time.Duration

/**
 * The two durations and orientation default to null, meaning no value is set. isIgnoreSafeArea is
 * nullable but defaults to false rather than null.
 */
internal data class RendererSettings(

    val enableClickAfter: Duration? = null,

    val showCloseButtonAfter: Duration? = null,

    val useInlineInstall: Boolean = true,

    val isSkipDialogEnabled: Boolean = true,

    val isIgnoreSafeArea: Boolean? = false,

    val preloadInBackground: Boolean = false,

    val userAgent: String = "",

    val isFullscreen: Boolean = false,

    val omSettings: OMSettings = OMSettings(),

    val backPressEnabled: Boolean = true,

    val orientation: RenderingOrientation? = null,
)
