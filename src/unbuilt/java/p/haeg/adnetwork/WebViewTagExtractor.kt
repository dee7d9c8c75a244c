/*
 * Delivers one ad tag string to a callback, and asks the attached WebView through window.getTag()
 * when the tag is blank or getDefaultHtml rejects it. In init, a collector combines tagFlow, which
 * attachWebView feeds, with enabledFlow, which setTagCallback feeds. It then takes the first tag
 * seen while enabled is true, so it finishes only after both calls have been made. The fallback
 * runs scheduleRetry on the main dispatcher and makes at most two attempts, then passes the result
 * to the callback through deliverTag. Every path ends in reset, which nulls both flows and the
 * callback, so an instance delivers at most once.
 */
package p.haeg.adnetwork

import android.webkit.ValueCallback
import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONException
import org.json.JSONObject

internal class WebViewTagExtractor(private val scope: CoroutineScope) {

    /**
     * A replay of 1 keeps the latest value, so the collector still sees an emission made before it
     * began collecting.
     */
    private var tagFlow: MutableSharedFlow<String>? = MutableSharedFlow(replay = 1)
    private var enabledFlow: MutableSharedFlow<Boolean>? = MutableSharedFlow(replay = 1)
    private var tagCallback: ((String?) -> Unit)? = null
    private var webViewRef: WeakReference<WebView>? = null
    @Volatile private var collectorJob: Job? = null
    @Volatile private var retryJob: Job? = null

    init {
        tagFlow?.let { tagFlow ->
            enabledFlow?.let { enabledFlow ->
                collectorJob = scope.launch {
                    // combine emits only once both flows hold a value, so this waits for
                    // attachWebView with a non-null tag and for setTagCallback.
                    val tag = tagFlow.combine(enabledFlow) { tag, enabled ->
                        tag.takeIf { enabled }
                    }
                        .first { it != null }

                    // While still active, a missing tag or one without html is retried through the WebView
                    if (this@launch.isActive && (tag.isNullOrBlank() || AdUtils.getDefaultHtml(tag) == null)) {
                        scheduleRetry()
                    } else {
                        tagCallback?.invoke(tag)
                        // reset cancels collectorJob, which is the coroutine running this line. No
                        // suspension follows, so the cancel does not cut it short.
                        reset()
                    }
                }
            }
        }
    }

    /**
     * Cancels both jobs and drops the WebView, flows and callback. After this, setTagCallback
     * returns early and attachWebView emits nothing.
     */
    @Synchronized
    fun reset() {
        retryJob?.cancel()
        retryJob = null
        collectorJob?.cancel()
        collectorJob = null
        webViewRef?.clear()
        webViewRef = null
        tagFlow = null
        enabledFlow = null
        tagCallback = null
    }

    /**
     * currTry counts from 0. An empty result at 0 waits retryDelay and calls again with 1, and an
     * empty result at 1 delivers null, so the script runs at most twice.
     */
    fun scheduleRetry(currTry: Int = 0) {
        retryJob = scope.launch(Dispatchers.Main) {
            // If the WebView has been collected, evaluateJavascript is never called and the
            // continuation never resumes. The timeout turns that case, or a slow script, into
            // null.
            val result = withTimeoutOrNull(initialTimeout) {
                suspendCancellableCoroutine<String?> { continuation ->
                    webViewRef?.get()?.evaluateJavascript(
                        "window.getTag();",
                        JsCallbackAdapter(
                            object : ValueCallback<String?> {
                                override fun onReceiveValue(value: String?) {
                                    try {
                                        // Only a non-empty response is parsed as JSON. Its tag
                                        // field counts only if getDefaultHtml accepts it;
                                        // otherwise the attempt resolves to null.
                                        if (!isEmptyResponse(value)) {
                                            val content = JSONObject(value).optString("tag", "")
                                            if (AdUtils.getDefaultHtml(content) == null) {
                                                continuation.resume(null)
                                            } else {
                                                continuation.resume(content)
                                            }
                                        } else {
                                            continuation.resume(null)
                                        }
                                    } catch (e: JSONException) {
                                        ErrorLogger.logError(e)
                                        continuation.resume(null)
                                    }
                                }
                            }
                        )
                    )
                }
            }

            if (!result.isNullOrBlank()) {
                deliverTag(result)
            } else {
                if (currTry >= 1) {
                    deliverTag(null)
                } else {
                    delay(retryDelay)
                    scheduleRetry(currTry + 1)
                }
            }
        }
    }

    /**
     * The callback runs in a new coroutine in scope, and reset follows once that coroutine
     * completes, whether it finished normally, failed or was cancelled.
     */
    private fun deliverTag(tag: String?) {
        scope.launch {
            tagCallback?.invoke(tag)
        }.invokeOnCompletion {
            reset()
        }
    }

    @Synchronized
    fun setTagCallback(onTagExtracted: (String?) -> Unit) {
        // Only the first callback is kept, and none is accepted after reset has nulled
        // enabledFlow. Emitting true is what lets the combined flow in init pass a tag.
        if (tagCallback != null) return
        val enabledFlow = enabledFlow ?: return
        tagCallback = onTagExtracted
        enabledFlow.tryEmit(true)
    }

    fun attachWebView(webViewWeakRef: WeakReference<WebView>, tag: String?) {
        webViewRef = webViewWeakRef
        // A null tag emits nothing, so the collector keeps waiting. The WebView is still stored
        // for a later scheduleRetry.
        if (tag != null) {
            tagFlow?.tryEmit(tag)
        }
    }

    companion object {
        // Time in total window.getTag() can take to fully find the tag
        private val initialTimeout = 150.milliseconds
        // Delay before the retry attempt
        private val retryDelay = 50.milliseconds
    }
}
