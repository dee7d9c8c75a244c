/*
 * Binds all twelve telemetry interfaces to one implementation each, every one singleton-scoped, so
 * the component keeps one instance of each for its lifetime. The bindings cover base URL and
 * public key configuration, instance identity, payload builders for init, failure and lifecycle
 * events, JWE encryption, a delivery queue, a dispatcher and an OkHttp-based sender. Binds only
 * aliases, so each implementation must be obtainable by the graph.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryServiceImpl
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolverImpl
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProviderImpl
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor
import com.elvelin.inventory.navidad.a11.telemetry.crypto.NimbusJweEncryptor
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcher
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcherImpl
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueue
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueueImpl
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProviderImpl
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilder
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilderImpl
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryServiceImpl
import com.elvelin.inventory.navidad.a11.telemetry.net.OkHttpTelemetrySender
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilder
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilderImpl
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilder
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilderImpl

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * Dagger module that provides telemetry-related components.
 */
@Module
interface TelemetryModule {

    /**
     * Dagger ignores the declaration order of these bindings. Instances come into existence in the
     * order their constructor dependencies require.
     */
    @Binds
    @Singleton
    fun bindA11TelemetryPublicKeyProvider(
        impl: A11TelemetryPublicKeyProviderImpl
    ): A11TelemetryPublicKeyProvider

    @Binds
    @Singleton
    fun bindA11TelemetryInstanceProvider(
        impl: A11TelemetryInstanceProviderImpl
    ): A11TelemetryInstanceProvider

    @Binds
    @Singleton
    fun bindA11TelemetryBaseUrlResolver(
        impl: A11TelemetryBaseUrlResolverImpl
    ): A11TelemetryBaseUrlResolver

    @Binds
    @Singleton
    fun bindTelemetrySender(
        impl: OkHttpTelemetrySender
    ): TelemetrySender

    @Binds
    @Singleton
    fun bindInitPayloadBuilder(
        impl: InitPayloadBuilderImpl
    ): InitPayloadBuilder

    /**
     * A11TelemetryService and LifecycleTelemetryService are separate interfaces with separate
     * singletons, and nothing in this module links one to the other.
     */
    @Binds
    @Singleton
    fun bindA11TelemetryService(
        impl: A11TelemetryServiceImpl
    ): A11TelemetryService

    @Binds
    @Singleton
    fun bindFailurePayloadBuilder(
        impl: FailurePayloadBuilderImpl
    ): FailurePayloadBuilder

    /**
     * Every JweEncryptor consumer gets NimbusJweEncryptor, so changing this line changes
     * encryption for all of them at once.
     */
    @Binds
    @Singleton
    fun bindJweEncryptor(
        impl: NimbusJweEncryptor
    ): JweEncryptor

    /**
     * AppServices in CommonComponentsModule also takes LifecycleTelemetryService, so the aggregate
     * holds this same singleton.
     */
    @Binds
    @Singleton
    fun bindLifecycleTelemetryService(
        impl: LifecycleTelemetryServiceImpl
    ): LifecycleTelemetryService

    @Binds
    @Singleton
    fun bindLifecyclePayloadBuilder(
        impl: LifecyclePayloadBuilderImpl
    ): LifecyclePayloadBuilder

    /**
     * As a singleton, the queue is one instance shared by every injector for the component's
     * lifetime.
     */
    @Binds
    @Singleton
    fun bindTelemetryDeliveryQueue(
        impl: TelemetryDeliveryQueueImpl
    ): TelemetryDeliveryQueue

    /**
     * The dispatcher is bound apart from the queue. Any link between the two comes from the
     * implementations' constructors, not from this module.
     */
    @Binds
    @Singleton
    fun bindLifecycleTelemetryDispatcher(
        impl: LifecycleTelemetryDispatcherImpl
    ): LifecycleTelemetryDispatcher
}
