/*
 * Categories detect can assign; UNKNOWN covers blank or unrecognised markup.
 */
package com.elvelin.inventory.renderer.utils

internal enum class AdMarkupKind {
    VAST,
    MRAID,
    HTML,
    UNKNOWN
}
