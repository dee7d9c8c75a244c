/*
 * Result of a detection: the markup kind, how sure the detector is, and the reasons it gathered.
 */
package com.elvelin.inventory.renderer.utils

internal data class AdMarkupDetection(
    val kind: AdMarkupKind,
    val confidence: DetectionConfidence,
    val reasons: List<String> = emptyList()
)
