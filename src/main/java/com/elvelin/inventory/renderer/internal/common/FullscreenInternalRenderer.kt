/*
 * Declares the contract for a fullscreen renderer: load content, show it in an activity without
 * returning a View, cleanup, and expose its State.
 */
package com.elvelin.inventory.renderer.internal.common

import android.app.Activity

interface FullscreenInternalRenderer {

    enum class State { IDLE, LOADING, LOADED, SHOWN }

    fun load(activity: Activity, content: String)

    fun show(activity: Activity)

    fun cleanup()

    val state: State
}
