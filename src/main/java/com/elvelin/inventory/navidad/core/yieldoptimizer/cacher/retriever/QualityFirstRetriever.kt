package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CachedAd

/**
 * The `QualityFirstRetriever` is an ad retriever strategy that gives precedence to a list of priority networks.
 * For each priority network in order, it picks the highest priced cached ad of that network; if none of the
 * priority networks has a cached ad, it falls back to the highest priced ad in the whole cache.
 *
 * @property priorityNetworks These are the networks given priority when picking out an ad.
 */
class QualityFirstRetriever(
  private val priorityNetworks: List<String>
) : AdCacheRetriever {

  /**
   * Returns the network name of the loaded ad, falling back to the adapter's own network name
   * when the ad info has none.
   *
   * @param loadedAdNetworkName The adapter whose network name is resolved.
   * @return The network name used for comparison against the priority networks.
   */
  private fun getLoadedAdNetworkName(loadedAdNetworkName: AdAdapter): String {
    // The ad info's network name wins; the adapter's own name is used only when the ad info has
    // none.
    return loadedAdNetworkName.adInfo.adNetworkName
      ?: loadedAdNetworkName.adNetworkName
  }

  /**
   * Priority order beats price: an ad from an earlier network is returned even if a later network
   * or the fallback has a higher price.
   */
  override fun pickAd(cache: MutableList<CachedAd>): CachedAd? {
    if (cache.isEmpty()) return null

    // An empty priorityNetworks list skips straight to the overall highest price.
    for (network in priorityNetworks) {
      //Finds the optimal candidate out of the list of the priority networks, and if not found it moves on to the next network in list.
      return cache
        .filter {
          val name = getLoadedAdNetworkName(it.adapter)
          // Substring and case-insensitive, so one network entry can match several names that
          // contain it.
          name.contains(network, ignoreCase = true)
        }
        .maxByOrNull { it.effectivePrice() }
        ?: continue
    }

    // Otherwise just picks the simplest
    return cache.maxByOrNull { it.effectivePrice() }
  }
}
