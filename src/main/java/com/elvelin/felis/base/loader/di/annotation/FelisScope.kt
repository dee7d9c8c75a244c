/*
 * Declares a javax.inject scope annotation, kept at runtime so injection frameworks can read it.
 */
package com.elvelin.felis.base.loader.di.annotation

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FelisScope
