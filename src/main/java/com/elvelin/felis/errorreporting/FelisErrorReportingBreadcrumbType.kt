package com.elvelin.felis.errorreporting

/**
 * Enum for different breadcrumb types. To be used to annotate breadcrumbs.
 */
enum class FelisErrorReportingBreadcrumbType {
  /**
   * The enum has no methods or values beyond these names, so adding an entry changes nothing
   * unless callers use it.
   */
  Error,
  Log,
  Manual,
  Navigation,
  Process,
  Request,
  State,
  User
}
