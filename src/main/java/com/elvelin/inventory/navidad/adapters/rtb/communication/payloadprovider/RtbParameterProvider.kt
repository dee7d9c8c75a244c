/*
 * Supplies the individual values a real-time bidding request is built from: fixed request
 * constants, device and app facts read from Android and Build, and privacy-dependent fields.
 * Privacy values come from the legislation service, privacy service and publisher-provided
 * signals, all taken from AppServices at construction. Interest-based fields such as gender and
 * year of birth are released only when the placement is interest-based and the network's vendor
 * info allows it; otherwise they fall back to null or to a do-not-track value of 1. Request id and
 * language are fixed per instance, while getters read current state each call, and Context is
 * passed per call rather than held.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import androidx.preference.PreferenceManager
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getStringSafe
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.api.core.CreativeApiVersion
import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.api.o7.legislation.JurisdictionZones
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSizesUtils
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.core.common.getUserCountryCodeBlocking
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import com.elvelin.inventory.renderer.api.A11Renderer
import com.elvelin.sirius.api.UserConsent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * adNetworkName keys the vendor and user-data lookups, and isIbaPlacement gates every
 * interest-based value together with the vendor's permission.
 */
open class RtbParameterProvider(
    appServices: AppServices,
    private val adNetworkName: String,
    private val isIbaPlacement: Boolean,
    rtbImpressionExtension: Map<String, Any>?,
    @JvmField val bidFloor: Double?,
    creativeApis: List<CreativeApi>?
) {
    val publisherName = "examplepub"
    val publisherDomain = PUBLISHER_DOMAIN

    private val legislationService: LegislationService = appServices.legislationService
    private val persistenceService: PersistenceService = appServices.persistenceService
    private val environmentInfo: EnvironmentInfo = appServices.appContextService.environmentInfo
    private val publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext =
        appServices.publisherProvidedSignalsContext
    private val privacyService: A11PrivacyService = appServices.privacyService

    val impId = "1"
    val devicePlatform = DEVICE_PLATFORM
    private val javascriptSupport: Int = 1
    val bannerPositionOnScreen: Int = BANNER_POSITION_ON_SCREEN
    val videoPositionOnScreen: Int = VIDEO_POSITION_ON_SCREEN
    val maxExchangeTimeMillis: Int = MAX_EXCHANGE_TIME_MILLIS

    val browserLanguage: String = Locale.getDefault().language
    /**
     * A random UUID is generated per instance, so reusing an instance reuses the id.
     */
    val requestId: String = UUID.randomUUID().toString()
    val libraryVersion = "3.2.4"
    val rendererVersion = A11Renderer.getVersion()
    val mimes: List<String> = listOf("video/mp4")

    /**
     * The list is open so subclasses can change the advertised protocols; by default it covers
     * VAST 1.0 to 4.2, each with its wrapper variant.
     */
    open val protocols: IntArray = intArrayOf(
        CreativeApiVersion.PROTOCOL_VAST_1_0.id,
        CreativeApiVersion.PROTOCOL_VAST_1_0_WRAPPER.id,
        CreativeApiVersion.PROTOCOL_VAST_2_0.id,
        CreativeApiVersion.PROTOCOL_VAST_2_0_WRAPPER.id,
        CreativeApiVersion.PROTOCOL_VAST_3_0.id,
        CreativeApiVersion.PROTOCOL_VAST_3_0_WRAPPER.id,
        CreativeApiVersion.PROTOCOL_VAST_4_0.id,
        CreativeApiVersion.PROTOCOL_VAST_4_0_WRAPPER.id,
        CreativeApiVersion.PROTOCOL_VAST_4_1.id,
        CreativeApiVersion.PROTOCOL_VAST_4_1_WRAPPER.id,
        CreativeApiVersion.PROTOCOL_VAST_4_2.id,
        CreativeApiVersion.PROTOCOL_VAST_4_2_WRAPPER.id
    )

    /**
     * A null extension becomes an empty map, so readers never see null here.
     */
    open val impressionExtension: Map<String, Any> = rtbImpressionExtension ?: emptyMap()

    /**
     * Groups banner APIs by network id, flattens each network's lists and drops duplicates in
     * first-seen order; for example, two entries for one network with [1, 2] and [2, 3] give [1,
     * 2, 3]. The result is null when creativeApis is null.
     */
    val bannerApis = creativeApis
        ?.groupBy(
            { it.networkId },
            { it.bannerApi }
        )
        ?.mapValues { entry -> entry.value.flatten().toSet().toList() }

    /**
     * This applies the same grouping as bannerApis to the video API lists.
     */
    val videoApis = creativeApis
        ?.groupBy(
            { it.networkId },
            { it.videoApi }
        )?.mapValues { entry -> entry.value.flatten().toSet().toList() }

    fun getApplicationName(context: Context): String {
        val info = context.applicationInfo
        // Uses the localized label resource when its id is non-zero, otherwise the non-localized
        // label.
        return info.labelRes.takeIf { it != 0 }?.let(context::getString)
                ?: (info.nonLocalizedLabel as CharSequence?).toString()
    }

    fun getPackageName(context: Context): String = context.packageName

    /**
     * Reverses the package segments; for example, com.example.app becomes app.example.com.
     */
    fun getApplicationDomain(context: Context) =
        getPackageName(context).split(".").reversed().joinToString(".")

    fun getBrowserUserAgent(context: Context?): String = WebSettings.getDefaultUserAgent(context)

    fun getDoNotTrack(): Int {
        val vendorInfo = legislationService.getVendorInfo(adNetworkName)
        // Returns 0 only for an interest-based placement whose network allows it; every other case
        // gives 1, and getLimitAdTracking returns the same value.
        return if (isIbaPlacement && vendorInfo.isIbaAllowed) 0 else 1
    }

    fun getLimitAdTracking() = getDoNotTrack()
    /**
     * Large and extra-large screen layouts count as tablets; anything smaller counts as a phone.
     */
    fun getDeviceType(context: Context) =
        if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE
        ) DEVICE_TYPE_TABLET else DEVICE_TYPE_PHONE

    fun getPixelsPerLinerInch(context: Context) = CreativeSizesUtils.getPixelPerLinearInch(context)
    fun getFullScreenPxHeight(context: Context?) = CreativeSizesUtils.getFullScreenPxSize(context).height
    fun getFullScreenPxWidth(context: Context?) = CreativeSizesUtils.getFullScreenPxSize(context).width

    fun getDeviceOS() = "android"
    fun getDeviceHardwareVersion(): String = Build.HARDWARE
    fun getDeviceOSVersion(): String = Build.VERSION.RELEASE
    fun getDeviceModel(): String = Build.MODEL
    fun getDeviceMake(): String = Build.MANUFACTURER
    /**
     * Returns an empty string when AAID collection is not allowed, and null when it is allowed but
     * no advertising id info exists.
     */
    fun getIfa() =
        if (legislationService.canCollectAAID) environmentInfo.advertisingIdInfo?.id else ""

    fun isChildDirected(): Boolean? = privacyService.isChildDirected()
    fun getDoNotSell(): Boolean? = privacyService.doNotSell.value

    fun getJS() = javascriptSupport
    /**
     * True when no advertising id info exists or limit-ad-tracking is off.
     */
    fun isTrackingAuthorized() = environmentInfo.advertisingIdInfo?.isLimitAdTrackingEnabled != true

    fun getJurisdictionZone() = legislationService.jurisdiction

    @Suppress("DEPRECATION")
    fun getGdprIabTcfConsentString(context: Context): String? {
        val jurisdiction = privacyService.userConsent.value?.jurisdiction
        // The TCF string is read only under GDPR; a missing consent value also takes the null
        // branch.
        return if (jurisdiction == UserConsent.Jurisdiction.GDPR) {
            PreferenceManager.getDefaultSharedPreferences(context).getStringSafe(
                "IABTCF_TCString",
                null
            )
        } else {
            null
        }
    }

    @Suppress("DEPRECATION")
    fun getCcpaIabUsPrivacyString(context: Context): String? {
        // The US privacy string is read whenever a do-not-sell value is known, true or false; an
        // unknown value gives null without touching preferences.
        return privacyService.doNotSell.value?.let {
            PreferenceManager.getDefaultSharedPreferences(context).getStringSafe(
                    "IABUSPrivacy_String",
                null
            )
        }
    }

    fun getUid() = publisherProvidedSignalsContext.userId.value
    /**
     * Maps the paid-user flag to 1 or 0 and keeps null when it is unknown.
     */
    fun getPaidUserFlag(): Int? = publisherProvidedSignalsContext.isPaidUser.value?.let {
        if (it) 1 else 0
    }

    fun getGender(): String? {
        val vendorInfo = legislationService.getVendorInfo(adNetworkName)
        return when {
            // Locale.ROOT keeps the uppercasing independent of the device locale.
            isIbaPlacement && vendorInfo.isIbaAllowed ->
                legislationService.getLegislationUserData(adNetworkName).gender?.uppercase(Locale.ROOT)
            else -> null
        }
    }

    fun getYearOfBirth(): Int? {
        val vendorInfo = legislationService.getVendorInfo(adNetworkName)
        return if (isIbaPlacement && vendorInfo.isIbaAllowed) legislationService.getLegislationUserData(
            adNetworkName
        ).yearOfBirth.takeIf {
                // A year of zero or below is treated as absent.
                it > 0
            } else null
    }

    fun getInstalledApps() = publisherProvidedSignalsContext.installedApps.value ?: listOf()

    /**
     * For example, package com.example.app with REWARDED gives com.example.app_rewarded_android.
     */
    fun getTagId(context: Context, adType: AdTypes) =
        getPackageName(context) + "_" + adType.name.lowercase() + "_" + devicePlatform

    fun getDeviceConnectionType(context: Context): Int {
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        if (network != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                return when {
                    // Cellular is checked before Wi-Fi, so a network reporting both transports
                    // counts as cellular.
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                        NETWORK_CELLULAR
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                        NETWORK_WIFI
                    else -> NETWORK_UNKNOWN
                }
            }
        }
        // No active network and missing capabilities both give the unknown code.
        return NETWORK_UNKNOWN
    }

    fun getUserCountry() = persistenceService.getUserCountryCodeBlocking()
    /**
     * The three MRAID ids are always listed; the measurement id is added only when omEnabled,
     * because listOfNotNull drops the null that takeIf returns.
     */
    fun getBannerApi(omEnabled: Boolean): IntArray {
        return listOfNotNull(
            CreativeApiVersion.API_MRAID1.id,
            CreativeApiVersion.API_MRAID2.id,
            CreativeApiVersion.API_MRAID3.id,
            OPEN_MEASUREMENT_ID.takeIf { omEnabled }
        ).toIntArray()
    }

    // 1 when the bidder may serve interest-based ads, 0 otherwise
    fun getConsentsForBidders(
        jurisdictionZone: JurisdictionZones,
        bidders: Map<String, RtbBidderPayload>
    ): Map<String, Int>? {
        // Returns null when the current jurisdiction differs from the requested zone.
        return if (legislationService.jurisdiction == jurisdictionZone) {
            bidders.entries.mapNotNull {
                // Bidders without a network id are skipped; if two bidders share one, toMap keeps
                // the later entry.
                it.value.networkId?.let { networkId ->
                    val vendorInfo = legislationService.getVendorInfo(networkId)
                    networkId to if (isIbaPlacement && vendorInfo.isIbaAllowed) 1 else 0
                }
            }.toMap()
        } else {
            null
        }
    }

    /**
     * For the same flag this returns the same ids as getBannerApi.
     */
    fun getVideoApi(omEnabled: Boolean) = listOfNotNull(
        CreativeApiVersion.API_MRAID1.id,
        CreativeApiVersion.API_MRAID2.id,
        CreativeApiVersion.API_MRAID3.id,
        OPEN_MEASUREMENT_ID.takeIf { omEnabled }
    ).toIntArray()

    // The network operator is the country code followed by the network code
    fun getMobileCountryCodeAndMobileNetworkCode(context: Context): String? {
        val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val networkOperator = manager.networkOperator
        // Splits after the first NETWORK_CODE_LENGTH characters and parses both parts as integers,
        // so leading zeros vanish; for example, operator 310026 becomes 310-26.
        return if (networkOperator.isNotEmpty()) {
            "${networkOperator.substring(0, NETWORK_CODE_LENGTH).toInt()}-${
                networkOperator.substring(
                    NETWORK_CODE_LENGTH
                ).toInt()
            }"
        } else {
            null
        }
    }

    /**
     * Interstitial and rewarded ads report 1; everything else reports 0.
     */
    fun isFullScreen(adType: AdTypes) = when (adType) {
        AdTypes.INTERSTITIAL,
        AdTypes.REWARDED -> 1

        else -> 0
    }

    fun isRewarded(adType: AdTypes) = when (adType) {
        AdTypes.REWARDED -> 1

        else -> 0
    }

    /**
     * Only rewarded ads are reported as not skippable.
     */
    fun isSkippable(adType: AdTypes) = when (adType) {
        AdTypes.REWARDED -> false
        else -> true
    }

    fun getDeviceDate(): String {
        val date = Calendar.getInstance().time
        // The pattern gives the day and month without leading zeros and a four-digit year,
        // separated by dots.
        val dateFormat = SimpleDateFormat("d.M.yyyy", Locale.getDefault())
        return dateFormat.format(date)
    }

    fun isAgeGatePassed() = legislationService.ageGateState == AgeGateState.PASSED

    fun getAppVersionName(context: Context) = try {
        // Any failure, including an unknown package, yields null instead of propagating.
        context.packageManager.getPackageInfo(context.packageName, 0)?.versionName
    } catch (_: Throwable) {
        null
    }

    fun getImpressionTypes(
        configuredImpressionTypes: List<RtbRequestImpressionTypes>?,
        adType: AdTypes
    ) = configuredImpressionTypes ?: when (adType) {
        AdTypes.REWARDED -> listOf(RtbRequestImpressionTypes.VIDEO)
        else -> listOf(RtbRequestImpressionTypes.BANNER)
    }
}
