/*
 * Builds and holds the object graph for one ad SDK instance: each service gets a provider, and
 * most are wrapped in DoubleCheck so the first get() builds the object and later calls return that
 * same object. The constructor fills every provider field, first in initialize and then in
 * initialize2, without creating any service; objects are built lazily when an accessor or
 * injectO7AdsNavidad first asks for them. Two module instances, FelisModule and CoroutinesModule,
 * supply platform objects and dispatchers. The A11 config service sits in a cycle with the
 * telemetry services, so it starts as a DelegateFactory and gets its real provider only after its
 * dependencies exist. The component hands finished objects out through its getters and through
 * field injection into O7AdsNavidad.
 */
package com.elvelin.inventory.navidad.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvelin.felis.core.config.Config;
import com.elvelin.felis.core.countrymanager.CountryManager;
import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.networking.ExternalNetworkingService;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;
import com.elvelin.felis.core.performance.PerformanceTracker;
import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.O7AdsNavidad;
import com.elvelin.inventory.navidad.O7AdsNavidad_MembersInjector;
import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl;
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher;
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcherImpl;
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcherImpl_Factory;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistenceImpl;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistenceImpl_Factory;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStoreImpl;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStoreImpl_Factory;
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler;
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkSchedulerImpl;
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkSchedulerImpl_Factory;
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService;
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaServiceImpl;
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContextImpl_Factory;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyServiceImpl;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService;
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryServiceImpl;
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolverImpl;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolverImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProviderImpl;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProviderImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor;
import com.elvelin.inventory.navidad.a11.telemetry.crypto.NimbusJweEncryptor;
import com.elvelin.inventory.navidad.a11.telemetry.crypto.NimbusJweEncryptor_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcher;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcherImpl;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcherImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueue;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueueImpl;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueueImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProviderImpl;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProviderImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilder;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilderImpl;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilderImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryServiceImpl;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryServiceImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.net.OkHttpTelemetrySender;
import com.elvelin.inventory.navidad.a11.telemetry.net.OkHttpTelemetrySender_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender;
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilder;
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilderImpl;
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilderImpl_Factory;
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilder;
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilderImpl;
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilderImpl_Factory;
import com.elvelin.inventory.navidad.adapters.bidding.ExternalBiddingAdAdapterFactory;
import com.elvelin.inventory.navidad.adapters.bidding.ExternalBiddingAdAdapterFactory_Factory;
import com.elvelin.inventory.navidad.adapters.external.ExternalAdAdapterFactory;
import com.elvelin.inventory.navidad.adapters.external.ExternalAdAdapterFactory_Factory;
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapterFactory;
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapterFactory_Factory;
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler;
import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor;
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController;
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController_Factory;
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController_Factory_Impl;
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl;
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl_Factory;
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl_Factory_Impl;
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController;
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController_Factory;
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController_Factory_Impl;
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer;
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer_Factory;
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer_Factory_Impl;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistryImpl;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistryImpl_Factory;
import com.elvelin.inventory.navidad.core.adapters.init.EagerAdapterInitService;
import com.elvelin.inventory.navidad.core.adapters.init.EagerAdapterInitService_Factory;
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.common.AppLifecycleProviderImpl_Factory;
import com.elvelin.inventory.navidad.core.common.CoroutinesTaskExecutor;
import com.elvelin.inventory.navidad.core.common.CoroutinesTaskExecutor_Factory;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController;
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController_Factory;
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController_Factory_Impl;
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactory;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactoryImpl;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactoryImpl_Factory;
import com.elvelin.inventory.navidad.core.pricediscovery.SharedPreferencesPriceDiscoveryStateStore;
import com.elvelin.inventory.navidad.core.pricediscovery.SharedPreferencesPriceDiscoveryStateStore_Factory;
import com.elvelin.inventory.navidad.core.registry.AdDisplayControllerRegistry;
import com.elvelin.inventory.navidad.core.registry.AdSelectorControllerRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;
import com.elvelin.inventory.navidad.core.registry.AdUnitRegistry;
import com.elvelin.inventory.navidad.core.registry.AdUnitRegistry_Factory;
import com.elvelin.inventory.navidad.core.selection.AdSelectorFactory;
import com.elvelin.inventory.navidad.core.selection.AdSelectorFactory_Factory;
import com.elvelin.inventory.navidad.core.selection.AdSelectorProcessorFactory;
import com.elvelin.inventory.navidad.core.selection.AdSelectorProcessorFactory_Factory;
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry;
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistryImpl;
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistryImpl_Factory;
import com.elvelin.inventory.navidad.core.selection.StopConditionFactory;
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl;
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl_Factory;
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl_Factory_Impl;
import com.elvelin.inventory.navidad.core.yieldoptimizer.CacherConfigurationFactory;
import com.elvelin.inventory.navidad.core.yieldoptimizer.CacherConfigurationFactory_Factory;
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory;
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory_Factory;
import com.elvelin.inventory.navidad.o7.services.AdProviderService;
import com.elvelin.inventory.navidad.o7.services.AdProviderServiceImpl_Factory;
import com.elvelin.inventory.navidad.o7.services.AppContextServiceImpl;
import com.elvelin.inventory.navidad.o7.services.AppContextServiceImpl_Factory;
import com.elvelin.inventory.navidad.o7.services.LegislationService;
import com.elvelin.inventory.navidad.o7.services.LegislationServiceImpl_Factory;
import com.elvelin.inventory.navidad.o7.services.NetworkingService;
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl;
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl_Factory;
import com.elvelin.inventory.navidad.o7.services.PersistenceService;
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceBase_Factory;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SetBuilder;
import dagger.internal.SetFactory;

import java.util.Set;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

/**
 * Has no instance state of its own; callers reach it only through factory(), and each graph it
 * builds lives in a separate NavidadComponentImpl.
 */
