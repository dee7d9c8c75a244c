/*
 * Ties one VAST full-screen ad to a unique id and a release flag. The registry finds the session
 * by that id, and observers collect isReleased to react once the ad has been closed.
 */
package com.elvelin.inventory.renderer.internal.vast.fullscreen

import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.vast.controller.VastController
import com.elvelin.inventory.renderer.internal.vast.events.VastEventReceiver
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Binds together what one VAST full-screen ad needs while [VastFullscreenRendererActivity] plays it:
 * the controller, the settings and the receiver of the renderer's events.
 *
 * A session is registered in [VastFullscreenAdSessionRegistry] before the activity is launched and
 * [release]d when the ad is closed; after that it must be removed from the registry.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
internal class VastFullscreenAdSession(
    val controller: VastController,
    val settings: RendererSettings,
    val receiver: VastEventReceiver,
) {
    /**
     * Unique identifier for this session, used for lookups inside the session registry.
     */
    val id = UUID.randomUUID().toString()

    /**
     * Starts false, and release only ever sets it to true, so the flag never goes back.
     */
    private val _isReleased = MutableStateFlow(false)

    /**
     * Becomes true on release; a collector that subscribes later still sees true at once.
     */
    fun isReleased(): StateFlow<Boolean> = _isReleased.asStateFlow()

    /**
     * Calling this more than once is harmless: the flag stays true.
     */
    fun release() {
        // StateFlow skips equal values, so a second release emits nothing new to collectors.
        _isReleased.value = true
    }
}
