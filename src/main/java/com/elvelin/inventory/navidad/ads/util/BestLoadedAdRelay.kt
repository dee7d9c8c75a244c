package com.elvelin.inventory.navidad.ads.util

import com.elvelin.inventory.navidad.core.selection.AdSelectorController
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BestLoadedAdListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tracks the most recently broadcast best-loaded ad and re-delivers
 * it to a newly registered [BestLoadedAdListener], so a listener
 * registered after the broadcast does not miss it.
 *
 * Every delivery is launched onto [mainDispatcher] in [appScope], so the
 * listener is called on the main dispatcher rather than on the thread that
 * reported the ad. Each delivery is launched as its own coroutine.
 */
internal class BestLoadedAdRelay(
  private val appScope: CoroutineScope,
  private val mainDispatcher: CoroutineDispatcher,
  selectorController: AdSelectorController,
) {
  /**
   * Most recent best-loaded ad, or `null` if none has been broadcast yet.
   * Written by [AdSelectorController]'s observer and read when a listener
   * is set; `@Volatile` gives cross-thread visibility, no extra locking
   * is needed for a single-field write/read pair.
   */
  @Volatile
  var current: AdInfo? = null
    private set

  /**
   * Registered listener, or `null` if none is set. Setting a non-null
   * listener while a [current] ad exists dispatches that ad to it, so
   * re-registering the same listener triggers a fresh
   * [BestLoadedAdListener.onBestLoadedAdChanged] callback carrying the
   * current ad.
   */
  var listener: BestLoadedAdListener? = null
    set(newListener) {
      // Assign before dispatching, so an ad broadcast meanwhile is delivered to the new listener
      // too.
      field = newListener
      // Read the volatile field once so the null check and the dispatch use the same ad.
      val adInfo = current
      if (newListener != null && adInfo != null) {
        dispatch(newListener, adInfo)
      }
    }

  init {
    selectorController.setBestLoadedAdObserver { adInfo ->
      current = adInfo
      // A broadcast with no listener is only stored, and a later listener receives it on
      // registration.
      listener?.let { dispatch(it, adInfo) }
    }
  }

  /**
   * Delivers [adInfo] to [BestLoadedAdListener.onBestLoadedAdChanged] in a
   * coroutine launched on [mainDispatcher] within [appScope].
   */
  private fun dispatch(
    listener: BestLoadedAdListener,
    adInfo: AdInfo?,
  ) {
    // Separate coroutines launched on the main dispatcher are not guaranteed to run in launch
    // order, so a listener can see an older ad after a newer one.
    appScope.launch(mainDispatcher) {
      listener.onBestLoadedAdChanged(adInfo)
    }
  }
}