public final class DaggerNavidadComponent {
  /**
   * Private so that callers must go through factory() and cannot create the holder class itself.
   */
  private DaggerNavidadComponent() {
  }

  /**
   * Returns a new stateless Factory on every call. Each create on it builds an independent graph,
   * so the DoubleCheck singletons are per component and not per process.
   */
  public static NavidadComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Checks both arguments and creates fresh module objects, so no module state is shared between
   * two components.
   */
  private static final class Factory implements NavidadComponent.Factory {
    @Override
    public NavidadComponent create(Context applicationContext, O7AdsNavidad ads) {
      // Preconditions.checkNotNull throws NullPointerException here, before any provider is wired,
      // so a null context never reaches the graph.
      Preconditions.checkNotNull(applicationContext);
      Preconditions.checkNotNull(ads);
      // The three modules are built with their no-argument constructors; callers cannot pass
      // configured modules through this factory.
      return new NavidadComponentImpl(new AdSelectionModule(), new CoroutinesModule(), new FelisModule(), applicationContext, ads);
    }
  }

  /**
   * Fields ending in ImplProvider hold a provider that builds a new instance on every get(). The
   * matching bind or provide field wraps it in DoubleCheck, and consumers are handed that wrapped
   * field so they all share one instance.
   */
  private static final class NavidadComponentImpl implements NavidadComponent {
    /**
     * Read only once, when bindA11ConfigFetcherProvider wraps it. Giving it to a consumer directly
     * would create a second fetcher on each request.
     */
    private Provider<A11ConfigFetcherImpl> a11ConfigFetcherImplProvider;

    private Provider<A11ConfigPersistenceImpl> a11ConfigPersistenceImplProvider;

    private Provider<A11ConfigServiceImpl> a11ConfigServiceImplProvider;

    private Provider<A11ConfigVariantStoreImpl> a11ConfigVariantStoreImplProvider;

    private Provider<A11ConfigWorkSchedulerImpl> a11ConfigWorkSchedulerImplProvider;

    private Provider<A11PrivacyServiceImpl> a11PrivacyServiceImplProvider;

    private Provider<A11SafeAreaServiceImpl> a11SafeAreaServiceImplProvider;

    private Provider<A11TelemetryBaseUrlResolverImpl> a11TelemetryBaseUrlResolverImplProvider;

    private Provider<A11TelemetryInstanceProviderImpl> a11TelemetryInstanceProviderImplProvider;

    private Provider<A11TelemetryPublicKeyProviderImpl> a11TelemetryPublicKeyProviderImplProvider;

    private Provider<A11TelemetryServiceImpl> a11TelemetryServiceImplProvider;

    private Provider<AdAdapterFilterFactoryImpl> adAdapterFilterFactoryImplProvider;

    private Provider<AdAdapterRegistryImpl> adAdapterRegistryImplProvider;

    private Provider<AdSelectorFactory> adSelectorFactoryProvider;

    private Provider<AdSelectorProcessorFactory> adSelectorProcessorFactoryProvider;

    private Provider<AdSelectorRegistryImpl> adSelectorRegistryImplProvider;

    /**
     * Kept as the concrete factory type because it is only passed to
     * AdStorageControllerImpl_Factory_Impl, which turns it into factoryProvider.
     */
    private AdStorageControllerImpl_Factory adStorageControllerImplProvider;

    private Provider<AdUnitRegistry> adUnitRegistryProvider;

    private Provider<AppContextServiceImpl> appContextServiceImplProvider;

    private BannerAdContainerChoreographerImpl_Factory bannerAdContainerChoreographerImplProvider;

    private BannerAdStorageController_Factory bannerAdStorageControllerProvider;

    private Provider<A11ConfigFetcher> bindA11ConfigFetcherProvider;

    private Provider<A11ConfigPersistence> bindA11ConfigPersistenceProvider;

    /**
     * Starts as an empty DelegateFactory and receives its memoized A11ConfigServiceImpl provider
     * late in initialize. Every consumer holds this same object, so they all see the delegate once
     * it is set.
     */
    private Provider<A11ConfigService> bindA11ConfigServiceProvider;

    private Provider<A11ConfigVariantStore> bindA11ConfigVariantStoreProvider;

    private Provider<A11ConfigWorkScheduler> bindA11ConfigWorkSchedulerProvider;

    private Provider<A11DevelopmentModeService> bindA11DevelopmentModeServiceProvider;

    private Provider<A11TelemetryBaseUrlResolver> bindA11TelemetryBaseUrlResolverProvider;

    private Provider<A11TelemetryInstanceProvider> bindA11TelemetryInstanceProvider;

    private Provider<A11TelemetryPublicKeyProvider> bindA11TelemetryPublicKeyProvider;

    private Provider<A11TelemetryService> bindA11TelemetryServiceProvider;

    private Provider<AdProviderService> bindAdProviderServiceProvider;

    private Provider<AppLifecycleProvider> bindAppLifecycleProvider;

    /**
     * Three fields share the AdAdapterFactory type (external, external bidding, RTB). The registry
     * and the eager init service tell them apart only by parameter position.
     */
    private Provider<AdAdapterFactory> bindExternalAdapterFactoryProvider;

    private Provider<AdAdapterFactory> bindExternalBiddingAdapterFactoryProvider;

    private Provider<FailurePayloadBuilder> bindFailurePayloadBuilderProvider;

    private Provider<InitPayloadBuilder> bindInitPayloadBuilderProvider;

    private Provider<JweEncryptor> bindJweEncryptorProvider;

    private Provider<LegislationService> bindLegislationServiceProvider;

    private Provider<LifecyclePayloadBuilder> bindLifecyclePayloadBuilderProvider;

    private Provider<LifecycleTelemetryDispatcher> bindLifecycleTelemetryDispatcherProvider;

    private Provider<LifecycleTelemetryService> bindLifecycleTelemetryServiceProvider;

    private Provider<NetworkingService> bindNetworkServiceProvider;

    private Provider<PersistenceService> bindPersistenceServiceProvider;

    private Provider<A11PublisherProvidedSignalsContext> bindPublisherProvidedSignalsContextProvider;

