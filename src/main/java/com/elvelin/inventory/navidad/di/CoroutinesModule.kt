/*
 * Provides coroutine dispatchers and a scope, each under its own qualifier annotation, so
 * injection sites pick one by annotation rather than by type. The default dispatcher runs on a
 * fixed pool of named threads created once per component, and the default scope is built on it.
 * IO, Main and Main.immediate map straight to the kotlinx dispatchers.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.common.NamingThreadFactory
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import com.elvelin.inventory.navidad.di.annotation.MainCoroutineDispatcher
import com.elvelin.inventory.navidad.di.annotation.MainImmediateCoroutineDispatcher

import dagger.Module
import dagger.Provides

import java.util.concurrent.Executors

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Caps the default pool at five threads. Further tasks wait in the executor's queue rather than
 * adding threads.
 */
private const val DEFAULT_DISPATCHER_MAX_THREADS = 5
private const val DEFAULT_DISPATCHER_NAME = "default"

@Module
class CoroutinesModule {

    /**
     * Unscoped, so each injection gets a fresh scope that shares the singleton dispatcher.
     * SupervisorJob keeps one failed child from cancelling its siblings.
     */
    @Provides
    @DefaultCoroutineScope
    fun provideDefaultScope(@DefaultCoroutineDispatcher dispatcher: CoroutineDispatcher) = CoroutineScope(dispatcher + SupervisorJob())

    @Singleton
    @Provides
    @DefaultCoroutineDispatcher
    fun provideDefaultDispatcher(): CoroutineDispatcher {
        val defaultThreadFactory = Executors.defaultThreadFactory()
        // Wraps the platform thread factory with NamingThreadFactory under the name "default", so
        // threads in this pool can be told apart.
        val threadFactory = NamingThreadFactory(DEFAULT_DISPATCHER_NAME, defaultThreadFactory)
        val executor = Executors.newFixedThreadPool(DEFAULT_DISPATCHER_MAX_THREADS, threadFactory)
        return executor.asCoroutineDispatcher()
    }

    @Provides
    @IoCoroutineDispatcher
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    @MainCoroutineDispatcher
    fun provideMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    @Provides
    @MainImmediateCoroutineDispatcher
    fun provideMainImmediateDispatcher(): CoroutineDispatcher = Dispatchers.Main.immediate
}
