/*
 * Holds privacy settings in a single injected instance. Consent and do-not-sell live in
 * MutableStateFlows that start at null, while the child-directed flag is a plain field. Each
 * setter logs its input at debug level before storing it.
 */
package com.elvelin.inventory.navidad.a11.privacy

import com.elvelin.felis.base.utils.logger
import com.elvelin.sirius.api.UserConsent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class A11PrivacyServiceImpl
    @Inject
    constructor() : A11PrivacyService {
        // Stays null until init runs. Changes are not pushed to collectors, so callers read the
        // flag through isChildDirected.
        private var _isChildDirected: Boolean? = null

        private val _userConsent = MutableStateFlow<UserConsent?>(null)
        override val userConsent: StateFlow<UserConsent?> = _userConsent.asStateFlow()

        private val _doNotSell = MutableStateFlow<Boolean?>(null)
        override val doNotSell: StateFlow<Boolean?> = _doNotSell.asStateFlow()

        // Calling init again overwrites the flag.
        override fun init(isChildDirected: Boolean?) {
            logger().debug("isChildDirected: $isChildDirected")
            _isChildDirected = isChildDirected
        }

        override fun setUserConsent(userConsent: UserConsent?) {
            logger().debug("userConsent: $userConsent")
            _userConsent.value = userConsent
        }

        override fun setDoNotSell(doNotSell: Boolean?) {
            logger().debug("doNotSell: $doNotSell")
            _doNotSell.value = doNotSell
        }

        override fun isChildDirected(): Boolean? = _isChildDirected
    }
