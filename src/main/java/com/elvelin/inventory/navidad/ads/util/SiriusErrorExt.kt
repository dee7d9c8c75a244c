package com.elvelin.inventory.navidad.ads.util

import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.NetworkCode
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError

/**
 * Both the pass-through check and the table values must stay within this set, because it lists
 * every reason this mapping can return.
 */
private val SELECTION_START_FAIL_VOCABULARY =
  setOf(
    "wrong-app-key",
    "no-configuration",
    "invalid-ad-unit",
    "timeout",
    "other",
    "no-selectors",
    "no-adapters",
    "no-network",
    "network-error",
  )

/**
 * Maps an engine error id to the public selection-start failure reason. Ids that are
 * already part of [SELECTION_START_FAIL_VOCABULARY] are returned unchanged, known engine
 * ids are translated through [SELECTION_START_FAIL_REASONS], and everything else
 * collapses to `"other"`.
 */
internal fun String.toSelectionStartFailReason(): String =
  if (this in SELECTION_START_FAIL_VOCABULARY) {
    // Ids that are already public reasons pass through, so mapping a mapped value again returns
    // the same value.
    this
  } else {
    // For example "config.fetch.io" becomes "network-error", while an unlisted id such as
    // "selection.interrupted" becomes "other".
    SELECTION_START_FAIL_REASONS[this] ?: "other"
  }

/**
 * Uses the code's string id, so it shares the table with raw engine ids.
 */
internal fun SiriusError.toSelectionStartFailReason(): String = code.id.toSelectionStartFailReason()

/**
 * Engine error ids mapped to their public selection-start failure reason. Every value
 * here is a [SELECTION_START_FAIL_VOCABULARY] member.
 */
private val SELECTION_START_FAIL_REASONS: Map<String, String> =
  mapOf(
    // config
    "config.app_key_mismatch" to "wrong-app-key",
    "config.fetch.timeout" to "timeout",
    "config.fetch.no_network" to "no-network",
    // network-error
    "config.fetch.http_error" to "network-error",
    "config.fetch.io" to "network-error",
    "config.invalid_host_url" to "network-error",
    // no-configuration
    "config.fetch.unknown" to "no-configuration",
    "config.parse.failed" to "no-configuration",
    "selection.invalid_config" to "no-configuration",
    // selection
    "selection.timeout" to "timeout",
    "selection.no_fill" to "other",
    "selection.missing_selectors" to "no-selectors",
    "selection.missing_adapters" to "no-adapters",
    "selection.missing_ad_unit" to "invalid-ad-unit",
  )

/**
 * Maps a [SiriusError] to the public [LoadError] by its code. Show codes have no load
 * counterpart and map to [LoadError.OTHER].
 */
internal fun SiriusError.toLoadError(): LoadError =
  when (code) {
    // This `when` has no else branch, so adding a new code to any of these code types stops
    // compilation until it is mapped here.
    ConfigCode.APP_KEY_MISMATCH -> LoadError.WRONG_APP_KEY
    ConfigCode.FETCH_TIMEOUT -> LoadError.TIMEOUT
    ConfigCode.NO_NETWORK -> LoadError.NO_NETWORK
    ConfigCode.FETCH_HTTP_ERROR -> LoadError.NETWORK
    ConfigCode.FETCH_FAILED_UNKNOWN -> LoadError.MISSING_CONFIG
    ConfigCode.FETCH_FAILED_IO -> LoadError.NETWORK
    ConfigCode.PARSE_FAILED -> LoadError.CONFIG_PARSE_FAILED
    ConfigCode.INVALID_HOST_URL -> LoadError.INVALID_HOST_URL
    NetworkCode.NO_NETWORK -> LoadError.NO_NETWORK
    SelectionCode.TIMEOUT -> LoadError.TIMEOUT
    SelectionCode.NO_FILL -> LoadError.NO_FILL
    SelectionCode.INTERRUPTED -> LoadError.INTERRUPTED
    SelectionCode.MISSING_SELECTORS -> LoadError.MISSING_SELECTORS
    SelectionCode.MISSING_ADAPTERS -> LoadError.MISSING_ADAPTERS
    SelectionCode.MISSING_AD_UNIT -> LoadError.INVALID_AD_UNIT
    SelectionCode.INVALID_CONFIG -> LoadError.INVALID_CONFIG
    SelectionCode.UNKNOWN -> LoadError.OTHER
    SelectionCode.RTB_UNKNOWN -> LoadError.OTHER
    is ShowCode -> LoadError.OTHER
  }

/**
 * Maps a [SiriusError] to the public load failure reason by its code. Codes without a
 * dedicated public value map to `"other"`.
 */
internal fun SiriusError.toApiLoadFailReason(): String =
  when (code) {
    ConfigCode.APP_KEY_MISMATCH -> "wrong-app-key"
    ConfigCode.FETCH_TIMEOUT,
    SelectionCode.TIMEOUT,
    -> "timeout"
    ConfigCode.NO_NETWORK,
    NetworkCode.NO_NETWORK,
    -> "no-network"
    ConfigCode.FETCH_HTTP_ERROR,
    ConfigCode.FETCH_FAILED_IO,
    ConfigCode.INVALID_HOST_URL,
    -> "network-error"
    ConfigCode.FETCH_FAILED_UNKNOWN,
    ConfigCode.PARSE_FAILED,
    SelectionCode.INVALID_CONFIG,
    -> "no-configuration"
    // Unlike the selection-start mapping, no fill keeps its own public reason here instead of
    // becoming "other".
    SelectionCode.NO_FILL -> "no-fill"
    SelectionCode.MISSING_SELECTORS -> "no-selectors"
    SelectionCode.MISSING_ADAPTERS -> "no-adapters"
    SelectionCode.MISSING_AD_UNIT -> "invalid-ad-unit"
    else -> "other"
  }

/**
 * Engine [ShowCode] → public `show-failed` reason. Codes without a dedicated public
 * value map to `"other"`.
 */
internal fun SiriusError.toApiShowFailReason(): String =
  when (code) {
    // Only codes owned by the show path have their own reasons; config, network and selection
    // errors fall to "other".
    ShowCode.AD_EXPIRED -> "ad-expired"
    ShowCode.AD_NOT_READY -> "ad-not-ready"
    // AD_INCOMPLETE has its own reason here, yet maps to ShowError.OTHER in toShowError.
    ShowCode.AD_INCOMPLETE -> "ad-incomplete"
    else -> "other"
  }

/**
 * Maps a [SiriusError] to the public [ShowError] by its code, rather than by
 * string-matching the message.
 */
internal fun SiriusError.toShowError(): ShowError =
  when (code) {
    ShowCode.AD_NOT_READY -> ShowError.AD_NOT_READY
    ShowCode.AD_EXPIRED -> ShowError.AD_EXPIRED
    // The remaining show codes have no dedicated public value.
    ShowCode.UNKNOWN,
    ShowCode.MISSING_VIEW_CONTAINER,
    ShowCode.NO_NATIVE_VIEWS_GIVEN,
    ShowCode.AD_INCOMPLETE,
    -> ShowError.OTHER
    is ConfigCode -> ShowError.OTHER
    // The network code is matched by value, not by type, so this branch covers only NO_NETWORK.
    NetworkCode.NO_NETWORK -> ShowError.OTHER
    is SelectionCode -> ShowError.OTHER
  }
