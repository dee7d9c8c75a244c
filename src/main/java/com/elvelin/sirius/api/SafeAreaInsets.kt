/*
 * Holds four edge insets of a safe area, used by SafeAreaMode.Manual.
 */
package com.elvelin.sirius.api

data class SafeAreaInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