    private Provider<AdAdapterFactory> bindRtbAdapterFactoryProvider;

    private Provider<TaskExecutorService> bindTaskExecutorServiceProvider;

    private Provider<TelemetryDeliveryQueue> bindTelemetryDeliveryQueueProvider;

    private Provider<TelemetrySender> bindTelemetrySenderProvider;

    private Provider<CacherConfigurationFactory> cacherConfigurationFactoryProvider;

    /**
     * An InstanceFactory, so every get() returns the exact Context passed to create, with no
     * copying or wrapping.
     */
    private Provider<Context> contextProvider;

    private Provider<CoroutinesTaskExecutor> coroutinesTaskExecutorProvider;

    private Provider<EagerAdapterInitService> eagerAdapterInitServiceProvider;

    private Provider<ExternalAdAdapterFactory> externalAdAdapterFactoryProvider;

    private Provider<ExternalBiddingAdAdapterFactory> externalBiddingAdAdapterFactoryProvider;

    /**
     * The six numbered factory providers follow build order. Numbers 1 to 3 are the default,
     * banner and MREC storage-controller factories, and 4 to 6 are the display-state controller
     * and the banner and MREC choreographer factories.
     */
    private Provider<AdStorageControllerImpl.Factory> factoryProvider;

    private Provider<BannerAdStorageController.Factory> factoryProvider2;

    private Provider<MrecAdStorageController.Factory> factoryProvider3;

    private Provider<NonFullscreenContainerDisplayStateController.Factory> factoryProvider4;

    private Provider<BannerAdContainerChoreographerImpl.Factory> factoryProvider5;

    private Provider<MrecAdContainerChoreographer.Factory> factoryProvider6;

    private Provider<FailurePayloadBuilderImpl> failurePayloadBuilderImplProvider;

    private Provider<InitPayloadBuilderImpl> initPayloadBuilderImplProvider;

    private Provider<LifecyclePayloadBuilderImpl> lifecyclePayloadBuilderImplProvider;

    private Provider<LifecycleTelemetryDispatcherImpl> lifecycleTelemetryDispatcherImplProvider;

    private Provider<LifecycleTelemetryServiceImpl> lifecycleTelemetryServiceImplProvider;

    private MrecAdContainerChoreographer_Factory mrecAdContainerChoreographerProvider;

    private MrecAdStorageController_Factory mrecAdStorageControllerProvider;

    private Provider<NetworkingServiceImpl> networkingServiceImplProvider;

    private Provider<NimbusJweEncryptor> nimbusJweEncryptorProvider;

    private NonFullscreenContainerDisplayStateController_Factory nonFullscreenContainerDisplayStateControllerProvider;

    private Provider<OkHttpTelemetrySender> okHttpTelemetrySenderProvider;

    private Provider<AdAdapterFilterFactory> provideAdAdapterFilterFactoryProvider;

    private Provider<AdAdapterRegistry> provideAdAdapterRegistryProvider;

    private Provider<AdSelectorRegistry> provideAdSelectorRegistryProvider;

    private Provider<AdStorageControllerRegistry> provideAdStorageControllerRegistryProvider;

    private Provider<AppServices> provideAppServicesProvider;

    private Provider<SharedPreferences> provideAppSharedPreferencesProvider;

    private Provider<BannerAdUnitResultProcessor> provideBannerAdUnitResultProcessorProvider;

    private Provider<ConnectivityObserver> provideConnectivityObserverProvider;

    private Provider<AdUnitResultProcessor> provideDefaultAdUnitResultProcessorProvider;

    /**
     * Memoized, so every scope built through provideDefaultScopeProvider runs on one shared
     * default dispatcher object.
     */
    private Provider<CoroutineDispatcher> provideDefaultDispatcherProvider;

    /**
     * Not memoized: each get() calls the module again with the shared dispatcher. Every singleton
     * that takes a scope therefore receives its own scope object.
     */
    private Provider<CoroutineScope> provideDefaultScopeProvider;

    private Provider<EnvironmentInfo> provideEnvironmentInfoProvider;

    private Provider<ExternalNetworkingService> provideExternalNetworkServiceProvider;

    private Provider<CoroutineDispatcher> provideIoDispatcherProvider;

    private Provider<CoroutineDispatcher> provideMainImmediateDispatcherProvider;

    /**
     * Unscoped. Each get() runs the module method again against the single AppServices, so the
     * factory set may be rebuilt many times.
     */
    private Provider<Set<AdAdapterFactory>> provideModuleAdAdapterFactoriesProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<PerformanceTracker> providePerformanceTrackerProvider;

    private Provider<RtbNotificationHandler> provideRtbNotificationHandlerProvider;

    private Provider<ServiceDiscovery> provideServiceDiscoveryProvider;

    private Provider<StopConditionFactory> provideStopConditionFactoryProvider;

    private Provider<AdDisplayControllerRegistry> providesAdDisplayControllerRegistryProvider;

    private Provider<AdSelectorControllerRegistry> providesAdSelectorControllerRegistryProvider;

    private Provider<AdDisplayRegistry> providesBannerAdDisplayRegistryProvider;

    private Provider<AdDisplayRegistry> providesDefaultAdDisplayRegistryProvider;

    private Provider<RtbAdAdapterFactory> rtbAdAdapterFactoryProvider;

    /**
     * The multibound set of adapter factories consumed by the adapter registry and the eager init
     * service.
     */
    private Provider<Set<AdAdapterFactory>> setOfAdAdapterFactoryProvider;

    private Provider<SharedPreferencesPriceDiscoveryStateStore> sharedPreferencesPriceDiscoveryStateStoreProvider;

    private Provider<TelemetryDeliveryQueueImpl> telemetryDeliveryQueueImplProvider;

    private Provider<YieldOptimizerFactory> yieldOptimizerFactoryProvider;

    private final NavidadComponentImpl navidadComponentImpl = this;

    /**
     * Stored directly so getApplicationContext and injection can read it without going through
     * contextProvider.
     */
    private final Context context;

