/*
 * Holds a window's width and height in pixels, for SafeAreaMode.Manual.
 */
package com.elvelin.sirius.api

data class WindowSize(val widthPx: Int, val heightPx: Int)
