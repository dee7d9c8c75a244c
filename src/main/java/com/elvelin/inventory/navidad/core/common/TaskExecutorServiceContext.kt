package com.elvelin.inventory.navidad.core.common

/**
 * Contains values of a Map with Strings as key
 */
class TaskExecutorServiceContext(private val contextMap: Map<String, Any>) {
    /**
     * Returns null both for a missing key and for an absent entry. Callers cast the value
     * themselves.
     */
    fun getMapField(field: String): Any? {
        return contextMap[field]
    }
}
