/*
 * Supplies the ad adapter factories. Three factories are bound under the Rtb, External and
 * ExternalBidding qualifiers. The partner factories are loaded at run time by class name and added
 * to the Set<AdAdapterFactory> multibinding. For each name, reflection looks up the class and a
 * constructor that takes AppServices. Any failure makes that entry vanish rather than fail the
 * graph, so the set holds only factories whose classes are present and constructible.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.bidding.ExternalBiddingAdAdapterFactory
import com.elvelin.inventory.navidad.adapters.external.ExternalAdAdapterFactory
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapterFactory
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.di.annotation.AdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.ElementsIntoSet
import java.lang.reflect.InvocationTargetException
import javax.inject.Singleton

@Module
internal interface AdAdapterFactoryModule {

    @Binds
    @Singleton
    @AdapterFactory.Rtb
    fun bindRtbAdapterFactory(rtbAdAdapterFactory: RtbAdAdapterFactory): AdAdapterFactory

    @Binds
    @Singleton
    @AdapterFactory.External
    fun bindExternalAdapterFactory(externalAdAdapterFactory: ExternalAdAdapterFactory): AdAdapterFactory

    @Binds
    @Singleton
    @AdapterFactory.ExternalBidding
    fun bindExternalBiddingAdapterFactory(externalAdAdapterFactory: ExternalBiddingAdAdapterFactory): AdAdapterFactory

    companion object {
        // Using class names as strings just in case a partner SDK is not present in the project.
        // When the SDK is missing the factory won't be instantiated
        private val implementationClassSet: Set<String> = setOf(
            "com.elvelin.inventory.navidad.adapters.adx.AdxAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.admobhb.AdmobHBRendererAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.s2s.S2SAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.applovin.ApplovinAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationFactory",
            "com.elvelin.inventory.navidad.adapters.facebook.FacebookAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.fyber.FyberAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.inmobi.InmobiAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.mobvista.MobvistaAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.mobvista.MobvistaHBAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.supersonic.SupersonicAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.amazon.AmazonAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.amazon.AmazonHbAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.ironsource.IronSourceMediationAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.kidoz.KidozAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.huawei.HuaweiAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.huawei.HuaweiChinaAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.bigo.BigoHBFactory",
            "com.elvelin.inventory.navidad.adapters.yso.YsoHBFactory",
            "com.elvelin.inventory.navidad.adapters.admob.tm.AdmobTMAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.adx.AdxAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.nimbus.hb.NimbusHbAdAdapterFactory",
            "com.elvelin.inventory.navidad.adapters.nimbus.gam.NimbusGamAdAdapterFactory",
        )

        @Provides
        @ElementsIntoSet
        fun provideModuleAdAdapterFactories(appServices: AppServices): Set<AdAdapterFactory> {
            // mapNotNull drops each name whose lookup returned null. For example, if two listed
            // classes load and the rest throw ClassNotFoundException, the result holds exactly
            // those two factories.
            return implementationClassSet.mapNotNull { className ->
                getFactoryWithReflection(appServices, className)
            }.toSet()
        }

        /**
         * Returns null instead of throwing. The class needs a public constructor whose only
         * parameter is AppServices, and the instance is cast to AdAdapterFactory.
         */
        private fun getFactoryWithReflection(appServices: AppServices, className: String): AdAdapterFactory? {
            // runCatching catches every Throwable, not just the five types logged below. Anything
            // else, such as a ClassCastException when the class is not an AdAdapterFactory, still
            // yields null but leaves no log line.
            return runCatching {
                // Using reflection to instantiate the factory instance in case the SDK is not
                // present in the project
                Class.forName(className).getConstructor(AppServices::class.java)
                    .newInstance(appServices) as AdAdapterFactory
            }.onFailure { exception ->
                when (exception) {
                    is ClassNotFoundException -> {
                        // The class is absent from the classpath, the case the string names exist
                        // for, so it is logged only at debug level.
                        logger().debug("Factory $className not found")
                    }
                    is NoSuchMethodException -> {
                        logger().debug("No constructor found for $className")
                    }
                    is IllegalAccessException -> {
                        logger().debug("Wrong parameter input for $className")
                    }
                    is InvocationTargetException -> {
                        // newInstance wraps any exception thrown inside the constructor in
                        // InvocationTargetException, so this branch covers a factory whose own
                        // setup failed.
                        logger().debug("Wrong class invoked $className")
                    }
                    is InstantiationException -> {
                        // newInstance throws this when the named class is abstract.
                        logger().debug("Exception during instantiation of the class $className")
                    }
                }
            }.getOrNull()
        }
    }
}