    /**
     * Kept after construction because getFelisConfig, getCountryManager and injection call its
     * provide methods directly, without a provider field.
     */
    private final FelisModule felisModule;

    /**
     * Needed after construction only to supply the main dispatcher during injection.
     */
    private final CoroutinesModule coroutinesModule;

    /**
     * Only assigns fields and wires providers. No service object is created until something calls
     * get().
     */
    private NavidadComponentImpl(AdSelectionModule adSelectionModuleParam,
        CoroutinesModule coroutinesModuleParam, FelisModule felisModuleParam, Context contextParam,
        O7AdsNavidad adsParam) {
      this.context = contextParam;
      this.felisModule = felisModuleParam;
      this.coroutinesModule = coroutinesModuleParam;
      // initialize must run first because initialize2 reads fields it sets, such as
      // factoryProvider4 to factoryProvider6 and the display registries. Reversing the calls would
      // pass still-null fields into the last three providers.
      initialize(adSelectionModuleParam, coroutinesModuleParam, felisModuleParam, contextParam, adsParam);
      initialize2(adSelectionModuleParam, coroutinesModuleParam, felisModuleParam, contextParam, adsParam);
    }

    /**
     * Calls the module method directly with the memoized AppServices, so it builds a new set on
     * every call instead of going through provideModuleAdAdapterFactoriesProvider.
     */
    private Set<AdAdapterFactory> provideModuleAdAdapterFactories() {
      return AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory.provideModuleAdAdapterFactories(provideAppServicesProvider.get());
    }

