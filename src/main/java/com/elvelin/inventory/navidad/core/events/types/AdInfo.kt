/*
 * Carries an ad unit, provider id, selection id, revenue string and stored age alongside its
 * AdInfoEventData payload.
 */
package com.elvelin.inventory.navidad.core.events.types

import com.elvelin.inventory.api.core.AdUnits

data class AdInfo(
    val adUnit: AdUnits,
    val adProviderId: String,
    val selectionId: Long,
    val revenueValue: String,
    val millisSinceStored: Long,
    val data: AdInfoEventData,
)
