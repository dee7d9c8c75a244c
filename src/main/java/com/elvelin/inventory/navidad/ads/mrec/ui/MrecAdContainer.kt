/*
 * Container view that gives the base ad container a fixed size pair and lays out the adapter's
 * inner view inside it.
 */
package com.elvelin.inventory.navidad.ads.mrec.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvelin.inventory.navidad.ads.mrec.MrecAdAdapter
import com.elvelin.inventory.navidad.ads.util.adcontainer.BaseAdContainer

internal class MrecAdContainer: BaseAdContainer<MrecAdAdapter> {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}

    /**
     * Returns the same pair on every call; nothing here scales it to screen density.
     */
    override fun getAdSize(): Pair<Int, Int> {
        return 300 to 250
    }

    /**
     * Assumes the inner view's parent is a ConstraintLayout, else the cast throws; that parent
     * gets full width and content height, and the inner view centres its content both ways.
     */
    override fun configureAd(adAdapter: MrecAdAdapter, internalAdView: RelativeLayout) {
        (internalAdView.parent as ConstraintLayout).layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        internalAdView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }
}
