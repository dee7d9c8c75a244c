/*
 * Constants MarketUtils uses to locate the Play store package, check its signature and build
 * market links.
 */
package com.elvelin.felis.core.util

internal const val GPLAY_PACKAGE_NAME: String = "com.android.vending"

internal const val GPLAY_SIGNATURE: String = "38918a453d07199354f8b19af05ec6562ced5788"

// ________________________________________________________________________________________________

internal const val MARKET_URI: String = "market://details?id="
