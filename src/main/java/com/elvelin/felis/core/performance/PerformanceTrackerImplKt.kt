/*
 * These are the build type labels that performance reports send.
 */
package com.elvelin.felis.core.performance

internal const val BUILD_TYPE_DEBUG = "Development"

internal const val BUILD_TYPE_RELEASE = "Release"

internal const val BUILD_TYPE_PROD = "Production"

internal const val BUILD_TYPE_UNKNOWN = "Unknown"
