/*
 * Shared-preferences file name and the key for the stored version code.
 */
package com.elvelin.felis.core.di.module

internal const val PREFS_NAME = "FelisCore"

internal const val PREFS_KEY_VERSION_CODE = "versionCode"
