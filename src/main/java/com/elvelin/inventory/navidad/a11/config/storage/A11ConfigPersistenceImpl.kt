/*
 * Keeps one InventoryConfig as JSON in the app's private files directory, with an in-memory copy
 * in front of it. load returns the memory copy first; otherwise it parses the file and accepts the
 * result only when its version stamps match. save stamps, caches and rewrites, and clear drops
 * both copies. Each method catches and logs its own failures instead of throwing.
 */
package com.elvelin.inventory.navidad.a11.config.storage

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import okio.buffer
import okio.source
import java.io.File
import javax.inject.Inject

class A11ConfigPersistenceImpl @Inject constructor(
    private val appContext: Context,
    private val environmentInfo: EnvironmentInfo,
) : A11ConfigPersistence {

    @VisibleForTesting
    internal var cached: InventoryConfig? = null

    override fun load(): InventoryConfig? {
        cached?.let { return it }
        val file = defaultFile(appContext).takeIf { it.exists() } ?: return null
        return runCatching {
            file.inputStream().use { input ->
                logger().debug("A11ConfigPersistence.load failed: input=$input")
                // The parsed config is dropped to null unless navidadVersion equals the constant
                // that save writes and appVersion equals the running app's version name. After an
                // app update the old file therefore reads as absent, though it stays on disk.
                Json.parser.fromJson(InventoryConfig::class.java, input.source().buffer())
                    ?.takeIf { it.navidadVersion == "3.2.4" }
                    ?.takeIf { it.appVersion == environmentInfo.appVersionName }
                    ?.also { cached = it }
            }
        }
            .onFailure { e -> logger().error("A11ConfigPersistence.load failed: ${e.message}", e) }
            .getOrNull()
    }

    override fun save(config: InventoryConfig) {
        runCatching {
            // Stamps the caller's object in place and caches it before writing, so load returns it
            // in this process even if the write below fails.
            config.navidadVersion = "3.2.4"
            config.appVersion = environmentInfo.appVersionName
            cached = config
            defaultFile(appContext).apply {
                parentFile?.mkdirs()
                val configJson = Json.parser.toJson(InventoryConfig::class.java, config)
                outputStream().use { output -> output.write(configJson!!.toByteArray()) }
            }
        }.onFailure { e ->
            logger().error("A11ConfigPersistence.save failed $config: ${e.message}", e)
        }
    }

    override fun clear() {
        runCatching {
            cached = null
            defaultFile(appContext).delete()
        }.onFailure { e ->
            logger().error("A11ConfigPersistence.clear failed: ${e.message}", e)
        }
    }

    private companion object {
        const val LOCAL_ADS_CONFIGURATION = "a11AdsConfig.json"

        fun defaultFile(context: Context) = File(context.filesDir, LOCAL_ADS_CONFIGURATION)
    }
}
