/*
 * Keeps the three publisher signals in MutableStateFlows that start at null and exposes them
 * read-only. Each setter logs the new value at debug level before storing it.
 */
package com.elvelin.inventory.navidad.a11.pps

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.info.UidProvider
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class A11PublisherProvidedSignalsContextImpl
    @Inject
    constructor() : A11PublisherProvidedSignalsContext {
        private val _userId = MutableStateFlow<String?>(null)
        override val userId: StateFlow<String?> = _userId

        private val _installedApps = MutableStateFlow<List<String>?>(null)
        override val installedApps = _installedApps.asStateFlow()

        private val _isPaidUser = MutableStateFlow<Boolean?>(null)
        override val isPaidUser = _isPaidUser.asStateFlow()

        override fun setUserId(userId: String?) {
            logger().debug("userId: $userId")
            // The user id is also copied to the shared UidProvider.uid before this context's own
            // flow is updated, so both hold the same value.
            UidProvider.uid.value = userId
            _userId.value = userId
        }

        override fun setInstalledApps(installedApps: List<String>?) {
            logger().debug("installedApps: $installedApps")
            // A null list replaces any earlier value and returns the flow to its unset state.
            _installedApps.value = installedApps
        }

        override fun setPaidUser(isPaidUser: Boolean?) {
            logger().debug("paidUser: $isPaidUser")
            _isPaidUser.value = isPaidUser
        }
    }
