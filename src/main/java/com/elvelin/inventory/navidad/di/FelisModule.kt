/*
 * Exposes objects held by the FelisCore singleton to the graph, so classes here can inject them
 * instead of reaching into FelisCore. No method is scoped. Each call reads the FelisCore property
 * again, so the graph hands out whatever FelisCore holds at that moment.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.felis.core.FelisCore
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver

import dagger.Module
import dagger.Provides

import okhttp3.OkHttpClient

/**
 * Module responsible for providing Felis dependencies through the app component.
 */
@Module
internal class FelisModule {
    @Provides
    fun provideEnvironmentInfo(): EnvironmentInfo {
        return FelisCore.environmentInfo
    }

    /**
     * The qualifier lets consumers ask for these preferences by annotation, keeping them apart
     * from other bindings of the same type.
     */
    @Provides
    @AppPreferences
    fun provideAppSharedPreferences() = FelisCore.sharedPreferences

    @Provides
    fun provideConfig() = FelisCore.config

    @Provides
    fun provideConnectivityObserver(): ConnectivityObserver {
        return FelisCore.networkUtils.connectivityObserver
    }

    @Provides
    fun provideCountryManager() = FelisCore.countryManager

    @Provides
    fun provideAnalytics() = FelisCore.analytics

    @Provides
    fun provideExternalNetworkService() = FelisCore.networkUtils.externalNetworkingService

    @Provides
    fun providePerformanceTracker() = FelisCore.performanceTracker

    @Provides
    fun provideServiceDiscovery() = FelisCore.networkUtils.serviceDiscovery

    @Provides
    fun provideOkHttpClient(): OkHttpClient = FelisCore.networkUtils.okHttpClient
}
