/*
 * Qualifier for a fresh SupervisorJob scope on Dispatchers.Main.immediate.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainImmediateCoroutineScope
