/*
 * Qualifier tagging the IO dispatcher view capped at two parallel tasks.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StorageCoroutineDispatcher
