/*
 * Events an MRAID ad reports during its life, such as load and show results, reward, click, close,
 * expand and custom close; the two failure cases carry a RendererError.
 */
package com.elvelin.inventory.renderer.internal.mraid.events

import com.elvelin.inventory.renderer.api.RendererError

internal sealed interface MraidEvent {
    data object OnRewardReceived : MraidEvent

    data object Loaded : MraidEvent

    data class LoadFailed(
        val error: RendererError
    ) : MraidEvent

    data class ShowFailed(
        val error: RendererError
    ) : MraidEvent

    data object Shown : MraidEvent

    data object Closed : MraidEvent

    data object Clicked : MraidEvent

    data object UseCustomClose : MraidEvent

    data object Expand : MraidEvent
}
