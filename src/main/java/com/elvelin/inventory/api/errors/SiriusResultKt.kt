/*
 * Extension helpers that transform or unwrap a SiriusResult, passing each Failure through
 * unchanged or handing its error to a caller's lambda.
 */
@file:JvmName("SiriusResultKt")

package com.elvelin.inventory.api.errors

/**
 * A Failure is returned as the same instance, since its Nothing type lets it stand for any R.
 */
inline fun <T, R> SiriusResult<T>.map(transform: (T) -> R): SiriusResult<R> = when (this) {
    is SiriusResult.Success -> SiriusResult.Success(transform(value))
    is SiriusResult.Failure -> this
}

/**
 * Unlike map, the transform returns its own result, so a Failure from it is returned as is rather
 * than wrapped.
 */
inline fun <T, R> SiriusResult<T>.flatMap(transform: (T) -> SiriusResult<R>): SiriusResult<R> = when (this) {
    is SiriusResult.Success -> transform(value)
    is SiriusResult.Failure -> this
}

inline fun <T, R> SiriusResult<T>.fold(
    onSuccess: (T) -> R,
    onFailure: (SiriusError) -> R,
): R = when (this) {
    is SiriusResult.Success -> onSuccess(value)
    is SiriusResult.Failure -> onFailure(error)
}

fun <T> SiriusResult<T>.valueOrNull(): T? = when (this) {
    is SiriusResult.Success -> value
    is SiriusResult.Failure -> null
}

fun <T> SiriusResult<T>.errorOrNull(): SiriusError? = when (this) {
    is SiriusResult.Success -> null
    is SiriusResult.Failure -> error
}

inline fun <T> SiriusResult<T>.getOrElse(onFailure: (SiriusError) -> T): T = when (this) {
    is SiriusResult.Success -> value
    is SiriusResult.Failure -> onFailure(error)
}

val SiriusResult<*>.isSuccess: Boolean
    get() = this is SiriusResult.Success
