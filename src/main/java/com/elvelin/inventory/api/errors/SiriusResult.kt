/*
 * Carries either one success value or one SiriusError, never both.
 */
package com.elvelin.inventory.api.errors

/** Typed success/failure result. */
sealed interface SiriusResult<out T> {
    data class Success<T>(val value: T) : SiriusResult<T>
    data class Failure(val error: SiriusError) : SiriusResult<Nothing>
}
