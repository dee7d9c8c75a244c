/*
 * Builds the JSON body of an ad bid request by filling one mutable RtbRequest section by section
 * and then serializing it. Each builder method replaces its own section (device, app, ext,
 * impressions, regs, user, source) and returns the builder so calls can be chained. Call order
 * matters: applyPrivacy edits the device map and the regulations map in place, so it has to run
 * after device() and regs(). If regs() runs later, it replaces the whole regulations map and the
 * coppa value that applyPrivacy wrote. build() turns the finished request into a string, or
 * returns null when serialization fails.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.o7.legislation.JurisdictionZones
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.Banner
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.BannerFormat
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.Impression
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.Video
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSize
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.logging.logger

import java.io.IOException

/*
* The purpose of this class is to create a json string for creating the request to the server.
*/

class RtbRequestPayload {
    /**
     * Keys used inside the nested maps of the request JSON, shared by the ext, regs, applyPrivacy,
     * user and source methods.
     */
    companion object {
        private const val PROPERTY_COPPA = "coppa"
        private const val PROPERTY_USER_EXT = "ext"
        private const val PROPERTY_GDPR_CONSENTS = "gdprconsents"
        private const val PROPERTY_GDPR_TCF_CONSENT_STRING = "consent"
        private const val PROPERTY_O7APP_ID = "o7AppId"
        private const val PROPERTY_PREBID = "prebid"
        private const val PROPERTY_PREBID_DEBUG = "debug"
        private const val PROPERTY_LMT = "lmt"
        private const val PROPERTY_DNT = "dnt"
        private const val PROPERTY_IFA = "ifa"
        private const val PROPERTY_O7HB = "elvelin"
        private const val PROPERTY_LGPD_CONSENTS = "lgpdconsents"
        private const val PROPERTY_USER_YOB = "yob"
        private const val PROPERTY_USER_GENDER = "gender"
        private const val PROPERTY_US_PRIVACY = "us_privacy"
        private const val PROPERTY_INSTALLED_APPS = "installedapps"
        private const val PROPERTY_UID = "uid"
        private const val PROPERTY_OMIDPN = "omidpn"
        private const val PROPERTY_OMIDPV = "omidpv"
        private const val PROPERTY_PLATFORM = "platform"
        private const val PROPERTY_LIBRARY_VERSION = "libraryVersion"
        private const val PROPERTY_RENDERER_VERSION = "rendererVersion"
        private const val PROPERTY_SELECTION_ID = "sI"
        private const val PROPERTY_IAP = "iap"
        private const val PROPERTY_BID_EXPIRY = "bidExpiry"
        private const val PROPERTY_BIDDER_SUPPORTED_VIDEO_APIS = "bSVAs"
        private const val PROPERTY_BIDDER_SUPPORTED_BANNER_APIS = "bSBAs"


        private fun isIpv6Format(ip: String?): Boolean {
            return ip?.contains(":") ?: false
        }
    }

    class Builder {

        /**
         * The one request object that every builder method writes into and that build()
         * serializes, so any later call overwrites what an earlier call set in the same section.
         */
        var request : RtbRequest = RtbRequest()

        fun id(requestId: String?) : Builder {
            request.id = requestId
            return this
        }

        /**
         * Passing false leaves test as it is, so this call can set the flag to 1 but can never
         * clear it.
         */
        fun isInTestMode(isTestMode: Boolean) : Builder {
            if(isTestMode)
                request.test = 1
            return this
        }

        fun maxExchangeTimeMillis(maxExchangeTimeMillis: Int?) : Builder {
            request.maxExchangeTimeMillis = maxExchangeTimeMillis
            return this
        }

        /**
         * Returns the live device map, not a copy, so changes made through it show up in the built
         * request.
         */
        fun getDevice() : MutableMap<String, Any>? = request.device

        fun device(deviceType: Int, doNotTrack: Int, limitAdTracking: Int,
                           screenHeightInPx: Int, screenWidthInPx: Int, ppi: Int, hwv: String?,
                           identifierForAdvertising: String?, js: Int, language: String?,
                           make: String?, model: String?, operatingSystem: String?,
                           osv: String?, ua: String?, connectionType: Int,
                           userCountry: String?, pxRatio: Float) : Builder {
        // The map is made mutable so that applyPrivacy can overwrite dnt and lmt and remove ifa
        // later, and geo is always a nested map, even when userCountry is null.
        request.device = mapOfNotNull(
            "os" to operatingSystem,
            "ifa" to identifierForAdvertising,
            "hwv" to hwv,
            "h" to screenHeightInPx,
            "w" to screenWidthInPx,
            "ppi" to ppi,
            "js" to js,
            "connectiontype" to connectionType,
            "language" to language,
            "dnt" to doNotTrack,
            "lmt" to limitAdTracking,
            "ua" to ua,
            "devicetype" to deviceType,
            "geo" to mapOf("country" to userCountry),
            "osv" to osv,
            "model" to model,
            "make" to make,
            "pxratio" to pxRatio,
        ).toMutableMap()
            return this
        }

