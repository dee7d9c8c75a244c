/*
 * Binds A11PublisherProvidedSignalsContext to its Impl as a component-wide singleton, so every
 * consumer shares one context instance.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContextImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
internal interface A11ContextModule {
    @Binds
    @Singleton
    fun bindPublisherProvidedSignalsContext(impl: A11PublisherProvidedSignalsContextImpl): A11PublisherProvidedSignalsContext
}
