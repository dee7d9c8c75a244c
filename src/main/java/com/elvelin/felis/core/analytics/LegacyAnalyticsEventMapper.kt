/*
 * Turns a legacy analytics JSON string into an AnalyticsEvent by parsing it as
 * LegacyAnalyticsEventJson and copying its fields under their longer names.
 */
package com.elvelin.felis.core.analytics

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.analytics.event.AnalyticsEvent
import com.elvelin.felis.core.networking.util.JsonParser
import dagger.Lazy
import javax.inject.Inject

class LegacyAnalyticsEventMapper @Inject constructor(
    private val jsonParser: Lazy<JsonParser>
) {

    /**
     * Any exception thrown while parsing is logged together with the raw string, and the method
     * then returns null instead of throwing.
     */
    fun mapToAnalyticsEvent(jsonStr: String): AnalyticsEvent? {
        return runCatching {
            jsonParser.get().fromJson(LegacyAnalyticsEventJson::class.java, jsonStr)
        }
            .onFailure {
                logger().error("Error mapping event: $jsonStr", it)
            }
            .getOrNull()
            ?.run {
                // A missing rts is replaced by the current wall-clock time in milliseconds, taken
                // at mapping time.
                AnalyticsEvent(
                    groupId = gid,
                    eventId = eid,
                    timeStamp = rts ?: System.currentTimeMillis(),
                    elapsedTime = res,
                    engineSessionId = usid,
                    data = data,
                    param1 = p1,
                    param2 = p2,
                    param3 = p3,
                    param4 = p4,
                    param5 = p5
                )
            }
    }
}
