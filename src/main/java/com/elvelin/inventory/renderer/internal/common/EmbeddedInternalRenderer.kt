/*
 * Declares the contract for an embedded renderer: load content into an activity, show it as an
 * optional View, cleanup, and expose its State.
 */
package com.elvelin.inventory.renderer.internal.common

import android.app.Activity
import android.view.View

interface EmbeddedInternalRenderer {

    enum class State { IDLE, LOADING, LOADED, SHOWN }

    fun load(activity: Activity, content: String)

    fun show(activity: Activity): View?

    fun cleanup()

    val state: State
}