    private void initialize(final AdSelectionModule adSelectionModuleParam,
        final CoroutinesModule coroutinesModuleParam, final FelisModule felisModuleParam,
        final Context contextParam, final O7AdsNavidad adsParam) {
      this.contextProvider = InstanceFactory.create(contextParam);
      // Left unmemoized here; it is read only when the memoized networking service is first built,
      // so in practice it is asked for once.
      this.provideExternalNetworkServiceProvider = FelisModule_ProvideExternalNetworkServiceFactory.create(felisModuleParam);
      this.networkingServiceImplProvider = NetworkingServiceImpl_Factory.create(provideExternalNetworkServiceProvider);
      // Memoized, so the config fetcher and getNetworkingService receive the same
      // NetworkingServiceImpl.
      this.bindNetworkServiceProvider = DoubleCheck.provider((Provider) networkingServiceImplProvider);
      this.provideEnvironmentInfoProvider = FelisModule_ProvideEnvironmentInfoFactory.create(felisModuleParam);
      this.provideServiceDiscoveryProvider = FelisModule_ProvideServiceDiscoveryFactory.create(felisModuleParam);
      // The fetcher depends on the networking service, environment info and service discovery. All
      // three providers must be assigned above this line or a null would be captured.
      this.a11ConfigFetcherImplProvider = A11ConfigFetcherImpl_Factory.create(bindNetworkServiceProvider, provideEnvironmentInfoProvider, provideServiceDiscoveryProvider);
      this.bindA11ConfigFetcherProvider = DoubleCheck.provider((Provider) a11ConfigFetcherImplProvider);
      // Config persistence uses the application context and environment info; it does not use
      // shared preferences.
      this.a11ConfigPersistenceImplProvider = A11ConfigPersistenceImpl_Factory.create(contextProvider, provideEnvironmentInfoProvider);
      this.bindA11ConfigPersistenceProvider = DoubleCheck.provider((Provider) a11ConfigPersistenceImplProvider);
      // One SharedPreferences provider feeds both the config variant store and the telemetry
      // instance provider.
      this.provideAppSharedPreferencesProvider = FelisModule_ProvideAppSharedPreferencesFactory.create(felisModuleParam);
      this.a11ConfigVariantStoreImplProvider = A11ConfigVariantStoreImpl_Factory.create(provideAppSharedPreferencesProvider);
      this.bindA11ConfigVariantStoreProvider = DoubleCheck.provider((Provider) a11ConfigVariantStoreImplProvider);
      // The dispatcher is memoized before the scope provider is built so that it can be passed as
      // that provider's dependency.
      this.provideDefaultDispatcherProvider = DoubleCheck.provider((Provider) CoroutinesModule_ProvideDefaultDispatcherFactory.create(coroutinesModuleParam));
      this.provideDefaultScopeProvider = CoroutinesModule_ProvideDefaultScopeFactory.create(coroutinesModuleParam, provideDefaultDispatcherProvider);
      // The config service sits in a dependency cycle; its delegate is set once the real provider exists.
      this.bindA11ConfigServiceProvider = new DelegateFactory<>();
      // Memoized in a single step with no separate impl field. It serves both as a privacy service
      // and, through casts, as a dependency of the payload builders, delivery queue, dispatcher
      // and AppServices.
      this.a11PrivacyServiceImplProvider = DoubleCheck.provider((Provider) A11PrivacyServiceImpl_Factory.create());
      this.bindPublisherProvidedSignalsContextProvider = DoubleCheck.provider((Provider) A11PublisherProvidedSignalsContextImpl_Factory.create());
      this.a11TelemetryInstanceProviderImplProvider = A11TelemetryInstanceProviderImpl_Factory.create(provideAppSharedPreferencesProvider);
      this.bindA11TelemetryInstanceProvider = DoubleCheck.provider((Provider) a11TelemetryInstanceProviderImplProvider);
      // The init payload combines environment info, privacy state, publisher-provided signals and
      // the telemetry instance identity. All four are singletons, so every init payload sees the
      // same objects.
      this.initPayloadBuilderImplProvider = InitPayloadBuilderImpl_Factory.create(provideEnvironmentInfoProvider, (javax.inject.Provider) a11PrivacyServiceImplProvider, bindPublisherProvidedSignalsContextProvider, bindA11TelemetryInstanceProvider);
      this.bindInitPayloadBuilderProvider = DoubleCheck.provider((Provider) initPayloadBuilderImplProvider);
      // Same inputs as the init builder except the privacy service.
      this.failurePayloadBuilderImplProvider = FailurePayloadBuilderImpl_Factory.create(provideEnvironmentInfoProvider, bindPublisherProvidedSignalsContextProvider, bindA11TelemetryInstanceProvider);
      this.bindFailurePayloadBuilderProvider = DoubleCheck.provider((Provider) failurePayloadBuilderImplProvider);
      // Receives the still-empty config delegate. This is one edge of the cycle: config service,
      // then work scheduler, then telemetry service, then JWE encryptor, then this key provider,
      // then config service again. A get() on the delegate before it is set throws
      // IllegalStateException.
      this.a11TelemetryPublicKeyProviderImplProvider = A11TelemetryPublicKeyProviderImpl_Factory.create(bindA11ConfigServiceProvider);
      this.bindA11TelemetryPublicKeyProvider = DoubleCheck.provider((Provider) a11TelemetryPublicKeyProviderImplProvider);
      // The encryptor gets its key through the public key provider, so it depends on config only
      // indirectly through the delegate.
      this.nimbusJweEncryptorProvider = NimbusJweEncryptor_Factory.create(bindA11TelemetryPublicKeyProvider);
      this.bindJweEncryptorProvider = DoubleCheck.provider((Provider) nimbusJweEncryptorProvider);
      this.provideOkHttpClientProvider = FelisModule_ProvideOkHttpClientFactory.create(felisModuleParam);
      this.provideIoDispatcherProvider = CoroutinesModule_ProvideIoDispatcherFactory.create(coroutinesModuleParam);
      // The sender gets the OkHttp client and the IO dispatcher. Both are unscoped here, but the
      // sender is memoized below, so each is asked for once in practice.
      this.okHttpTelemetrySenderProvider = OkHttpTelemetrySender_Factory.create(provideOkHttpClientProvider, provideIoDispatcherProvider);
      this.bindTelemetrySenderProvider = DoubleCheck.provider((Provider) okHttpTelemetrySenderProvider);
      // Also bound to the config delegate, so telemetry base URLs come from the same config
      // service instance.
      this.a11TelemetryBaseUrlResolverImplProvider = A11TelemetryBaseUrlResolverImpl_Factory.create(bindA11ConfigServiceProvider);
      this.bindA11TelemetryBaseUrlResolverProvider = DoubleCheck.provider((Provider) a11TelemetryBaseUrlResolverImplProvider);
      this.provideConnectivityObserverProvider = FelisModule_ProvideConnectivityObserverFactory.create(felisModuleParam);
      // The delivery queue depends on the default scope, the sender, the URL resolver, privacy
      // state and connectivity. It is shared by being memoized on the next line.
      this.telemetryDeliveryQueueImplProvider = TelemetryDeliveryQueueImpl_Factory.create(provideDefaultScopeProvider, bindTelemetrySenderProvider, bindA11TelemetryBaseUrlResolverProvider, (javax.inject.Provider) a11PrivacyServiceImplProvider, provideConnectivityObserverProvider);
      this.bindTelemetryDeliveryQueueProvider = DoubleCheck.provider((Provider) telemetryDeliveryQueueImplProvider);
      // Takes seven dependencies, three of them (config service, key-dependent encryptor and
      // delivery queue) resolved partly through the config delegate.
      this.a11TelemetryServiceImplProvider = A11TelemetryServiceImpl_Factory.create(provideDefaultScopeProvider, bindA11ConfigServiceProvider, bindA11ConfigFetcherProvider, bindInitPayloadBuilderProvider, bindFailurePayloadBuilderProvider, bindJweEncryptorProvider, bindTelemetryDeliveryQueueProvider);
      this.bindA11TelemetryServiceProvider = DoubleCheck.provider((Provider) a11TelemetryServiceImplProvider);
      // The work scheduler depends on the telemetry service. Because the config service in turn
      // needs this scheduler, A11ConfigServiceImpl can only be wired after it.
      this.a11ConfigWorkSchedulerImplProvider = A11ConfigWorkSchedulerImpl_Factory.create(contextProvider, bindA11TelemetryServiceProvider);
      this.bindA11ConfigWorkSchedulerProvider = DoubleCheck.provider((Provider) a11ConfigWorkSchedulerImplProvider);
      // Built only after the fetcher, persistence, variant store and scheduler providers exist;
      // those are all of its dependencies apart from context, scope and IO dispatcher.
      this.a11ConfigServiceImplProvider = A11ConfigServiceImpl_Factory.create(contextProvider, bindA11ConfigFetcherProvider, bindA11ConfigPersistenceProvider, bindA11ConfigVariantStoreProvider, bindA11ConfigWorkSchedulerProvider, provideDefaultScopeProvider, provideIoDispatcherProvider);
      // Fills the delegate with a memoized provider, so every holder of
      // bindA11ConfigServiceProvider gets one shared A11ConfigServiceImpl. For example,
      // getA11ConfigService and the key provider's dependency return the same object.
      DelegateFactory.setDelegate(bindA11ConfigServiceProvider, DoubleCheck.provider((Provider) a11ConfigServiceImplProvider));
      // These four services take no dependencies and are memoized directly.
      this.bindA11DevelopmentModeServiceProvider = DoubleCheck.provider((Provider) A11DevelopmentModeServiceImpl_Factory.create());
      this.bindPersistenceServiceProvider = DoubleCheck.provider((Provider) PersistenceServiceBase_Factory.create());
      this.bindLegislationServiceProvider = DoubleCheck.provider((Provider) LegislationServiceImpl_Factory.create());
      this.bindAdProviderServiceProvider = DoubleCheck.provider((Provider) AdProviderServiceImpl_Factory.create());
      // Memoized directly and cast where needed, in the same way as the privacy service.
      this.appContextServiceImplProvider = DoubleCheck.provider((Provider) AppContextServiceImpl_Factory.create(provideEnvironmentInfoProvider));
      this.provideMainImmediateDispatcherProvider = CoroutinesModule_ProvideMainImmediateDispatcherFactory.create(coroutinesModuleParam);
      // The task executor combines the default scope with the main-immediate dispatcher, so the
      // main dispatcher it holds differs from the one later injected into O7AdsNavidad.
      this.coroutinesTaskExecutorProvider = CoroutinesTaskExecutor_Factory.create(provideDefaultScopeProvider, provideMainImmediateDispatcherProvider);
      this.bindTaskExecutorServiceProvider = DoubleCheck.provider((Provider) coroutinesTaskExecutorProvider);
      // The lifecycle payload builder reads the config service, unlike the init and failure
      // builders.
      this.lifecyclePayloadBuilderImplProvider = LifecyclePayloadBuilderImpl_Factory.create(provideEnvironmentInfoProvider, bindA11ConfigServiceProvider, bindPublisherProvidedSignalsContextProvider, bindA11TelemetryInstanceProvider);
      this.bindLifecyclePayloadBuilderProvider = DoubleCheck.provider((Provider) lifecyclePayloadBuilderImplProvider);
      // The lifecycle dispatcher reuses the shared sender and URL resolver with its own scope.
      // Init telemetry and lifecycle telemetry therefore send over one client.
      this.lifecycleTelemetryDispatcherImplProvider = LifecycleTelemetryDispatcherImpl_Factory.create(provideDefaultScopeProvider, bindTelemetrySenderProvider, bindA11TelemetryBaseUrlResolverProvider, bindA11ConfigServiceProvider, (javax.inject.Provider) a11PrivacyServiceImplProvider);
      this.bindLifecycleTelemetryDispatcherProvider = DoubleCheck.provider((Provider) lifecycleTelemetryDispatcherImplProvider);
      // The lifecycle telemetry service is passed to AppServices, the adapter registry, the yield
      // optimizer and the ad unit registry, so all of them report through one instance.
      this.lifecycleTelemetryServiceImplProvider = LifecycleTelemetryServiceImpl_Factory.create(provideDefaultScopeProvider, bindA11ConfigServiceProvider, bindLifecyclePayloadBuilderProvider, bindJweEncryptorProvider, bindLifecycleTelemetryDispatcherProvider);
      this.bindLifecycleTelemetryServiceProvider = DoubleCheck.provider((Provider) lifecycleTelemetryServiceImplProvider);
      this.a11SafeAreaServiceImplProvider = DoubleCheck.provider((Provider) A11SafeAreaServiceImpl_Factory.create());
      // Bundles eleven singletons into one memoized AppServices object. Most ad-side factories
      // below take this single bundle instead of the individual services.
      this.provideAppServicesProvider = DoubleCheck.provider((Provider) CommonComponentsModule_ProvideAppServicesFactory.create(bindA11ConfigServiceProvider, (javax.inject.Provider) a11PrivacyServiceImplProvider, bindA11DevelopmentModeServiceProvider, bindPersistenceServiceProvider, bindLegislationServiceProvider, bindPublisherProvidedSignalsContextProvider, bindAdProviderServiceProvider, (javax.inject.Provider) appContextServiceImplProvider, bindTaskExecutorServiceProvider, bindLifecycleTelemetryServiceProvider, (Provider) a11SafeAreaServiceImplProvider));
      this.provideModuleAdAdapterFactoriesProvider = AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory.create(provideAppServicesProvider);
      // The builder is sized for zero single providers and one collection provider, so the set
      // holds exactly what the module method returns. If that method returns three factories, each
      // get() yields a three-element set.
      this.setOfAdAdapterFactoryProvider = SetFactory.<AdAdapterFactory>builder(0, 1).addCollectionProvider((Provider) provideModuleAdAdapterFactoriesProvider).build();
      // The external, bidding and RTB adapter factories each depend only on AppServices and are
      // memoized separately.
      this.externalAdAdapterFactoryProvider = ExternalAdAdapterFactory_Factory.create(provideAppServicesProvider);
      this.bindExternalAdapterFactoryProvider = DoubleCheck.provider((Provider) externalAdAdapterFactoryProvider);
      this.externalBiddingAdAdapterFactoryProvider = ExternalBiddingAdAdapterFactory_Factory.create(provideAppServicesProvider);
      this.bindExternalBiddingAdapterFactoryProvider = DoubleCheck.provider((Provider) externalBiddingAdAdapterFactoryProvider);
      this.rtbAdAdapterFactoryProvider = RtbAdAdapterFactory_Factory.create(provideAppServicesProvider);
      this.bindRtbAdapterFactoryProvider = DoubleCheck.provider((Provider) rtbAdAdapterFactoryProvider);
      this.providePerformanceTrackerProvider = FelisModule_ProvidePerformanceTrackerFactory.create(felisModuleParam);
      // The filter factory needs AppServices, connectivity and the performance tracker. The last
      // two come from FelisModule without memoization here.
      this.adAdapterFilterFactoryImplProvider = AdAdapterFilterFactoryImpl_Factory.create(provideAppServicesProvider, provideConnectivityObserverProvider, providePerformanceTrackerProvider);
      this.provideAdAdapterFilterFactoryProvider = DoubleCheck.provider((Provider) adAdapterFilterFactoryImplProvider);
      // The adapter registry receives the module factory set and the three bound factories as
      // separate arguments, plus filtering and lifecycle telemetry.
      this.adAdapterRegistryImplProvider = AdAdapterRegistryImpl_Factory.create(setOfAdAdapterFactoryProvider, bindExternalAdapterFactoryProvider, bindExternalBiddingAdapterFactoryProvider, bindRtbAdapterFactoryProvider, provideAdAdapterFilterFactoryProvider, bindLifecycleTelemetryServiceProvider);
      this.provideAdAdapterRegistryProvider = DoubleCheck.provider((Provider) adAdapterRegistryImplProvider);
      this.adStorageControllerImplProvider = AdStorageControllerImpl_Factory.create();
      // Wraps the storage controller factory as a provider of AdStorageControllerImpl.Factory, the
      // type the storage registry expects.
      this.factoryProvider = AdStorageControllerImpl_Factory_Impl.createFactoryProvider(adStorageControllerImplProvider);
      // The banner storage controller factory additionally needs connectivity; the MREC one needs
      // only AppServices.
      this.bannerAdStorageControllerProvider = BannerAdStorageController_Factory.create(provideAppServicesProvider, provideConnectivityObserverProvider);
      this.factoryProvider2 = BannerAdStorageController_Factory_Impl.createFactoryProvider(bannerAdStorageControllerProvider);
      this.mrecAdStorageControllerProvider = MrecAdStorageController_Factory.create(provideAppServicesProvider);
      this.factoryProvider3 = MrecAdStorageController_Factory_Impl.createFactoryProvider(mrecAdStorageControllerProvider);
      // The storage registry gets all three storage-controller factories. Every selector and
      // display component below shares this one memoized registry.
      this.provideAdStorageControllerRegistryProvider = DoubleCheck.provider((Provider) AdStorageModule_ProvideAdStorageControllerRegistryFactory.create(factoryProvider, factoryProvider2, factoryProvider3));
      this.provideRtbNotificationHandlerProvider = DoubleCheck.provider((Provider) CommonComponentsModule_ProvideRtbNotificationHandlerFactory.create());
      // Unscoped, so the selector registry gets a new AdSelectorFactory whenever its own provider
      // is asked, which happens once because that registry is memoized.
      this.adSelectorFactoryProvider = AdSelectorFactory_Factory.create(provideAdStorageControllerRegistryProvider, provideRtbNotificationHandlerProvider, provideAdAdapterRegistryProvider);
      this.bindAppLifecycleProvider = DoubleCheck.provider((Provider) AppLifecycleProviderImpl_Factory.create());
      // The stop-condition factory depends on the app lifecycle provider memoized just above, so
      // both must stay in this order.
      this.provideStopConditionFactoryProvider = DoubleCheck.provider((Provider) AdSelectionComponentsModule_ProvideStopConditionFactoryFactory.create(bindAppLifecycleProvider));
      this.adSelectorProcessorFactoryProvider = AdSelectorProcessorFactory_Factory.create(provideAdStorageControllerRegistryProvider);
      this.adSelectorRegistryImplProvider = AdSelectorRegistryImpl_Factory.create(adSelectorFactoryProvider, provideStopConditionFactoryProvider, adSelectorProcessorFactoryProvider);
      this.provideAdSelectorRegistryProvider = DoubleCheck.provider((Provider) adSelectorRegistryImplProvider);
      // Price discovery state lives in SharedPreferences reached through the context, not through
      // the FelisModule preferences provider.
      this.sharedPreferencesPriceDiscoveryStateStoreProvider = DoubleCheck.provider((Provider) SharedPreferencesPriceDiscoveryStateStore_Factory.create(contextProvider));
      this.cacherConfigurationFactoryProvider = DoubleCheck.provider((Provider) CacherConfigurationFactory_Factory.create((Provider) sharedPreferencesPriceDiscoveryStateStoreProvider));
      // The yield optimizer factory combines the adapter registry, cacher configuration, task
      // executor, app lifecycle and lifecycle telemetry.
      this.yieldOptimizerFactoryProvider = DoubleCheck.provider((Provider) YieldOptimizerFactory_Factory.create(provideAdAdapterRegistryProvider, cacherConfigurationFactoryProvider, bindTaskExecutorServiceProvider, bindAppLifecycleProvider, bindLifecycleTelemetryServiceProvider));
      // Uses the module instance itself plus seven providers; all of them must be assigned above
      // this line.
      this.providesAdSelectorControllerRegistryProvider = DoubleCheck.provider((Provider) AdSelectionModule_ProvidesAdSelectorControllerRegistryFactory.create(adSelectionModuleParam, provideAdAdapterRegistryProvider, provideAdSelectorRegistryProvider, provideAdStorageControllerRegistryProvider, bindTaskExecutorServiceProvider, provideAppServicesProvider, bindAppLifecycleProvider, yieldOptimizerFactoryProvider));
      // Default and banner units each get their own display registry and result processor, all
      // built on the same storage registry.
      this.providesDefaultAdDisplayRegistryProvider = DoubleCheck.provider((Provider) AdDisplayComponentsModule_ProvidesDefaultAdDisplayRegistryFactory.create(provideAdStorageControllerRegistryProvider));
      this.provideDefaultAdUnitResultProcessorProvider = DoubleCheck.provider((Provider) AdDisplayComponentsModule_ProvideDefaultAdUnitResultProcessorFactory.create(provideAdStorageControllerRegistryProvider));
      this.nonFullscreenContainerDisplayStateControllerProvider = NonFullscreenContainerDisplayStateController_Factory.create();
      this.factoryProvider4 = NonFullscreenContainerDisplayStateController_Factory_Impl.createFactoryProvider(nonFullscreenContainerDisplayStateControllerProvider);
      this.providesBannerAdDisplayRegistryProvider = DoubleCheck.provider((Provider) AdDisplayComponentsModule_ProvidesBannerAdDisplayRegistryFactory.create(provideAdStorageControllerRegistryProvider));
      this.provideBannerAdUnitResultProcessorProvider = DoubleCheck.provider((Provider) AdDisplayComponentsModule_ProvideBannerAdUnitResultProcessorFactory.create(provideAdStorageControllerRegistryProvider));
      // Banner choreographers depend on AppServices, while MREC choreographers take no
      // dependencies.
      this.bannerAdContainerChoreographerImplProvider = BannerAdContainerChoreographerImpl_Factory.create(provideAppServicesProvider);
      this.factoryProvider5 = BannerAdContainerChoreographerImpl_Factory_Impl.createFactoryProvider(bannerAdContainerChoreographerImplProvider);
      this.mrecAdContainerChoreographerProvider = MrecAdContainerChoreographer_Factory.create();
      this.factoryProvider6 = MrecAdContainerChoreographer_Factory_Impl.createFactoryProvider(mrecAdContainerChoreographerProvider);
    }

