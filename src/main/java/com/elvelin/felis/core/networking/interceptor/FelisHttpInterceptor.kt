/*
 * Contract for OkHttp interceptors that are also loaded with an Android Context.
 */
package com.elvelin.felis.core.networking.interceptor

import android.content.Context
import com.elvelin.felis.base.loader.Loadable
import okhttp3.Interceptor

interface FelisHttpInterceptor : Interceptor, Loadable<Context>
