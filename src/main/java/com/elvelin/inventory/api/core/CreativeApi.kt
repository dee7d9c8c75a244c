/*
 * Holds one network's supported banner and video API id sets.
 */
package com.elvelin.inventory.api.core

data class CreativeApi(
    val networkId: String,
    val bannerApi: Set<Int>,
    val videoApi: Set<Int>,
)
