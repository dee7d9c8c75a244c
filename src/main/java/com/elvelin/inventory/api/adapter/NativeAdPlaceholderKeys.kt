/*
 * String keys under which a caller's native ad views are looked up; NativeAdPlaceholderViews reads
 * each entry by its key.
 */
package com.elvelin.inventory.api.adapter

public enum class NativeAdPlaceholderKeys(public val key: String) {
    NATIVE_CONTAINER("NativeAdsContainerView"),
    MEDIA_VIEW("NativeAdsMediaView"),
    ICON_VIEW("NativeAdsIconView"),
    TITLE_VIEW("NativeAdsTitleLabel"),
    DESCRIPTION_VIEW("NativeAdsDescriptionLabel"),
    CTA_BUTTON("NativeAdsCtaButton"),
    AD_CHOICES_VIEW("NativeAdsAdChoicesView"),
    AD_FLAG_VIEW("NativeAdsAdFlagView")
}
