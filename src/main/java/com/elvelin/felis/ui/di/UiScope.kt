/*
 * Dagger scope that keeps one binding instance per scoped component.
 */
package com.elvelin.felis.ui.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class UiScope
