/*
 * Carries one ad call's identifiers plus nullable network, value and extras; only placement id and
 * extras default to null.
 */
package com.elvelin.sirius.api

public data class AdInfo(
    public val adUnitId: String,
    public val adCallId: String,
    public val sdkAdapter: String,
    public val sdkPlacementId: String? = null,
    public val adNetworkName: String?,
    public val adImpressionValue: AdImpressionValue?,
    public val extraParameters: Map<String, Any>? = null,
)
