package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BidTypeAdapter {
    /**
     * Writes systemName, the wire value that fromString reads back.
     */
    @ToJson
    fun toJson(value: BidType): String =
        value.systemName

    @FromJson
    fun fromJson(value: String): BidType =
        BidType.fromString(value)
}
