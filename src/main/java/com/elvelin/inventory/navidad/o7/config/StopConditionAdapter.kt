/*
 * Writes a StopCondition as its constant name and reads it back without regard to case, turning an
 * unrecognised string into null.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

public class StopConditionAdapter {

    @ToJson
    public fun toJson(value: StopCondition): String {
        return value.name
    }

    @FromJson
    public fun fromJson(value: String): StopCondition? {
        return StopCondition.fromString(value)
    }

}
