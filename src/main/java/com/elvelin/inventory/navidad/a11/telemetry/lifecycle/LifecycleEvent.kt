/*
 * Holds one lifecycle event's own fields before install, app and config data are added; only
 * eventId is required, and every other field defaults to null.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleAdInfoPayload
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventDataPayload

data class LifecycleEvent(
    val eventId: String,
    val durationMillis: Long? = null,
    val adUnit: String? = null,
    val sdkAdapter: String? = null,
    val adAdapterId: String? = null,
    val failReason: String? = null,
    val adInfo: LifecycleAdInfoPayload? = null,
    val data: LifecycleEventDataPayload? = null,
)
