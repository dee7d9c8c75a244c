/*
 * Common contract for an ad provider adapter: init reports status and privacy through two
 * callbacks, the suspending load reports through a callback, and clean releases the adapter.
 */
package com.elvelin.inventory.api.adapter

import android.app.Activity
import android.content.Context
import com.elvelin.inventory.api.core.LegislationData
import com.elvelin.inventory.api.o7.legislation.AdapterPrivacy

public interface AdProviderProxy {

    /**
     * Defaults to null, meaning the adapter is not disabled.
     */
    public val disabled: DisableReason? get() = null

    public fun init(
        context: Context,
        data: LegislationData,
        onResolution: (result: InitStatus) -> Unit,
        onPrivacy: (AdapterPrivacy) -> Unit,
    )

    public suspend fun load(activity: Activity, callback: AdProviderProxyCallback)

    public fun clean()

}
