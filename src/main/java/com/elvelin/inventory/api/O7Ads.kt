/*
 * Declares ad operations keyed by ad unit id. An init call takes an app key, a nullable
 * child-directed flag and a config init mode. Getters return banner, interstitial, rewarded and
 * MREC ad types and game-wall icon data. Load methods report through O7AdsLoadCallback, and show
 * methods report through O7AdsShowCallback. Both kinds take the Activity the ad works with.
 */
package com.elvelin.inventory.api

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.inventory.api.core.AdIconData
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.config.ConfigInitMode

interface O7Ads {

  fun init(
    applicationContext: Context,
    appKey: String,
    isChildDirected: Boolean?,
    configMode: ConfigInitMode,
  )

  fun getBanner(adUnitId: String): AdType.Banner

  fun getInterstitial(adUnitId: String): AdType.Interstitial

  fun getRewarded(adUnitId: String): AdType.Rewarded

  fun getMrec(adUnitId: String): AdType.Mrec

  /**
   * The result is nullable, unlike the other getters, which return non-null ad types.
   */
  fun getGameWallGridIconData(adUnitId: String): List<AdIconData>?

  fun loadSplash(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  /**
   * Reports through a load callback like the other loaders, while stopBanners below takes only the
   * ad unit id.
   */
  fun preloadBanners(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadHotSplash(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadInterstitial(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadRewarded(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadNative(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadMrec(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun loadGameWallGrid(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsLoadCallback,
  )

  fun showSplash(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
  )

  fun stopBanners(adUnitId: String)

  /**
   * Native display also receives the views to fill, keyed by name.
   */
  fun showNative(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
    nativeAdViews: Map<String, View>,
  )

  /**
   * Lets callers check a native ad's state before showNative or closeNative.
   */
  fun isNativeAdReady(adUnitId: String): Boolean

  fun closeNative(adUnitId: String)

  fun showHotSplash(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
  )

  fun showInterstitial(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
  )

  fun showRewarded(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
  )

  /**
   * MREC display takes a host view as well as the Activity.
   */
  fun showMrec(
    adUnitId: String,
    activity: Activity,
    hostView: A11ModalHostView,
    callback: O7AdsShowCallback,
  )

  fun showGameWallGrid(
    adUnitId: String,
    activity: Activity,
    callback: O7AdsShowCallback,
  )

  /**
   * Returns permission names as plain strings.
   */
  fun getExternalDangerousPermissions(): List<String>

}
