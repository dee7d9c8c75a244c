package com.elvelin.felis.core.performance

/**
 * Tracker span used to measure app loading.
 */
const val PERFORMANCE_TRACKER_APP_LOADING = "AppLoading"
