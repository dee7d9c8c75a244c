/*
 * Drops bidders with listed network ids from child-directed requests; other requests keep the map
 * as is.
 */
@file:JvmName("RtbBidderPayloadKt")

package com.elvelin.inventory.navidad.adapters.rtb.payloads

private val nonChildSafeNetworkIds = setOf("applovin", "meta_audience_network")

/**
 * Bidders with a null networkId never match, so they are kept.
 */
internal fun Map<String, RtbBidderPayload>.nonChildSafeBidderKeys(): Set<String> =
  filterValues { bidder -> bidder.networkId in nonChildSafeNetworkIds }.keys

internal fun Map<String, RtbBidderPayload>.excludeNonChildSafeBidders(isChildDirected: Boolean): Map<String, RtbBidderPayload> = if (isChildDirected) minus(nonChildSafeBidderKeys()) else this
