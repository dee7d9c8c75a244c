/*
 * Fills one RTB request builder from device, app, consent and impression parameters, and turns an
 * RTB response into an RtbContext describing the chosen bid. prepareRequestPayload writes its own
 * sections first, then lets each nested RtbBidder add to the same builder, and applies privacy
 * settings last. getWinningContext checks whether the response is missing or carries an error. It
 * then walks seat bids and bids in order and returns the first bid whose prebid targeting names a
 * bidder found in rtbAdapterPayload.bidders. For the HB_LOADER factory it also clears and then
 * re-caches the request ID per ad type in RtbRuntimeConfig.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider

import android.content.Context
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.o7.legislation.JurisdictionZones
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestPayload
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbResponse
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSize
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSizesUtils
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.excludeNonChildSafeBidders
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.networking.UserAgent

/**
 * @see RtbBidder
 */
class GenericBidder(
  private val testMode: Boolean,
  private val rtbParameterProvider: RtbParameterProvider,
  private val context: Context,
  private val rtbAdapterPayload: RtbAdapterPayload,
  private val creativeSize: CreativeSize,
  private val adType: AdTypes,
  private val rtbBidderAdaptersList: List<RtbBidder>,
  private val rtbAdAdapterId: String?,
  private val adAdapterFactoryImplementation: AdAdapterFactoryImpls?
) : RtbBidder {

  /**
   * selectionId may be null; it goes into the ext section and to every nested bidder unchanged.
   */
  override fun prepareRequestPayload(
    requestPayloadBuilder: RtbRequestPayload.Builder,
    selectionId: Long?
  ): RtbRequestPayload.Builder {
    // Throws if rtbAdapterPayload carries no bidders map; getWinningContext also assumes this map
    // is non-null.
    val bidders = rtbAdapterPayload.bidders!!
    // When the user is flagged child-directed, the GDPR and LGPD consent lists below use only
    // bidders that pass the child-safe filter; a null flag counts as not child-directed.
    val bidderAdaptersForChildSafe = bidders.excludeNonChildSafeBidders(
        rtbParameterProvider.isChildDirected() == true)

    requestPayloadBuilder
        .isInTestMode(testMode)
        .maxExchangeTimeMillis(rtbParameterProvider.maxExchangeTimeMillis)
        .id(rtbParameterProvider.requestId)
        .device(
            rtbParameterProvider.getDeviceType(context),
            rtbParameterProvider.getDoNotTrack(),
            rtbParameterProvider.getLimitAdTracking(),
            rtbParameterProvider.getFullScreenPxHeight(context),
            rtbParameterProvider.getFullScreenPxWidth(context),
            rtbParameterProvider.getPixelsPerLinerInch(context),
            rtbParameterProvider.getDeviceHardwareVersion(),
            rtbParameterProvider.getIfa(),
            rtbParameterProvider.getJS(),
            rtbParameterProvider.browserLanguage,
            rtbParameterProvider.getDeviceMake(),
            rtbParameterProvider.getDeviceModel(),
            rtbParameterProvider.getDeviceOS(),
            rtbParameterProvider.getDeviceOSVersion(),
            rtbParameterProvider.getBrowserUserAgent(context),
            rtbParameterProvider.getDeviceConnectionType(context),
            rtbParameterProvider.getUserCountry(),
            CreativeSizesUtils.getDensity(context))
        .app(
            rtbParameterProvider.getPackageName(context),
            rtbParameterProvider.getApplicationDomain(context),
            rtbParameterProvider.getApplicationName(context),
            rtbParameterProvider.publisherName,
            rtbParameterProvider.publisherDomain,
            rtbParameterProvider.getAppVersionName(context))
        .ext(
            rtbParameterProvider.getInstalledApps(),
            rtbParameterProvider.getUid(),
            rtbParameterProvider.getPaidUserFlag(),
            rtbParameterProvider.getPackageName(context),
            rtbParameterProvider.libraryVersion,
            rtbParameterProvider.rendererVersion,
            rtbParameterProvider
                .getConsentsForBidders(JurisdictionZones.GDPR, bidderAdaptersForChildSafe),
            rtbParameterProvider
                .getConsentsForBidders(JurisdictionZones.LGPD, bidderAdaptersForChildSafe),
            rtbParameterProvider.devicePlatform,
            selectionId,
            rtbParameterProvider.videoApis,
            rtbParameterProvider.bannerApis)
        .imp(
            rtbParameterProvider.impId,
            creativeSize,
            rtbParameterProvider.isFullScreen(adType),
            rtbParameterProvider.isRewarded(adType),
            rtbParameterProvider.getTagId(context, adType),
            rtbParameterProvider.getBannerApi(true == rtbAdapterPayload.isOmEnabled),
            rtbParameterProvider.bannerPositionOnScreen,
            rtbParameterProvider.mimes,
            rtbParameterProvider.protocols,
            rtbParameterProvider.videoPositionOnScreen,
            rtbParameterProvider.getVideoApi(true == rtbAdapterPayload.isOmEnabled),
            rtbParameterProvider.impressionExtension,
            rtbParameterProvider.bidFloor,
            rtbParameterProvider.isSkippable(adType),
            rtbParameterProvider
                .getImpressionTypes(rtbAdapterPayload.requestImpressionTypes, adType))
        .regs(
            rtbParameterProvider.getJurisdictionZone(),
            rtbParameterProvider.isAgeGatePassed(),
            rtbParameterProvider.getCcpaIabUsPrivacyString(context))
        .user(
            rtbAdapterPayload.isDataSharingAllowed.let {
              // Year of birth and gender are sent only when data sharing is explicitly true; null
              // or false sends null instead.
              if (true == it) rtbParameterProvider.getYearOfBirth() else null
            },
            rtbAdapterPayload.isDataSharingAllowed.let {
              if (true == it) rtbParameterProvider.getGender() else null
            },
            rtbParameterProvider.getGdprIabTcfConsentString(context))
        .source(
            true == rtbAdapterPayload.isOmEnabled,
            rtbParameterProvider.publisherName,
            rtbParameterProvider.getAppVersionName(context))

    // Nested bidders run after the base sections, so they can add to or overwrite what was set
    // above; each receives the same builder and selectionId.
    rtbBidderAdaptersList.forEach { bidder ->
      bidder.prepareRequestPayload(requestPayloadBuilder, selectionId)
    }

    // Runs after the nested bidders so the privacy rules cover everything they added; null
    // child-directed and do-not-sell flags count as false.
    requestPayloadBuilder
        .applyPrivacy(
            rtbParameterProvider.isChildDirected() == true,
            rtbParameterProvider.isTrackingAuthorized(),
            rtbParameterProvider.getDoNotSell() == true)

    // Returns the same builder instance that was passed in, now mutated.
    return requestPayloadBuilder
  }

  /**
   * Failures are reported through the returned context's error field rather than thrown, except
   * where the non-null assertions below fail.
   */
  override fun getWinningContext(rtbResponse: RtbResponse?): RtbContext {
    logger().debug("getWinningContext() - Entry")
    // The cached request ID for this ad type is removed on every call, before the response is
    // checked, so a null or failed response leaves no cached ID.
    if (adAdapterFactoryImplementation == AdAdapterFactoryImpls.HB_LOADER) {
      RtbRuntimeConfig.deleteRequestId(adType)
    }

    val generatedRtbResponse = RtbContext()

    // A null response maps to SDK_INTERNAL_ERROR, while an error carried by the response is copied
    // as is.
    if (rtbResponse == null) {
      logger().warn("getWinningContext() - Rtb response is null.")
      generatedRtbResponse.error =
          AdRequestError(AdAdapterLoadErrors.SDK_INTERNAL_ERROR, "Rtb response is null.")

      logger().debug("getWinningContext() - Exit")
      return generatedRtbResponse
    }

    if (rtbResponse.error != null) {
      logger().warn("getWinningContext() - ${rtbResponse.error.errorMessage}")
      generatedRtbResponse.error = rtbResponse.error

      logger().debug("getWinningContext() - Exit")
      return generatedRtbResponse
    }

    // With no error, adData is assumed present; a response with neither throws here.
    val adData = rtbResponse.adData!!
    val seatBids: List<RtbResponseBody.SeatBid> = adData.seatBid
    val requestId: String? = adData.id
    if (adAdapterFactoryImplementation == AdAdapterFactoryImpls.HB_LOADER) {
      // Cached before any bid is examined, so the ID stays cached even when the method ends in
      // NO_FILL.
      RtbRuntimeConfig.cacheRequestId(adType, adData.id)
    }
    // bidId comes from the response level, not from the chosen bid.
    val bidId: String? = adData.bidId

    for (seatBid in seatBids) {
      val bidList = seatBid.bid
      // An empty bid list in any seat ends the search with NO_FILL, even if a later seat has bids.
      if (bidList.isEmpty()) {
        logger().warn("getWinningContext() - Missing bid in RTB response.")
        generatedRtbResponse.error =
            AdRequestError(AdAdapterLoadErrors.NO_FILL, "Missing bid in RTB response.")

        logger().debug("getWinningContext() - Exit")
        return generatedRtbResponse
      }
      for (bid in bidList) {
        // Skips bids without prebid data, targeting, an hb_bidder value, or a matching entry in
        // the payload's bidders. The first bid that passes all checks wins, whatever its price.
        val prebid = bid.ext?.prebid ?: continue
        val targeting = prebid.targeting ?: continue

        // events data with revenue partner name
        val revenuePartner = targeting[TARGETING_HB_BIDDER] as String? ?: continue
        val eventData = getEventData(
            targeting,
            bid,
            requestId)
        eventData["revenuePartner"] = revenuePartner

        // cache Id
        val cacheId = targeting[KEY_HB_CACHE_ID] as String?

        // bidder
        val bidderAdapterDto = rtbAdapterPayload.bidders!![revenuePartner] ?: continue

        // bid expiry
        bid.exp?.let {
          // When the bid has no expiry, bidExpiryMillis keeps its previous value.
          generatedRtbResponse.bidExpiryMillis = it
        }

        // set properties
        generatedRtbResponse.price = bid.price
        generatedRtbResponse.eventData = eventData
        generatedRtbResponse.rtbAdAdapterId = rtbAdAdapterId
        generatedRtbResponse.bidId = bidId
        generatedRtbResponse.seatBid = seatBid
        generatedRtbResponse.bidder = bidderAdapterDto
        // For example, hbValidPeriodSeconds = 300 gives a timestamp 300000 ms after now; a null
        // period throws.
        generatedRtbResponse.dataValidTimestampMillis = System.currentTimeMillis() +
            (rtbAdapterPayload.hbValidPeriodSeconds!! * 1000)
        generatedRtbResponse.cacheId = cacheId
        prebid.notificationUrls?.let {
          generatedRtbResponse.eventTrackingUrls = it
        }
        generatedRtbResponse.requestId = requestId
        // Passes the whole targeting map, including the hb_bidder and hb_cache_id entries.
        generatedRtbResponse.addCustomTargeting(targeting)
        generatedRtbResponse.appVersionName = rtbParameterProvider.getAppVersionName(context)
        generatedRtbResponse.publisherName = rtbParameterProvider.publisherName
        generatedRtbResponse.campaignId = bid.cId
        generatedRtbResponse.creativeId = bid.crId
        generatedRtbResponse.revenuePartner = revenuePartner
        // OM is marked required only when the payload enables it and the bid's api equals OM_ID;
        // otherwise isOmRequired keeps its previous value.
        if (true == rtbAdapterPayload.isOmEnabled && bid.api == OM_ID) {
          generatedRtbResponse.isOmRequired = true
        }

        // Missing markup or impression links leave the corresponding context fields at their
        // previous values.
        bid.adm?.let {
          generatedRtbResponse.creative = it
        }

        prebid.impressions?.let {
          generatedRtbResponse.impressionLinks = it
        }

        val auctionData = prebid.auctionData
        generatedRtbResponse.auctionData = auctionData

        generatedRtbResponse.userAgent = UserAgent.getUserAgent(context)

        logger().debug("getWinningContext() - Exit")
        return generatedRtbResponse
      }
    }

    // Reached when seatBid is empty or when no bid in any seat passed the checks.
    logger().warn("getWinningContext() - Missing prebid data in RTB response.")
    generatedRtbResponse.error =
        AdRequestError(AdAdapterLoadErrors.NO_FILL, "Missing prebid data in RTB response.")

    logger().debug("getWinningContext() - Exit")
    return generatedRtbResponse
  }

  /**
   * Get event data (auction ID, winning bid amount, revenue partner).
   */
  fun getEventData(
    targeting: Map<String, Any?>?,
    bid: RtbResponseBody.SeatBid.Bid,
    auctionId: String,
    creativeId: String,
    campaignId: String
  )= getEventData(targeting, bid, auctionId).apply {
    // Builds the same map as the private helper and adds the creative and campaign IDs. These two
    // entries are added even when targeting is null and the base map is empty.
    put("creativeId", creativeId)
    put("campaignId", campaignId)
  }

  private fun getEventData(
    targeting: Map<String, Any?>?,
    bid: RtbResponseBody.SeatBid.Bid,
    auctionId: String?
  ): MutableMap<String, String> {

    // A new HashMap on each call, so callers can add entries such as revenuePartner without
    // affecting other calls.
    val eventData = HashMap<String, String>()

    // Null targeting yields an empty map, with no auction ID or winning bid.
    if (targeting == null) {
      return eventData
    }

    // A missing auction ID is stored as an empty string, so every value in the map stays non-null.
    eventData["auctionId"] = auctionId ?: ""
    eventData["winningBid"] = bid.price.toString()
    if (targeting.containsKey(TARGETING_HB_BIDDER)) {
      eventData["revenuePartner"] =
          targeting[TARGETING_HB_BIDDER] as String
    }

    return eventData
  }

  companion object {
    /**
     * Targeting key naming the winning bidder; its value selects the entry in
     * rtbAdapterPayload.bidders.
     */
    private const val TARGETING_HB_BIDDER = "hb_bidder"
    /**
     * Targeting key whose value becomes the context's cacheId.
     */
    private const val KEY_HB_CACHE_ID = "hb_cache_id"
    /**
     * Compared with each bid's api field to decide isOmRequired.
     */
    private const val OM_ID = 7
  }
}
