/*
 * Sends yield-optimizer debug and error messages to the logger that Timber.Forest.internal returns
 * for the "yo" tag, prefixing each with "[YieldOptimizer_<component>]".
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.felis.base.logger.internal
import timber.log.Timber

internal object YoLog {
    const val TAG = "yo"

    fun d(component: String, message: String) {
        Timber.Forest.internal(TAG).d("[YieldOptimizer_$component] $message")
    }

    fun e(component: String, message: String) {
        Timber.Forest.internal(TAG).e("[YieldOptimizer_$component] $message")
    }
}
