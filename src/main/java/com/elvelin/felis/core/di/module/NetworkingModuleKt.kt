/*
 * Read and write timeout for the OkHttpClient in milliseconds, which is 30 seconds.
 */
package com.elvelin.felis.core.di.module

internal const val HTTP_CLIENT_TIMEOUT = 30_000L
