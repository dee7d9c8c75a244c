/*
 * Persists the variant string in shared preferences under one key, resolving the lazily injected
 * preferences on every read and write.
 */
package com.elvelin.inventory.navidad.a11.config.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.util.getStringSafe
import dagger.Lazy
import javax.inject.Inject

class A11ConfigVariantStoreImpl @Inject constructor(
    @AppPreferences private val prefs: Lazy<SharedPreferences>,
) : A11ConfigVariantStore {

    override var variant: String?
        get() = prefs.get().getStringSafe(PREFS_KEY_VARIANT, null)
        set(value) {
            prefs.get().edit {
                // A null value removes the key instead of storing it, so a later read falls back
                // to the null default passed to the getter.
                if (value == null) remove(PREFS_KEY_VARIANT)
                else putString(PREFS_KEY_VARIANT, value)
            }
        }

    private companion object {
        const val PREFS_KEY_VARIANT = "A11ConfigVariantStore.variant"
    }
}
