/*
 * Declares a holder of publisher-supplied user signals, each readable as a nullable StateFlow and
 * replaced through its matching setter.
 */
package com.elvelin.inventory.navidad.a11.pps

import kotlinx.coroutines.flow.StateFlow

interface A11PublisherProvidedSignalsContext {
    val userId: StateFlow<String?>
    val installedApps: StateFlow<List<String>?>
    val isPaidUser: StateFlow<Boolean?>

    fun setUserId(userId: String?)
    fun setInstalledApps(installedApps: List<String>?)
    fun setPaidUser(isPaidUser: Boolean?)
}
