/*
 * Holds one snapshot of connectivity flags; the VPN and proxy answers are computed lazily on first
 * read and then stay fixed for this object's lifetime.
 */
package com.elvelin.felis.core.networking.connectivity

import com.elvelin.felis.base.logger.internal
import timber.log.Timber

/**
 * A class representing the current connectivity state.
 *
 */
internal class ConnectionState(
    val isAvailable: Boolean,
    val isValidated: Boolean,
    val isWifi: Boolean,
    private val isVpnInUseDelegate: () -> Boolean
) {

    val isVpnInUse: Boolean by lazy(isVpnInUseDelegate)

    val isProxyInUse: Boolean by lazy {
        try {
            // Only whether a proxy host property is set is checked.
            System.getProperty("http.proxyHost") != null
        } catch (e: SecurityException) {
            Timber.internal("core").e(e, "Can't retrieve proxy settings")
            false
        }
    }
}