    /**
     * Runs after initialize and reads many of the fields it set. It adds the last three
     * singletons, which sit on top of the graph.
     */
    private void initialize2(final AdSelectionModule adSelectionModuleParam,
        final CoroutinesModule coroutinesModuleParam, final FelisModule felisModuleParam,
        final Context contextParam, final O7AdsNavidad adsParam) {
      // The display controller registry takes the default and banner display registries and result
      // processors, the three display-side factories, the shared storage registry, the task
      // executor and app lifecycle.
      this.providesAdDisplayControllerRegistryProvider = DoubleCheck.provider((Provider) AdDisplayModule_Companion_ProvidesAdDisplayControllerRegistryFactory.create(providesDefaultAdDisplayRegistryProvider, provideDefaultAdUnitResultProcessorProvider, provideAdStorageControllerRegistryProvider, bindTaskExecutorServiceProvider, provideAppServicesProvider, factoryProvider4, providesBannerAdDisplayRegistryProvider, provideBannerAdUnitResultProcessorProvider, factoryProvider5, factoryProvider6, bindAppLifecycleProvider));
      // The ad unit registry joins the selector and display controller registries and also needs
      // the context, default scope, main-immediate dispatcher and lifecycle telemetry.
      this.adUnitRegistryProvider = DoubleCheck.provider((Provider) AdUnitRegistry_Factory.create(providesAdSelectorControllerRegistryProvider, providesAdDisplayControllerRegistryProvider, contextProvider, provideDefaultScopeProvider, provideMainImmediateDispatcherProvider, bindLifecycleTelemetryServiceProvider));
      // Receives the same adapter factory set and three bound factories as the adapter registry,
      // so both see the same factory objects.
      this.eagerAdapterInitServiceProvider = DoubleCheck.provider((Provider) EagerAdapterInitService_Factory.create(contextProvider, provideAppServicesProvider, setOfAdAdapterFactoryProvider, bindExternalAdapterFactoryProvider, bindExternalBiddingAdapterFactoryProvider, bindRtbAdapterFactoryProvider));
    }

