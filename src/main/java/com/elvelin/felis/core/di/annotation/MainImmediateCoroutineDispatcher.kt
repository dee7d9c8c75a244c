/*
 * Qualifier tagging Dispatchers.Main.immediate, which skips redispatch when already on main.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainImmediateCoroutineDispatcher
