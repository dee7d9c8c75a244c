package com.elvelin.felis.errorreporting

import android.content.Context
import com.elvelin.felis.base.loader.Loadable

/**
 * Interface for integrating error reporting with a felis library.
 *
 * Each implementation of this interface should implement a functioning error reporting
 * service and the felis library would retrieve them and use the functions implemented
 * for different events depending on the content of the event.
 */
interface FelisErrorReportingProvider : Loadable<Context> {

  /**
   * Adds a breadcrumb with a given [message].
   */
  fun reportBreadcrumb(message: String)

  /**
   * Adds metadata under a given [section].
   */
  fun addMetadata(section: String, key: String, metadata: Any)

  /**
   * Reports a non-fatal error.
   */
  fun reportNonFatalError(throwable: Throwable)

}
