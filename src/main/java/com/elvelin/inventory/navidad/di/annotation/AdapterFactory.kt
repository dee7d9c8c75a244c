/*
 * Declares runtime-retained javax.inject qualifiers, an outer one plus three nested ones, that
 * tell apart injected bindings sharing one type.
 */
package com.elvelin.inventory.navidad.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class AdapterFactory() {
  /**
   * Nested qualifiers stand alone and do not imply the outer one.
   */
  @Qualifier
  @Retention(AnnotationRetention.RUNTIME)
  annotation class Rtb()

  @Qualifier
  @Retention(AnnotationRetention.RUNTIME)
  annotation class External()

  @Qualifier
  @Retention(AnnotationRetention.RUNTIME)
  annotation class ExternalBidding()
}
