@file:JvmName("A11SafeAreaServiceKt")

package com.elvelin.inventory.navidad.a11.insets

import com.elvelin.sirius.api.SafeAreaInsets

/**
 * Zero insets on every edge, returned when no window insets are available.
 */
val NO_INSETS = SafeAreaInsets(0, 0, 0, 0)
