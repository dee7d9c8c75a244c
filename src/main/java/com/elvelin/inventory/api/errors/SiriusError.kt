package com.elvelin.inventory.api.errors

/** Representation of a mediation failure. */
data class SiriusError(
    val code: MediationErrorCode,
    val message: String? = null,
    val adapterFailure: AdapterFailure? = null,
    val throwable: Throwable? = null,
    val causeError: SiriusError? = null,
    val context: Map<String, String> = emptyMap(),
    val diagnosticId: String? = null,
)
