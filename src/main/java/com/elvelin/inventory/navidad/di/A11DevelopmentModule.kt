/*
 * Gives every A11DevelopmentModeService consumer the same A11DevelopmentModeServiceImpl instance
 * for the component's lifetime.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeServiceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
internal interface A11DevelopmentModule {

    @Binds
    @Singleton
    fun bindA11DevelopmentModeService(impl: A11DevelopmentModeServiceImpl): A11DevelopmentModeService
}
