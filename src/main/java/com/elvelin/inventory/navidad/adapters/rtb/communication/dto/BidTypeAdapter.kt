package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BidTypeAdapter {
    /**
     * Writes the enum name ("VAST"/"MRAID"), not systemName. It round-trips only because unknown
     * strings fall back: "VAST" reads back as MRAID.
     */
    @ToJson
    fun toJson(value: BidType): String =
        value.name

    @FromJson
    fun fromJson(value: String): BidType =
        BidType.fromString(value)
}
