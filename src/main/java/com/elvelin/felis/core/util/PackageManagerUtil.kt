/*
 * Reports whether a package is installed by asking the package manager for its info.
 */
package com.elvelin.felis.core.util

import android.content.Context
import android.content.pm.PackageManager

object PackageManagerUtil {

    // ____________________________________________________________________________________________

    @JvmStatic
    fun isAppInstalled(context: Context, appId: String): Boolean {
        val result = runCatching {
            val packageManager = context.packageManager
            packageManager.getPackageInfoCompat(appId, PackageManager.GET_ACTIVITIES)
        }
        // Any exception, such as NameNotFoundException, counts as not installed.
        return result.isSuccess
    }

}
