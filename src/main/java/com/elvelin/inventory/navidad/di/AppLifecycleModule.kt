/*
 * Binds the lifecycle provider interface to AppLifecycleProviderImpl as a singleton, so every
 * consumer in the component shares one provider.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.AppLifecycleProviderImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
internal interface AppLifecycleModule {

    @Binds
    @Singleton
    fun bindAppLifecycleProvider(
        impl: AppLifecycleProviderImpl,
    ): AppLifecycleProvider
}
