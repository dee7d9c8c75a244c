/*
 * Typed and raw byte-array events are wrapped as commands and sent to an unbounded channel, each
 * from its own coroutine in the shared scope. A single collector, started by setTrackers, forwards
 * each command to the primary tracker. External events skip the channel and go straight to every
 * external tracker, and rewarded video impressions are also counted through the repository.
 * setTrackers must run before external logging, the Firebase id lookup or parental mode calls,
 * because externalTrackerList is lateinit.
 */
package com.elvelin.felis.core.analytics

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.analytics.event.AnalyticsEvent
import com.elvelin.felis.core.analytics.event.external.ExternalAnalyticsEvent
import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepository
import com.elvelin.felis.core.analytics.tracker.external.ExternalTrackerId
import com.elvelin.felis.core.di.annotation.SingleCoroutineScope
import com.elvelin.felis.core.logger.LogMarker

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

internal class AnalyticsImpl @Inject constructor(
    private val legacyMapper: LegacyAnalyticsEventMapper,
    @SingleCoroutineScope private val defaultScope: CoroutineScope,
    private val externalTrackerRepository: ExternalAnalyticsTrackerRepository,
) : AnalyticsInternal {

    /**
     * Read by the collector for each command, so commands that arrive while this is null are
     * consumed and dropped.
     */
    private var tracker: AnalyticsTracker? = null
    /**
     * Assigned only in setTrackers, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var externalTrackerList: List<ExternalAnalyticsTracker>

    /**
     * With unlimited capacity, send never suspends, and commands queued before setTrackers stay
     * buffered until the collector starts.
     */
    private val channel = Channel<Command>(capacity = Channel.UNLIMITED)

    override fun setTrackers(primaryTracker: AnalyticsTracker?, externalTrackerList: List<ExternalAnalyticsTracker>) {
        logger().info(LogMarker.analytics, "Registered event trackers: ${primaryTracker?.javaClass?.simpleName}")
        logger().info(LogMarker.analytics, "Registered external event trackers: ${externalTrackerList.joinToString {
            it.javaClass.simpleName
        }}")
        this.tracker = primaryTracker
        this.externalTrackerList = externalTrackerList
        // Starts the only consumer of the channel, so nothing queued reaches a tracker before this
        // call.
        collectEventFlow()
    }

    override fun logEvent(event: AnalyticsEvent) {
        // The send runs in a launched coroutine, so the call returns at once, before the event is
        // queued.
        defaultScope.launch {
            channel.send(Command.LogEvent(event))
        }
    }

    override fun logEventIfActive(event: AnalyticsEvent) {
        defaultScope.launch {
            channel.send(Command.LogEventIfActive(event))
        }
    }

    override fun logEvent(event: ExternalAnalyticsEvent) {
        defaultScope.launch {
            // Log the event to all external trackers...
            externalTrackerList.forEach { tracker -> tracker.logEvent(event) }
            // ...and for "RewardedVideoImpressionEvent" log the impression count once it reaches a tracked threshold
            if (event is ExternalAnalyticsEvent.RewardedVideoImpressionEvent) {
                // The returned total is checked against impressionCountList (5, 10, 15, 25). A
                // total of 10 sends RewardedVideoImpressionCountEvent(10) to every external
                // tracker, while 11 sends nothing.
                val totalImpressions = externalTrackerRepository.addAndGetVideoImpressionCount()
                if (AnalyticsInternal.impressionCountList.contains(totalImpressions)) {
                    externalTrackerList.forEach { tracker ->
                        tracker.logEvent(ExternalAnalyticsEvent.RewardedVideoImpressionCountEvent(totalImpressions))
                    }
                }
            }
        }
    }

    override fun logEvent(event: ByteArray) {
        defaultScope.launch {
            // The bytes are decoded as UTF-8 text for legacyMapper. A null result means the
            // payload could not be mapped, so it is only logged as an error.
            val analyticsEvent = legacyMapper.mapToAnalyticsEvent(event.toString(Charsets.UTF_8))
            if (analyticsEvent != null) {
                channel.send(Command.LogEvent(analyticsEvent))
            } else {
                logger().error("Unable to log event")
            }
        }
    }

    override fun logEventArray(eventArray: Array<ByteArray>) {
        // Each element is mapped and queued in its own coroutine, so one unmappable entry does not
        // stop the others.
        eventArray.forEach {
            logEvent(it)
        }
    }

    @Deprecated(message = "Error prone, it returns false if config is not loaded yet", replaceWith = ReplaceWith("logEventIfActive(AnalyticsEvent)"))
    override fun isGroupActive(groupId: String): Boolean? {
        // Returns null when no primary tracker has been set.
        return tracker?.isGroupActive(groupId)
    }

    override fun getFirebaseAppInstanceId(): String? {
        // Only the tracker with trackerId Firebase is asked. The result is null if no such tracker
        // is registered.
        return externalTrackerList.find { it.trackerId == ExternalTrackerId.Firebase }?.getFirebaseAppInstanceId()
    }

    override fun onParentalMode(active: Boolean) {
        externalTrackerList.forEach { it.onParentalMode(active) }
    }

    private fun collectEventFlow() {
        defaultScope.launch {
            // Forward queued commands to the primary tracker, if one is set
            channel.receiveAsFlow().collect { command ->
                tracker?.let {
                    when (command) {
                        is Command.LogEvent -> it.logEvent(command.analyticsEvent)
                        is Command.LogEventIfActive -> it.logEventIfActive(command.analyticsEvent)
                    }
                }
            }
        }
    }

    private sealed class Command {
        class LogEvent(val analyticsEvent: AnalyticsEvent) : Command()
        class LogEventIfActive(val analyticsEvent: AnalyticsEvent) : Command()
    }
}