        fun app(appBundle: String?, appDomain: String?, appName: String?, publisherName: String?,
                       publisherDomain: String?, version: String?): RtbRequestPayload.Builder {
            // The bundle value fills both id and bundle, and the publisher's name and domain go
            // into a nested map.
            request.app = mapOfNotNull(
                "id" to appBundle,
                "bundle" to appBundle,
                "domain" to appDomain,
                "name" to appName,
                "publisher" to mapOfNotNull(
                    "name" to publisherName,
                    "domain" to publisherDomain),
                "ver" to version
            )
            return this
        }

        fun ext(installedApps: List<String>?, uid : String?, paidUserFlag : Int?, appBundle: String?,
                       libraryVersion : String?,
                       rendererVersion : String?,
                       gdprConsentsForBidders: Map<String, Int>?,
                       lgpdConsentsForBidders: Map<String, Int>?,
                       devicePlatform: String?,
                       selectionId: Long?,
                       vastProtocolSupport: Map<String, List<Int>>?,
                       mraidProtocolSupport: Map<String, List<Int>>?
            ): RtbRequestPayload.Builder {
            // Holds two sibling blocks: the elvelin block, which is always written, and the prebid
            // block, which is only added in debug mode.
            val extension = hashMapOf<String, Any>()
            val overrideBidExpiry = RtbRuntimeConfig.overrideBidExpiry
            // A negative overrideBidExpiry leaves bidExpiry out (for example, -1 gives null),
            // while 0 or more is sent as it is.
            extension[PROPERTY_O7HB] = mapOfNotNull(
                PROPERTY_INSTALLED_APPS to installedApps,
                PROPERTY_UID to uid,
                PROPERTY_IAP to paidUserFlag,
                PROPERTY_O7APP_ID to appBundle,
                PROPERTY_PLATFORM to devicePlatform,
                PROPERTY_LIBRARY_VERSION to libraryVersion,
                PROPERTY_RENDERER_VERSION to rendererVersion,
                PROPERTY_BID_EXPIRY to if(overrideBidExpiry < 0) null else overrideBidExpiry ,
                PROPERTY_GDPR_CONSENTS to gdprConsentsForBidders,
                PROPERTY_LGPD_CONSENTS to lgpdConsentsForBidders,
                PROPERTY_SELECTION_ID to selectionId.toString(),
                PROPERTY_BIDDER_SUPPORTED_VIDEO_APIS to vastProtocolSupport,
                PROPERTY_BIDDER_SUPPORTED_BANNER_APIS to mraidProtocolSupport
            )

            // The prebid debug flag is added only in debug mode, beside the elvelin block and not
            // inside it.
            if(RtbRuntimeConfig.rtbDebugMode) {
                extension[PROPERTY_PREBID] = mapOf(PROPERTY_PREBID_DEBUG to true)
            }

            request.extension = extension
            return this
        }

        fun getImpressions() : List<Impression>? {
            return request.impressions
        }

        fun imp(
            impId: String?,
            creativeSize: CreativeSize,
            isInterstitial: Int,
            isRewarded: Int,
            tagId: String?,
            bannerApi: IntArray?,
            bannerPositionOnScreen: Int,
            mimes: List<String>?,
            protocols: IntArray?,
            videoPositionOnScreen: Int,
            videoApi: IntArray?,
            ext: Map<String, Any>?,
            bidFloor: Double?,
            skippable: Boolean,
            impressionTypes : List<RtbRequestImpressionTypes>
        ): Builder {
            // A video object is built only when VIDEO is among the requested types; its size comes
            // from creativeSize, and skip is 1 when the ad is skippable, otherwise null.
            val video =
                if (impressionTypes.contains(RtbRequestImpressionTypes.VIDEO)) {
                    val skip = if (skippable) 1 else null
                    Video(
                        mimes?.toMutableList(),
                        protocols?.toMutableList(),
                        creativeSize.width,
                        creativeSize.height,
                        videoApi?.toMutableList(),
                        videoPositionOnScreen,
                        skip
                    )
                } else {
                    null
                }

            val banner = if(impressionTypes.contains(RtbRequestImpressionTypes.BANNER)) {
                // The banner advertises exactly one format, equal to the creative size.
                val formatList = arrayListOf(BannerFormat(creativeSize.width, creativeSize.height))
                // Only isInterstitial == 1 makes this false, so 0 or any other value marks the
                // banner as using the default position.
                val isDefaultBannerPosition = isInterstitial != 1
                Banner(formatList, creativeSize.width, creativeSize.height, bannerApi?.asList(), bannerPositionOnScreen, isDefaultBannerPosition)
            } else null

            // Replaces any earlier list with a single impression, so calling imp twice keeps only
            // the last impression.
            request.impressions = listOf(Impression(impId, banner, video, tagId, isInterstitial, isRewarded, bidFloor, ext?.toMutableMap()))

            return this
        }

