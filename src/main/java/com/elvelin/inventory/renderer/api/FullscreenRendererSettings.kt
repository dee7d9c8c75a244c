/*
 * Options for FullscreenRenderer.load as a data class with defaults for every field; the close
 * button delay defaults to five seconds, and a null format or orientation leaves it unset.
 */
package com.elvelin.inventory.renderer.api

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public data class FullscreenRendererSettings public constructor(
	val format: RenderingFormat? = null,
	val showCloseButtonAfter: Duration = 5.toDuration(DurationUnit.SECONDS),
	val useInlineInstall: Boolean = true,
	val isSkipDialogEnabled: Boolean = false,
	val isOmRequired: Boolean = true,
	val orientation: RenderingOrientation? = null
)
