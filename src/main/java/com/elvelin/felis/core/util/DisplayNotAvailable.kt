/*
 * Exception passed to non-fatal error reporting when an Activity has no display.
 */
package com.elvelin.felis.core.util

internal class DisplayNotAvailable : Exception()
