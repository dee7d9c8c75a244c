/*
 * Prefetches the opening bytes of a VAST video into a per-instance on-disk SimpleCache and returns
 * a ProgressiveMediaSource that reads through that same cache. The cache is created lazily by
 * getCache on the first preload. It lives in a folder named by cacheId under the app's external
 * files directory, or the internal files directory when that is unavailable. release tears the
 * cache down and deletes its folder. preloadMediaSourcePrefix calls release itself on failure, but
 * after a success nothing here releases the cache, so the caller must call release once the
 * returned source is no longer played.
 */
package com.elvelin.inventory.renderer.internal.vast.player.cache

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.elvelin.inventory.renderer.utils.logger.RLog
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default cacheId gives each instance its own folder, which matters because SimpleCache locks
 * its directory and two live instances cannot share one.
 */
internal class VastVideoCache(context: Context, private val cacheId: String = UUID.randomUUID().toString()) {

    private val appContext: Context = context.applicationContext
    private var simpleCache: SimpleCache? = null
    private val cacheFolder by lazy { cacheFolder(appContext, cacheId) }

    /**
     * Downloads & caches the first [VAST_PRELOAD_BYTES] bytes of the file at [mediaSourceUri]
     * (VAST MediaSource), so the first portion of the video can be played from cache quickly.
     *
     * Returns ready-to-play [MediaSource] built from this cache. On failure the cache is released.
     *
     * Note: uses a dedicated [StandaloneDatabaseProvider].
     */
    suspend fun preloadMediaSourcePrefix(mediaSourceUri: Uri): Result<MediaSource> = withContext(Dispatchers.IO) {
        runCatching {
            val cache = getCache()
            val start = System.currentTimeMillis()

            // CacheWriter pulls bytes 0 to 2,097,152 through a CacheDataSource backed by the
            // default upstream source, storing them in the cache; cache() blocks until done, which
            // is why the whole call runs on Dispatchers.IO.
            CacheWriter(
                CacheDataSource(
                    cache,
                    DefaultDataSource.Factory(
                        appContext,
                        DefaultHttpDataSource.Factory(),
                    ).createDataSource(),
                ),
                DataSpec.Builder().setUri(mediaSourceUri).setPosition(0L).setLength(VAST_PRELOAD_BYTES).build(),
                null, null,
            ).cache()

            log("onVideoPreload - prefix caching finished = ${System.currentTimeMillis() - start}")

            // The returned source reads the same cache, so the prefix is served from disk while
            // later bytes are fetched upstream and written into the cache too.
            buildMediaSource(mediaSourceUri, appContext, cache)
        }.onFailure {
            // Deletes the partly filled folder; the exception still reaches the caller inside the
            // returned Result.
            release()
        }
    }

    @Synchronized
    fun release() {
        simpleCache?.release()
        simpleCache = null
        // Runs after the SimpleCache is released so its files are no longer held open when the
        // folder is removed.
        cacheFolder.cleanupFolder()
        log("Released cache id=$cacheId")
    }

    @Synchronized
    private fun getCache(): SimpleCache {
        simpleCache?.let { return it }

        // Creates any missing parent folders; after a release this recreates the deleted folder,
        // so the instance can preload again.
        cacheFolder.mkdirs()

        return SimpleCache(
            cacheFolder,
            LeastRecentlyUsedCacheEvictor(EXOPLAYER_MAX_CACHE_SIZE),
            StandaloneDatabaseProvider(appContext),
        ).also { simpleCache = it }
    }

    private fun buildMediaSource(
        mediaSourceUri: Uri, context: Context, cache: SimpleCache,
    ): ProgressiveMediaSource {
        return ProgressiveMediaSource.Factory(
            CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(
                    DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory()),
                ),
        ).createMediaSource(MediaItem.fromUri(mediaSourceUri))
    }

    private fun cacheFolder(context: Context, cacheId: String): File {
        return File(
            File(context.getExternalFilesDir(null) ?: context.filesDir, CACHE_ROOT_FOLDER_NAME),
            cacheId,
        )
    }

    private fun File?.cleanupFolder() {
        // Does nothing for a null or absent folder, so calling release repeatedly is harmless.
        this?.takeIf { it.exists() }?.deleteRecursively()
    }

    private fun log(msg: String) {
        RLog.d(RLog.Tag.VAST, "[VastVideoCache] $msg")
    }

    companion object {
        private const val CACHE_ROOT_FOLDER_NAME = "a11VastRendererCache"
        private const val EXOPLAYER_MAX_CACHE_SIZE = 20L * 1024L * 1024L
        private const val VAST_PRELOAD_BYTES = 2L * 1024L * 1024L
    }

}
