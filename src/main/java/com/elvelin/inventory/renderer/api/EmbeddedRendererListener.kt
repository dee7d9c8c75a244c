/*
 * Every callback has an empty default body, so implementers override only the events they care
 * about.
 */
package com.elvelin.inventory.renderer.api

public interface EmbeddedRendererListener {

	public fun onLoaded() {}

	public fun onLoadFailed(error: RendererError) {}

	public fun onShown() {}

	public fun onShowFailed(error: RendererError) {}

	public fun onClicked() {}

	public fun onExpanded() {}

	public fun onCollapsed() {}

	public fun onCompleted() {}
}