    @Override
    public Context getApplicationContext() {
      return context;
    }

    @Override
    public void inject(O7AdsNavidad assistant) {
      injectO7AdsNavidad(assistant);
    }

    @Override
    public Set<AdAdapterFactory> getAdapterFactories() {
      return SetBuilder.<AdAdapterFactory>newSetBuilder(1).addAll(provideModuleAdAdapterFactories()).build();
    }

    @Override
    public NetworkingService getNetworkingService() {
      // The accessors backed by DoubleCheck fields return the same object on every call and build
      // it on the first call.
      return bindNetworkServiceProvider.get();
    }

    @Override
    public PersistenceService getPersistenceService() {
      return bindPersistenceServiceProvider.get();
    }

    @Override
    public A11ConfigService getA11ConfigService() {
      // The delegate was set during construction, so this never reaches the empty state and
      // returns the shared config service.
      return bindA11ConfigServiceProvider.get();
    }

    @Override
    public A11ConfigWorkScheduler getA11ConfigWorkScheduler() {
      // Getting the scheduler forces the telemetry service and its chain to be built if they do
      // not exist yet.
      return bindA11ConfigWorkSchedulerProvider.get();
    }

    @Override
    public Config getFelisConfig() {
      // Not memoized here: each call goes to the module, and whether it returns the same Config
      // depends on FelisModule.
      return FelisModule_ProvideConfigFactory.provideConfig(felisModule);
    }

