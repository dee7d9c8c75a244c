/*
 * Event-data keys read from RTB contexts by the renderer processor.
 */
package com.elvelin.inventory.navidad.core.selection.processors

internal const val HB_REVENUE_PARTNER = "revenuePartner"

internal const val CREATIVE_ID = "creativeId"

internal const val CAMPAIGN_ID = "campaignId"
