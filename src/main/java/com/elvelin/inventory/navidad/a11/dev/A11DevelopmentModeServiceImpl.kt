package com.elvelin.inventory.navidad.a11.dev

import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import javax.inject.Inject

/**
 * Default development mode service.
 */
class A11DevelopmentModeServiceImpl @Inject constructor() : A11DevelopmentModeService {

    override var showTestAds: Boolean = false
        private set

    override var isDevMode: Boolean = false

    /**
     * Keeps showTestAds and RtbRuntimeConfig.rtbTestMode equal; writing either one alone would let
     * them drift apart.
     */
    override fun setTestAds(value: Boolean) {
        showTestAds = value
        // Propagate to the process-global RTB runtime config.
        RtbRuntimeConfig.rtbTestMode = value
    }
}
