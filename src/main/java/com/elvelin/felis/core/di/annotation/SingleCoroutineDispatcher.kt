/*
 * Qualifier tagging the default dispatcher narrowed to one task at a time.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleCoroutineDispatcher
