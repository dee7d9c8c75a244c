package com.elvelin.inventory.navidad.core.adapters

/**
 * The reason string is the value reported for how an adapter's load ended.
 */
enum class AdAdapterResults(val reason: String) {
  FINISHED_FILL("finished-fill"),
  FINISHED_NO_FILL("finished-no-fill"),
  FINISHED_TIMEOUT("finished-timeout"),
  FINISHED_FAIL("finished-fail"),
  NOT_FINISHED_LOADING("not-finished-loading"),
  ;
}
