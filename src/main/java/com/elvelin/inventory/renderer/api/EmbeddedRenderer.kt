/*
 * Contract for a renderer that loads a content string for an Activity, reports through a listener
 * and returns a nullable View from show.
 */
package com.elvelin.inventory.renderer.api

import android.app.Activity
import android.view.View

public interface EmbeddedRenderer {

	public fun load(
		content: String,
		activity: Activity,
		listener: EmbeddedRendererListener,
		settings: EmbeddedRendererSettings = EmbeddedRendererSettings()
	)

	public fun show(): View?

	public fun dispose()
}
