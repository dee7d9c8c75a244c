/*
 * Builds adapters from placements, a payload, an isIba flag and a server URL, and reports its ad
 * type, SDK id, implementation id and integration kind.
 */
package com.elvelin.inventory.api.adapter

import com.elvelin.inventory.api.core.AdTypes

public interface AdProviderProxyFactory{

    public fun create(
        placements: Map<String, String>,
        payload: Map<String, Any?>,
        isIba: Boolean,
        serverUrl: String
    ): AdProviderProxy

    public fun getAdType(): AdTypes

    public fun getSdkId(): String

    public fun getImplementationId(): String

    public fun isStaticIntegration(): Boolean

}
