package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reports performance vitals for ad loading operations.
 * 
 * This class collects and stores performance metrics including:
 * - Load duration for each ad SDK and format combination
 * - Average durations per SDK/format
 * - Load counts and min/max values
 * 
 * Vitals are stored locally and reported once the stored data grows too large
 * or when [sendStoredVitals] is called, if the remote configuration enables them.
 * 
 * Thread-safe with mutex protection for concurrent operations.
 * 
 * @property scope CoroutineScope for async operations
 */
class VitalsReporter(
    private val scope: CoroutineScope = AdInfoHolder.AppCoroutineScope.scope()
) {

    companion object {
        /**
         * Shared by all instances so reads, merges and removals of the stored vitals never
         * interleave.
         */
        private val vitalsMutex = Mutex()
        
        private fun saveVitals(data: String) {
            // Vitals are not tied to one request, so an empty tag and AdSdk.NONE are used.
            val adRequestData =
                AdRequestData("", AdSdk.NONE)
            AdEventReporter.sendReport(
                null,
                ReportCategory.AD_VITALS,
                "",
                data,
                adRequestData
            )
        }
        
        @JvmStatic
        fun sendStoredVitals() {
            // Stored data stays in place while vitals are disabled and is sent once they are
            // enabled again.
            if (!RemoteConfig.getInstance().getConfig().isVitalsEnabled) return
            
            AdInfoHolder.AppCoroutineScope.scope().launch(Dispatchers.IO) {
                vitalsMutex.withLock {
                    ActionRunner.run {
                        val prefs = PrefsStore.reuse()
                        val raw = prefs.getString("ad_network_vitals", null) ?: return@run
                        if (raw.isNotBlank()) {
                            saveVitals(raw)
                            // Removed only after saveVitals returns, so an exception from it keeps
                            // the data for another attempt.
                            prefs.removeKey("ad_network_vitals")
                        }
                    }
                }
            }
        }
    }

    fun recordDuration(vitals: AdVitals, loadTimestamp: Long) {
        if (!RemoteConfig.getInstance().getConfig().isVitalsEnabled) return
        
        val duration = vitals.timestamp - loadTimestamp
        // A negative value means the timestamps are out of order and the sample is dropped.
        if (duration < 0) return
        scope.launch(Dispatchers.IO) { persistVitals(vitals, duration) }
    }

    private suspend fun persistVitals(vitals: AdVitals, durationMs: Long) {
        vitalsMutex.withLock {
            ActionRunner.run {
                val prefs = PrefsStore.reuse()
                val root = prefs
                    .getString("ad_network_vitals", null)
                    ?.let { raw -> runCatching { JSONObject(raw) }.getOrNull() }
                    ?: JSONObject()

                // Stored layout is root -> SDK name -> format name -> stats.
                val sdk = vitals.sdk.name
                val format = vitals.format.name
                val sdkObj = root.optJSONObject(sdk) ?: JSONObject()
                val stats = sdkObj.optJSONObject(format) ?: JSONObject()
                val durations = stats.optJSONArray("durations") ?: JSONArray()

                durations.put(durationMs)
                // Count always equals the number of stored durations, since both grow by one per
                // sample.
                stats.put("count", stats.optInt("count", 0) + 1)
                stats.put("durations", durations)

                // The array holds at least the new sample, so min and max are always replaced and
                // the division is never by zero.
                var min = Long.MAX_VALUE
                var max = Long.MIN_VALUE
                var sum = 0L
                for (i in 0 until durations.length()) {
                    val value = durations.optLong(i)
                    if (value < min) min = value
                    if (value > max) max = value
                    sum += value
                }
                // For example durations 100, 200 and 600 give average 300.0, min 100 and max 600.
                stats.put("average", sum.toDouble() / durations.length())
                stats.put("min", min)
                stats.put("max", max)
                sdkObj.put(format, stats)
                root.put(sdk, sdkObj)
                
                val payload = root.toString()
                // Report and clear the stored data once it grows too large
                if (payload.length > 5000) {
                    prefs.removeKey("ad_network_vitals")
                    saveVitals(payload)
                } else {
                    prefs.putString("ad_network_vitals", payload)
                }
            }
        }
    }
}