    @Override
    public CountryManager getCountryManager() {
      // Also goes to the module on every call, with no caching in this class.
      return FelisModule_ProvideCountryManagerFactory.provideCountryManager(felisModule);
    }

    @Override
    public A11ConfigFetcher getA11ConfigFetcher() {
      return bindA11ConfigFetcherProvider.get();
    }

    @Override
    public TaskExecutorService getTaskExecutorService() {
      return bindTaskExecutorServiceProvider.get();
    }

    @Override
    public AppServices getAppServices() {
      return provideAppServicesProvider.get();
    }

    /**
     * The first get() calls here build most of the graph. The ad unit registry pulls in the
     * selector and display stacks, and the telemetry service pulls in the config service cycle.
     */
    private O7AdsNavidad injectO7AdsNavidad(O7AdsNavidad instance) {
      O7AdsNavidad_MembersInjector.injectAdUnitRegistry(instance, adUnitRegistryProvider.get());
      O7AdsNavidad_MembersInjector.injectContext(instance, context);
      O7AdsNavidad_MembersInjector.injectAppServices(instance, provideAppServicesProvider.get());
      O7AdsNavidad_MembersInjector.injectTaskExecutorService(instance, bindTaskExecutorServiceProvider.get());
      O7AdsNavidad_MembersInjector.injectConfigService(instance, bindA11ConfigServiceProvider.get());
      O7AdsNavidad_MembersInjector.injectPersistenceService(instance, bindPersistenceServiceProvider.get());
      // Environment info comes straight from the module, not from provideEnvironmentInfoProvider,
      // so this value and the one inside the singletons come from separate module calls.
      O7AdsNavidad_MembersInjector.injectEnvironmentInfo(instance, FelisModule_ProvideEnvironmentInfoFactory.provideEnvironmentInfo(felisModule));
      O7AdsNavidad_MembersInjector.injectAdProviderService(instance, bindAdProviderServiceProvider.get());
      O7AdsNavidad_MembersInjector.injectLegislationService(instance, bindLegislationServiceProvider.get());
      O7AdsNavidad_MembersInjector.injectTelemetryService(instance, bindA11TelemetryServiceProvider.get());
      O7AdsNavidad_MembersInjector.injectEagerAdapterInitService(instance, eagerAdapterInitServiceProvider.get());
      // Injects the plain main dispatcher from the module, not the main-immediate dispatcher used
      // by the task executor and the ad unit registry.
      O7AdsNavidad_MembersInjector.injectMainDispatcher(instance, CoroutinesModule_ProvideMainDispatcherFactory.provideMainDispatcher(coroutinesModule));
      return instance;
    }
  }
}
