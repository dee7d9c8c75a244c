/*
 * Declares a runtime-retained javax.inject qualifier with two nested ones, so three bindings of
 * one type can be injected side by side.
 */
package com.elvelin.inventory.navidad.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ResultProcessor() {
  @Qualifier
  @Retention(AnnotationRetention.RUNTIME)
  annotation class Default()

  @Qualifier
  @Retention(AnnotationRetention.RUNTIME)
  annotation class Banner()
}
