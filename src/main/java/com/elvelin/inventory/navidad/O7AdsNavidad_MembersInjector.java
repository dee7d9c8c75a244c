/*
 * Fills twelve dependency fields of an O7AdsNavidad object after that object already exists. The
 * constructor and create only store one Provider per dependency. injectMembers then asks each
 * provider for a value and passes it to a matching static method that writes the field directly.
 * Fields are written in a fixed order, from the ad unit registry first to the main dispatcher
 * last. Each provider is asked once per injectMembers call, so a provider that makes new objects
 * gives every injected instance its own. The static methods write O7AdsNavidad's fields directly,
 * so those fields must be reachable from this package.
 */
package com.elvelin.inventory.navidad;

import android.content.Context;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService;
import com.elvelin.inventory.navidad.core.adapters.init.EagerAdapterInitService;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.core.registry.AdUnitRegistry;
import com.elvelin.inventory.navidad.di.annotation.MainCoroutineDispatcher;
import com.elvelin.inventory.navidad.o7.services.AdProviderService;
import com.elvelin.inventory.navidad.o7.services.LegislationService;
import com.elvelin.inventory.navidad.o7.services.PersistenceService;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class O7AdsNavidad_MembersInjector implements MembersInjector<O7AdsNavidad> {
  private final Provider<AdUnitRegistry> adUnitRegistryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AppServices> appServicesProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<PersistenceService> persistenceServiceProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<AdProviderService> adProviderServiceProvider;

  private final Provider<LegislationService> legislationServiceProvider;

  private final Provider<A11TelemetryService> telemetryServiceProvider;

  private final Provider<EagerAdapterInitService> eagerAdapterInitServiceProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  /**
   * Only keeps the providers and calls none of them, so no dependency is created until
   * injectMembers runs.
   */
  public O7AdsNavidad_MembersInjector(Provider<AdUnitRegistry> adUnitRegistryProvider,
      Provider<Context> contextProvider, Provider<AppServices> appServicesProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11TelemetryService> telemetryServiceProvider,
      Provider<EagerAdapterInitService> eagerAdapterInitServiceProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.adUnitRegistryProvider = adUnitRegistryProvider;
    this.contextProvider = contextProvider;
    this.appServicesProvider = appServicesProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.persistenceServiceProvider = persistenceServiceProvider;
    this.environmentInfoProvider = environmentInfoProvider;
    this.adProviderServiceProvider = adProviderServiceProvider;
    this.legislationServiceProvider = legislationServiceProvider;
    this.telemetryServiceProvider = telemetryServiceProvider;
    this.eagerAdapterInitServiceProvider = eagerAdapterInitServiceProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  /**
   * Returns a new injector on every call and caches nothing, so each result holds its own set of
   * providers.
   */
  public static MembersInjector<O7AdsNavidad> create(
      Provider<AdUnitRegistry> adUnitRegistryProvider, Provider<Context> contextProvider,
      Provider<AppServices> appServicesProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11TelemetryService> telemetryServiceProvider,
      Provider<EagerAdapterInitService> eagerAdapterInitServiceProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new O7AdsNavidad_MembersInjector(adUnitRegistryProvider, contextProvider, appServicesProvider, taskExecutorServiceProvider, configServiceProvider, persistenceServiceProvider, environmentInfoProvider, adProviderServiceProvider, legislationServiceProvider, telemetryServiceProvider, eagerAdapterInitServiceProvider, mainDispatcherProvider);
  }

  /**
   * Each value is fetched just before its field is written, in the order shown. If a provider
   * throws, the fields before it keep their new values and the fields after it stay as they were.
   * A null from a provider is written as is, because there is no check here.
   */
  @Override
  public void injectMembers(O7AdsNavidad instance) {
    injectAdUnitRegistry(instance, adUnitRegistryProvider.get());
    injectContext(instance, contextProvider.get());
    injectAppServices(instance, appServicesProvider.get());
    injectTaskExecutorService(instance, taskExecutorServiceProvider.get());
    injectConfigService(instance, configServiceProvider.get());
    injectPersistenceService(instance, persistenceServiceProvider.get());
    injectEnvironmentInfo(instance, environmentInfoProvider.get());
    injectAdProviderService(instance, adProviderServiceProvider.get());
    injectLegislationService(instance, legislationServiceProvider.get());
    injectTelemetryService(instance, telemetryServiceProvider.get());
    injectEagerAdapterInitService(instance, eagerAdapterInitServiceProvider.get());
    injectMainDispatcher(instance, mainDispatcherProvider.get());
  }

  /**
   * Assigns the field directly and overwrites any earlier value, with no null check. The method
   * can also be called alone to set this one field without the providers.
   */
  public static void injectAdUnitRegistry(O7AdsNavidad instance, AdUnitRegistry adUnitRegistry) {
    instance.adUnitRegistry = adUnitRegistry;
  }

  public static void injectContext(O7AdsNavidad instance, Context context) {
    instance.context = context;
  }

  /**
   * Like every setter here, it changes exactly one field and reads nothing else from the instance.
   */
  public static void injectAppServices(O7AdsNavidad instance, AppServices appServices) {
    instance.appServices = appServices;
  }

  public static void injectTaskExecutorService(O7AdsNavidad instance,
      TaskExecutorService taskExecutorService) {
    instance.taskExecutorService = taskExecutorService;
  }

  public static void injectConfigService(O7AdsNavidad instance, A11ConfigService configService) {
    instance.configService = configService;
  }

  public static void injectPersistenceService(O7AdsNavidad instance,
      PersistenceService persistenceService) {
    instance.persistenceService = persistenceService;
  }

  public static void injectEnvironmentInfo(O7AdsNavidad instance, EnvironmentInfo environmentInfo) {
    instance.environmentInfo = environmentInfo;
  }

  public static void injectAdProviderService(O7AdsNavidad instance,
      AdProviderService adProviderService) {
    instance.adProviderService = adProviderService;
  }

  public static void injectLegislationService(O7AdsNavidad instance,
      LegislationService legislationService) {
    instance.legislationService = legislationService;
  }

  public static void injectTelemetryService(O7AdsNavidad instance,
      A11TelemetryService telemetryService) {
    instance.telemetryService = telemetryService;
  }

  public static void injectEagerAdapterInitService(O7AdsNavidad instance,
      EagerAdapterInitService eagerAdapterInitService) {
    instance.eagerAdapterInitService = eagerAdapterInitService;
  }

  /**
   * The qualifier marks which dispatcher binding belongs in this field. The body is a plain
   * assignment like the other setters.
   */
  @MainCoroutineDispatcher
  public static void injectMainDispatcher(O7AdsNavidad instance,
      CoroutineDispatcher mainDispatcher) {
    instance.mainDispatcher = mainDispatcher;
  }
}
