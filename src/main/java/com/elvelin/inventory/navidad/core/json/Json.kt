/*
 * Holds the app-wide JsonParser. It is built once, on first access of parser, as a Moshi instance
 * carrying the custom adapters and wrapped in MoshiParser.
 */
package com.elvelin.inventory.navidad.core.json

import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.BidTypeAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.DspCreativeAdapterFactory
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoPricePrecisionAdapter
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoRevenueSourceAdapter
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoTypeAdapter
import com.elvelin.inventory.navidad.o7.config.AdAdapterTypeAdapter
import com.elvelin.inventory.navidad.o7.config.AdapterInitTypeAdapter
import com.elvelin.inventory.navidad.o7.config.BigDecimalAdapter
import com.elvelin.inventory.navidad.o7.config.DurationAdapter
import com.elvelin.inventory.navidad.o7.config.MoshiParser
import com.elvelin.inventory.navidad.o7.config.StopConditionAdapter
import com.squareup.moshi.Moshi

object Json {
    /**
     * lazy in its default mode synchronizes the first build, so concurrent first callers share one
     * instance.
     */
    val parser: JsonParser by lazy {
        // Moshi consults adapters added here in the order they were added, ahead of its built-in
        // ones, so the SkipInvalidElements list factory gets the first chance at annotated lists.
        val moshi = Moshi.Builder()
            .add(SkipInvalidElementsListAdapter.FACTORY)
            .add(MoshiObjectAdapter())
            .add(StopConditionAdapter())
            .add(AdAdapterTypeAdapter())
            .add(AdapterInitTypeAdapter())
            .add(DurationAdapter())
            .add(BigDecimalAdapter())
            .add(AdEventInfoPricePrecisionAdapter())
            .add(AdEventInfoTypeAdapter())
            .add(AdEventInfoRevenueSourceAdapter())
            .add(BidTypeAdapter())
            .add(DspCreativeAdapterFactory())
            .build()

        MoshiParser(moshi)
    }
}
