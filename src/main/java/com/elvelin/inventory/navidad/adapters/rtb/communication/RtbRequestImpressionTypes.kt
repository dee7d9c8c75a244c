/*
 * Impression kinds a bid request can ask for.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

enum class RtbRequestImpressionTypes {
    BANNER, VIDEO
}
