/*
 * Declares privacy state: consent and do-not-sell as nullable StateFlows, plus a child-directed
 * flag that is set by init and read without a flow.
 */
package com.elvelin.inventory.navidad.a11.privacy

import com.elvelin.sirius.api.UserConsent
import kotlinx.coroutines.flow.StateFlow

interface A11PrivacyService {
    val userConsent: StateFlow<UserConsent?>
    val doNotSell: StateFlow<Boolean?>

    fun init(isChildDirected: Boolean?)
    fun setUserConsent(userConsent: UserConsent?)
    fun setDoNotSell(doNotSell: Boolean?)
    fun isChildDirected(): Boolean?
}
