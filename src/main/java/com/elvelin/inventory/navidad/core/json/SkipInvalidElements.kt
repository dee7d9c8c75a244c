/*
 * Moshi qualifier marking a List whose malformed elements are dropped while parsing.
 */
package com.elvelin.inventory.navidad.core.json

import com.squareup.moshi.JsonQualifier

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class SkipInvalidElements
