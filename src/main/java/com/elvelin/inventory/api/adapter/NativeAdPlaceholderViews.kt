/*
 * Picks a native ad's component views out of a key-to-view map using the NativeAdPlaceholderKeys
 * strings; a missing key or a null view leaves that property null.
 */
package com.elvelin.inventory.api.adapter

import android.view.View

public class NativeAdPlaceholderViews(
    public val containerView: View?,
    placeholderViews: Map<String, View?>,
) {
    /**
     * Takes the container from the same map under the NATIVE_CONTAINER key, so callers need to
     * pass only the map.
     */
    public constructor(
        placeholderViews: Map<String, View?>,
    ) : this(
        containerView = placeholderViews[NativeAdPlaceholderKeys.NATIVE_CONTAINER.key],
        placeholderViews = placeholderViews,
    )

    /**
     * Each view is read once at construction, so later changes to the map are not seen.
     */
    public val iconView: View? = placeholderViews[NativeAdPlaceholderKeys.ICON_VIEW.key]

    public val titleView: View? = placeholderViews[NativeAdPlaceholderKeys.TITLE_VIEW.key]

    public val descriptionView: View? = placeholderViews[NativeAdPlaceholderKeys.DESCRIPTION_VIEW.key]

    public val mediaView: View? = placeholderViews[NativeAdPlaceholderKeys.MEDIA_VIEW.key]

    public val ctaView: View? = placeholderViews[NativeAdPlaceholderKeys.CTA_BUTTON.key]

    public val adChoicesView: View? = placeholderViews[NativeAdPlaceholderKeys.AD_CHOICES_VIEW.key]

    public val flagView: View? = placeholderViews[NativeAdPlaceholderKeys.AD_FLAG_VIEW.key]
}
