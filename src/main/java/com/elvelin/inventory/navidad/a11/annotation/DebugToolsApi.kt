package com.elvelin.inventory.navidad.a11.annotation

/**
 * Marks internal testing/debug features.
 *
 * Developers should not use annotated features in production code.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DebugToolsApi
