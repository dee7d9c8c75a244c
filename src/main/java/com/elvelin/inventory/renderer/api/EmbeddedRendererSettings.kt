/*
 * Options for EmbeddedRenderer.load, where every field has a default; a null format leaves the
 * format unset.
 */
package com.elvelin.inventory.renderer.api

public data class EmbeddedRendererSettings(
	val format: RenderingFormat? = null,
	val useInlineInstall: Boolean = true,
	val isOmRequired: Boolean = true
)
