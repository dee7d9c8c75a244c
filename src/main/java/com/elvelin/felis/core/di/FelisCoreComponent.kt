/*
 * Dagger component that combines the core modules and exposes their objects as abstract
 * properties, which Dagger implements with the module bindings. The companion keeps one instance
 * for the process. create() builds it on the first call only, and getInstance() returns it.
 * create() must therefore run before any getInstance() call, because reading the lateinit field
 * earlier throws. The Factory supplies the Context and Application instances that the module
 * bindings can depend on.
 */
package com.elvelin.felis.core.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.NetworkUtils
import com.elvelin.felis.core.analytics.Analytics
import com.elvelin.felis.core.analytics.AnalyticsInternal
import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepository
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.di.annotation.MainCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.MainCoroutineScope
import com.elvelin.felis.core.di.annotation.MainImmediateCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.MainImmediateCoroutineScope
import com.elvelin.felis.core.di.annotation.NetworkCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.SingleCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.SingleCoroutineScope
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import com.elvelin.felis.core.di.module.AnalyticsModule
import com.elvelin.felis.core.di.module.AppStateModule
import com.elvelin.felis.core.di.module.ConfigModule
import com.elvelin.felis.core.di.module.CoroutinesModule
import com.elvelin.felis.core.di.module.CountryManagerModule
import com.elvelin.felis.core.di.module.DataPersistenceModule
import com.elvelin.felis.core.di.module.EnvironmentInfoModule
import com.elvelin.felis.core.di.module.NetworkingModule
import com.elvelin.felis.core.di.module.PerformanceModule
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.info.EnvironmentInfoInternal
import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import com.elvelin.felis.core.networking.ExternalNetworkingService
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import com.elvelin.felis.core.networking.util.JsonParser
import com.elvelin.felis.core.performance.PerformanceTracker
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollector
import dagger.BindsInstance
import dagger.Component
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import retrofit2.Retrofit

/**
 * Bindings marked with FelisScope are created once per component instance. Because the companion
 * keeps a single instance, they are effectively process-wide.
 */
@FelisScope
@Component(
    modules = [
        AnalyticsModule::class,
        AppStateModule::class,
        ConfigModule::class,
        CoroutinesModule::class,
        CountryManagerModule::class,
        DataPersistenceModule::class,
        EnvironmentInfoModule::class,
        NetworkingModule::class,
        PerformanceModule::class,
    ],
)
/**
 * Each abstract val is a provision method that Dagger generates from the listed modules. A
 * property whose type has no binding in those modules makes the build fail.
 */
internal abstract class FelisCoreComponent {

    abstract val analytics: Analytics

    internal abstract val analyticsInternal: AnalyticsInternal

    internal abstract val analyticsTracker: AnalyticsTracker

    internal abstract val application: Application

    abstract val applicationState: ApplicationState

    abstract val commonQueryParamsProvider: CommonQueryParamsProvider

    abstract val config: Config

    abstract val connectivityObserver: ConnectivityObserver

    abstract val context: Context

    abstract val countryManager: CountryManager

    @get:DefaultCoroutineScope
    abstract val defaultCoroutineScope: CoroutineScope

    @get:DefaultCoroutineDispatcher
    abstract val defaultDispatcher: CoroutineDispatcher

    abstract val environmentInfo: EnvironmentInfo

    internal abstract val environmentInfoInternal: EnvironmentInfoInternal

    internal abstract val externalAnalyticsTrackerList: List<ExternalAnalyticsTracker>

    abstract val externalAnalyticsTrackerRepository: ExternalAnalyticsTrackerRepository

    abstract val externalNetworkingService: ExternalNetworkingService

    abstract val jsonParser: JsonParser

    @get:MainCoroutineScope
    abstract val mainCoroutineScope: CoroutineScope

    @get:MainCoroutineDispatcher
    abstract val mainDispatcher: CoroutineDispatcher

    @get:MainImmediateCoroutineScope
    abstract val mainImmediateCoroutineScope: CoroutineScope

    @get:MainImmediateCoroutineDispatcher
    abstract val mainImmediateDispatcher: CoroutineDispatcher

    @get:NetworkCoroutineDispatcher
    abstract val networkDispatcher: CoroutineDispatcher

    abstract val networkUtils: NetworkUtils

    internal abstract val performanceTracker: PerformanceTracker

    abstract val retrofit: Retrofit

    abstract val serviceDiscovery: ServiceDiscovery

    /**
     * This is the same qualified SharedPreferences that CountryManagerRepository receives lazily
     * under AppPreferences.
     */
    @get:AppPreferences
    abstract val sharedPreferences: SharedPreferences

    @get:SingleCoroutineScope
    abstract val singleCoroutineScope: CoroutineScope

    @get:SingleCoroutineDispatcher
    abstract val singleDispatcher: CoroutineDispatcher

    @get:StorageCoroutineDispatcher
    abstract val storageDispatcher: CoroutineDispatcher

    abstract val threadStatisticsCollector: ThreadStatisticsCollector

    companion object {
        /**
         * lateinit means that reading this field before create() assigns it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: FelisCoreComponent

        /**
         * Returns the field without building anything, so it throws if create() has not run yet.
         */
        fun getInstance(): FelisCoreComponent = instance

        /**
         * Only the first call builds the component. Later calls ignore the context they pass and
         * return the first instance. For example, a second call with an Activity context still
         * returns the component built from the original context.
         */
        internal fun create(context: Context): FelisCoreComponent {
            if (!::instance.isInitialized) {
                // applicationContext is cast to Application, and a ClassCastException is thrown if
                // it is not one. The caller's own context is bound as Context, while its
                // application context is bound as Application.
                instance = DaggerFelisCoreComponent.factory()
                    .create(context = context, application = context.applicationContext as Application)
            }
            return getInstance()
        }
    }

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance application: Application,
        ): FelisCoreComponent
    }
}
