/*
 * Keeps a random per-install identifier and an event counter in the injected SharedPreferences,
 * which are only fetched through the Dagger Lazy when first needed. The identifier is read, or
 * created and saved, once per instance and then cached by the lazy delegate. The counter is read,
 * incremented and written back under a lock on every call.
 */
package com.elvelin.inventory.navidad.a11.telemetry.identity

import android.content.SharedPreferences
import androidx.core.content.edit
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.util.getLongSafe
import com.elvelin.felis.core.util.getStringSafe
import dagger.Lazy
import java.util.UUID
import javax.inject.Inject

class A11TelemetryInstanceProviderImpl @Inject constructor(
    @AppPreferences private val prefs: Lazy<SharedPreferences>
) : A11TelemetryInstanceProvider {

    private companion object {
        const val PREFS_KEY_INSTANCE_ID =
            "com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider.instanceId"
        const val PREFS_KEY_SEQUENCE_NUMBER =
            "com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider.sequenceNumber"
    }

    override val instanceId: String by lazy {
        val stored = prefs.get().getStringSafe(PREFS_KEY_INSTANCE_ID, default = null)
        stored ?: UUID.randomUUID().toString().also { newId ->
            prefs.get().edit { putString(PREFS_KEY_INSTANCE_ID, newId) }
        }
    }

    // Held across the read-increment-write so two concurrent callers cannot read the
    // same value and both get the same sequence number.
    private val sequenceLock = Any()

    override fun nextSequenceNumber(): Long = synchronized(sequenceLock) {
        // The default of 0 makes the first call on a fresh install return 1, the next call 2, and
        // so on.
        val next = prefs.get().getLongSafe(PREFS_KEY_SEQUENCE_NUMBER, default = 0L) + 1L
        prefs.get().edit { putLong(PREFS_KEY_SEQUENCE_NUMBER, next) }
        next
    }
}
