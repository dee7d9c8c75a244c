/*
 * Builds the video ad overlay, made of a bottom-start column holding a mute toggle and a
 * bottom-end countdown circle, and addNavigationControls places both in a caller's FrameLayout.
 * The countdown stays hidden until onVideoStarted shows it, and onVideoProgressUpdate then feeds
 * it. The mute button flips the stored isMuted state, swaps its icon and reports the new value
 * through onMuteButtonClicked. friendlyObstructions exposes both overlay views with their OMID
 * purposes so they can be registered as friendly obstructions.
 */
package com.elvelin.inventory.renderer.internal.vast.player.controls

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.elvelin.inventory.renderer.R
import com.elvelin.inventory.renderer.utils.ui.removeFromParent
import com.iab.omid.library.aurion11.adsession.FriendlyObstructionPurpose

internal class VideoControls(
    context: Context,
    private var isMuted: Boolean,
    private val onMuteButtonClicked: (isMuted: Boolean) -> Unit,
) {
    private val progressCircleView = ProgressCircleView(context)
    private val muteButton = createMuteButton(context)
    /**
     * Declaration order matters here. createButtonLayout adds muteButton to the column, so
     * muteButton must already be assigned; if the two declarations were swapped, the column would
     * get a null view.
     */
    private val buttonsLayout: LinearLayout = createButtonLayout(context)

    /**
     * The getter builds a new map on every read, tagging the countdown OTHER and the button column
     * VIDEO_CONTROLS.
     */
    val friendlyObstructions: Map<View, FriendlyObstructionPurpose>
        get() = mapOf(
            progressCircleView to FriendlyObstructionPurpose.OTHER,
            buttonsLayout to FriendlyObstructionPurpose.VIDEO_CONTROLS
        )

    fun addNavigationControls(layout: FrameLayout) {
        // Detaching both views first lets this be called again with another layout, because
        // ViewGroup.addView throws for a child that already has a parent.
        buttonsLayout.removeFromParent()
        progressCircleView.removeFromParent()
        layout.addView(buttonsLayout)
        progressCircleView.visibility = View.GONE
        layout.addView(progressCircleView)
    }

    fun onVideoStarted(durationSecs: Int) {
        progressCircleView.visibility = View.VISIBLE
        progressCircleView.setText(durationSecs)
        // Reapplies the bottom-end layout params with the fixed margin.
        progressCircleView.setWindowInsetPadding()
    }

    fun onVideoProgressUpdate(progress: Int) {
        progressCircleView.setText(progress)
    }

    fun hideVideoControls() {
        muteButton.visibility = View.GONE
        progressCircleView.visibility = View.GONE
    }

    private fun createButtonLayout(context: Context) = LinearLayout(context).apply {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.START
            leftMargin = dip2Px(10F, context)
            bottomMargin = dip2Px(10F, context)
        }
        setLayoutParams(layoutParams)
        orientation = LinearLayout.VERTICAL

        addView(muteButton)
    }

    private fun createMuteButton(context: Context): AppCompatImageButton {
        val clickListener = View.OnClickListener {
            // The state flips before the icon is picked and the callback runs. A click on a muted
            // player therefore sets isMuted to false, shows the sound-on icon and passes false.
            isMuted = !isMuted
            val soundIcon =
                if (isMuted) R.drawable.navidad_renderer_sound_off else R.drawable.navidad_renderer_sound_on
            // muteButton is read only when a click happens, which is after the property has been
            // assigned.
            muteButton.setImageDrawable(ContextCompat.getDrawable(context, soundIcon))
            onMuteButtonClicked(isMuted)
        }

        var soundIcon =
            if (isMuted) R.drawable.navidad_renderer_sound_off else R.drawable.navidad_renderer_sound_on
        return createClickableButton(context, soundIcon, clickListener).apply {
            id = MUTE_BUTTON_ID
            visibility = View.VISIBLE
        }
    }

    private fun createClickableButton(
        context: Context,
        @DrawableRes image: Int,
        clickListener: View.OnClickListener
    ): AppCompatImageButton {
        val size = dip2Px(CLOSE_REGION_SIZE_DP, context)
        val padding = dip2Px(CLOSE_REGION_PADDING_DP, context)
        return AppCompatImageButton(context).apply {
            layoutParams = FrameLayout.LayoutParams(size, size)
            setPadding(padding, padding, padding, padding)
            setImageDrawable(ContextCompat.getDrawable(context, image))
            val bg =
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.navidad_renderer_button_background
                )
            background = bg
            setOnClickListener(clickListener)
        }
    }

    private fun dip2Px(dips: Float, context: Context) =
        (dips * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        const val MUTE_BUTTON_ID = 998
        private const val CLOSE_REGION_SIZE_DP: Float = 35F
        private const val CLOSE_REGION_PADDING_DP: Float = 5F
    }
}
