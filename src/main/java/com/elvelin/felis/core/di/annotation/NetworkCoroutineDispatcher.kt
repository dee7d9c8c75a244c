/*
 * Qualifier tagging the IO dispatcher view capped at four parallel tasks.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NetworkCoroutineDispatcher
