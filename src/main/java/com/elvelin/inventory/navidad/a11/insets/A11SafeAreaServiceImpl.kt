/*
 * Keeps the current safe area mode in one injected singleton, starting at Auto; setSafeAreaMode
 * logs and publishes each new mode to safeAreaMode collectors.
 */
package com.elvelin.inventory.navidad.a11.insets

import com.elvelin.felis.base.utils.logger
import com.elvelin.sirius.api.SafeAreaMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class A11SafeAreaServiceImpl @Inject constructor() : A11SafeAreaService {

    private val _safeAreaMode = MutableStateFlow<SafeAreaMode>(SafeAreaMode.Auto)
    /**
     * Read-only view, so only setSafeAreaMode can change the value.
     */
    override val safeAreaMode: StateFlow<SafeAreaMode> = _safeAreaMode.asStateFlow()

    override fun setSafeAreaMode(mode: SafeAreaMode) {
        logger().debug("safeAreaMode: $mode")
        // StateFlow skips equal values, so setting the same mode again emits nothing.
        _safeAreaMode.value = mode
    }
}
