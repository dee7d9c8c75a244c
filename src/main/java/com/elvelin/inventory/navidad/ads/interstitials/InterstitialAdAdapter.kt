/*
 * Marker interface that groups interstitial adapters under FullpageAdAdapter and adds no members.
 */
package com.elvelin.inventory.navidad.ads.interstitials

import com.elvelin.inventory.navidad.core.adapters.FullpageAdAdapter

interface InterstitialAdAdapter : FullpageAdAdapter
