/*
 * Device configuration pairing optional display obstructions with the mode saying which
 * notifications are disabled.
 */
package com.elvelin.felis.core.config.domain

public data class DeviceInfo(
    val displayObstructions: DisplayObstructions?,
    val disabledNotifications: DisabledNotifications
)
