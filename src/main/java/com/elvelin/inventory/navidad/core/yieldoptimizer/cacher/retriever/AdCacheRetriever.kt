package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever

import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CachedAd

/**
 * Methods used to retrieve/pick ads from the cache.
 */
interface AdCacheRetriever {
  /**
   * Goes through [cache] to find and pick a candidate.
   */
  fun pickAd(cache: MutableList<CachedAd>): CachedAd?
}
