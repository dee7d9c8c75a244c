/*
 * Measures how long named spans take and sends each duration as an analytics event. Start times
 * are kept in a shared concurrent map under a key, and stopping a tracking removes that key. Each
 * finished duration, or one supplied directly, goes into an unbounded channel. A coroutine started
 * at construction drains the channel and sends the reports one at a time, in the order they were
 * queued. Calls must be paired: starting a key that is already running, or stopping one that is
 * not, throws.
 */
package com.elvelin.felis.core.performance

import com.elvelin.felis.core.analytics.Analytics
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.info.AppBuildType
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.JsonParser
import com.elvelin.felis.core.util.TimeUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PerformanceTrackerImpl
    @Inject
    constructor(
        private val analytics: Analytics,
        private val config: Config,
        private val environmentInfo: EnvironmentInfo,
        private val jsonParser: JsonParser,
        @DefaultCoroutineScope private val defaultScope: CoroutineScope,
    ) : PerformanceTracker {
        // Numbers each track and trackAsync call so that overlapping runs of the same span get
        // separate keys in activeTrackings.
        private val counter = AtomicInteger(0)

        // Maps a tracking key to its start time as read from TimeUtil.elapsedRealtime.
        private val activeTrackings = ConcurrentHashMap<String, Long>()

        // Int.MAX_VALUE is the channel's unlimited capacity, so trySend does not fail because the
        // buffer is full and callers are never suspended.
        private val reportsChannel = Channel<Pair<String, Long>>(capacity = Int.MAX_VALUE)

        init {
            // Runs a single collector for the whole life of defaultScope, so sendReport calls
            // never overlap.
            defaultScope.launch {
                reportsChannel
                    .receiveAsFlow()
                    .collect { (span, duration) ->
                        sendReport(span = span, duration = duration)
                    }
            }
        }

        override fun isTrackingStarted(span: String): Boolean = activeTrackings.containsKey(span)

        override fun startTracking(span: String) {
            startTracking(uniqueKey = span, span = span)
        }

        override fun stopTracking(span: String) {
            stopTracking(uniqueKey = span, span = span)
        }

        private fun startTracking(
            uniqueKey: String,
            span: String,
        ) {
            // put has already stored the new start time by the time a previous value causes the
            // throw, so the earlier start time is lost.
            activeTrackings.put(uniqueKey, TimeUtil.elapsedRealtime())?.let {
                error("Tracking for '$span' is already running (uniqueKey: '$uniqueKey')")
            }
        }

        private fun stopTracking(
            uniqueKey: String,
            span: String,
        ) {
            val elapsedRealtime = TimeUtil.elapsedRealtime()

            // A stop without a matching start throws an IllegalStateException and queues no
            // report.
            val startTime =
                activeTrackings.remove(uniqueKey)
                    ?: error("Tracking for '$span' is not running (uniqueKey: '$uniqueKey')")

            // This uses the same units as elapsedRealtime. For example, a start at 1000 and a stop
            // at 1250 give 250.
            val durationSeconds = elapsedRealtime - startTime

            reportsChannel.trySend(Pair(span, durationSeconds))
        }

        override fun reportTracking(
            span: String,
            duration: Long,
        ) {
            // The caller's duration is queued unchanged and never touches activeTrackings.
            reportsChannel.trySend(Pair(span, duration))
        }

        override fun <T> track(
            span: String,
            block: () -> T,
        ): T {
            // For example, span "load" with the counter at 3 gives the key "load3".
            val uniqueKey = span + counter.getAndIncrement()

            startTracking(uniqueKey = uniqueKey, span = span)

            // Because of finally, a duration is still reported when block throws.
            return try {
                block()
            } finally {
                stopTracking(uniqueKey = uniqueKey, span = span)
            }
        }

        override suspend fun <T> trackAsync(
            span: String,
            block: suspend () -> T,
        ): T {
            val uniqueKey = span + counter.getAndIncrement()

            startTracking(uniqueKey = uniqueKey, span = span)

            return try {
                block()
            } finally {
                stopTracking(uniqueKey = uniqueKey, span = span)
            }
        }

        private suspend fun sendReport(
            span: String,
            duration: Long,
        ) {
            // Skipped only when the config explicitly leaves out the performance group
            if (config.getAnalytics()?.activeGroups?.contains("performance") == false) {
                return
            }

            val deviceInfo = environmentInfo.deviceInfo
            // The raw duration, converted to Float, is what becomes loadTimeMs.
            val durationSeconds = duration.toFloat()
            val isFirstLaunch = environmentInfo.isFirstLaunch()
            val osFullVersion = environmentInfo.deviceInfo.osFullVersion
            val appVersionName = environmentInfo.appVersionName
            val appBuildType = environmentInfo.appBuildType.toEventParam()
            val manufacturer = deviceInfo.manufacturer
            val model = deviceInfo.model
            // For example, manufacturer "Acme" and model "X1" give "Acme X1".
            val device = "$manufacturer $model"
            val performanceReport =
                PerformanceReport(
                    loadTimeMs = durationSeconds,
                    isFirstLaunch = isFirstLaunch,
                    osVersion = osFullVersion,
                    buildNumber = appVersionName,
                    buildType = appBuildType,
                    deviceModel = device,
                )

            // The report goes into the event as a JSON string.
            analytics.logEventIfActive(
                PerformanceEvent(
                    span = span,
                    performanceReport =
                        jsonParser.toJson(
                            clazz = PerformanceReport::class.java,
                            value = performanceReport,
                        ),
                ),
            )
        }

        // The when has no else branch, so adding an AppBuildType value will not compile until it
        // is mapped here.
        private fun AppBuildType.toEventParam(): String =
            when (this) {
                AppBuildType.DEBUG -> BUILD_TYPE_DEBUG
                AppBuildType.RELEASE -> BUILD_TYPE_RELEASE
                AppBuildType.PROD -> BUILD_TYPE_PROD
                AppBuildType.UNKNOWN -> BUILD_TYPE_UNKNOWN
            }
    }
