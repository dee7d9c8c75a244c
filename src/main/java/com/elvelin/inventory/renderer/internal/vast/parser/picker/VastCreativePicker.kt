/*
 * Selects one playable media file and, when possible, one companion from a parsed VAST response,
 * using the orientation and screen size given at construction. pickVastMediaConfigFromVastResponse
 * is the entry point: it builds one VastMediaConfig candidate per linear media file, then picks
 * one by validity, aspect and size. Only after a config is picked are companion candidates
 * gathered and ranked the same way. The chosen companion is written onto that config. Screen width
 * and height default to 0, so without them the smallest matching dimension wins.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.picker

import com.elvelin.inventory.renderer.internal.vast.parser.model.Orientation
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastCompanion
import com.elvelin.inventory.renderer.internal.vast.parser.model.VastResponse
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlin.math.abs

/**
 * Picks creatives from a [VastResponse] based on the device orientation and
 * screen dimensions.
 */
internal class VastCreativePicker(
    val orientation: Orientation,
    private val screenWidth: Int = 0,
    private val screenHeight: Int = 0,
) {

    /**
     * Picks a VastMediaConfig from the given VastResponse based on its properties and the current device orientation.
     *
     * @param vastResponse The VastResponse containing VastMediaConfig candidates.
     * @return The selected VastMediaConfig, or null if no suitable candidate is found.
     */
    fun pickVastMediaConfigFromVastResponse(vastResponse: VastResponse): VastMediaConfig? {
        // Returning early here skips the companion work entirely, so a response with no usable
        // linear media never yields a companion.
        val vastMediaConfigCandidates = createVastMediaCandidates(vastResponse)
        if (vastMediaConfigCandidates.isEmpty()) {
            log("pickVastMediaConfigFromVastResponse - no media config candidates")
            return null
        }

        val pickedConfig = pickVastMediaConfigFromCandidates(vastMediaConfigCandidates)
        if (pickedConfig != null) {
            // Companions are searched only once a media config exists, because the picked
            // companion has nowhere to go except that config.
            val companionCandidates = createVastCompanionCandidates(vastResponse)
            if (companionCandidates.isNotEmpty()) {
                val pickedCompanion = pickVastCompanionFromCandidates(companionCandidates)
                // When no companion passes validation, the config keeps whatever companion value
                // it was constructed with.
                if (pickedCompanion != null) pickedConfig.companion = pickedCompanion
            }
        } else {
            log("pickVastMediaConfigFromVastResponse - no suitable media config candidate")
        }

        return pickedConfig
    }

    /**
     * Creates a list of VastMediaConfig candidates from the given VastResponse.
     */
    private fun createVastMediaCandidates(vastResponse: VastResponse): List<VastMediaConfig> {
        // Ads whose vastInline is null contribute no candidates.
        val inlineVasts = vastResponse.ads.mapNotNull { it.vastInline }

        // The error URL list puts response-level URLs first and this inline ad's URLs after them.
        // The same list object is passed to every config built from this inline ad.
        val mediaConfigs = inlineVasts.flatMap { vastInline ->
            val errorUrlList = ArrayList(vastResponse.errorUrls).apply {
                addAll(vastInline.errorUrls)
            }

            // Creatives without a linear part are ignored here, and each media file of each linear
            // becomes its own candidate.
            val vastLinears = vastInline.creatives.mapNotNull { it.linear }

            vastLinears.flatMap { vastLinear ->
                vastLinear.mediaFiles.mapNotNull { mediaFile ->
                    try {
                        // A null response version drops this candidate through the labelled
                        // return. A NumberFormatException thrown while building the config drops
                        // it through the catch below.
                        VastMediaConfig(
                            errorUrlList,
                            ArrayList(vastInline.impressionUrls),
                            vastLinear.icon,
                            mediaFile,
                            vastLinear.clickThroughUrl,
                            ArrayList(vastLinear.clickTrackingUrls),
                            vastLinear.trackingEventUrls,
                            vastInline.extensions,
                            vastResponse.version ?: return@mapNotNull null,
                        )
                    } catch (e: NumberFormatException) {
                        // The media file can't be turned into a config; log it and skip this candidate.
                        logW("Config for vast media candidate not created", e)
                        null
                    }
                }
            }
        }

        return mediaConfigs
    }

    /**
     * Creates a list of VastCompanion candidates from the given VastResponse.
     */
    private fun createVastCompanionCandidates(vastResponse: VastResponse): List<VastCompanion> {
        val inlineVasts = vastResponse.ads.mapNotNull { it.vastInline }

        // Companions are collected from every creative of every inline ad, whether or not that
        // creative also has a linear part.
        val companionAds = inlineVasts.flatMap { vastInline ->
            val vastCompanionAds = vastInline.creatives.flatMap { it.companionAds }
            vastCompanionAds
        }

        return companionAds
    }

    /**
     * Picks an appropriate VastMediaConfig from the candidate list based on device orientation and screen dimensions.
     */
    private fun pickVastMediaConfigFromCandidates(vastMediaConfigCandidates: List<VastMediaConfig>): VastMediaConfig? {
        // With zero or one candidate, no ranking happens and orientation is ignored. The lone item
        // is only validated, and an empty list yields null.
        if (vastMediaConfigCandidates.size < 2) {
            val firstAndOnlyMediaConfig = vastMediaConfigCandidates.firstOrNull()
            return if (isMediaConfigValid(firstAndOnlyMediaConfig)) {
                firstAndOnlyMediaConfig
            } else {
                null
            }
        }

        // Invalid configs are removed first. Sorting by descending area makes larger files win
        // ties later. Grouping treats width greater than height as landscape, so a square 720x720
        // file counts as portrait.
        val groupedMediaConfigs = vastMediaConfigCandidates
            .filter { isMediaConfigValid(it) }
            .sortedByDescending { it.width * it.height }
            .groupBy { if (it.width > it.height) Orientation.LANDSCAPE else Orientation.PORTRAIT }

        // Landscape compares widths with screenWidth and portrait compares heights with
        // screenHeight. For a 1080 screen width, widths 1280 and 960 give gaps of 200 and 120, so
        // 960 wins. If the matching group is missing, the first flattened item is used instead.
        // That is the largest-area valid config, because groupBy keeps the sorted order.
        val pickedConfig = if (orientation == Orientation.LANDSCAPE) {
            findClosestItem(
                groupedMediaConfigs[Orientation.LANDSCAPE],
                { item -> item.width },
                screenWidth,
            ) ?: groupedMediaConfigs.values.flatten().firstOrNull()
        } else {
            findClosestItem(
                groupedMediaConfigs[Orientation.PORTRAIT],
                { item -> item.height },
                screenHeight,
            ) ?: groupedMediaConfigs.values.flatten().firstOrNull()
        }

        return pickedConfig
    }

    /**
     * Validates whether a VastMediaConfig has all required properties to be used.
     */
    private fun isMediaConfigValid(mediaConfig: VastMediaConfig?): Boolean {
        if (mediaConfig == null) return false

        // Empty impression or tracking data only produces a warning and does not make the config
        // invalid.
        if (mediaConfig.impressionUrls.isEmpty()) {
            logW("impression urls empty")
        }

        if (mediaConfig.trackingEventMap.isEmpty()) {
            logW("tracking event map empty")
        }

        // Width and height are compared as strings against "0", so only an exact "0" is rejected
        // here.
        return mediaConfig.mediaClickThrough != null &&
            mediaConfig.mediaFile != null &&
            mediaConfig.mediaFile.height != "0" &&
            mediaConfig.mediaFile.width != "0" &&
            mediaConfig.mediaFile.type != "application/javascript" &&
            mediaConfig.mediaFile.url != null
    }

    /**
     * Picks an appropriate VastCompanion from the candidate list based on device orientation and screen dimensions.
     */
    private fun pickVastCompanionFromCandidates(vastCompanionCandidates: List<VastCompanion>): VastCompanion? {
        if (vastCompanionCandidates.size < 2) {
            val firstAndOnlyMediaConfig = vastCompanionCandidates.firstOrNull()
            return if (isValid(firstAndOnlyMediaConfig)) {
                firstAndOnlyMediaConfig
            } else {
                null
            }
        }

        // This applies the same filter, sort by area, orientation grouping and closest-size choice
        // as for media configs, with the same fallback to the largest valid companion.
        val groupedCompanions = vastCompanionCandidates
            .filter { isValid(it) }
            .sortedByDescending { it.width * it.height }
            .groupBy { if (it.width > it.height) Orientation.LANDSCAPE else Orientation.PORTRAIT }

        val pickedCompanion = if (orientation == Orientation.LANDSCAPE) {
            findClosestItem(
                groupedCompanions[Orientation.LANDSCAPE],
                { item -> item.width },
                screenWidth,
            ) ?: groupedCompanions.values.flatten().firstOrNull()
        } else {
            findClosestItem(
                groupedCompanions[Orientation.PORTRAIT],
                { item -> item.height },
                screenHeight,
            ) ?: groupedCompanions.values.flatten().firstOrNull()
        }

        return pickedCompanion
    }

    /**
     * A companion is usable when it has a non-empty HTML or static resource. A missing
     * click-through only logs a warning.
     */
    private fun isValid(companion: VastCompanion?): Boolean {
        if (companion == null) {
            log("VastCompanion is null")
            return false
        }

        if (companion.htmlResource.isNullOrEmpty() && companion.staticResource.isNullOrEmpty()) {
            log("both static and html resources are empty/null")
            return false
        }

        if (companion.companionClickThroughUrl.isNullOrEmpty()) {
            logW("companion click through is empty/null")
        }

        return true
    }

    /**
     * Debug-level output under the VAST tag. Both helpers pass an optional throwable straight
     * through to RLog.
     */
    private fun log(msg: String, throwable: Throwable? = null) {
        RLog.d(RLog.Tag.VAST, "[VastXmlContentParser] $msg", throwable)
    }

    /**
     * Warning-level counterpart of log, used for skipped candidates and missing optional fields.
     */
    private fun logW(msg: String, throwable: Throwable? = null) {
        RLog.w(RLog.Tag.VAST, "[VastXmlContentParser] $msg", throwable)
    }

    /**
     * Find the item with selector closest to the targetValue. This can be used in both landscape and portrait versions by
     * finding the item with width/height closest to the screen width/height value.
     */
    private fun <T> findClosestItem(items: List<T>?, selector: (T) -> Int, targetValue: Int): T? {
        // A null or empty list returns null, which lets callers fall back. On equal distance,
        // minByOrNull keeps the earliest item, which is the larger one in the area-sorted lists
        // passed here.
        return items?.minByOrNull { item ->
            abs(selector(item) - targetValue)
        }
    }
}
