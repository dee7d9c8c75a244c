/*
 * Auction outcomes reported through tracking notifications.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

enum class RtbNotificationReason {
    MISS, LOAD
}
