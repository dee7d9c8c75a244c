package com.elvelin.inventory.api.core

import com.elvelin.inventory.api.o7.legislation.AgeGateState

/**
 * Represents legislation-related values for an adapter.
 */
data class LegislationData(
    val isIbaAdapter: Boolean,
    val hasPassedAgeGate: AgeGateState,
    val isChildDirected: Boolean,
    val hasIbaConsent: Boolean
)
