/*
 * Keeps a bounded list of polling durations and reports their mean, or a caller's default when the
 * list is empty. The durations round-trip through JSON under "polling_durations".
 */
package p.haeg.adnetwork

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) : JsonSerializable {

    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Only one entry is dropped per add, so the oldest goes first. With a max of 3, [5,7,9]
        // plus 11 becomes [7,9,11]. If the max is lowered, the list shrinks by one per call.
        if (polling_durations.size > ConfigManager.getInstance().getMaxPollingDurations()) {
            polling_durations.removeFirst()
        }
    }

    fun averageDurationOr(defaultDuration: Long): Long {
        return if (polling_durations.isNotEmpty())
            // The result is the mean of the stored durations.
            polling_durations.average().toLong()
        else defaultDuration
    }

    override fun toJSON(): EventBundle =
        EventBundle()
            .put("polling_durations", polling_durations)

    companion object Companion : JsonFactory<DynamicPollerStats> {
        @JvmStatic
        override fun fromJSONObject(jsonObject: JSONObject?): DynamicPollerStats {
            if (jsonObject == null) return DynamicPollerStats()

            val jsonArray = jsonObject.optJSONArray("polling_durations") ?: return DynamicPollerStats()
            val durations = mutableListOf<Long>()

            try {
                // If getLong fails at some index, the values already read are kept and the rest
                // are dropped. This list is not capped to the configured maximum.
                for (i in 0 until jsonArray.length()) {
                    durations.add(jsonArray.getLong(i))
                }
            } catch (_: JSONException) {
                // Ignore JSON parsing errors
            }

            return DynamicPollerStats(polling_durations = durations)
        }
    }
}
