/*
 * Assembles the networking stack for the Dagger graph. Interfaces for connectivity, JSON parsing,
 * memory caching, query parameters, external networking, network utilities and service discovery
 * are bound to their implementations, and each binding is scoped per component. An OkHttpClient is
 * built with fixed read and write timeouts, a dispatcher backed by the injected coroutine
 * dispatcher, four built-in interceptors and any FelisHttpInterceptor found through ServiceLoader.
 * Retrofit wraps that client with a Moshi converter, and RestApi is created from Retrofit.
 */
package com.elvelin.felis.core.di.module

import android.content.Context
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.NetworkUtils
import com.elvelin.felis.core.NetworkUtilsImpl
import com.elvelin.felis.core.di.annotation.NetworkCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.StorageCacheDir
import com.elvelin.felis.core.di.annotation.StorageCoroutineScope
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import com.elvelin.felis.core.networking.CommonQueryParamsProviderImpl
import com.elvelin.felis.core.networking.ExternalNetworkingService
import com.elvelin.felis.core.networking.ExternalNetworkingServiceImpl
import com.elvelin.felis.core.networking.RestApi
import com.elvelin.felis.core.networking.cache.MemoryCache
import com.elvelin.felis.core.networking.cache.MemoryCacheImpl
import com.elvelin.felis.core.networking.cache.StorageCache
import com.elvelin.felis.core.networking.cache.StorageCacheImpl
import com.elvelin.felis.core.networking.cache.StorageCacheMetadata
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserverImpl
import com.elvelin.felis.core.networking.interceptor.CommonHeadersInterceptor
import com.elvelin.felis.core.networking.interceptor.CommonQueryParamsInterceptor
import com.elvelin.felis.core.networking.interceptor.FelisHttpInterceptor
import com.elvelin.felis.core.networking.interceptor.ServiceDiscoveryInterceptor
import com.elvelin.felis.core.networking.interceptor.TrafficStatsInterceptor
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscoveryImpl
import com.elvelin.felis.core.networking.util.BooleanAdapter
import com.elvelin.felis.core.networking.util.JsonParser
import com.elvelin.felis.core.networking.util.MoshiJsonParser
import com.elvelin.felis.core.networking.util.StringList
import com.elvelin.felis.core.networking.util.StringListAdapter
import com.elvelin.felis.core.util.DispatcherExecutorService
import com.squareup.moshi.Moshi
import dagger.Binds
import dagger.Lazy
import dagger.Module
import dagger.Provides
import java.io.File
import java.util.ServiceLoader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
abstract class NetworkingModule {

    @FelisScope
    @Binds
    internal abstract fun bindConnectivityObserver(
        connectivityObserver: ConnectivityObserverImpl
    ): ConnectivityObserver

    @FelisScope
    @Binds
    internal abstract fun bindJsonParser(jsonParser: MoshiJsonParser): JsonParser

    @FelisScope
    @Binds
    internal abstract fun bindMemoryCache(
        memoryCache: MemoryCacheImpl
    ): MemoryCache

    @FelisScope
    @Binds
    internal abstract fun commonQueryParamsProvider(
        commonQueryParamsProvider: CommonQueryParamsProviderImpl
    ): CommonQueryParamsProvider

    @FelisScope
    @Binds
    internal abstract fun externalNetworkService(
        externalNetworkingService: ExternalNetworkingServiceImpl
    ): ExternalNetworkingService

    @FelisScope
    @Binds
    internal abstract fun networkUtils(networkUtils: NetworkUtilsImpl): NetworkUtils

    @FelisScope
    @Binds
    internal abstract fun serviceDiscovery(serviceDiscovery: ServiceDiscoveryImpl): ServiceDiscovery

