/*
 * Lists the two kinds of slot an MRAID creative can be shown in.
 */
package com.elvelin.inventory.renderer.internal.mraid.model

enum class MraidPlacement {
    STANDARD_BANNER,
    INTERSTITIAL,
}
