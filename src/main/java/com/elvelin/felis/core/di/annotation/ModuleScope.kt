/*
 * Dagger scope annotation: marked bindings live once per matching component.
 */
package com.elvelin.felis.core.di.annotation

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ModuleScope
