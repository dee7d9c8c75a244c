/*
 * Persists two optional string overrides, a user country code and a region, in the app's
 * SharedPreferences. Every read and write runs inside withContext on the storage dispatcher, so
 * callers may suspend from any thread. The preferences are injected lazily and resolved with get()
 * only inside that block, so the first access also happens on the storage dispatcher. Both reads
 * use a null default, so a missing key yields null.
 */
package com.elvelin.felis.core.countrymanager

import android.content.SharedPreferences
import androidx.core.content.edit
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import com.elvelin.felis.core.util.getStringSafe
import dagger.Lazy
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CountryManagerRepository @Inject constructor(
    @AppPreferences private val sharedPreferences: Lazy<SharedPreferences>,
    @StorageCoroutineDispatcher private val storageDispatcher: CoroutineDispatcher,
) {

    suspend fun getUserCountryCodeOverride(): String? =
        withContext(context = storageDispatcher) {
            // getStringSafe is called with default null, so when no override was ever saved, or it
            // was cleared, the result is null.
            sharedPreferences.get().getStringSafe(
                key = PREFS_KEY_USER_COUNTRY_CODE_OVERRIDE,
                default = null,
            )
        }

    suspend fun saveUserCountryCodeOverride(countryCode: String?) {
        withContext(context = storageDispatcher) {
            // The androidx edit extension applies the change by default, so the write to disk
            // finishes after this call returns.
            sharedPreferences.get().edit {
                // Passing null to putString removes the key, which is how the override is cleared.
                putString(PREFS_KEY_USER_COUNTRY_CODE_OVERRIDE, countryCode)
            }
        }
    }

    suspend fun getRegionOverride(): String? =
        withContext(context = storageDispatcher) {
            sharedPreferences.get().getStringSafe(
                key = PREFS_KEY_REGION_OVERRIDE,
                default = null,
            )
        }

    suspend fun saveRegionOverride(region: String?) {
        withContext(context = storageDispatcher) {
            sharedPreferences.get().edit {
                putString(PREFS_KEY_REGION_OVERRIDE, region)
            }
        }
    }

    companion object {
        /**
         * This key is not private, so other code can read the same preference directly. The region
         * key below stays private to this class.
         */
        const val PREFS_KEY_USER_COUNTRY_CODE_OVERRIDE =
            "CountryManagerRepository.userCountryCodeOverride"
        private const val PREFS_KEY_REGION_OVERRIDE =
            "CountryManagerRepository.regionOverride"
    }
}
