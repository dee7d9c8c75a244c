/*
 * Shows a small round countdown badge in the bottom-end corner of a FrameLayout parent, with
 * centered white monospace text that auto-sizes between 4 and 22 sp to fit the box. Its size and
 * margin are fixed in dp and converted to pixels once, at construction. The view applies its own
 * layout params in init, and setWindowInsetPadding rebuilds them with zero insets.
 */
package com.elvelin.inventory.renderer.internal.vast.player.controls

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.elvelin.inventory.renderer.R

internal class ProgressCircleView(context: Context) : FrameLayout(context) {

    val size = context.dpToPx(FRAME_SIZE)

    val margin = context.dpToPx(FRAME_MARGIN)

    private val textView = AppCompatTextView(context).apply {
        maxLines = 1
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).apply { gravity = Gravity.CENTER }
        // Two-digit placeholder shown until setText is first called.
        text = "00"
        setTextColor(Color.WHITE)
        typeface = Typeface.MONOSPACE
        setAutoSizeTextTypeUniformWithConfiguration(
            MIN_FONT_SIZE_SP,
            MAX_FONT_SIZE_SP,
            1, TypedValue.COMPLEX_UNIT_SP
        )
    }

    init {
        layoutParams = createLayoutParams()
        val background =
            AppCompatResources.getDrawable(context, R.drawable.navidad_renderer_button_background)
        this.background = background
        this.visibility = View.VISIBLE
        addView(textView)
    }

    fun setText(text: Int) {
        // Pads to at least two digits: 5 becomes "05", while 123 stays "123".
        textView.text = "$text".padStart(2, '0')
    }

    fun setWindowInsetPadding() {
        layoutParams = createLayoutParams()
    }

    private fun createLayoutParams(
        rightInset: Int = 0,
        bottomInset: Int = 0,
        leftInset: Int = 0,
        topInset: Int = 0
    ) = LayoutParams(size, size).apply {
        // Each margin is the matching inset plus the fixed margin, so with the default zero insets
        // all four margins equal margin.
        gravity = Gravity.BOTTOM or Gravity.END
        rightMargin = rightInset + margin
        bottomMargin = bottomInset + margin
        leftMargin = leftInset + margin
        topMargin = topInset + margin
    }

    private fun Context.dpToPx(dp: Int): Int {
        // Truncates rather than rounds: 35 dp at density 2.625 is 91.875, so the result is 91 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    companion object {
        private const val MIN_FONT_SIZE_SP = 4
        private const val MAX_FONT_SIZE_SP = 22
        private const val FRAME_MARGIN = 10
        private const val FRAME_SIZE = 35
    }
}
