package com.elvelin.inventory.navidad.core.common

import com.elvelin.inventory.api.errors.SiriusError

/**
 * Callback interface for the truly async task
 * The TaskExecutorService has an executeTask method that accepts a Callable and proxies the return once done
 */
interface TaskExecutorCallback<T> {
    fun onComplete(result: T, context: TaskExecutorServiceContext?)
    /**
     * error is optional because a failure may come from a bare throwable with no SiriusError.
     */
    fun onFailure(throwable: Throwable?, context: TaskExecutorServiceContext?, error: SiriusError? = null)
    /**
     * Reported in place of onComplete or onFailure once the timeout set in executeTask passes.
     */
    fun onTimeout(context: TaskExecutorServiceContext?)
}
