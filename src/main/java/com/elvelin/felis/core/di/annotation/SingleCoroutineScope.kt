/*
 * Qualifier for a fresh SupervisorJob scope on the single dispatcher.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleCoroutineScope
