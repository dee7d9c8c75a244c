package com.elvelin.felis.core.util

/**
 *  Just what it says:
 *  Converts the values of a map into strings.
 *
 *  ### Examples:
 * ``` kotlin
 *   mapOf("name" to "Peter") // -> {"name": "Peter"}
 *   mapOf("amount" to 200)   // -> {"amount": "200"} - Notice the "200" being a String
 * ```
 */
fun <T> Map<String, T>.toStringValues(): Map<String, String> =
    mapValues {
        // A null value becomes the string "null", not a missing entry.
        it.value.toString()
    }
