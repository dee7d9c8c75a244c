/*
 * Dagger component that takes a Context through its factory and exposes the scoped,
 * ServiceLoader-built provider list that FelisErrorReporting.load stores.
 */
package com.elvelin.felis.errorreporting.di

import android.content.Context
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.errorreporting.FelisErrorReportingProvider
import dagger.BindsInstance
import dagger.Component

@FelisScope
@Component(modules = [ErrorReportingModule::class])
interface ErrorReportingComponent {

  val errorReportingProviderList: List<FelisErrorReportingProvider>

  @Component.Factory
  interface Factory {

    // The Context bound here is the one injected into provideErrorReportingProviders.
    fun create(@BindsInstance context: Context) : ErrorReportingComponent

  }

}
