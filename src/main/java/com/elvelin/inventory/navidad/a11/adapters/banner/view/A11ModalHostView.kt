/*
 * Hosts at most one rendered ad view inside a FrameLayout, centred horizontally, and pads the host
 * by safe-area insets filtered through the banner anchor. Padding changes are held back while the
 * host is attached but unfocused, then applied when focus returns. applyAdSize sets the host's
 * height and minimum height from the size, each including the current padding. Because of this, a
 * later padding change recomputes the heights whenever a size has already been stored.
 */
package com.elvelin.inventory.navidad.a11.adapters.banner.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.a11.A11ModalAdSize
import com.elvelin.inventory.api.a11.A11MrecSize
import com.elvelin.inventory.navidad.a11.insets.NO_INSETS
import com.elvelin.sirius.api.BannerAnchor
import com.elvelin.sirius.api.SafeAreaInsets

import kotlin.math.roundToInt

import timber.log.Timber

/**
 * Stable host view for modal ads (banner and MREC).
 *
 * The host keeps a deterministic minimum height based on the last supported
 * [A11ModalAdSize], while the rendered child can grow dynamically according to the
 * SDK's measured view bounds.
 */
class A11ModalHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until applyAdSize runs; while null, padding changes only request a layout.
     */
    private var adSize: A11ModalAdSize? = null

    /**
     * Unfiltered insets; the anchor decides which sides become padding.
     */
    private var safeAreaInsets: SafeAreaInsets = NO_INSETS

    /**
     * Assigning the same anchor is a no-op; a new one recomputes the padding.
     */
    var safeAreaAnchor: BannerAnchor = BannerAnchor.NONE
        set(value) {
            if (field == value) return
            field = value
            updateSafeAreaPadding()
        }

    /**
     * Set when an update is skipped for lack of focus, cleared when one is applied.
     */
    private var hasPendingSafeAreaUpdate = false

    /**
     * Null in production: the anchor-sensitive safe-area padding is applied only after the host has
     * window focus. Tests can override this to exercise deterministic rendering paths.
     */
    internal var windowFocusOverride: Boolean? = null

    init {
        // Lets an ad that grows past the host bounds or into the padding still draw.
        clipChildren = false
        clipToPadding = false
    }

    fun applySafeAreaInsets(insets: SafeAreaInsets) {
        if (safeAreaInsets == insets) return
        safeAreaInsets = insets
        updateSafeAreaPadding()
    }

    private fun updateSafeAreaPadding() {
        // TOP drops the bottom inset and BOTTOM drops the top one, keeping both sides. NONE
        // removes all padding, including the left and right insets.
        val effective = when (safeAreaAnchor) {
            BannerAnchor.TOP -> safeAreaInsets.copy(bottom = 0)
            BannerAnchor.BOTTOM -> safeAreaInsets.copy(top = 0)
            BannerAnchor.NONE -> NO_INSETS
        }

        val hasWindowFocus = windowFocusOverride ?: hasWindowFocus()
        // Deferral happens only when attached; a detached host applies padding immediately.
        if (isAttachedToWindow && !hasWindowFocus) {
            hasPendingSafeAreaUpdate = true
            return
        }

        hasPendingSafeAreaUpdate = false

        // Skipping unchanged padding avoids needless resizing and layout passes.
        if (
            paddingLeft != effective.left ||
            paddingTop != effective.top ||
            paddingRight != effective.right ||
            paddingBottom != effective.bottom
        ) {
            setPadding(effective.left, effective.top, effective.right, effective.bottom)
            // Host heights include the padding, so a known size is reapplied; otherwise only a
            // relayout is requested.
            adSize?.let(::applyAdSizeToHost) ?: requestLayout()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Applies the deferred update using whichever anchor and insets are current now.
        if (hasWindowFocus && hasPendingSafeAreaUpdate) {
            updateSafeAreaPadding()
        }
    }

    fun setRenderedAdView(adView: View?) {
        // Clears any previous ad first, so the host holds at most one child.
        removeAllViews()

        if (adView == null) {
            requestLayout()
            return
        }

        (adView.parent as? FrameLayout)?.removeView(adView)

        val existingParent = adView.parent
        // A parent that is not a FrameLayout stays attached, so the view is logged and not added.
        if (existingParent != null && existingParent !== this) {
            Timber.wtf(IllegalStateException("Ad view already has a different parent: ${existingParent.javaClass.name}"))
            return
        }

        addView(adView, normalizeChildLayoutParams(adView))
        requestLayout()
    }

    fun clearRenderedAdView() {
        removeAllViews()
        requestLayout()
    }

    fun applyAdSize(adSize: A11ModalAdSize) {
        // An equal size causes no height recalculation or layout.
        if (this.adSize == adSize) return
        this.adSize = adSize
        applyAdSizeToHost(adSize)
    }

    private fun normalizeChildLayoutParams(child: View): LayoutParams {
        // A FrameLayout params object is reused as is, so the child's own params are modified
        // below. Other params are converted, and missing params become wrap-content and centred.
        val params = child.layoutParams as? LayoutParams
            ?: child.layoutParams?.let {
                LayoutParams(it).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    if (width <= 0) width = LayoutParams.WRAP_CONTENT
                    if (height <= 0) height = LayoutParams.WRAP_CONTENT
                }
            } ?: LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
            )

        // Any horizontal gravity is replaced with horizontal centering, so a vertical gravity the
        // child already has is kept.
        val verticalGravity =
            if (params.gravity == -1) 0 else params.gravity and Gravity.VERTICAL_GRAVITY_MASK
        // Vertical gravity survives: BOTTOM|LEFT becomes BOTTOM|CENTER_HORIZONTAL, and the default
        // -1 becomes just CENTER_HORIZONTAL.
        params.gravity = verticalGravity or Gravity.CENTER_HORIZONTAL
        // Non-positive covers 0, MATCH_PARENT and WRAP_CONTENT, so a match-parent child is turned
        // into wrap-content.
        if (params.width <= 0) {
            params.width = LayoutParams.WRAP_CONTENT
        }
        if (params.height <= 0) {
            params.height = LayoutParams.WRAP_CONTENT
        }
        return params
    }

    private fun applyAdSizeToHost(adSize: A11ModalAdSize) {
        // Adaptive sizes return WRAP_CONTENT, which is negative and left untouched. Fixed sizes
        // add padding: Standard at density 2 with 24 px top padding is 100 + 24 = 124.
        val hostHeight = resolveHostHeightPx(adSize).let { base ->
            if (base <= 0) base
            else base + paddingTop + paddingBottom
        }

        // Existing parent-supplied params are reused and only width and height are changed.
        val hostLayoutParams = layoutParams ?: LayoutParams(
            LayoutParams.MATCH_PARENT,
            hostHeight,
        )

        hostLayoutParams.width = LayoutParams.MATCH_PARENT
        hostLayoutParams.height = hostHeight

        layoutParams = hostLayoutParams
        // Even wrap-content adaptive banners keep a floor of 50 dp plus padding; MREC keeps 250 dp
        // plus padding.
        minimumHeight = resolveMinimumHostHeightPx(adSize) + paddingTop + paddingBottom

        requestLayout()
    }

    private fun resolveMinimumHostHeightPx(size: A11ModalAdSize): Int {
        return when (size) {
            is A11BannerAdSize -> dpToPx(50)
            A11MrecSize -> dpToPx(250)
        }
    }

    private fun resolveHostHeightPx(size: A11ModalAdSize): Int {
        return when (size) {
            is A11BannerAdSize.AnchoredAdaptive,
            is A11BannerAdSize.InlineAdaptive,
                -> LayoutParams.WRAP_CONTENT

            A11BannerAdSize.Standard -> dpToPx(50)
            A11MrecSize -> dpToPx(250)
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, giving 131.
        return (dp * resources.displayMetrics.density).roundToInt()
    }
}
