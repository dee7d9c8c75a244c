/*
 * Extra surface for bidding adapters: supplies extension data for an RTB impression, names its
 * creative API and accepts a creative string.
 */
package com.elvelin.inventory.api.adapter

import android.content.Context
import com.elvelin.inventory.api.core.CreativeApi

public interface BidderAdProviderProxy {

    public suspend fun getRtbImpressionExtensionData(context: Context): Map<String, Any?>

    public val initializeOnTokenCreation: Boolean

    public val creativeApi: CreativeApi

    public fun setCreative(creative: String)

}
