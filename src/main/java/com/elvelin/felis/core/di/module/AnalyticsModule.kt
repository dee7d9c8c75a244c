/*
 * Wires analytics into the FelisScope component: AnalyticsImpl is bound as AnalyticsInternal, and
 * that same instance is exposed as Analytics through a cast. Tracker plug-ins are found at runtime
 * with java.util.ServiceLoader, and each one is loaded with the Context before it is handed out.
 * External trackers also get their fields injected before they load. Every provider is FelisScope,
 * so discovery and loading run once per component.
 */
package com.elvelin.felis.core.di.module

import android.content.Context
import com.elvelin.felis.base.loader.Loadable
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.analytics.Analytics
import com.elvelin.felis.core.analytics.AnalyticsImpl
import com.elvelin.felis.core.analytics.AnalyticsInternal
import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepository
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepositoryImpl
import dagger.Binds
import dagger.MembersInjector
import dagger.Module
import dagger.Provides
import java.util.ServiceLoader
import kotlin.jvm.JvmStatic

@Module
abstract class AnalyticsModule {

    @FelisScope
    @Binds
    internal abstract fun bindAnalyticsInternal(analytics: AnalyticsImpl): AnalyticsInternal

    @FelisScope
    @Binds
    internal abstract fun bindExternalAnalyticsTrackerRepository(
        externalAnalyticsTrackerRepository: ExternalAnalyticsTrackerRepositoryImpl,
    ): ExternalAnalyticsTrackerRepository

    @Module
    companion object {

        // Loads every registered service and expects at most one implementation.
        @FelisScope
        @Provides
        @JvmStatic
        fun provideAnalyticsTracker(context: Context): AnalyticsTracker? {
            val loaded = ArrayList<Loadable<Context>>()
            for (service in ServiceLoader.load(
                AnalyticsTracker::class.java,
                AnalyticsTracker::class.java.classLoader,
            ).iterator()) {
                // The cast checks only the raw Loadable type, so a service that does not implement
                // Loadable throws ClassCastException here.
                val loadable = service as Loadable<Context>
                // Loading happens before the count check, so with two services both are loaded
                // before the exception is thrown.
                loadable.load(context)
                loaded.add(loadable)
            }
            if (loaded.size > 1) {
                throw IllegalStateException(
                    "Multiple implementations available when expecting only one for: '${AnalyticsTracker::class.java.name}'"
                )
            }
            // Zero services gives null, which is why the binding is nullable; exactly one gives
            // that loaded instance.
            return loaded.firstOrNull() as AnalyticsTracker?
        }

        @FelisScope
        @Provides
        @JvmStatic
        fun provideExternalAnalyticsTrackerList(
            context: Context,
            membersInjector: MembersInjector<ExternalAnalyticsTracker>,
        ): List<ExternalAnalyticsTracker> {
            val loaded = ArrayList<ExternalAnalyticsTracker>()
            for (service in ServiceLoader.load(
                ExternalAnalyticsTracker::class.java,
                ExternalAnalyticsTracker::class.java.classLoader,
            ).iterator()) {
                // Injection comes before load, so the injected members are already set when load
                // runs.
                membersInjector.injectMembers(service)
                (service as Loadable<Context>).load(context)
                loaded.add(service)
            }
            return loaded
        }

        @FelisScope
        @Provides
        @JvmStatic
        fun provideAnalytics(analyticsInternal: AnalyticsInternal): Analytics =
            analyticsInternal as Analytics
    }
}
