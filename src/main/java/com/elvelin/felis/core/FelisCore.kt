package com.elvelin.felis.core

import android.content.Context
import android.content.SharedPreferences
import com.elvelin.felis.core.analytics.Analytics
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.felis.core.di.FelisCoreComponent
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.performance.PerformanceTracker

/**
 * Object class to provide a base for the Application
 */
object FelisCore {

    /**
     * lateinit field [FelisCoreComponent] dependency injection component holding all base dependencies.
     */
    private lateinit var component: FelisCoreComponent

    /**
     * Instance of [EnvironmentInfo]
     */
    @JvmStatic
    val environmentInfo: EnvironmentInfo get() = component.environmentInfo

    /**
     * Instance of [Config]
     */
    @JvmStatic
    val config: Config get() = component.config

    /**
     * Instance of [CountryManager]
     */
    @JvmStatic
    val countryManager: CountryManager get() = component.countryManager

    /**
     * Instance of Felis Analytics
     */
    @JvmStatic
    val analytics: Analytics get() = component.analytics

    /**
     * Instance of Performance Tracker
     */
    @JvmStatic
    val performanceTracker: PerformanceTracker get() = component.performanceTracker

    /**
     * Instance of Network Utils
     */
    @JvmStatic
    val networkUtils: NetworkUtils get() = component.networkUtils

    /**
     * Instance of [ApplicationState]
     */
    @JvmStatic
    val applicationState: ApplicationState get() = component.applicationState

    /**
     * Instance of [SharedPreferences]
     */
    val sharedPreferences: SharedPreferences get() = component.sharedPreferences

    /**
     * Initializes the base of core
     *
     * @param context
     */
    fun initialize(context: Context) {
        // Calling this again replaces the component, so earlier instances obtained through the
        // getters are not the ones returned afterwards.
        component = FelisCoreComponent.create(context)
        // Tracking starts right after the component exists so that setup which follows is counted
        // in "AppLoading".
        component.performanceTracker.startTracking("AppLoading")

        //Set analytics trackers
        val analyticsInternal = component.analyticsInternal
        // Every getter above throws until initialize has assigned the lateinit component.
        val analyticsTracker = component.analyticsTracker
        // Trackers are attached here, so analytics events sent before initialize returns are not
        // routed to them.
        analyticsInternal.setTrackers(analyticsTracker, component.externalAnalyticsTrackerList)
    }
}
