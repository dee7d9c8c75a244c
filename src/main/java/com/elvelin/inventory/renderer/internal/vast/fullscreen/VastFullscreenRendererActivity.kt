/*
 * Plays a VAST ad full screen while all playback state and every close, skip and finish decision
 * stay in a view model built from the session id in the launch intent. onCreate lays out the
 * views, applies insets and the requested orientation, and moves the controller's player view into
 * the layout. It then routes back presses and resume/pause to the view model as events, and
 * collects three of its flows only while the activity is started. The activity renders those flow
 * values and reports user and lifecycle events; the session for the id must be registered before
 * launch is called.
 */
package com.elvelin.inventory.renderer.internal.vast.fullscreen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.elvelin.inventory.renderer.R
import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.ui.applyCutoutMode
import com.elvelin.inventory.renderer.utils.ui.applySystemBarsInsets
import com.elvelin.inventory.renderer.utils.ui.removeFromParent
import com.elvelin.inventory.renderer.utils.ui.showSkipDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Plays a VAST ad full screen. It gets the shared session only through an id in the launch intent,
 * so the session must be in [VastFullscreenAdSessionRegistry] before launch is called.
 */
internal class VastFullscreenRendererActivity : ComponentActivity() {
    companion object {
        private const val AD_SESSION_ID = "ad_session_id"
        /**
         * The session id is the only payload of the intent; the viewModel factory reads it back
         * under the same AD_SESSION_ID key.
         */
        fun launch(parent: Activity, adSessionId: String) {
            parent.startActivity(
                Intent(parent, VastFullscreenRendererActivity::class.java).apply {
                    putExtra(AD_SESSION_ID, adSessionId)
                }
            )
        }
    }

    /**
     * The factory runs only when no view model exists yet for this activity, so a configuration
     * change reuses the same instance and the id is read once; a missing extra is passed on as
     * null.
     */
    private val viewModel: VastFullScreenRendererViewModel by viewModels {
        val id = intent.getStringExtra(AD_SESSION_ID)
        viewModelFactory {
            initializer {
                VastFullScreenRendererViewModel(id)
            }
        }
    }
    /**
     * Kept so a second skip dialog isn't stacked over one already showing.
     */
    private var skipDialog: AlertDialog? = null

    private lateinit var closeButton: AppCompatImageView
    private lateinit var mainControls: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.navidad_view_layout)

        // The non-null assertions make onCreate throw at once if the layout lacks these ids,
        // before anything uses the lateinit fields.
        closeButton = findViewById(R.id.navidad_close_button)!!
        mainControls = findViewById(R.id.navidad_main_controls_layout)!!

        // These steps read viewModel.settings and need closeButton and mainControls, so they must
        // follow the findViewById calls; the first access here creates the view model.
        applyInsets()
        applyOrientation()
        attachPlayerView()

        // Back presses become view model events, so the close policy is decided in the view model.
        onBackPressedDispatcher.addCallback {
            viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnBackPressed)
        }

        observeIsCloseEnabled()
        observeShowSkipDialog()
        observeFinishActivity()
    }

    /**
     * When the activity handles a configuration change itself it isn't recreated, so insets must
     * be reapplied for the new window size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyInsets()
    }

    /**
     * The hardware BACK key goes to the same view model event as the dispatcher callback;
     * returning true stops the default handling, which would finish the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnBackPressed)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnForeground)
    }

    /**
     * A pause caused by finish() isn't reported as the ad going to the background.
     */
    override fun onPause() {
        super.onPause()
        if (!isFinishing) {
            viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnBackground)
        }
    }

    private fun applyInsets() {
        window?.applySystemBarsInsets(mainControls)

        // The cutout mode changes only when the settings ask to ignore the safe area.
        if (viewModel.settings.isIgnoreSafeArea) {
            window?.applyCutoutMode()
        }
    }

    /**
     * With no target orientation the requested orientation is left as it is; any exception from
     * the request is logged at debug level and dropped, so the ad still plays in the current
     * orientation.
     */
    private fun applyOrientation() {
        viewModel.settings.targetOrientation?.let { orientation ->
            runCatching {
                requestedOrientation = when (orientation) {
                    RenderingOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    RenderingOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }.onFailure {
                RLog.d(RLog.Tag.VAST, "Orientation request failure", it)
            }
        }
    }

    private fun attachPlayerView() {
        // The close button is an OM obstruction of the video, so the controller gets it before
        // playback starts.
        viewModel.onCloseButtonLayout(closeButton)
        // A View can have only one parent and addView throws otherwise, so the player view is
        // detached from any earlier parent first; with no controller content nothing is added.
        viewModel.getControllerContent()?.also { playerView ->
            playerView.removeFromParent()
            // Index 0 puts the player beneath the controls so the close button stays clickable.
            findViewById<RelativeLayout>(R.id.view_layout)!!.addView(playerView, 0)
        }
    }

    /**
     * When disabled the button is GONE and keeps whatever listener it had; when enabled it is
     * moved above its siblings, the player included, before the click listener is set.
     */
    private fun observeIsCloseEnabled() {
        collectWhileStarted(viewModel.isCloseEnabled()) { isEnabled ->
            closeButton.visibility = if (isEnabled) View.VISIBLE else View.GONE
            if (isEnabled) {
                closeButton.bringToFront()
                closeButton.setOnClickListener {
                    viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnCloseButtonClicked)
                }
            }
        }
    }

    private fun observeShowSkipDialog() {
        // Shows a dialog only on a true value while no dialog of ours is showing, then tells the
        // view model it was shown; a false value never dismisses a dialog here.
        collectWhileStarted(viewModel.showSkipDialog) { shouldShow ->
            if (shouldShow && skipDialog?.isShowing != true) {
                skipDialog = showSkipDialog(
                    this,
                    onSkip = { viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnSkipConfirmed) },
                    onResume = { viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnSkipCanceled) }
                )
                viewModel.onEvent(VastFullScreenRendererViewModel.Event.OnSkipDialogShown)
            }
        }
    }

    private fun observeFinishActivity() {
        // Only a true value finishes; false is ignored.
        collectWhileStarted(viewModel.finishActivity) { shouldFinish ->
            if (shouldFinish) {
                finish()
            }
        }
    }

    /**
     * Collection stops when the lifecycle falls below STARTED and restarts on return, and
     * lifecycleScope cancels it on destroy, so no UI update happens while the activity is stopped.
     */
    private fun <T> collectWhileStarted(flow: Flow<T>, collector: FlowCollector<T>): Job =
        lifecycleScope.launch {
            flow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(collector)
        }
}
