/*
 * Orientations that FullscreenRendererSettings can request; null leaves the orientation unset.
 */
package com.elvelin.inventory.renderer.api

public enum class RenderingOrientation {
	PORTRAIT,
	LANDSCAPE
}
