/*
 * Contract for observing screen insets: safe-area margins and obstruction areas, each published as
 * a StateFlow.
 */
package com.elvelin.felis.ui.obstructions

import android.view.View

import com.elvelin.felis.core.config.domain.ObstructionArea

import kotlinx.coroutines.flow.StateFlow

/**
 * The main interface to get the current safe screen area and obstacles position.
 */
interface DisplayObstructions {
    /**
     * Safe area size.
     */
    val safeArea: StateFlow<SafeArea>
    val detailedObstructions: StateFlow<DetailedObstructions>

    fun startInit()
    fun finishInit(rootView: View)
    fun onAttachedToWindow()

    data class SafeArea(
        val top: Int,
        val bottom: Int,
        val left: Int,
        val right: Int,
    ) {
        // Horizontal inset sum; for example, left 0 and right 80 give 80.
        val obstructionsWidth: Int
            get() = left + right

        // Vertical inset sum; for example, top 100 and bottom 40 give 140.
        val obstructionsHeight: Int
            get() = top + bottom
    }
    /**
     * Bundles the safe area with the obstruction areas so both arrive together in one emission.
     */
    data class DetailedObstructions(
        val safeArea: SafeArea,
        val obstructionAreas: List<ObstructionArea>,
    )
}
