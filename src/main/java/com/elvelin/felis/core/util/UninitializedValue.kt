package com.elvelin.felis.core.util

/**
 * Marker for a property value that has not been initialized yet.
 */
internal object UninitializedValue
