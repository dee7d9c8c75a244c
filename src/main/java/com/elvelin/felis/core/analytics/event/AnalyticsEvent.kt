/*
 * Holds one analytics record: a group and event id, a timestamp taken from the system clock when
 * the event is built unless one is passed, and optional elapsed time, session id, data and five
 * generic parameters. The class is open, so it can be subclassed. The alwaysEnabled and immediate
 * flags are only stored here.
 */
package com.elvelin.felis.core.analytics.event

open class AnalyticsEvent(
    val groupId: String,
    val eventId: String,
    val timeStamp: Long = System.currentTimeMillis(),
    val elapsedTime: Long? = null,
    val alwaysEnabled: Boolean = false,
    val engineSessionId: Long? = null,
    val data: String? = null,
    val param1: String? = null,
    val param2: String? = null,
    val param3: Long? = null,
    val param4: Long? = null,
    val param5: String? = null,
    val immediate: Boolean = false
) {
    /**
     * Prints every field except engineSessionId. String fields and the immediate flag are wrapped
     * in single quotes, so a null string prints as 'null'.
     */
    override fun toString(): String {
        return "AnalyticsEvent: {" +
                "groupId='$groupId'," +
                "eventId='$eventId'," +
                "timeStamp=$timeStamp," +
                "elapsedTime=$elapsedTime," +
                "alwaysEnabled=$alwaysEnabled," +
                "data='$data'," +
                "param1='$param1'," +
                "param2='$param2'," +
                "param3=$param3," +
                "param4=$param4," +
                "param5='$param5'," +
                "immediate='$immediate'" +
                "}"
    }
}
