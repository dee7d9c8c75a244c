/*
 * Maps each A11 config interface (service, fetcher, variant store, persistence, work scheduler) to
 * its Impl class, so injecting an interface hands out that implementation. Every binding is
 * @Singleton, so within a component all consumers of one interface share a single instance of its
 * Impl.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcherImpl
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistenceImpl
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStoreImpl
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkSchedulerImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
internal interface A11ConfigModule {
    @Binds
    @Singleton
    fun bindA11ConfigService(impl: A11ConfigServiceImpl): A11ConfigService

    @Binds
    @Singleton
    fun bindA11ConfigFetcher(impl: A11ConfigFetcherImpl): A11ConfigFetcher

    @Binds
    @Singleton
    fun bindA11ConfigVariantStore(impl: A11ConfigVariantStoreImpl): A11ConfigVariantStore

    @Binds
    @Singleton
    fun bindA11ConfigPersistence(impl: A11ConfigPersistenceImpl): A11ConfigPersistence

    @Binds
    @Singleton
    fun bindA11ConfigWorkScheduler(impl: A11ConfigWorkSchedulerImpl): A11ConfigWorkScheduler
}
