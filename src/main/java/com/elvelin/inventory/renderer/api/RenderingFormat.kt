/*
 * Content formats that renderer settings can name; null leaves the format unset.
 */
package com.elvelin.inventory.renderer.api

public enum class RenderingFormat {
	VAST,
	MRAID
}
