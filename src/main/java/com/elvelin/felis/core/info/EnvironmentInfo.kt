/*
 * Contract for app, build, locale, storage and device details, plus advertising ID access. The
 * advertising ID is exposed three ways: as a nullable current value, through a suspending request,
 * and to listeners notified when it is refreshed. Launch state is checked through a suspending
 * call.
 */
package com.elvelin.felis.core.info

interface EnvironmentInfo {
    public val platform: String

    public val libraryVersion: String

    public val appId: String

    public val backendAppId: String

    public val appToken: String

    public val appStoreGroup: String

    public val appNameCompact: String

    public val appVersionName: String

    public val appVersionCode: Long

    public val appBuildFlavor: String?

    public val appBuildType: AppBuildType

    public val publisherId: String

    public val appInstallerPackageName: String

    public val appLanguage: String

    public val appSpecifiedOrientation: AppSpecifiedOrientation

    public val internalStoragePath: String

    public val certificateFingerprint: String?

    public val userAgentName: String

    /**
     * Device details such as screen, battery and WebView information.
     */
    public val deviceInfo: DeviceInfo

    public suspend fun isFirstLaunch(): Boolean

    public fun addAdvertisingIdInfoListener(listener: AdvertisingIdInfoListener)

    public val countryCode: String

    public val advertisingIdInfo: AdvertisingIdInfo?

    public suspend fun requireAdvertisingIdInfo(): AdvertisingIdInfo?

    public fun interface AdvertisingIdInfoListener {
        // Called with the advertising ID info once it has been refreshed.
        public fun onAdvertisingIdInfoRefreshed(advertisingIdInfo: AdvertisingIdInfo)
    }
}
