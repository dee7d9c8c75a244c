/*
 * Maps the persistence interface to PersistenceServiceBase as a singleton, so every consumer,
 * AppServices included, shares one persistence instance.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.o7.services.PersistenceService
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceBase

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
internal interface InternalServiceModule {

    @Binds
    @Singleton
    fun bindPersistenceService(
        impl: PersistenceServiceBase,
    ): PersistenceService
}
