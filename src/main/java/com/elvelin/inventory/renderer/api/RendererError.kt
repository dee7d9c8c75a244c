/*
 * Pairs an error code with an optional message and is delivered to the listeners' failure
 * callbacks.
 */
package com.elvelin.inventory.renderer.api

public data class RendererError(
	val code: RendererErrorCode,
	val message: String? = null
)
