/*
 * Says where a banner is pinned: nowhere, top or bottom edge.
 */
package com.elvelin.sirius.api

enum class BannerAnchor { NONE, TOP, BOTTOM }
