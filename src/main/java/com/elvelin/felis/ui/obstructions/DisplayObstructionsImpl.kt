/*
 * Tracks the screen areas that cutouts or similar obstructions block for one activity, and
 * publishes them as two state flows together with the safe area left between them. Three triggers
 * lead into retrieveDisplayObstructions: window attachment, insets changes while the activity is
 * at least started, and config changes after the first retrieval. Retrievals run under a mutex, so
 * they finish one at a time. Without the native obstructions API, a display-change job re-runs
 * retrieval while obstructions are non-empty. startInit requests a window feature, so it must run
 * before the content view is set, and finishInit then hooks the root view's insets.
 */
package com.elvelin.felis.ui.obstructions

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.repeatOnLifecycle
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.DeviceInfo
import com.elvelin.felis.core.di.annotation.DefaultCoroutineDispatcher
import com.elvelin.felis.core.di.annotation.DefaultCoroutineScope
import com.elvelin.felis.core.util.doOnDestroyed
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider
import com.elvelin.felis.ui.obstructions.util.CutoutInsets
import com.elvelin.felis.ui.obstructions.util.displayListenerAsFlow
import com.elvelin.felis.ui.obstructions.util.getCutoutInsets
import com.elvelin.felis.ui.obstructions.util.getSafeArea
import com.elvelin.felis.ui.obstructions.util.isNativeObstructionsApiSupported
import com.elvelin.felis.ui.orientation.Orientation
import com.elvelin.felis.ui.orientation.OrientationUtil
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DisplayObstructionsImpl @Inject constructor(
    private val activity: Activity,
    @DefaultCoroutineScope private val activityScope: CoroutineScope,
    @DefaultCoroutineDispatcher private val defaultDispatcher: CoroutineDispatcher,
    private val androidApiObstructionsProvider: AndroidApiObstructionsProvider,
    private val obstructionsProvider: ObstructionProvider
) : DisplayObstructions, View.OnApplyWindowInsetsListener, Observer<DeviceInfo?> {

    private val lifecycle = (activity as? LifecycleOwner)?.lifecycle

    /**
     * Set at the start of every retrieval; until then onChanged ignores config updates and leaves
     * lastConfigUpdate untouched.
     */
    private val displayObstructionsRetrieved = AtomicBoolean(false)
    private var lastConfigUpdate: com.elvelin.felis.core.config.domain.DisplayObstructions? = null
    private val retrieveMutex = Mutex()

    private val _safeArea = MutableStateFlow(DisplayObstructions.SafeArea(0, 0, 0, 0))
    override val safeArea = _safeArea.asStateFlow()

    /**
     * Starts with a zero safe area and no areas, so if the first retrieval returns null or an
     * empty list, neither flow emits and both keep these values.
     */
    private val _detailedObstructions = MutableStateFlow(
        DisplayObstructions.DetailedObstructions(
            safeArea = safeArea.value,
            obstructionAreas = listOf()
        )
    )
    override val detailedObstructions = _detailedObstructions.asStateFlow()

    /**
     * Display-change collection job; registerDisplayListener launches it only when the native API
     * is unsupported and obstructions exist.
     */
    private var displayListener: Job? = null
    /**
     * The last cutout insets and orientation that passed the filter in onApplyWindowInsets; a
     * change in either one lets a new retrieval through.
     */
    private var lastCutoutInsetsUpdate: CutoutInsets? = null
    private var lastCutoutInsetsOrientation: Orientation? = null

    init {
        // Without a lifecycle, repeatOnLifecycle is not available to end the display job, so the
        // job is cancelled when the activity is destroyed.
        if (lifecycle == null) {
            activity.doOnDestroyed {
                displayListener?.cancel()
                displayListener = null
            }
        }
    }

    override fun startInit() {
        if (isNativeObstructionsApiSupported().not()) {
            logger().debug(LOG_MARKER, "Skip enabling window cutout mode (API level is lower than P)")
            return
        }

        logger().debug(LOG_MARKER, "Enable window cutout mode")
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)

        with(activity.window) {
            attributes = attributes.apply {
                // Short-edges mode lets the window draw into cutout areas on the short screen
                // edges.
                layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    override fun finishInit(rootView: View) {
        rootView.setOnApplyWindowInsetsListener(this)
    }

    override fun onAttachedToWindow() {
        logger().debug(LOG_MARKER, "Attached to window")
        retrieveDisplayObstructions()
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Stored on every call, including filtered ones, so the provider always holds the latest
        // insets.
        androidApiObstructionsProvider.windowInsets = insets
        val cutoutInsets = insets.getCutoutInsets()
        val orientation = OrientationUtil.getScreenOrientation(activity)

        // A null lifecycle makes the left side true (null != false), so activities without a
        // lifecycle skip the state check. For example, the same cutout in a new orientation still
        // passes because the orientation differs.
        if (lifecycle?.currentState?.isAtLeast(STARTED) != false
            && (cutoutInsets != lastCutoutInsetsUpdate || orientation != lastCutoutInsetsOrientation)) {
            lastCutoutInsetsUpdate = cutoutInsets
            lastCutoutInsetsOrientation = orientation
            logger().debug(LOG_MARKER, "Apply window insets (orientation: '$orientation', insets: '$cutoutInsets')")
            retrieveDisplayObstructions()
        }
        return insets
    }

    override fun onChanged(value: DeviceInfo?) {
        if (displayObstructionsRetrieved.get()) {
            // A null value compares as null, so going from some obstructions to no DeviceInfo
            // still triggers a refresh.
            if (value?.displayObstructions != lastConfigUpdate) {
                lastConfigUpdate = value?.displayObstructions
                logger().debug(LOG_MARKER, "Refresh display obstructions because config has changed")
                retrieveDisplayObstructions()
            }
        }
    }

    private fun retrieveDisplayObstructions() {
        // Each call launches its own coroutine; the mutex queues them, so several triggers in a
        // row each run a full retrieval in turn.
        activityScope.launch(defaultDispatcher) {
            // Make sure that invocations of this function will be executed sequentially
            retrieveMutex.withLock {
                displayObstructionsRetrieved.set(true)

                val orientation = OrientationUtil.getScreenOrientation(activity)
                val obstructionAreas =
                    obstructionsProvider.getObstructionAreas(activity, orientation) ?: emptyList()

                // When the lists are equal, no safe area is computed and nothing is emitted, but
                // the display listener is still re-evaluated below.
                if (_detailedObstructions.value.obstructionAreas != obstructionAreas) {
                    val safeArea = obstructionAreas.getSafeArea(
                        activity.getDisplayCompat().getFullDisplaySize(),
                        orientation
                    )
                    val updated = DisplayObstructions.DetailedObstructions(
                        safeArea = safeArea,
                        obstructionAreas = obstructionAreas
                    )
                    logger().info(LOG_MARKER, "Update obstructions: '$updated'")
                    // Both flows carry the same safe area, computed from the full display size and
                    // the current orientation.
                    _safeArea.update { safeArea }
                    _detailedObstructions.update { updated }
                }
                registerDisplayListener()
            }
        }
    }

    /**
     * Only used when the native obstructions API is not supported
     */
    private fun registerDisplayListener() {
        if (isNativeObstructionsApiSupported()) {
            return
        }

        // Cancelling when obstructions become empty, and launching only when no job is running,
        // keeps at most one collector alive.
        if (_detailedObstructions.value.obstructionAreas.isEmpty()) {
            displayListener?.cancel()
            displayListener = null
        } else if (displayListener == null) {
            displayListener = activityScope.launch {
                // With a lifecycle, collection runs only while the activity is at least STARTED
                // and restarts each time it returns there. The elvis branch runs only when
                // lifecycle is null, and then collects until the job is cancelled.
                lifecycle?.repeatOnLifecycle(STARTED) {
                    collectDisplayChanges()
                } ?: collectDisplayChanges()
            }
        }
    }

    /**
     * Suspends while the flow is collected. Each display event starts a retrieval, which may
     * cancel this very job if the obstructions become empty.
     */
    internal suspend fun collectDisplayChanges() {
        val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.displayListenerAsFlow().collect {
            logger().debug(LOG_MARKER, "Display changed")
            retrieveDisplayObstructions()
        }
    }
}
