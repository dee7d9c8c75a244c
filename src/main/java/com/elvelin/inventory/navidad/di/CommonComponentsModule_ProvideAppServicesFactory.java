/*
 * Builds an AppServices object from eleven services, each supplied through its own javax.inject
 * Provider. The providers are stored at construction. Every call to get resolves all eleven in a
 * fixed order and passes the results to the static provideAppServices. That method delegates to
 * CommonComponentsModule.provideAppServices and rejects a null result. Callers can get a factory
 * through create or the constructor. They can also skip the providers entirely by calling
 * provideAppServices with ready instances.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService;
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaService;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService;
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.o7.services.AdProviderService;
import com.elvelin.inventory.navidad.o7.services.AppContextService;
import com.elvelin.inventory.navidad.o7.services.LegislationService;
import com.elvelin.inventory.navidad.o7.services.PersistenceService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no AppServices of its own; each get builds its result anew from whatever the providers
 * return, so whether one instance is reused depends on how the providers and callers cache values.
 */
public final class CommonComponentsModule_ProvideAppServicesFactory implements Factory<AppServices> {
  /**
   * The eleven provider fields match, one to one and in declaration order, the parameters of
   * provideAppServices. Adding a dependency means a field, a constructor parameter, a create
   * parameter and an argument in get, all in the same position.
   */
  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<A11PrivacyService> privacyServiceProvider;

  private final Provider<A11DevelopmentModeService> developmentModeServiceProvider;

  private final Provider<PersistenceService> persistenceServiceProvider;

  private final Provider<LegislationService> legislationServiceProvider;

  private final Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider;

  private final Provider<AdProviderService> adProviderServiceProvider;

  private final Provider<AppContextService> appContextServiceProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<LifecycleTelemetryService> lifecycleTelemetryProvider;

  private final Provider<A11SafeAreaService> safeAreaServiceProvider;

  /**
   * Only stores the providers and calls none of them, so a null provider shows up as a
   * NullPointerException on the first get, not at construction.
   */
  public CommonComponentsModule_ProvideAppServicesFactory(
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11DevelopmentModeService> developmentModeServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<AppContextService> appContextServiceProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider,
      Provider<A11SafeAreaService> safeAreaServiceProvider) {
    this.configServiceProvider = configServiceProvider;
    this.privacyServiceProvider = privacyServiceProvider;
    this.developmentModeServiceProvider = developmentModeServiceProvider;
    this.persistenceServiceProvider = persistenceServiceProvider;
    this.legislationServiceProvider = legislationServiceProvider;
    this.publisherProvidedSignalsContextProvider = publisherProvidedSignalsContextProvider;
    this.adProviderServiceProvider = adProviderServiceProvider;
    this.appContextServiceProvider = appContextServiceProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.lifecycleTelemetryProvider = lifecycleTelemetryProvider;
    this.safeAreaServiceProvider = safeAreaServiceProvider;
  }

  @Override
  public AppServices get() {
    // Java evaluates these arguments left to right, so the config service is resolved first and
    // the safe area service last. If any provider throws, the remaining ones are never called and
    // no AppServices is built. Each call resolves all eleven providers again.
    return provideAppServices(configServiceProvider.get(), privacyServiceProvider.get(), developmentModeServiceProvider.get(), persistenceServiceProvider.get(), legislationServiceProvider.get(), publisherProvidedSignalsContextProvider.get(), adProviderServiceProvider.get(), appContextServiceProvider.get(), taskExecutorServiceProvider.get(), lifecycleTelemetryProvider.get(), safeAreaServiceProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the providers in the same order.
   */
  public static CommonComponentsModule_ProvideAppServicesFactory create(
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11DevelopmentModeService> developmentModeServiceProvider,
      Provider<PersistenceService> persistenceServiceProvider,
      Provider<LegislationService> legislationServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> publisherProvidedSignalsContextProvider,
      Provider<AdProviderService> adProviderServiceProvider,
      Provider<AppContextService> appContextServiceProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider,
      Provider<A11SafeAreaService> safeAreaServiceProvider) {
    return new CommonComponentsModule_ProvideAppServicesFactory(configServiceProvider, privacyServiceProvider, developmentModeServiceProvider, persistenceServiceProvider, legislationServiceProvider, publisherProvidedSignalsContextProvider, adProviderServiceProvider, appContextServiceProvider, taskExecutorServiceProvider, lifecycleTelemetryProvider, safeAreaServiceProvider);
  }

  /**
   * Lets a caller that already holds the eleven services build AppServices without providers; the
   * arguments are passed through unchanged and are not checked for null here.
   */
  public static AppServices provideAppServices(A11ConfigService configService,
      A11PrivacyService privacyService, A11DevelopmentModeService developmentModeService,
      PersistenceService persistenceService, LegislationService legislationService,
      A11PublisherProvidedSignalsContext publisherProvidedSignalsContext,
      AdProviderService adProviderService, AppContextService appContextService,
      TaskExecutorService taskExecutorService, LifecycleTelemetryService lifecycleTelemetry,
      A11SafeAreaService safeAreaService) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so neither this method nor get ever hands back a null AppServices.
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.provideAppServices(configService, privacyService, developmentModeService, persistenceService, legislationService, publisherProvidedSignalsContext, adProviderService, appContextService, taskExecutorService, lifecycleTelemetry, safeAreaService));
  }
}
