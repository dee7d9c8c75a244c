/*
 * Assembles the AppServices value from eleven service dependencies. Each get reads every provider
 * once, in parameter order, and passes the values to provideAppServices on
 * CommonComponentsModule's Companion, whose result is null-checked. The same argument order runs
 * through the constructor, create, get and the static provideAppServices, so adding or removing a
 * dependency means editing all four together. Nothing is cached here, so repeated get calls run
 * the module method again.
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

public final class CommonComponentsModule_Companion_ProvideAppServicesFactory implements Factory<AppServices> {
  /**
   * First of eleven providers; the field order mirrors the module method's parameter order, which
   * get relies on when it forwards the values.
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
   * Stores the eleven providers without resolving them; a null provider would only surface as a
   * NullPointerException once get calls it.
   */
  public CommonComponentsModule_Companion_ProvideAppServicesFactory(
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
    // Resolution is strictly left to right, so if, for example, the fourth provider (persistence)
    // throws, the remaining seven are never resolved and no AppServices is produced.
    return provideAppServices(configServiceProvider.get(), privacyServiceProvider.get(), developmentModeServiceProvider.get(), persistenceServiceProvider.get(), legislationServiceProvider.get(), publisherProvidedSignalsContextProvider.get(), adProviderServiceProvider.get(), appContextServiceProvider.get(), taskExecutorServiceProvider.get(), lifecycleTelemetryProvider.get(), safeAreaServiceProvider.get());
  }

  /**
   * Static wiring entry point that returns a fresh factory around the same providers the
   * constructor takes.
   */
  public static CommonComponentsModule_Companion_ProvideAppServicesFactory create(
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
    return new CommonComponentsModule_Companion_ProvideAppServicesFactory(configServiceProvider, privacyServiceProvider, developmentModeServiceProvider, persistenceServiceProvider, legislationServiceProvider, publisherProvidedSignalsContextProvider, adProviderServiceProvider, appContextServiceProvider, taskExecutorServiceProvider, lifecycleTelemetryProvider, safeAreaServiceProvider);
  }

  /**
   * Accepts already-built services so that a caller can create AppServices without providers; the
   * arguments are forwarded in exactly this order.
   */
  public static AppServices provideAppServices(A11ConfigService configService,
      A11PrivacyService privacyService, A11DevelopmentModeService developmentModeService,
      PersistenceService persistenceService, LegislationService legislationService,
      A11PublisherProvidedSignalsContext publisherProvidedSignalsContext,
      AdProviderService adProviderService, AppContextService appContextService,
      TaskExecutorService taskExecutorService, LifecycleTelemetryService lifecycleTelemetry,
      A11SafeAreaService safeAreaService) {
    // A null AppServices from the Companion method is turned into a NullPointerException here, so
    // consumers never receive null.
    return Preconditions.checkNotNullFromProvides(CommonComponentsModule.Companion.provideAppServices(configService, privacyService, developmentModeService, persistenceService, legislationService, publisherProvidedSignalsContext, adProviderService, appContextService, taskExecutorService, lifecycleTelemetry, safeAreaService));
  }
}
