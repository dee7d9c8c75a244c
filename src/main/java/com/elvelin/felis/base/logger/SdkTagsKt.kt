/*
 * Timber shortcuts that tag the next log call with an SdkTags internal or client tag.
 */
@file:JvmName("SdkTagsKt")

package com.elvelin.felis.base.logger

import timber.log.Timber

fun Timber.Forest.internal(tag: String? = null): Timber.Tree {
    return tag(SdkTags.internal(tag))
}
fun Timber.Forest.client(tag: String? = null): Timber.Tree {
    return tag(SdkTags.client(tag))
}
