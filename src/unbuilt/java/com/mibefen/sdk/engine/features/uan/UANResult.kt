/*
 * Stores either a success value or a Failure that wraps a UANFailureReason in one inline field,
 * and tells the two apart by checking whether that field is a Failure. Instances come only from
 * the companion's success and failure factories because the constructor is private.
 */
package com.mibefen.sdk.engine.features.uan

import java.io.Serializable

@JvmInline
value class UANResult<out T : Any> private constructor(val value: Any?) : Serializable {

    fun isSuccess(): Boolean = value !is Failure

    fun isFailure(): Boolean = value is Failure

    /**
     * A failure gives null here; any other stored value is cast to T without a check.
     */
    fun getOrNull(): T? = when {
        isFailure() -> null
        else -> value as T
    }

    fun uanReasonOrNull(): UANFailureReason? =
        (value as? Failure)?.reason

    override fun toString(): String = when (value) {
        is Failure -> value.toString()
        else -> "Success($value)"
    }

    companion object {

        fun <T : Any> success(value: T): UANResult<T> =
            UANResult(value)

        fun <T : Any> failure(reason: UANFailureReason): UANResult<T> =
            UANResult(Failure(reason))
    }

    class Failure(val reason: UANFailureReason) : Serializable {
        /**
         * Equality compares only the reason, so two failures with equal reasons give equal
         * results.
         */
        override fun equals(other: Any?): Boolean = other is Failure && reason == other.reason
        override fun hashCode(): Int = reason.hashCode()
        override fun toString(): String = "Failure($reason)"
    }
}
