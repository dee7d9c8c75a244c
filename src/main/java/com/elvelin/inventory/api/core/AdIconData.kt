/*
 * Holds one ad's id, icon URL and display name as plain strings.
 */
package com.elvelin.inventory.api.core

data class AdIconData(
    val adId: String,
    val iconUrl: String,
    val name: String
)
