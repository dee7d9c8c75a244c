/*
 * Process-wide app key; reading it before assignment throws UninitializedPropertyAccessException.
 */
package com.elvelin.felis.core.networking.util

object AppKeyHolder {
    lateinit var appKey: String
}
