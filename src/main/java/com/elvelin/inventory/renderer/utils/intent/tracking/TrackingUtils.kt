/*
 * Fires tracking URLs as fire-and-forget GET requests through Http's shared client. The user agent
 * is resolved once from the activity and reused. Every outcome is only logged under the MRAID tag.
 */
package com.elvelin.inventory.renderer.utils.intent.tracking

import android.app.Activity
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.networking.Http
import com.elvelin.inventory.renderer.utils.networking.UserAgent

/**
 * Helper class responsible for sending tracking requests.
 *
 * @param activity Activity that will be used to retrieve userAgent header
 */
internal class TrackingUtils(
    val activity: Activity
) {
    /**
     * Resolved by the first call whose list has at least one URL, on that caller's thread, then
     * reused for every later request.
     */
    private val userAgent by lazy { UserAgent.getUserAgent(activity) }

    fun sendTrackingRequestForUrls(trackingUrls: List<String>?) {
        // An empty list sends and logs nothing. Only a null list reaches the elvis branch, because
        // forEach itself returns Unit.
        trackingUrls?.forEach { trackingUrl: String ->
            try {
                Http.enqueueGetRequest(
                        trackingUrl,
                        userAgent,
                        onSuccess = {
                            log("firing tracking url = $trackingUrl succeeded.")
                        },
                        onError = {
                            logE("firing tracking url = $trackingUrl failed with code $it.")
                        }
                )
            } catch (e: Exception) {
                // Catches anything thrown before the call is enqueued, such as OkHttp rejecting a
                // malformed URL, so one bad entry does not stop the rest.
                logE("firing tracking url = $trackingUrl failed: ${e.message}")
            }
        } ?: log("trackingUrl list is null")
    }

    private fun log(msg: String) = RLog.d(RLog.Tag.MRAID, "[TrackingUtils] $msg")
    private fun logE(msg: String) = RLog.e(RLog.Tag.MRAID, "[TrackingUtils] $msg")
}
