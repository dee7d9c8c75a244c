/*
 * Wires shared services into the component. The abstract bindings map four service interfaces to
 * their implementations. The companion's providers assemble the AppServices aggregate and create
 * the RTB notification handler. Dagger resolves each AppServices argument from the other modules
 * in the component, such as persistence, config, privacy and telemetry. Legislation, ad provider
 * and app context are bound here as singletons, so AppServices holds the same instances that other
 * classes inject.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.insets.A11SafeAreaService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AdProviderServiceImpl
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.AppContextServiceImpl
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.LegislationServiceImpl
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import com.elvelin.inventory.navidad.o7.services.PersistenceService

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

/**
 * Module responsible for binding common components to the component.
 */
@Module
internal interface CommonComponentsModule {
    /**
     * Provider methods need bodies, which the interface's abstract bindings cannot have, so they
     * live in the companion. JvmStatic makes them static calls for the generated code.
     */
    @Module
    companion object {

        /**
         * Collects eleven services into one singleton AppServices, so the aggregate is built once
         * and every injection site shares it.
         */
        @Provides
        @Singleton
        @JvmStatic
        fun provideAppServices(
            configService: A11ConfigService,
            privacyService: A11PrivacyService,
            developmentModeService: A11DevelopmentModeService,
            persistenceService: PersistenceService,
            legislationService: LegislationService,
            publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext,
            adProviderService: AdProviderService,
            appContextService: AppContextService,
            taskExecutorService: TaskExecutorService,
            lifecycleTelemetry: LifecycleTelemetryService,
            safeAreaService: A11SafeAreaService,
        ): AppServices {
             // Named arguments keep each service in its slot even though the parameter list above
             // orders them differently.
             return AppServices(
                 configService = configService,
                 developmentModeService = developmentModeService,
                 privacyService = privacyService,
                 persistenceService = persistenceService,
                 legislationService = legislationService,
                 adProviderService = adProviderService,
                 appContextService = appContextService,
                 taskExecutorService = taskExecutorService,
                 publisherProvidedSignalsContext = publisherProvidedSignalsContext,
                 lifecycleTelemetry = lifecycleTelemetry,
                 safeAreaService = safeAreaService,
            )
        }

        /**
         * Takes no dependencies and builds the handler directly. The singleton scope makes every
         * injection site share this one handler.
         */
        @Singleton
        @Provides
        @JvmStatic
        fun provideRtbNotificationHandler(): RtbNotificationHandler {
            return RtbNotificationHandler()
        }
    }

    /**
     * Binds only aliases the interface to NetworkingServiceImpl and adds no construction code, so
     * the graph must be able to obtain the implementation itself.
     */
    @Binds
    @Singleton
    fun bindNetworkService(networkingService: NetworkingServiceImpl): NetworkingService

    /**
     * AppServices receives LegislationService through this binding, so the aggregate holds the
     * same singleton.
     */
    @Binds
    @Singleton
    fun bindLegislationService(legislationService: LegislationServiceImpl): LegislationService

    @Binds
    @Singleton
    fun bindAdProviderService(adProviderService: AdProviderServiceImpl): AdProviderService

    /**
     * AdProviderService and AppContextService, bound above and here, also reach AppServices
     * through these singleton bindings.
     */
    @Binds
    @Singleton
    fun bindAppContextService(appContextService: AppContextServiceImpl): AppContextService
}
