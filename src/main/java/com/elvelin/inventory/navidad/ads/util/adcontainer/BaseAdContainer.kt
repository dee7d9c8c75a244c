package com.elvelin.inventory.navidad.ads.util.adcontainer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.R
import com.elvelin.inventory.navidad.ads.mrec.ui.AdContainer
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * The constructors take only a context and attributes, but the activity getter casts that context
 * to Activity, so a container built on any other context fails at first access.
 */
@SuppressLint("ViewConstructor")
abstract class BaseAdContainer<T : AdAdapter> : RelativeLayout, AdContainer<T> {
    private lateinit var internalAdView: RelativeLayout
    private var currentlyShowingAd: T? = null

    var appServices: AppServices? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating before the lookup below is required, because the internal ad view exists only
        // once the layout is attached to this container.
        inflate(context, R.layout.a11_ad_container, this)
        // Starts hidden so nothing appears before showContainer is called.
        visibility = View.GONE

        gravity = Gravity.CENTER
        internalAdView = findViewById<RelativeLayout>(R.id.a11_ad)!!

        // The inflated view's layout params are cast to ConstraintLayout params, so this throws
        // unless the layout's root is a ConstraintLayout.
        adjustViewSize(internalAdView, getAdSize())
    }

    override fun setAd(
        adAdapter: T,
        ad: View,
    ) {
        // The old adapter is cleaned up only when a different adapter replaces it; passing the
        // current adapter again keeps its resources alive.
        currentlyShowingAd?.also { current -> // clean up the currently shown ad, if it exists
            current.takeUnless { it == adAdapter }
                ?.cleanup() // don't call cleanup if we're giving back the current ad
        }

        // Clearing first keeps at most one ad view inside the internal view.
        internalAdView.removeAllViews()
        internalAdView.addView(ad)

        configureAd(adAdapter, internalAdView)
        currentlyShowingAd = adAdapter
    }

    /**
     * Hook to customize AdView
     */
    protected abstract fun configureAd(
        adAdapter: T,
        internalAdView: RelativeLayout,
    )

    /**
     * The size of the banner ad that this container should show.
     * This size value is converted to a real size value by multiplying by Android device's scale factor.
     *
     * @return The size of the banner ad as a [Pair] (width, height).
     */
    protected abstract fun getAdSize(): Pair<Int, Int>

    private fun adjustViewSize(view: View, size: Pair<Int, Int>) {
        val (width: Int, height: Int) = getRealSize(size)

        val layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.width = width
            this.height = height
        }

        view.layoutParams = layoutParams
    }

    /**
     * The [Activity] owning this container.
     */
    protected val activity: Activity get() = context as Activity

    override fun hideContainer() {
        visibility = View.GONE
    }

    override fun showContainer() {
        visibility = View.VISIBLE
        // Configuration is applied again on every show, not only in setAd, so a container shown a
        // second time gets the hook rerun.
        currentlyShowingAd?.also { configureAd(it, internalAdView) }
        invalidate()
    }

    /**
     * Returns the real size, in pixels, of the ad in [adSize] pair.
     *
     * @param adSize the logical size of the ad as a [Pair] (width, height). This operation assumes
     * ad's size follows Android device's scale factor.
     *
     * @return the real size of the ad as a [Pair] (width, height).
     */
    private fun getRealSize(adSize: Pair<Int, Int>): Pair<Int, Int> {
        val (width: Int, height: Int) = adSize
        return getSizeInDp(width) to getSizeInDp(height)
    }

    /**
     * Return the real size, in pixels, of a single dimension (width or height) of Android ad based on the
     * device's scale factor.
     *
     * If the input [size] equals [ViewGroup.LayoutParams.MATCH_PARENT] or
     * [ViewGroup.LayoutParams.WRAP_CONTENT], the input value is returned.
     */
    private fun getSizeInDp(size: Int) =
        if ((size == ViewGroup.LayoutParams.MATCH_PARENT) || (size == ViewGroup.LayoutParams.WRAP_CONTENT)
        ) {
            // MATCH_PARENT and WRAP_CONTENT are negative markers, so scaling them by density would
            // turn them into meaningless pixel sizes.
            size
        } else {
            (size * resources.displayMetrics.density).toInt() // Calculate the device real size in pixels.
        }

    /**
     * Only detaches this container from its parent; the current adapter is not cleaned up here.
     */
    override fun cleanContainer() {
        removeViewFromParent(this)
    }

    protected fun removeViewFromParent(view: View) {
        (view.parent as? ViewManager)?.removeView(view)
    }
}
