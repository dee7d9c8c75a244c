/*
 * Runtime-retained javax.inject qualifier that tells one injected binding apart from others of its
 * type.
 */
package com.elvelin.inventory.navidad.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultCoroutineDispatcher()
