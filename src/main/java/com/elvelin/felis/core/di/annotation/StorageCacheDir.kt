/*
 * Qualifier, retained at runtime, separating one injected binding from same-typed ones.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StorageCacheDir
