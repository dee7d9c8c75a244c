/*
 * Provides persistence resources for the Dagger graph: a cache directory under the app's internal
 * storage path, and a private SharedPreferences file that records the current app version code.
 * Both providers are FelisScope-scoped, so their side effects run once per component instance: the
 * directory creation and the version-code write.
 */
package com.elvelin.felis.core.di.module

import android.content.Context
import android.content.SharedPreferences
import com.elvelin.felis.base.loader.di.annotation.FelisScope
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.di.annotation.StorageCacheDir
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getLongSafe
import dagger.Module
import dagger.Provides
import java.io.File
import kotlin.jvm.JvmStatic

@Module
interface DataPersistenceModule {

    @Module
    companion object {

        @FelisScope
        @JvmStatic
        @Provides
        @StorageCacheDir
        fun provideStorageCacheDir(environmentInfo: EnvironmentInfo): File {
            val storageCacheDir = File(environmentInfo.internalStoragePath, "storageCache")
            // mkdir creates only the last path element, and its boolean result is ignored, so an
            // existing directory is reused. If internalStoragePath itself is missing, nothing is
            // created.
            storageCacheDir.mkdir()

            return storageCacheDir
        }

        @FelisScope
        @JvmStatic
        @Provides
        @AppPreferences
        fun provideAppSharedPreferences(
            context: Context,
            environmentInfo: EnvironmentInfo
        ): SharedPreferences =
            context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
                .apply {
                    val currentVersionCode = environmentInfo.appVersionCode
                    // -1 is the default when nothing is stored yet. On a fresh install with
                    // version code 42, the code compares 42 with -1 and writes 42.
                    val previousVersionCode = getLongSafe(
                        PREFS_KEY_VERSION_CODE,
                        -1
                    )
                    if (currentVersionCode != previousVersionCode) {
                        edit().apply {
                            putLong(
                                PREFS_KEY_VERSION_CODE,
                                currentVersionCode
                            )
                            // apply() persists asynchronously, so the provider returns without
                            // waiting for disk.
                            apply()
                        }
                    }
                }
    }
}
