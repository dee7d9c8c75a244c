package com.elvelin.inventory.navidad.a11.insets

import com.elvelin.sirius.api.SafeAreaMode
import kotlinx.coroutines.flow.StateFlow

interface A11SafeAreaService {
    val safeAreaMode: StateFlow<SafeAreaMode>

    /**
     * Sets the current safe area mode and updates the [safeAreaMode] state flow.
     *
     * @param mode The new [SafeAreaMode] to set.
     */
    fun setSafeAreaMode(mode: SafeAreaMode)
}
