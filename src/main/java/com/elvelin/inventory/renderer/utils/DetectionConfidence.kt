/*
 * Confidence levels: HIGH for VAST roots, MEDIUM for HTML, LOW for UNKNOWN results.
 */
package com.elvelin.inventory.renderer.utils

internal enum class DetectionConfidence {
    LOW,
    MEDIUM,
    HIGH
}
