/*
 * Outcomes an adapter reports from init through onResolution.
 */
package com.elvelin.inventory.api.adapter

import kotlin.time.Duration

public sealed interface InitStatus {
    /**
     * The delayLoad duration is optional and null when not given.
     */
    public class Success(public val delayLoad: Duration? = null) : InitStatus
    public data object Initialized : InitStatus
    /**
     * Both the error code and the message are optional.
     */
    public class Failure(public val errorCode: String? = null, public val error: String? = null) : InitStatus
    public data object TimedOut : InitStatus
}