    @Module
    companion object {

        /**
         * The directory arrives as a Lazy, so its provider, including the mkdir, is deferred until
         * the Lazy is first read.
         */
        @FelisScope
        @Provides
        internal fun provideStorageCache(
            @StorageCacheDir dir: Lazy<File>,
            storageMetadata: StorageCacheMetadata,
            @StorageCoroutineScope scope: CoroutineScope
        ): StorageCache =
            StorageCacheImpl(
                dir = dir,
                storageMetadata = storageMetadata,
                scope = scope
            )

        /**
         * StringListAdapter is registered only for the StringList type. Adapters added here take
         * precedence over Moshi's built-in ones.
         */
        @FelisScope
        @Provides
        internal fun provideMoshi(): Moshi =
            Moshi.Builder()
                .add(StringList::class.java, StringListAdapter())
                .add(BooleanAdapter())
                .build()

        /**
         * Write and read timeouts are HTTP_CLIENT_TIMEOUT milliseconds each, and the connect
         * timeout keeps OkHttp's default. OkHttp's Dispatcher hands asynchronous calls to an
         * executor built from the injected coroutine dispatcher. Application interceptors run in
         * the order they are added: traffic stats, common headers, common query parameters,
         * service discovery, then custom ones. As a result, custom interceptors see a request
         * after the built-in rewrites.
         */
        @FelisScope
        @Provides
        internal fun provideOkHttpClient(
            @NetworkCoroutineDispatcher
            dispatcher: CoroutineDispatcher,
            environmentInfo: EnvironmentInfo,
            serviceDiscovery: ServiceDiscovery,
            commonQueryParamsProvider: CommonQueryParamsProvider,
            customInterceptors: List<@JvmSuppressWildcards FelisHttpInterceptor>
        ): OkHttpClient =
            OkHttpClient().newBuilder()
                .writeTimeout(
                    HTTP_CLIENT_TIMEOUT,
                    TimeUnit.MILLISECONDS
                )
                .readTimeout(
                    HTTP_CLIENT_TIMEOUT,
                    TimeUnit.MILLISECONDS
                )
                .dispatcher(
                    Dispatcher(
                        DispatcherExecutorService(dispatcher)
                    )
                )
                .addInterceptor(TrafficStatsInterceptor())
                .addInterceptor(
                    CommonHeadersInterceptor(environmentInfo)
                )
                .addInterceptor(
                    CommonQueryParamsInterceptor(commonQueryParamsProvider)
                )
                .addInterceptor(ServiceDiscoveryInterceptor(serviceDiscovery))
                .apply {
                    // Custom interceptors keep ServiceLoader's discovery order and always follow
                    // the four built-in ones.
                    customInterceptors.forEach { customInterceptor ->
                        addInterceptor(customInterceptor)
                    }
                }
                .build()

        /**
         * This provider is unscoped, so each request for the list makes ServiceLoader instantiate
         * fresh interceptors and call load on each. The scoped OkHttpClient consumes the list only
         * once per component. Lookup uses FelisHttpInterceptor's own class loader.
         */
        @Provides
        internal fun provideCustomHttpInterceptors(
            context: Context
        ): List<@JvmSuppressWildcards FelisHttpInterceptor> =
            ServiceLoader.load(
                FelisHttpInterceptor::class.java,
                FelisHttpInterceptor::class.java.classLoader
            )
                .iterator()
                .asSequence()
                .map { interceptor ->
                    interceptor.load(context)

                    // The map returns the same object after load(context), so the list holds
                    // initialized interceptors. Because the sequence is lazy, load runs as toList
                    // drives it.
                    interceptor
                }
                .toList()

        /**
         * Retrofit requires a base URL ending in a slash. Relative RestApi paths resolve against
         * this fixed localhost base before any interceptor sees the request.
         */
        @FelisScope
        @Provides
        internal fun provideRetrofit(
            okHttpClient: OkHttpClient,
            moshi: Moshi
        ): Retrofit =
            Retrofit.Builder()
                .baseUrl("https://localhost/")
                .addConverterFactory(
                    MoshiConverterFactory.create(moshi)
                )
                .client(okHttpClient)
                .build()

        /**
         * Scoped, so the Retrofit proxy for RestApi is created once per component.
         */
        @FelisScope
        @Provides
        internal fun provideRestApi(
            retrofit: Retrofit
        ): RestApi =
            retrofit.create(RestApi::class.java)
    }
}
