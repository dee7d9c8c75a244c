/*
 * Maps a Duration to a whole number of seconds in JSON and back, and a null passes through as
 * null; toJson truncates, so 1.5 seconds is written as 1.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public class DurationAdapter {

    @ToJson
    public fun toJson(value: Duration?): Long? {
        return value?.inWholeSeconds
    }

    @FromJson
    public fun fromJson(value: Int?): Duration? {
        return value?.toDuration(DurationUnit.SECONDS)
    }

}
