/*
 * Qualifier tagging the dispatcher CoroutinesModule builds with ConcurrencyUtil.createDispatcher.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultCoroutineDispatcher
