/*
 * Declares the root graph that joins all the listed modules and exposes it through NavidadGraph
 * and NavidadDebugGraph. Context and O7AdsNavidad are bound as instances at creation, so any class
 * in the graph can inject them. The companion builds the graph at most once and then returns that
 * instance.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context

import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.di.global.NavidadDebugGraph
import com.elvelin.inventory.navidad.di.global.NavidadGraph

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        A11ConfigModule::class,
        A11PrivacyModule::class,
        A11SafeAreaModule::class,
        AdStorageModule::class,
        AdUnitModule::class,
        AdSelectionComponentsModule::class,
        AdDisplayComponentsModule::class,
        CommonComponentsModule::class,
        CoroutinesModule::class,
        FelisModule::class,
        TaskExecutorModule::class,
        AdAdapterFactoryModule::class,
        InternalServiceModule::class,
        AppLifecycleModule::class,
        A11ContextModule::class,
        A11DevelopmentModule::class,
        TelemetryModule::class
    ],
)
internal interface NavidadComponent : NavidadGraph, NavidadDebugGraph {
    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance o7AdsNavidad: O7AdsNavidad
        ): NavidadComponent
    }

    companion object {
        @Volatile
        private var instance: NavidadComponent? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the graph is set, and the
         * second check inside synchronized stops two threads from each building one. Later calls
         * get the first graph and ignore their arguments. Only the application context is kept.
         */
        internal fun create(context: Context, o7AdsNavidad: O7AdsNavidad): NavidadComponent =
            instance ?: synchronized(this) {
                instance ?: DaggerNavidadComponent.factory().create(
                    context.applicationContext,
                    o7AdsNavidad
                ).also { instance = it }
            }
    }
}
