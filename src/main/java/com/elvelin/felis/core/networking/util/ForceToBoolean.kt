/*
 * Moshi qualifier that routes a boolean through BooleanAdapter. Runtime retention lets Moshi find
 * the annotation by reflection.
 */
package com.elvelin.felis.core.networking.util

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class ForceToBoolean
