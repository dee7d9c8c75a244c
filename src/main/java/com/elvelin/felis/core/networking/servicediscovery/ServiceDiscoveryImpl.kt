/*
 * Walks HostProvider's hosts one per attempt. beginAttemptCycle takes a fresh iterator, each
 * nextAttempt advances it, and until the first advance getAppBaseUrl falls back to the first host.
 */
package com.elvelin.felis.core.networking.servicediscovery

import javax.inject.Inject

class ServiceDiscoveryImpl @Inject constructor() : ServiceDiscovery {

    @Volatile
    private var iterator: Iterator<String>? = null

    @Volatile
    private var current: String? = null

    override fun getAppBaseUrl(): String {
        return current ?: HostProvider.hostUrls.firstOrNull() ?: ""
    }

    override fun beginAttemptCycle() {
        iterator = HostProvider.hostUrls.iterator()
        current = null
    }

    override fun nextAttempt(): Boolean {
        // Returns false before any beginAttemptCycle or once the hosts run out, and current stays
        // on the last host.
        val it = iterator ?: return false
        if (!it.hasNext()) return false
        current = it.next()
        return true
    }
}
