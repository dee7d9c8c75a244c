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
    /**
     * These providers are unscoped, so each injection calls FelisCore again. Any caching depends
     * on FelisCore itself.
     */
    @Provides
    fun provideEnvironmentInfo(): EnvironmentInfo {
        return FelisCore.getEnvironmentInfo()
    }

    /**
     * Qualified with AppPreferences so the app's shared preferences don't collide with other
     * SharedPreferences bindings.
     */
    @Provides
    @AppPreferences
    fun provideAppSharedPreferences() = FelisCore.getSharedPreferences()

    @Provides
    fun provideConfig() = FelisCore.getConfig()

    @Provides
    fun provideConnectivityObserver(): ConnectivityObserver {
        return FelisCore.getNetworkUtils().connectivityObserver
    }

    @Provides
    fun provideCountryManager() = FelisCore.getCountryManager()

    @Provides
    fun provideAnalytics() = FelisCore.getAnalytics()

    @Provides
    fun provideExternalNetworkService() = FelisCore.getNetworkUtils().externalNetworkingService

    @Provides
    fun providePerformanceTracker() = FelisCore.getPerformanceTracker()

    @Provides
    fun provideServiceDiscovery() = FelisCore.getNetworkUtils().serviceDiscovery

    /**
     * Reuses the Felis OkHttp client, so its configuration and connection pool are shared rather
     * than duplicated.
     */
    @Provides
    fun provideOkHttpClient(): OkHttpClient = FelisCore.getNetworkUtils().okHttpClient
}
