package com.elvelin.felis.errorreporting

import android.content.Context
import com.elvelin.felis.errorreporting.di.DaggerErrorReportingComponent
import com.elvelin.felis.errorreporting.di.ErrorReportingComponent

/**
 * An object for dealing with [FelisErrorReportingProvider]s throughout the library.
 *
 * Should be loaded as soon as possible during the process creation in order to collect as
 * many breadcrumbs as possible.
 */
object FelisErrorReporting {

  /**
   * Stays null until load runs, so every report call before then is silently dropped instead of
   * failing.
   */
  private var reportingProviders: List<FelisErrorReportingProvider>? = null

  private lateinit var component: ErrorReportingComponent

  /**
   * Loads the [FelisErrorReportingProvider]s which have been registered via the
   * service loading pattern.
   */
  fun load(context: Context) {
    // Calling load again builds a new component and replaces the provider list and the providers
    // it loads.
    component = DaggerErrorReportingComponent.factory().create(context)
    reportingProviders = component.errorReportingProviderList
  }

  /**
   * Reports breadcrumb for a [tag] with a [message].
   *
   * @param tag The tag for the [message].
   * @param message The message that will be placed after the [tag] with some formatting.
   */
  @JvmStatic
  fun reportBreadcrumb(tag: String, message: String) {
    // For example, tag "Net" and message "timeout" become "[Net] timeout".
    reportBreadcrumb("[$tag] $message")
  }

  /**
   * Reports breadcrumb for a [message].
   */
  @JvmStatic
  fun reportBreadcrumb(message: String) {
    // Providers are called in list order; an exception from one stops the rest for this call.
    reportingProviders?.forEach { it.reportBreadcrumb(message) }
  }

  /**
   * Adds metadata under a given [section].
   */
  @JvmStatic
  fun addMetadata(section: String, key: String, metadata: Any) {
    reportingProviders?.forEach { it.addMetadata(section, key, metadata) }
  }

  /**
   * Reports a non-fatal error to providers.
   */
  @JvmStatic
  fun reportNonFatalError(e: Throwable) {
    reportingProviders?.forEach { it.reportNonFatalError(e) }
  }

}
