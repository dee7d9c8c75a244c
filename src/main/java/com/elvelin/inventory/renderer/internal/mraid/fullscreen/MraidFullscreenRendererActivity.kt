/*
 * Shows a full-screen MRAID ad for the session whose id arrives as an intent extra, passing that
 * id to a view model built by a factory and then moving the view model's web view into its own
 * layout and rendering it. Back presses, close clicks, skip dialog choices, rewards, resume and
 * pause are all turned into view model events. Three view model flows drive the close button, the
 * skip dialog and finishing, and they are collected only while the activity is at least STARTED.
 * Insets are applied again on every configuration change, but orientation is requested once, in
 * onCreate.
 */
package com.elvelin.inventory.renderer.internal.mraid.fullscreen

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

internal class MraidFullscreenRendererActivity : ComponentActivity() {
    companion object {
        private const val AD_SESSION_ID = "ad_session_id"
        /**
         * Starts this activity from parent, storing the session id under the same extra key that
         * the view model factory reads back.
         */
        fun launch(parent: Activity, adSessionId: String) {
            parent.apply {
                startActivity(
                    Intent(this, MraidFullscreenRendererActivity::class.java).apply {
                        putExtra(AD_SESSION_ID, adSessionId)
                    }
                )
            }
        }
    }

    private val viewModel: MraidFullScreenRendererViewModel by viewModels {
        // getStringExtra gives null when the extra is missing, and that null is passed on to the
        // view model unchanged.
        val id = getIntent().getStringExtra(AD_SESSION_ID)
        viewModelFactory {
            // The factory runs only when this activity's view model store has no view model yet,
            // so a configuration change reuses the existing one.
            initializer {
                MraidFullScreenRendererViewModel(id)
            }
        }
    }
    private var skipDialog: AlertDialog? = null

    private lateinit var closeButton: AppCompatImageView
    private lateinit var mainControls: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.navidad_view_layout)

        // The non-null assertions throw at startup if the layout lacks either id; both views must
        // be set before applyInsets runs.
        closeButton = findViewById(R.id.navidad_close_button)!!
        mainControls = findViewById(R.id.navidad_main_controls_layout)!!

        applyInsets()
        applyOrientation()
        attachWebView()

        // Back presses go to the view model instead of the default finish, so the view model
        // decides whether the ad may close.
        onBackPressedDispatcher.addCallback {
            viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnBackPressed)
        }

        observeIsCloseEnabled()
        observeShowSkipDialog()
        observeFinishActivity()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyInsets()
        viewModel.mraidWebView?.onOrientationChange()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is also consumed here, and returning true stops default key handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnBackPressed)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnForeground)
    }

    override fun onPause() {
        super.onPause()
        // While finishing, no background event is sent, so closing the ad is not reported as going
        // to the background.
        if (!isFinishing) {
            viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnBackground)
        }
    }

    private fun applyInsets() {
        window?.applySystemBarsInsets(mainControls)

        // Cutout mode is applied only when the settings ask to ignore the safe area.
        if (viewModel.settings.isIgnoreSafeArea) {
            window?.applyCutoutMode()
        }
    }

    private fun applyOrientation() {
        viewModel.settings.targetOrientation?.let { orientation ->
            runCatching {
                requestedOrientation = when (orientation) {
                    RenderingOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    RenderingOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }.onFailure {
                RLog.d(RLog.Tag.MRAID, "Orientation request failure", it)
            }
        }
    }

    private fun attachWebView() {
        viewModel.mraidWebView?.also { mraidWebView ->
            val webView = mraidWebView.webView
            // A view can have only one parent, so the web view is detached from any earlier parent
            // before it is added here.
            webView.removeFromParent()
            // Index 0 puts the web view first in the layout, so sibling controls are drawn above
            // it.
            findViewById<RelativeLayout>(R.id.view_layout)!!.addView(webView, 0)
            mraidWebView.render()
            // A render error closes the activity directly, without sending an event to the view
            // model.
            mraidWebView.onRenderError = {
                finish()
            }
            mraidWebView.onRewardReceived = {
                viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnRewardReceived)
            }
        }
    }

    private fun observeIsCloseEnabled() {
        collectWhileStarted(viewModel.isCloseEnabled) { isEnabled ->
            closeButton.visibility = if (isEnabled) View.VISIBLE else View.GONE
            // The click listener is set only while close is enabled, and bringToFront keeps the
            // button above the web view.
            if (isEnabled) {
                closeButton.bringToFront()
                closeButton.setOnClickListener {
                    viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnCloseButtonClicked)
                }
            }
        }
    }

    private fun observeShowSkipDialog() {
        collectWhileStarted(viewModel.showSkipDialog) { shouldShow ->
            if (shouldShow && skipDialog?.isShowing != true) {
                skipDialog = showSkipDialog(
                    this,
                    onSkip = { viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnSkipConfirmed) },
                    onResume = { viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnSkipCanceled) }
                )

                // Sent only after the dialog has been created, so the view model learns that it is
                // now on screen.
                viewModel.onEvent(MraidFullScreenRendererViewModel.Event.OnSkipDialogShown)
            }
        }
    }

    private fun observeFinishActivity() {
        collectWhileStarted(viewModel.finishActivity) { shouldFinish ->
            if (shouldFinish) {
                finish()
            }
        }
    }

    /**
     * flowWithLifecycle stops collecting below STARTED and collects again on return, so a
     * collector can receive the same value more than once.
     */
    private fun <T> collectWhileStarted(flow: Flow<T>, collector: FlowCollector<T>): Job =
        lifecycleScope.launch {
            flow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(collector)
        }
}