        /**
         * Writes a fresh regulations map. ext carries gdpr=1 or lgpd=1 only for those two zones,
         * plus us_privacy when a string is given, and ext is left out when it is empty. For
         * example, GDPR with passedAgeGate=true and no privacy string gives {coppa:0,
         * ext:{gdpr:1}}.
         */
        fun regs(jurisdictionZone: JurisdictionZones, passedAgeGate : Boolean, iabUsPrivacyString : String?) : RtbRequestPayload.Builder {
            val regulations = hashMapOf<String, Any>()
            val regulationsExtended = hashMapOf<String, Any>()
            when(jurisdictionZone) {
                JurisdictionZones.GDPR -> regulationsExtended["GDPR".lowercase()] = 1
                JurisdictionZones.LGPD -> regulationsExtended["LGPD".lowercase()] = 1
                JurisdictionZones.DEFAULT, JurisdictionZones.CCPA, JurisdictionZones.COPPA,
                JurisdictionZones.ROTW, JurisdictionZones.NONE -> {}
            }

            // coppa is 1 whenever the age gate was not passed.
            regulations[PROPERTY_COPPA] = if(passedAgeGate) 0 else 1
            if(iabUsPrivacyString != null) {
                regulationsExtended[PROPERTY_US_PRIVACY] = iabUsPrivacyString
            }
            if (regulationsExtended.isNotEmpty()) {
                regulations[PROPERTY_USER_EXT] = regulationsExtended
            }
            request.regulations = regulations
            return this
        }

        /**
         * Adjusts an already built request for the user's privacy choices and overrides the coppa
         * value that regs() wrote.
         */
        fun applyPrivacy(childDirected: Boolean, trackingAuthorized: Boolean, doNotSell : Boolean): Builder {
            //DNT & LMT updates
            val lmt = if(!childDirected && !doNotSell && trackingAuthorized) 0 else 1
            // dnt and lmt get the same value, which is 0 only when the request is not
            // child-directed, doNotSell is false and tracking is authorized. For example,
            // doNotSell=true alone gives 1. When device() was never called, both updates are
            // skipped.
            request.device?.let { d -> d[PROPERTY_DNT] = lmt }
            request.device?.let { d -> d[PROPERTY_LMT] = lmt }

            if(childDirected || !trackingAuthorized)
                // The advertising id is dropped for child-directed requests or when tracking is
                // not authorized, but doNotSell alone keeps it.
                request.device?.remove(PROPERTY_IFA)

            // Creates the regulations map when regs() has not run, so coppa is always written.
            val regulations = request.regulations ?: run { HashMap<String, Any>().also { request.regulations = it } }

            //Coppa
            val coppa = if(childDirected) 1 else 0
            // Overwrites regs()'s age-gate coppa, so the final value depends only on
            // childDirected.
            regulations[PROPERTY_COPPA] = coppa
            return this
        }

        /**
         * Replaces the user section. The ext map holds the TCF consent string only when one is
         * given, otherwise it is passed as an empty map.
         */
        fun user(yearOfBirth: Int?, gender: String?, iabTcfConsentString : String?): RtbRequestPayload.Builder {
            val ext = hashMapOf<String, Any>()
            iabTcfConsentString?.let{ ext[PROPERTY_GDPR_TCF_CONSENT_STRING] = iabTcfConsentString }

            request.user = mapOfNotNull(
                PROPERTY_USER_YOB to yearOfBirth,
                PROPERTY_USER_GENDER to gender,
                PROPERTY_USER_EXT to ext
            )

            return this
        }

        fun source(omEnabled: Boolean, omidpn : String?, omidpv: String?) : Builder {
            // When OM is disabled, nothing is written and any earlier source section stays in
            // place.
            if(omEnabled) {
                request.source = mapOfNotNull(
                    "ext" to mapOfNotNull(
                        PROPERTY_OMIDPN to omidpn,
                        PROPERTY_OMIDPV to omidpv
                    )
                )
            }
            return this
        }

        /**
         * Serializes the whole request. An IOException is logged and turned into a null result,
         * while other exceptions are not caught here.
         */
        fun build(): String? {
            try {
                return Json.parser.toJson(RtbRequest::class.java, request)
            } catch (exception: IOException) {
                logger().error(exception.message!!, exception)
                return null
            }
        }
    }
}
