/*
 * Lists four screen orientations, each with a string value; isPortrait is true for both upright
 * ones.
 */
package com.elvelin.felis.ui.orientation

enum class Orientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscapeRight"),
    REVERSE_PORTRAIT("portraitUpsideDown"),
    REVERSE_LANDSCAPE("landscapeLeft");

    val isPortrait: Boolean
        get() = this == PORTRAIT || this == REVERSE_PORTRAIT
}
