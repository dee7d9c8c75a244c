/*
 * Callbacks have empty defaults, so implementers override only what they need; onClosed takes the
 * place of expand and collapse.
 */
package com.elvelin.inventory.renderer.api

public interface FullscreenRendererListener {

	public fun onLoaded() {}

	public fun onLoadFailed(error: RendererError) {}

	public fun onShown() {}

	public fun onShowFailed(error: RendererError) {}

	public fun onClicked() {}

	public fun onClosed() {}

	public fun onCompleted() {}
}
