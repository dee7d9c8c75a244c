/*
 * Holds one process-wide mutable flag for MRAID logging, off until set.
 */
package com.elvelin.inventory.renderer.internal.common.settings

internal object GlobalSettings {

    var mraidLoggingEnabled: Boolean = false
}
