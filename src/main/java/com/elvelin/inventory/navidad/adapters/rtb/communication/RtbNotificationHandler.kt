/*
 * Sends tracking GET requests that report an auction outcome (MISS or LOAD) for a set of RTB
 * contexts. invokeNotification first writes the optional selector, clearing price and renderer id
 * onto each context, mutating the caller's objects. It then asks getResolvedEventTrackingUrl for
 * that context's URLs with query parameters added. Each URL is queued through
 * Http.enqueueGetRequest with the context's user agent. Failures are only logged and never reach
 * the caller.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import androidx.core.net.toUri
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.networking.Http
import javax.inject.Inject

class RtbNotificationHandler @Inject constructor() {

    /**
     * Returns null when rtbContexts is empty and Unit otherwise. Contexts are updated before URLs
     * are built, so the sI, eCP and rI parameters carry the values passed to this call.
     */
    fun invokeNotification(
        notificationReason: RtbNotificationReason,
        rtbContexts: List<RtbContext>,
        selectorId: String? = null,
        clearingPrice: Double? = null,
        rendererId: String? = null
    ): Unit? = rtbContexts.ifEmpty { null }?.forEach {
        // A null argument leaves the context's earlier value in place.
        rendererId?.let { id -> it.rendererId = id }
        selectorId?.let { id -> it.selectorId = id }
        clearingPrice?.let { price -> it.ecPrice = price }

        // A null list and an empty list both end at the warning below, because forEach itself
        // yields Unit.
        getResolvedEventTrackingUrl(notificationReason, it)?.ifEmpty { null }?.forEach { url ->
            logger().debug("Notification call: $url")
            try {
                // The request is only queued, so the loop does not wait for it and the outcome
                // arrives through the callbacks.
                Http.enqueueGetRequest(
                    url, userAgent = it.userAgent,
                    onSuccess = {
                        logger().debug("Notification call success: $it")
                    },
                    onError = { error ->
                        logger().warn("Notification call failed: $error")
                    })
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException is caught here; any other exception escapes and
                // skips the remaining URLs and contexts.
                logger().warn("Notification call failed: ${e.message}")
            }
        } ?: logger().warn("Notification url is null")
    }

    private fun getResolvedEventTrackingUrl(
        notificationReason: RtbNotificationReason,
        rtbContext: RtbContext?
    ): List<String>? {
        rtbContext?.apply {
            // Copied to locals because mutable properties cannot be smart-cast to non-null.
            val eventTrackingUrls = this.eventTrackingUrls
            val cacheId = this.cacheId
            if (eventTrackingUrls != null && cacheId != null) {
                val urlList = mutableListOf<String>()
                eventTrackingUrls.forEach {
                    val uri = it.toUri()
                    val uriBuilder = uri.buildUpon()
                    // Parameters are appended, so any query already in the base URL is kept.
                    uriBuilder.appendQueryParameter(QUERY_PARAM_CODE, notificationReason.name)
                    uriBuilder.appendQueryParameter(QUERY_PARAM_CACHE_ID, cacheId)
                    this.auctionData?.ifEmpty { null }
                        ?.let { uriBuilder.appendQueryParameter(QUERY_AUCTION_DATA, it) }
                    when (notificationReason) {
                        RtbNotificationReason.MISS -> {
                            uriBuilder.appendQueryParameter(QUERY_PARAM_TAG_SELECTOR, this.selectorId)
                            this.ecPrice?.let {
                                // A price of zero or below adds no eCP parameter.
                                if (it > 0) {
                                    uriBuilder.appendQueryParameter(
                                        QUERY_PARAM_ECP,
                                        this.ecPrice.toString()
                                    )
                                }
                            }
                        }
                        RtbNotificationReason.LOAD -> {
                            uriBuilder.appendQueryParameter(
                                QUERY_PARAM_RENDERER_ID,
                                this.rendererId
                            )
                        }
                    }
                    urlList.add(uriBuilder.build().toString())
                }
                return urlList
            }
        }
        return null
    }

    companion object {
        /**
         * Short parameter names as they appear in the tracking URL.
         */
        private const val QUERY_PARAM_RENDERER_ID = "rI"
        private const val QUERY_PARAM_CODE = "c"

        private const val QUERY_PARAM_TAG_SELECTOR = "sI"
        private const val QUERY_PARAM_ECP = "eCP"
        private const val QUERY_PARAM_CACHE_ID = "cI"
        private const val QUERY_AUCTION_DATA = "aD"
    }
}
