package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever

import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CachedAd

/**
 * The `SimpleRetriever` class picks the ad with the highest effective price from the cache.
 */
class SimpleRetriever : AdCacheRetriever {
  /**
   * Returns null for an empty cache. On equal prices the first ad in list order wins.
   */
  override fun pickAd(cache: MutableList<CachedAd>): CachedAd? {
    //Finds the ad with the highest effective price.
    return cache.maxByOrNull { it.effectivePrice() }
  }
}
