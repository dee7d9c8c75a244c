/*
 * Persists price-discovery state as string entries in one private preferences file. Decimals are
 * written as plain strings and parsed back when read. All reads go through getStringSafe with a
 * null default, and each write or removal runs its own edit.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.elvelin.felis.core.util.getStringSafe
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton

/**
 * SharedPreferences-backed [PriceDiscoveryStateStore], kept in a single file,
 * `a11_price_discovery_state`. Decimal values are stored as plain strings; an
 * unparseable stored value reads back as null.
 */
@Singleton
class SharedPreferencesPriceDiscoveryStateStore @Inject constructor(
    context: Context,
) : PriceDiscoveryStateStore {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("a11_price_discovery_state", Context.MODE_PRIVATE)

    /**
     * A stored string that BigDecimal cannot parse, such as "abc", reads back as null instead of
     * throwing.
     */
    override fun getBigDecimal(key: String): BigDecimal? =
        prefs.getStringSafe(key, null)?.let { runCatching { BigDecimal(it) }.getOrNull() }

    override fun putBigDecimal(key: String, value: BigDecimal) {
        // toPlainString avoids exponent form, so 1E+3 is stored as "1000".
        prefs.edit { putString(key, value.toPlainString()) }
    }

    override fun remove(key: String) {
        prefs.edit { remove(key) }
    }

    override fun getString(key: String): String? = prefs.getStringSafe(key, null)

    override fun putString(key: String, value: String) {
        prefs.edit { putString(key, value) }
    }
}
