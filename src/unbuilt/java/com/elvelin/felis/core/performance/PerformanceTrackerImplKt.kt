package com.elvelin.felis.core.performance

/**
 * Labels sent in the report's appBuildType field instead of the enum names.
 */
private const val BUILD_TYPE_DEBUG = "Development"

private const val BUILD_TYPE_RELEASE = "Release"

private const val BUILD_TYPE_PROD = "Production"

private const val BUILD_TYPE_UNKNOWN = "Unknown"
