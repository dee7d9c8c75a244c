/*
 * Binds CountryManagerImpl as CountryManager, with one instance shared per FelisScope component.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.felis.core.countrymanager.CountryManagerImpl
import dagger.Binds
import dagger.Module

@Module
interface CountryManagerModule {

    @FelisScope
    @Binds
    fun bindCountryManager(countryManager: CountryManagerImpl): CountryManager
}
