/*
 * Appends each key's strings from another map, creating a list for unseen keys.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model.helper

internal fun <T> MutableMap<T, MutableList<String>>.mergeFrom(
    other: Map<T, List<String>>
) {
    other.forEach { (key, value) ->
        getOrPut(key) {
            ArrayList()
        }.addAll(value)
    }
}
