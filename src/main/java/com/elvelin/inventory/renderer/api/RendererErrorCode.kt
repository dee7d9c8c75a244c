/*
 * Reasons passed in RendererError when loading or showing cannot proceed.
 */
package com.elvelin.inventory.renderer.api

public enum class RendererErrorCode {
	NOT_LOADED,
	LOAD_FAILED,
	ALREADY_LOADING,
	ALREADY_LOADED,
	HOST_ACTIVITY_DESTROYED,
	SHOW_FAILED,
	ALREADY_SHOWN
}
