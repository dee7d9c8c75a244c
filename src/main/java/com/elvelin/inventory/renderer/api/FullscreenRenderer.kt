/*
 * Contract for a fullscreen renderer that loads content for an Activity with a listener; unlike
 * the embedded one, show returns nothing.
 */
package com.elvelin.inventory.renderer.api

import android.app.Activity

public interface FullscreenRenderer {

	public fun load(
		content: String,
		activity: Activity,
		listener: FullscreenRendererListener,
		settings: FullscreenRendererSettings = FullscreenRendererSettings()
	)

	public fun show()

	public fun dispose()
}
