package com.elvelin.sirius.sdk

import com.elvelin.inventory.navidad.A11Runtime

/**
 * Creates the runtime instance that backs [A11].
 */
internal fun createA11Api(): A11Runtime = A11Runtime()
