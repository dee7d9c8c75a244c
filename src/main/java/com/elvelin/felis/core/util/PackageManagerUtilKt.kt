/*
 * Wraps four PackageManager lookups so that callers pass plain int flags on every API level: from
 * Android 13 (TIRAMISU) the flags are wrapped in the typed flag objects, and below it the
 * deprecated int overloads are called. Lookups of a missing package or component throw
 * NameNotFoundException to the caller.
 */
package com.elvelin.felis.core.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build

/**
 * The default flags of 0 request only the basic package data.
 */
@Throws(PackageManager.NameNotFoundException::class)
@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            // The flags are widened to Long because the typed flag objects take a long bitmask.
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        }
        else -> {
            // Before Android 13, the int overload is the only one available.
            getPackageInfo(packageName, flags)
        }
    }

// ________________________________________________________________________________________________

@Throws(PackageManager.NameNotFoundException::class)
@Suppress("DEPRECATION")
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int = 0): ApplicationInfo =
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
        }
        else -> {
            getApplicationInfo(packageName, flags)
        }
    }

// ________________________________________________________________________________________________

@Throws(PackageManager.NameNotFoundException::class)
@Suppress("DEPRECATION")
fun PackageManager.getActivityInfoCompat(context: Context, activityClass: Class<*>, flags: Int = 0): ActivityInfo =
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            // The component pairs the context's package name with the class name of activityClass.
            val componentName = ComponentName(context, activityClass)
            getActivityInfo(componentName, PackageManager.ComponentInfoFlags.of(flags.toLong()))
        }
        else -> {
            val componentName = ComponentName(context, activityClass)
            getActivityInfo(componentName, flags)
        }
    }

// ________________________________________________________________________________________________

@Suppress("DEPRECATION")
fun PackageManager.queryIntentActivitiesCompat(intent: Intent, flags: Int = 0): List<ResolveInfo> =
    when {
        // Returns an empty list, not an exception, when no activity matches the intent.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
        }
        else -> {
            queryIntentActivities(intent, flags)
        }
    }
