/*
 * Load failure outcomes: no fill, timeout, or a wrapped loader error.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

sealed interface A11AdLoadError {
    data object NoFill : A11AdLoadError
    data object Timeout : A11AdLoadError
    data class Failed(val cause: AdLoaderError) : A11AdLoadError
}
