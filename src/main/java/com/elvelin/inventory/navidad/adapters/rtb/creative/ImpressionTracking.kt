/*
 * Sends impression tracking calls for an RTB context and only logs how each one turns out. When
 * the context and its impression-link list are non-null and non-empty, one callback is built and
 * passed, with the links, context and executor, to the fetcher's callImpressions. Otherwise a
 * debug message is logged and nothing is sent. Every callback branch reads the request URL from
 * the task context under KEY_URL, so the log shows null when that field is absent.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbFetcher
import com.elvelin.inventory.navidad.core.common.TaskExecutorCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.TaskExecutorServiceContext
import com.elvelin.inventory.navidad.logging.logger

import okhttp3.Response

class ImpressionTracking(
    private val rtbFetcher: RtbFetcher,
    private val taskExecutorService: TaskExecutorService
) {

    /**
     * A null context is not an error here. The method logs it and returns without sending
     * anything.
     */
    fun triggerImpressions(rtbContext: RtbContext?) {
        if (rtbContext == null) {
            logger().debug("RtbContext does not exist.")
            return
        }

        rtbContext.impressionLinks?.let {
            if (it.isNotEmpty()) {
                // One callback object serves every link. The per-call URL comes only from the task
                // context passed to each method.
                val callback =
                    object : TaskExecutorCallback<Response> {
                        override fun onComplete(
                            result: Response,
                            context: TaskExecutorServiceContext?
                        ) {
                            // A null task context or a missing field gives a null url, which is
                            // logged as "null".
                            val url = context?.getMapField(KEY_URL) as String?
                            logger().debug(
                                "Impression call completed: successful=${result.isSuccessful}" +
                                    "(${result.code}), url: $url"
                            )
                        }

                        override fun onFailure(
                            throwable: Throwable?,
                            context: TaskExecutorServiceContext?,
                            error: SiriusError?
                        ) {
                            val url = context?.getMapField(KEY_URL) as String?
                            logger().debug(
                                "Impression call failed with message: " +
                                    "${throwable?.message}, url: $url"
                            )
                        }

                        override fun onTimeout(context: TaskExecutorServiceContext?) {
                            val url = context?.getMapField(KEY_URL) as String?
                            logger().debug("Impression call timeout out, url: $url")
                        }
                    }

                rtbFetcher.callImpressions(
                    it,
                    rtbContext,
                    callback,
                    taskExecutorService
                )
                // Returning here skips the "do not exist" message below, which is reached only for
                // a null or empty link list.
                return
            }
        }
        logger().debug("Impression links do not exists.")
    }

    companion object {
        /**
         * Name of the task-context field the callbacks read the URL from, so code that writes that
         * field must use the same key.
         */
        const val KEY_URL = "key_url"
    }
}
