/*
 * Exposes one companion's UI state as a StateFlow by mapping a CompanionStateSource's flow through
 * CompanionStates.stateFor, and passes reset requests to that source.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.CompanionStateSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderStates.CompanionUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CompanionRenderState(
    private val companionIndex: UInt,
    scope: CoroutineScope,
) : CompanionSession {
    private val stateSource = CompanionStateSource(companionIndex, scope)
    /**
     * Upstream collection runs only while state has subscribers; until the source first emits, the
     * value is stateFor(companionIndex).
     */
    override val state: StateFlow<CompanionUiState> = stateSource.flow.map { CompanionStates.stateFor(it) }.stateIn(
        scope = scope,
        started = SharingStarted.WhileSubscribed(),
        CompanionStates.stateFor(companionIndex),
    )

    override fun reset() = stateSource.reset(companionIndex)
}
