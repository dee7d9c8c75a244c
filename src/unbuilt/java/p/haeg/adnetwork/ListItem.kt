/*
 * Models the rows of a list, each able to render itself as a JSON object that mostly carries a
 * title and value pair. Text resources are resolved against the supplied Context only when
 * serializing. The format and switch rows delegate to LabelValueItem so they produce that same
 * shape, while AdNetworkItem emits network fields such as name, type, version and status.
 */
package p.haeg.adnetwork

import android.content.Context
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject

sealed class ListItem {

    /**
     * The base default is an empty object; every subclass shown here overrides it.
     */
    open fun toJson(context: Context): JSONObject = JSONObject()

    data class LabelValueItem(
        val label: TextResource,
        val value: TextResource
    ) : ListItem() {
        override fun toJson(context: Context) = JSONObject().apply {
            put("title", label.resolve(context))
            put("value", value.resolve(context))
        }
    }

    data class AdFormatHeader(val adFormat: AdFormat) : ListItem() {
        override fun toJson(context: Context) = JSONObject().apply {
            put("title", adFormat.toString())
            put("value", "") // Headers don't have a value
        }
    }

    data class AdFormatItem(
        val adFormatStatus: AdFormatStatus
    ) : ListItem() {
        override fun toJson(context: Context) = LabelValueItem(adFormatStatus.label, adFormatStatus.value).toJson(context)
    }

    data class AdFormatUnitIDs(
        val unitIDs: List<String>
    ) : ListItem() {
        override fun toJson(context: Context) = JSONObject().apply {
            put("title", "Monitored Ad Unit IDs")
            val unitIdsArray = JSONArray()
            unitIDs.forEach { unitIdsArray.put(it) }
            // Here the value is a JSON array, unlike the string values of the other rows.
            put("value", unitIdsArray)
        }
        fun getUnitIdsText(context: Context): String {
            // An empty list shows a placeholder string; otherwise the IDs are separated by a blank
            // line, so [a, b] gives a, an empty line, then b.
            return if (unitIDs.isEmpty()) context.getString(R.string.ah_ad_unit_no_data) else unitIDs.joinToString("\n\n")
        }
    }

    data class AdNetworkItem(
        val name: String,
        val sdkVersion: String,
        val supportedVersionRange: String,
        val interstitialTimeLimit: String?,
        val rewardedTimeLimit: String?,
        val status: AdapterStatus
    ) : ListItem() {
        override fun toJson(context: Context) = JSONObject().apply {
            put("name", name)
            put("type", "network_info")
            put("version", sdkVersion)
            put("supported_versions", supportedVersionRange)
            put("status", status.toStatusText(context))
            // The time limits are passed as format arguments to resource strings, not stored as
            // raw values.
            put("rewardedTimeLimit", context.getString(R.string.ah_rewarded_time_limit_arg, rewardedTimeLimit))
            put("interstitialTimeLimit", context.getString(R.string.ah_interstitial_time_limit_arg, interstitialTimeLimit))
        }
    }

    data class SwitchItem(
        val title: TextResource,
        val description: TextResource,
        val isChecked: () -> Boolean,
        val onCheckedChange: (Boolean) -> Unit
    ) : ListItem() {
        /**
         * isChecked is called at serialization, so the JSON reflects the switch state at that
         * moment, not at construction.
         */
        override fun toJson(context: Context) = LabelValueItem(title, SwitchState.of(isChecked()).text).toJson(context)
    }
}
