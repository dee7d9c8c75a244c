/*
 * Qualifier annotation, retained at runtime, distinguishing injected bindings of one type.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreferences
