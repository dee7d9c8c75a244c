/*
 * Qualifier tagging the Dispatchers.Main binding provided by CoroutinesModule.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainCoroutineDispatcher
