/*
 * Provides the coroutine dispatchers and scopes, each tagged by its own qualifier. The dispatchers
 * are FelisScope, so each one is a single shared instance per component. Storage and network are
 * views of Dispatchers.IO capped at 2 and 4 parallel tasks. The default dispatcher comes from
 * ConcurrencyUtil, and the single dispatcher narrows that default to one task at a time. The
 * scopes carry no scope annotation, so each injection builds a new CoroutineScope with its own
 * SupervisorJob over the shared dispatcher.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.di.annotation.MainCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.MainCoroutineScope
import com.elvelin.felis.core.di.annotation.MainImmediateCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.MainImmediateCoroutineScope
import com.elvelin.felis.core.di.annotation.NetworkCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.NetworkCoroutineScope
import com.elvelin.felis.core.di.annotation.SingleCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.SingleCoroutineScope
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.StorageCoroutineScope
import com.elvelin.felis.core.util.ConcurrencyUtil
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * limitedParallelism only caps how many tasks run at once; the threads still come from the shared
 * IO pool, and no new pool is created.
 */
private const val MAX_THREADS_STORAGE = 2

/**
 * The storage and network views each have their own cap over the same IO pool, so up to 2 + 4 = 6
 * of their tasks can run at once.
 */
private const val MAX_THREADS_NETWORK = 4

private const val MAX_THREADS_DEFAULT = 4

/**
 * With a cap of 1, tasks on the single dispatcher run one after another. This gives serial access
 * without locks, although the thread used can change between tasks.
 */
private const val MAX_THREADS_SINGLE = 1

@Module
interface CoroutinesModule {

    @Module
    companion object {

        @FelisScope
        @StorageCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideStorageDispatcher(): CoroutineDispatcher =
            Dispatchers.IO.limitedParallelism(MAX_THREADS_STORAGE)

        @FelisScope
        @MainCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideMainDispatcher(): CoroutineDispatcher =
            Dispatchers.Main

        /**
         * Main.immediate runs a resumed block at once when the caller is already on the main
         * thread, instead of posting it.
         */
        @FelisScope
        @MainImmediateCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideMainImmediateDispatcher(): CoroutineDispatcher =
            Dispatchers.Main.immediate

        @FelisScope
        @NetworkCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideNetworkDispatcher(): CoroutineDispatcher =
            Dispatchers.IO.limitedParallelism(MAX_THREADS_NETWORK)

        @FelisScope
        @DefaultCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideDefaultDispatcher(): CoroutineDispatcher =
            ConcurrencyUtil.createDispatcher("default", MAX_THREADS_DEFAULT)

        /**
         * The single dispatcher is a view of the default dispatcher, so its one running task
         * occupies one of the default dispatcher's threads.
         */
        @FelisScope
        @SingleCoroutineDispatcher
        @Provides
        @JvmStatic
        fun provideSingleDispatcher(
            @DefaultCoroutineDispatcher defaultDispatcher: CoroutineDispatcher
        ): CoroutineDispatcher =
            defaultDispatcher.limitedParallelism(MAX_THREADS_SINGLE)

        /**
         * Without FelisScope, every injection point gets a new scope. The SupervisorJob keeps one
         * failed child from cancelling its siblings, and cancelling one injected scope leaves the
         * others running.
         */
        @DefaultCoroutineScope
        @Provides
        @JvmStatic
        fun provideDefaultScope(
            @DefaultCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())

        @MainCoroutineScope
        @Provides
        @JvmStatic
        fun provideMainScope(
            @MainCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())

        @MainImmediateCoroutineScope
        @Provides
        @JvmStatic
        fun provideMainImmediateScope(
            @MainImmediateCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())

        @SingleCoroutineScope
        @Provides
        @JvmStatic
        fun provideSingleScope(
            @SingleCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())

        @StorageCoroutineScope
        @Provides
        @JvmStatic
        fun provideStorageScope(
            @StorageCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())

        @NetworkCoroutineScope
        @Provides
        @JvmStatic
        fun provideNetworkScope(
            @NetworkCoroutineDispatcher dispatcher: CoroutineDispatcher
        ): CoroutineScope =
            CoroutineScope(dispatcher + SupervisorJob())
    }
}
