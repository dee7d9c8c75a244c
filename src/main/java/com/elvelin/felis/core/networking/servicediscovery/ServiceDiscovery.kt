/*
 * Supplies the current base URL and steps through alternative hosts on retry.
 */
package com.elvelin.felis.core.networking.servicediscovery

interface ServiceDiscovery {
    fun getAppBaseUrl(): String
    fun beginAttemptCycle()
    fun nextAttempt(): Boolean
}
