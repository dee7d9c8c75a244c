/*
 * Builds and holds the core SDK's object graph. factory() returns a creator whose create method
 * takes the application Context and the Application, and the component constructor wires every
 * provider once, in dependency order. Most bindings are wrapped in DoubleCheck, so one component
 * hands out one shared instance of each; the rest are plain factories that run again each time
 * they are read. Dispatchers, the JSON parser, shared preferences and environment info are wired
 * first and then feed the analytics, country, connectivity and networking chains. Shared
 * preferences and environment info depend on each other, and a DelegateFactory placeholder that is
 * filled partway through initialize resolves this.
 */
package com.elvelin.felis.core.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvelin.felis.core.NetworkUtils;
import com.elvelin.felis.core.NetworkUtilsImpl;
import com.elvelin.felis.core.NetworkUtilsImpl_Factory;
import com.elvelin.felis.core.analytics.Analytics;
import com.elvelin.felis.core.analytics.AnalyticsImpl;
import com.elvelin.felis.core.analytics.AnalyticsImpl_Factory;
import com.elvelin.felis.core.analytics.AnalyticsInternal;
import com.elvelin.felis.core.analytics.LegacyAnalyticsEventMapper;
import com.elvelin.felis.core.analytics.LegacyAnalyticsEventMapper_Factory;
import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker;
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker;
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepository;
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepositoryImpl;
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepositoryImpl_Factory;
import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker_MembersInjector;
import com.elvelin.felis.core.applicationstate.ApplicationState;
import com.elvelin.felis.core.applicationstate.ApplicationStateImpl_Factory;
import com.elvelin.felis.core.config.Config;
import com.elvelin.felis.core.config.ConfigImpl_Factory;
import com.elvelin.felis.core.countrymanager.CountryManager;
import com.elvelin.felis.core.countrymanager.CountryManagerImpl;
import com.elvelin.felis.core.countrymanager.CountryManagerImpl_Factory;
import com.elvelin.felis.core.countrymanager.CountryManagerRepository;
import com.elvelin.felis.core.countrymanager.CountryManagerRepository_Factory;
import com.elvelin.felis.core.di.module.AnalyticsModule_ProvideAnalyticsFactory;
import com.elvelin.felis.core.di.module.AnalyticsModule_ProvideAnalyticsTrackerFactory;
import com.elvelin.felis.core.di.module.AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideDefaultDispatcherFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideDefaultScopeFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideMainDispatcherFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideMainImmediateDispatcherFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideMainImmediateScopeFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideMainScopeFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideNetworkDispatcherFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideSingleDispatcherFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideSingleScopeFactory;
import com.elvelin.felis.core.di.module.CoroutinesModule_ProvideStorageDispatcherFactory;
import com.elvelin.felis.core.di.module.DataPersistenceModule_ProvideAppSharedPreferencesFactory;
import com.elvelin.felis.core.di.module.EnvironmentInfoModule_ProvideEnvironmentInfoFactory;
import com.elvelin.felis.core.di.module.NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory;
import com.elvelin.felis.core.di.module.NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory;
import com.elvelin.felis.core.di.module.NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory;
import com.elvelin.felis.core.di.module.NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory;
import com.elvelin.felis.core.di.module.NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory;
import com.elvelin.felis.core.info.AdvertisingIdInfoManager;
import com.elvelin.felis.core.info.AdvertisingIdInfoManager_Factory;
import com.elvelin.felis.core.info.DeviceInfoImpl;
import com.elvelin.felis.core.info.DeviceInfoImpl_Factory;
import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.info.EnvironmentInfoImpl;
import com.elvelin.felis.core.info.EnvironmentInfoImpl_Factory;
import com.elvelin.felis.core.info.EnvironmentInfoInternal;
import com.elvelin.felis.core.networking.CommonQueryParamsProvider;
import com.elvelin.felis.core.networking.CommonQueryParamsProviderImpl;
import com.elvelin.felis.core.networking.CommonQueryParamsProviderImpl_Factory;
import com.elvelin.felis.core.networking.ExternalNetworkingService;
import com.elvelin.felis.core.networking.ExternalNetworkingServiceImpl;
import com.elvelin.felis.core.networking.ExternalNetworkingServiceImpl_Factory;
import com.elvelin.felis.core.networking.RestApi;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserverImpl;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserverImpl_Factory;
import com.elvelin.felis.core.networking.interceptor.FelisHttpInterceptor;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscoveryImpl_Factory;
import com.elvelin.felis.core.networking.util.JsonParser;
import com.elvelin.felis.core.networking.util.MoshiJsonParser;
import com.elvelin.felis.core.networking.util.MoshiJsonParser_Factory;
import com.elvelin.felis.core.performance.PerformanceTracker;
import com.elvelin.felis.core.performance.PerformanceTrackerImpl;
import com.elvelin.felis.core.performance.PerformanceTrackerImpl_Factory;
import com.elvelin.felis.core.threadstatistics.ThreadIdentifier_Factory;
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollector;
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollectorImpl;
import com.elvelin.felis.core.threadstatistics.ThreadStatisticsCollectorImpl_Factory;
import com.squareup.moshi.Moshi;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.List;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The raw (Provider) casts in initialize hand a provider of an implementation class to a spot that
 * expects a provider of its interface, and these suppressed warnings cover those casts.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerFelisCoreComponent {
    // The private constructor leaves factory() as the only way in; this outer class is never
    // instantiated.
    private DaggerFelisCoreComponent() {
    }

    // Each call returns a new Factory, and each create call builds an independent component, so
    // the instances cached by DoubleCheck are shared within one component only, not across
    // components.
    public static FelisCoreComponent.Factory factory() {
        return new Factory();
    }

    private static final class Factory implements FelisCoreComponent.Factory {
        @Override
        public FelisCoreComponent create(final Context applicationContext, final Application application) {
            // Both arguments are checked up front, so a null Context or Application fails here
            // with a NullPointerException rather than later, when some provider first reads them.
            Preconditions.checkNotNull(applicationContext);
            Preconditions.checkNotNull(application);
            return new FelisCoreComponentImpl(applicationContext, application);
        }
    }

    // Each binding has one provider field. The fields are not final because initialize assigns
    // them, and many capture fields assigned earlier, so the assignments must keep their order.
    private static final class FelisCoreComponentImpl extends FelisCoreComponent {
        private final FelisCoreComponentImpl felisCoreComponentImpl = this;

        /**
         * Kept apart from contextProvider so getContext can return it directly, without going
         * through a provider.
         */
        private final Context context;

        /**
         * Not used by any provider chain; it is only returned by
         * getApplication$a11_sdk_core_release.
         */
        private final Application application;

        /**
         * Every dispatcher provider is DoubleCheck-wrapped, so each getter and each dependant
         * receives the same dispatcher object for the life of this component.
         */
        private Provider<CoroutineDispatcher> provideStorageDispatcherProvider;

        private Provider<CoroutineDispatcher> provideMainDispatcherProvider;

        private Provider<CoroutineDispatcher> provideMainImmediateDispatcherProvider;

        private Provider<CoroutineDispatcher> provideNetworkDispatcherProvider;

        private Provider<CoroutineDispatcher> provideDefaultDispatcherProvider;

        private Provider<CoroutineDispatcher> provideSingleDispatcherProvider;

        /**
         * Unscoped. It is read only through the DoubleCheck in
         * bindJsonParser$a11_sdk_core_releaseProvider, and that wrapper caches the first parser
         * produced.
         */
        private Provider<MoshiJsonParser> moshiJsonParserProvider;

        private Provider<Moshi> provideMoshi$a11_sdk_core_releaseProvider;

        private Provider<JsonParser> bindJsonParser$a11_sdk_core_releaseProvider;

        private Provider<LegacyAnalyticsEventMapper> legacyAnalyticsEventMapperProvider;

        /**
         * The scope providers are not cached. Each dependant that reads one causes a new module
         * call, while the dispatcher passed into that call is the cached one.
         */
        private Provider<CoroutineScope> provideSingleScopeProvider;

        private Provider<Context> contextProvider;

        private Provider<ApplicationState> bindAppState$a11_sdk_core_releaseProvider;

        private Provider<CoroutineScope> provideDefaultScopeProvider;

        private Provider<AdvertisingIdInfoManager> advertisingIdInfoManagerProvider;

        /**
         * Typed as a plain Provider but assigned a DelegateFactory, so it can be passed to
         * dependants before the real preferences provider exists.
         */
        private Provider<SharedPreferences> provideAppSharedPreferencesProvider;

        private Provider<DeviceInfoImpl> deviceInfoImplProvider;

        private Provider<EnvironmentInfoImpl> environmentInfoImplProvider;

        private Provider<EnvironmentInfoInternal> bindEnvironmentInfo$a11_sdk_core_releaseProvider;

        /**
         * An unscoped module call layered on the cached EnvironmentInfoImpl held by the field
         * above. It is used wherever the public EnvironmentInfo type is required.
         */
        private Provider<EnvironmentInfo> provideEnvironmentInfoProvider;

        private Provider<ExternalAnalyticsTrackerRepositoryImpl> externalAnalyticsTrackerRepositoryImplProvider;

        private Provider<ExternalAnalyticsTrackerRepository> bindExternalAnalyticsTrackerRepository$a11_sdk_core_releaseProvider;

        private Provider<AnalyticsImpl> analyticsImplProvider;

        private Provider<AnalyticsInternal> bindAnalyticsInternal$a11_sdk_core_releaseProvider;

        private Provider<Analytics> provideAnalyticsProvider;

        private Provider<Config> config$a11_sdk_core_releaseProvider;

        private Provider<CountryManagerRepository> countryManagerRepositoryProvider;

        private Provider<CountryManagerImpl> countryManagerImplProvider;

        private Provider<CountryManager> bindCountryManagerProvider;

        /**
         * Cached. It is shared by the OkHttpClient, NetworkUtilsImpl and getServiceDiscovery.
         */
        private Provider<ServiceDiscovery> serviceDiscovery$a11_sdk_core_releaseProvider;

        private Provider<CoroutineScope> provideMainScopeProvider;

        private Provider<ConnectivityObserverImpl> connectivityObserverImplProvider;

        private Provider<ConnectivityObserver> bindConnectivityObserver$a11_sdk_core_releaseProvider;

        private Provider<CommonQueryParamsProviderImpl> commonQueryParamsProviderImplProvider;

        private Provider<CommonQueryParamsProvider> commonQueryParamsProvider$a11_sdk_core_releaseProvider;

        /**
         * Not cached, so the interceptor list is produced again whenever it is read. Here its only
         * reader is the OkHttpClient provider, and that provider caches the client it builds.
         */
        private Provider<List<FelisHttpInterceptor>> provideCustomHttpInterceptors$a11_sdk_core_releaseProvider;

        private Provider<OkHttpClient> provideOkHttpClient$a11_sdk_core_releaseProvider;

        private Provider<Retrofit> provideRetrofit$a11_sdk_core_releaseProvider;

        private Provider<RestApi> provideRestApi$a11_sdk_core_releaseProvider;

        /**
         * Wrapped in DoubleCheck directly, with no separate interface-bound field, so
         * getExternalNetworkingService and NetworkUtilsImpl share one instance.
         */
        private Provider<ExternalNetworkingServiceImpl> externalNetworkingServiceImplProvider;

        private Provider<NetworkUtilsImpl> networkUtilsImplProvider;

        private Provider<NetworkUtils> networkUtils$a11_sdk_core_releaseProvider;

        private Provider<ThreadStatisticsCollectorImpl> threadStatisticsCollectorImplProvider;

        private Provider<ThreadStatisticsCollector> bindThreadStatisticsCollectorProvider;

        private Provider<AnalyticsTracker> provideAnalyticsTrackerProvider;

        private Provider<List<ExternalAnalyticsTracker>> provideExternalAnalyticsTrackerListProvider;

        private Provider<PerformanceTrackerImpl> performanceTrackerImplProvider;

        private Provider<PerformanceTracker> bindPerformanceTrackerProvider;

        private FelisCoreComponentImpl(Context applicationContextParam,
                                       Application applicationParam) {
            this.context = applicationContextParam;
            this.application = applicationParam;

            // All wiring happens before the constructor returns, so any getter call on a finished
            // component finds every provider field assigned.
            initialize(applicationContextParam, applicationParam);

        }

        private void initialize(final Context applicationContextParam,
                                final Application applicationParam) {
            // Dispatchers are wired first because most later bindings take at least one of them.
            this.provideStorageDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideStorageDispatcherFactory.create());

            this.provideMainDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideMainDispatcherFactory.create());

            this.provideMainImmediateDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideMainImmediateDispatcherFactory.create());

            this.provideNetworkDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideNetworkDispatcherFactory.create());

            this.provideDefaultDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideDefaultDispatcherFactory.create());

            // The single dispatcher is derived from the default dispatcher provider, so the
            // default provider must be assigned on the line above. Both are cached, which means
            // the single dispatcher is computed once, from the one default dispatcher.
            this.provideSingleDispatcherProvider = DoubleCheck.provider(CoroutinesModule_ProvideSingleDispatcherFactory.create(provideDefaultDispatcherProvider));

            this.provideMoshi$a11_sdk_core_releaseProvider = DoubleCheck.provider(NetworkingModule_Companion_ProvideMoshi$a11_sdk_core_releaseFactory.create());

            this.moshiJsonParserProvider = MoshiJsonParser_Factory.create(provideMoshi$a11_sdk_core_releaseProvider);

            // Caching happens at the interface binding, not at MoshiJsonParser itself. As a
            // result, the legacy event mapper, the performance tracker and getJsonParser all share
            // one parser, and that parser is built on the one cached Moshi.
            this.bindJsonParser$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) moshiJsonParserProvider);

            this.legacyAnalyticsEventMapperProvider = LegacyAnalyticsEventMapper_Factory.create(bindJsonParser$a11_sdk_core_releaseProvider);

            this.provideSingleScopeProvider = CoroutinesModule_ProvideSingleScopeFactory.create(provideSingleDispatcherProvider);

            // Wraps the Context that is already known, so every get returns that same object.
            // Later bindings reach the Context through this provider.
            this.contextProvider = InstanceFactory.create(applicationContextParam);

            // Cached. The same ApplicationState is shared by environment info, the connectivity
            // observer and getApplicationState.
            this.bindAppState$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) ApplicationStateImpl_Factory.create());

            this.provideDefaultScopeProvider = CoroutinesModule_ProvideDefaultScopeFactory.create(provideDefaultDispatcherProvider);

            // Unscoped. Its only reader in this graph is environmentInfoImplProvider, and that
            // provider is cached further down the chain.
            this.advertisingIdInfoManagerProvider = AdvertisingIdInfoManager_Factory.create(contextProvider, provideMainDispatcherProvider, provideDefaultScopeProvider);

            // Placeholder that breaks a cycle. EnvironmentInfoImpl needs SharedPreferences, while
            // the SharedPreferences module method needs EnvironmentInfo, which is built from
            // EnvironmentInfoImpl. The placeholder is handed to EnvironmentInfoImpl_Factory below
            // and gets its real source only after the environment info chain exists.
            this.provideAppSharedPreferencesProvider = new DelegateFactory<>();

            this.deviceInfoImplProvider = DeviceInfoImpl_Factory.create(contextProvider);

            // Receives the still-empty preferences placeholder. This works because a provider is
            // only resolved when get is called, and that can happen only after initialize has
            // filled the delegate.
            this.environmentInfoImplProvider = EnvironmentInfoImpl_Factory.create(bindAppState$a11_sdk_core_releaseProvider, contextProvider, advertisingIdInfoManagerProvider, provideAppSharedPreferencesProvider, (Provider) deviceInfoImplProvider, provideStorageDispatcherProvider);

            this.bindEnvironmentInfo$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) environmentInfoImplProvider);

            this.provideEnvironmentInfoProvider = EnvironmentInfoModule_ProvideEnvironmentInfoFactory.create(bindEnvironmentInfo$a11_sdk_core_releaseProvider);

            // Fills the placeholder. A first getSharedPreferences call goes to the
            // DelegateFactory, which forwards to this DoubleCheck. The DoubleCheck calls the
            // module factory with contextProvider and provideEnvironmentInfoProvider and caches
            // the result. Later calls, and every repository wired below, therefore read that same
            // preferences object. Any get on the placeholder must come after this line.
            DelegateFactory.setDelegate(provideAppSharedPreferencesProvider, DoubleCheck.provider(DataPersistenceModule_ProvideAppSharedPreferencesFactory.create(contextProvider, provideEnvironmentInfoProvider)));

            // Reads preferences through the placeholder field, not through the inner DoubleCheck.
            // Both routes lead to the same cached object once the delegate is set.
            this.externalAnalyticsTrackerRepositoryImplProvider = ExternalAnalyticsTrackerRepositoryImpl_Factory.create(provideAppSharedPreferencesProvider);

            this.bindExternalAnalyticsTrackerRepository$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) externalAnalyticsTrackerRepositoryImplProvider);

            this.analyticsImplProvider = AnalyticsImpl_Factory.create(legacyAnalyticsEventMapperProvider, provideSingleScopeProvider, bindExternalAnalyticsTrackerRepository$a11_sdk_core_releaseProvider);

            this.bindAnalyticsInternal$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) analyticsImplProvider);

            // There are two cached layers here. AnalyticsImpl is cached as AnalyticsInternal, and
            // the Analytics the module builds from it is cached as well. As a result,
            // getAnalytics, the country manager and the performance tracker all share one
            // Analytics, built from the one AnalyticsImpl.
            this.provideAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsFactory.create(bindAnalyticsInternal$a11_sdk_core_releaseProvider));

            this.config$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) ConfigImpl_Factory.create());

            // The repository is unscoped. Its reader, CountryManagerImpl, is cached through
            // bindCountryManagerProvider, so getCountryManager always returns the same manager.
            this.countryManagerRepositoryProvider = CountryManagerRepository_Factory.create(provideAppSharedPreferencesProvider, provideStorageDispatcherProvider);

            this.countryManagerImplProvider = CountryManagerImpl_Factory.create(provideAnalyticsProvider, config$a11_sdk_core_releaseProvider, countryManagerRepositoryProvider);

            this.bindCountryManagerProvider = DoubleCheck.provider((Provider) countryManagerImplProvider);

            this.serviceDiscovery$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) ServiceDiscoveryImpl_Factory.create());

            // Only the connectivity observer reads this provider. getMainCoroutineScope bypasses
            // it and calls the module method itself.
            this.provideMainScopeProvider = CoroutinesModule_ProvideMainScopeFactory.create(provideMainDispatcherProvider);

            this.connectivityObserverImplProvider = ConnectivityObserverImpl_Factory.create(contextProvider, bindAppState$a11_sdk_core_releaseProvider, provideMainScopeProvider, provideDefaultDispatcherProvider);

            this.bindConnectivityObserver$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) connectivityObserverImplProvider);

            // Query parameters combine the Context, config, environment info and the cached
            // connectivity observer. The cached result is shared by the HTTP client,
            // NetworkUtilsImpl and getCommonQueryParamsProvider.
            this.commonQueryParamsProviderImplProvider = CommonQueryParamsProviderImpl_Factory.create(contextProvider, config$a11_sdk_core_releaseProvider, provideEnvironmentInfoProvider, bindConnectivityObserver$a11_sdk_core_releaseProvider);

            this.commonQueryParamsProvider$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) commonQueryParamsProviderImplProvider);

            this.provideCustomHttpInterceptors$a11_sdk_core_releaseProvider = NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory.create(contextProvider);

            // The cached HTTP client is built from the network dispatcher, environment info,
            // service discovery, common query parameters and the custom interceptors. Retrofit and
            // NetworkUtilsImpl both read this one client.
            this.provideOkHttpClient$a11_sdk_core_releaseProvider = DoubleCheck.provider(NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory.create(provideNetworkDispatcherProvider, provideEnvironmentInfoProvider, serviceDiscovery$a11_sdk_core_releaseProvider, commonQueryParamsProvider$a11_sdk_core_releaseProvider, provideCustomHttpInterceptors$a11_sdk_core_releaseProvider));

            // Retrofit pairs the cached client with the same cached Moshi that backs the JSON
            // parser. RestApi is then created once from this Retrofit.
            this.provideRetrofit$a11_sdk_core_releaseProvider = DoubleCheck.provider(NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory.create(provideOkHttpClient$a11_sdk_core_releaseProvider, provideMoshi$a11_sdk_core_releaseProvider));

            this.provideRestApi$a11_sdk_core_releaseProvider = DoubleCheck.provider(NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory.create(provideRetrofit$a11_sdk_core_releaseProvider));

            this.externalNetworkingServiceImplProvider = DoubleCheck.provider(ExternalNetworkingServiceImpl_Factory.create(provideRestApi$a11_sdk_core_releaseProvider, provideDefaultDispatcherProvider));

            // The cached ExternalNetworkingServiceImpl is passed through a raw cast, so
            // NetworkUtilsImpl receives the same instance that getExternalNetworkingService
            // returns.
            this.networkUtilsImplProvider = NetworkUtilsImpl_Factory.create(serviceDiscovery$a11_sdk_core_releaseProvider, commonQueryParamsProvider$a11_sdk_core_releaseProvider, bindConnectivityObserver$a11_sdk_core_releaseProvider, (Provider) externalNetworkingServiceImplProvider, provideOkHttpClient$a11_sdk_core_releaseProvider);

            this.networkUtils$a11_sdk_core_releaseProvider = DoubleCheck.provider((Provider) networkUtilsImplProvider);

            // A fresh ThreadIdentifier factory is passed inline rather than stored in a field. The
            // collector itself is cached through the binding on the next line.
            this.threadStatisticsCollectorImplProvider = ThreadStatisticsCollectorImpl_Factory.create(ThreadIdentifier_Factory.create(), provideDefaultDispatcherProvider);

            this.bindThreadStatisticsCollectorProvider = DoubleCheck.provider((Provider) threadStatisticsCollectorImplProvider);

            this.provideAnalyticsTrackerProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsTrackerFactory.create(contextProvider));

            // A members injector is built from the Context, the default scope, the default
            // dispatcher and the tracker repository, and Dagger's members injectors fill those
            // into ExternalAnalyticsTracker instances. The list factory receives that injector
            // along with the Context, and the resulting list is cached, so every caller gets the
            // same list object.
            this.provideExternalAnalyticsTrackerListProvider = DoubleCheck.provider(AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory.create(contextProvider, ExternalAnalyticsTracker_MembersInjector.create(contextProvider, provideDefaultScopeProvider, provideDefaultDispatcherProvider, bindExternalAnalyticsTrackerRepository$a11_sdk_core_releaseProvider)));

            // PerformanceTrackerImpl is unscoped and is cached only through
            // bindPerformanceTrackerProvider. It shares the cached Analytics, config, JSON parser
            // and environment info with the rest of the graph.
            this.performanceTrackerImplProvider = PerformanceTrackerImpl_Factory.create(provideAnalyticsProvider, config$a11_sdk_core_releaseProvider, provideEnvironmentInfoProvider, bindJsonParser$a11_sdk_core_releaseProvider, provideDefaultScopeProvider);

            this.bindPerformanceTrackerProvider = DoubleCheck.provider((Provider) performanceTrackerImplProvider);
        }

        @Override
        public CoroutineDispatcher getStorageDispatcher() {
            // Each plain getter returns the cached instance. The first call for a binding builds
            // it along with any of its dependencies that do not exist yet.
            return provideStorageDispatcherProvider.get();
        }

        @Override
        public CoroutineDispatcher getMainDispatcher() {
            return provideMainDispatcherProvider.get();
        }

        @Override
        public CoroutineDispatcher getMainImmediateDispatcher() {
            return provideMainImmediateDispatcherProvider.get();
        }

        @Override
        public CoroutineDispatcher getNetworkDispatcher() {
            return provideNetworkDispatcherProvider.get();
        }

        @Override
        public CoroutineDispatcher getDefaultDispatcher() {
            return provideDefaultDispatcherProvider.get();
        }

        @Override
        public CoroutineDispatcher getSingleDispatcher() {
            return provideSingleDispatcherProvider.get();
        }

        @Override
        public CoroutineScope getMainCoroutineScope() {
            // The scope itself is not cached. Every call reruns provideMainScope with the cached
            // main dispatcher, unlike the dispatcher getters, which return stored objects.
            return CoroutinesModule_ProvideMainScopeFactory.provideMainScope(provideMainDispatcherProvider.get());
        }

        @Override
        public CoroutineScope getMainImmediateCoroutineScope() {
            // Same pattern: each call reruns the module method, and only the immediate dispatcher
            // is reused.
            return CoroutinesModule_ProvideMainImmediateScopeFactory.provideMainImmediateScope(provideMainImmediateDispatcherProvider.get());
        }

        @Override
        public CoroutineScope getDefaultCoroutineScope() {
            // Each call builds from the cached default dispatcher, the same dispatcher that also
            // backs the single dispatcher.
            return CoroutinesModule_ProvideDefaultScopeFactory.provideDefaultScope(provideDefaultDispatcherProvider.get());
        }

        @Override
        public CoroutineScope getSingleCoroutineScope() {
            // Each call reruns the module method. The single dispatcher it receives is cached and
            // was derived once from the default dispatcher.
            return CoroutinesModule_ProvideSingleScopeFactory.provideSingleScope(provideSingleDispatcherProvider.get());
        }

        @Override
        public CountryManager getCountryManager() {
            return bindCountryManagerProvider.get();
        }

        @Override
        public ExternalAnalyticsTrackerRepository getExternalAnalyticsTrackerRepository() {
            return bindExternalAnalyticsTrackerRepository$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public ServiceDiscovery getServiceDiscovery() {
            return serviceDiscovery$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public EnvironmentInfo getEnvironmentInfo() {
            // Each call reruns the module method on the cached EnvironmentInfoImpl.
            // getEnvironmentInfoInternal$a11_sdk_core_release returns that cached object itself.
            return EnvironmentInfoModule_ProvideEnvironmentInfoFactory.provideEnvironmentInfo(bindEnvironmentInfo$a11_sdk_core_releaseProvider.get());
        }

        @Override
        public SharedPreferences getSharedPreferences() {
            // Reads through the DelegateFactory, which forwards to the cached preferences it was
            // given in initialize.
            return provideAppSharedPreferencesProvider.get();
        }

        @Override
        public ApplicationState getApplicationState() {
            return bindAppState$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public Retrofit getRetrofit() {
            return provideRetrofit$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public CommonQueryParamsProvider getCommonQueryParamsProvider() {
            return commonQueryParamsProvider$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public Config getConfig() {
            return config$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public JsonParser getJsonParser() {
            return bindJsonParser$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public ConnectivityObserver getConnectivityObserver() {
            return bindConnectivityObserver$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public Analytics getAnalytics() {
            return provideAnalyticsProvider.get();
        }

        @Override
        public ExternalNetworkingService getExternalNetworkingService() {
            // Declared as the interface, but it returns the cached implementation instance that is
            // also injected into NetworkUtilsImpl.
            return externalNetworkingServiceImplProvider.get();
        }

        @Override
        public NetworkUtils getNetworkUtils() {
            return networkUtils$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public ThreadStatisticsCollector getThreadStatisticsCollector() {
            return bindThreadStatisticsCollectorProvider.get();
        }

        @Override
        public AnalyticsInternal getAnalyticsInternal$a11_sdk_core_release() {
            // This is the same cached AnalyticsImpl from which getAnalytics' Analytics was built.
            return bindAnalyticsInternal$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public AnalyticsTracker getAnalyticsTracker$a11_sdk_core_release() {
            return provideAnalyticsTrackerProvider.get();
        }

        @Override
        public List<ExternalAnalyticsTracker> getExternalAnalyticsTrackerList$a11_sdk_core_release() {
            // Returns the cached list, so trackers are created and member-injected only on the
            // first call.
            return provideExternalAnalyticsTrackerListProvider.get();
        }

        @Override
        public EnvironmentInfoInternal getEnvironmentInfoInternal$a11_sdk_core_release() {
            // Returns the cached EnvironmentInfoImpl directly, the object that getEnvironmentInfo
            // passes through the module method on each call.
            return bindEnvironmentInfo$a11_sdk_core_releaseProvider.get();
        }

        @Override
        public PerformanceTracker getPerformanceTracker$a11_sdk_core_release() {
            return bindPerformanceTrackerProvider.get();
        }

        @Override
        public Application getApplication$a11_sdk_core_release() {
            // Returned straight from the field captured at construction, with no provider
            // involved.
            return application;
        }

        @Override
        public Context getContext() {
            // Returns the same Context that contextProvider wraps and that all Context-dependent
            // bindings receive.
            return context;
        }
    }
}
