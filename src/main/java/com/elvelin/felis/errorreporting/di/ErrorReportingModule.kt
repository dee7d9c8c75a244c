/*
 * Supplies the provider list to ErrorReportingComponent: ServiceLoader discovers registered
 * FelisErrorReportingProvider implementations, and each is loaded with the injected Context as it
 * is collected.
 */
package com.elvelin.felis.errorreporting.di

import android.content.Context
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.errorreporting.FelisErrorReportingProvider
import dagger.Module
import dagger.Provides
import java.util.ServiceLoader

@Module
interface ErrorReportingModule {

  @Module
  companion object {
    @JvmStatic
    @Provides
    @FelisScope
    fun provideErrorReportingProviders(context: Context): List<FelisErrorReportingProvider> {
      return ServiceLoader
          .load(
              FelisErrorReportingProvider::class.java,
              FelisErrorReportingProvider::class.java.classLoader
          )
          .iterator()
          .run {
            val result = ArrayList<FelisErrorReportingProvider>()
            while (hasNext()) {
              // load(context) runs before add, so every listed provider has been loaded; an
              // exception from next or load escapes this method.
              result.add(next().also { it.load(context) })
            }
            result
          }
    }
  }
}
