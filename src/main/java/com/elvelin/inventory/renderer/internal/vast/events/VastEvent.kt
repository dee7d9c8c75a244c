/*
 * Lists the VAST lifecycle signals as one sealed set, so a `when` over them must be exhaustive;
 * only the two failure variants carry a RendererError.
 */
package com.elvelin.inventory.renderer.internal.vast.events

import com.elvelin.inventory.renderer.api.RendererError

internal sealed interface VastEvent {
    data object Loaded : VastEvent
    data object Shown : VastEvent
    data object Clicked : VastEvent
    data object Completed : VastEvent
    data object Closed : VastEvent

    data class LoadFailed(val error: RendererError) : VastEvent
    data class ShowFailed(val error: RendererError) : VastEvent
}
