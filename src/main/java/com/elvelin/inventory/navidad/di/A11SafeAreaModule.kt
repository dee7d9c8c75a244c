/*
 * Binds A11SafeAreaService to A11SafeAreaServiceImpl, keeping one shared instance per component
 * because of @Singleton.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaService
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaServiceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
internal interface A11SafeAreaModule {
    @Binds
    @Singleton
    fun bindA11SafeAreaService(impl: A11SafeAreaServiceImpl): A11SafeAreaService
}
