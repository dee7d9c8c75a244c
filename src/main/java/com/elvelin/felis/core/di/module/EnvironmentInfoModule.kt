/*
 * Wires environment and device information into Dagger. EnvironmentInfoImpl is bound as
 * EnvironmentInfoInternal, and EnvironmentInfo is provided by casting that same binding, so both
 * types resolve to one scoped instance.
 */
package com.elvelin.felis.core.di.module

import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.info.DeviceInfo
import com.elvelin.felis.core.info.DeviceInfoImpl
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.info.EnvironmentInfoImpl
import com.elvelin.felis.core.info.EnvironmentInfoInternal
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
abstract class EnvironmentInfoModule {

    @FelisScope
    @Binds
    internal abstract fun bindEnvironmentInfo(environmentInfo: EnvironmentInfoImpl): EnvironmentInfoInternal

    /**
     * Carries no scope here, so any caching depends on how DeviceInfoImpl itself is declared.
     */
    @Binds
    internal abstract fun bindDeviceInfo(deviceInfo: DeviceInfoImpl): DeviceInfo

    @Module
    companion object {
        /**
         * Needs no scope of its own: it only re-exposes the already scoped EnvironmentInfoInternal
         * instance under the EnvironmentInfo type.
         */
        @Provides
        @JvmStatic
        fun provideEnvironmentInfo(environmentInfoInternal: EnvironmentInfoInternal) =
            environmentInfoInternal as EnvironmentInfo
    }
}
