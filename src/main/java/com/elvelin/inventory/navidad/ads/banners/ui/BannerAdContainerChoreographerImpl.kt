/*
 * Coordinates one banner ad unit's container with its host view. setHostView records the host,
 * applies safe-area insets at once, starts a collector that reapplies them on each safe-area mode
 * change, and creates a BannerAdContainer only if none exists. The adjustable flag goes into that
 * container only at creation, so setIsAdjustable must run before the first setHostView. clean
 * stops the collector and drops the activity reference before the base class cleans up.
 */
package com.elvelin.inventory.navidad.ads.banners.ui

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.ads.util.adcontainer.BaseAdContainerChoreographer
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Built through the assisted Factory: adUnit comes from each create call, appServices from the
 * injection graph.
 */
class BannerAdContainerChoreographerImpl @AssistedInject constructor(
    @Assisted
    override val adUnit: AdUnits,
    private val appServices: AppServices
) : BaseAdContainerChoreographer<BannerAdAdapter>(), BannerAdContainerChoreographer {
    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits): BannerAdContainerChoreographerImpl
    }


    private var isAdjustable: Boolean = false

    override fun setIsAdjustable(value: Boolean) {
        Timber.v("$adUnit   Choreographer setIsAdjustable($value)")
        // Changes only the value used by later container creation and expireAdAfterHide; an
        // existing container keeps its own flag.
        isAdjustable = value
    }

    override fun getProviderAdView(
        adAdapter: BannerAdAdapter,
        adAdapterShowCallback: AdAdapterShowCallback
    ): View? {
        Timber.v("$adUnit   Choreographer getProviderAdView(${adAdapter.adProviderId})")
        return adAdapter.getProviderAdView(adAdapterShowCallback)
    }


    /**
     * Coroutine job for observing safe area changes.
     */
    private var safeAreaJob: Job? = null

    /**
     * Reference to the host activity for re-applying safe area insets.
     */
    private var hostActivityRef: WeakReference<Activity>? = null

    /**
     * Setting [setHostView] to container where the Ad will be placed.
     * base class is [BaseAdContainerChoreographer]
     */
    override fun setHostView(activity: Activity, hostView: A11ModalHostView) {
        Timber.v("$adUnit   Choreographer updateAppAdContainer() - Entry")
        appAdContainer = hostView

        // Apply initial safe area insets BEFORE creating the ad container
        // This sets internal padding so the ad doesn't position under system bars
        hostActivityRef = WeakReference(activity)
        hostView.applySafeAreaInsets(appServices.getSafeAreaPositioningInsets(activity))

        // Started after the first insets are applied, so the host already has padding when the
        // first mode change arrives.
        observeSafeAreaChanges(hostView)

        // Created once; later calls reuse the container made with the first activity and the
        // isAdjustable value of that moment.
        if (navidadAdContainer == null) {
            Timber.v("$adUnit   Choreographer updateAppAdContainer() - setup navidadAdContainer")
            navidadAdContainer = BannerAdContainer(activity, appServices, isAdjustable)
        }
        Timber.v("$adUnit   Choreographer updateAppAdContainer() - Exit")
    }

    /**
     * Observes safe area mode changes and re-applies internal padding insets.
     */
    private fun observeSafeAreaChanges(hostView: A11ModalHostView) {
        // Cancelling the earlier job keeps a single collector when setHostView is called more than
        // once.
        safeAreaJob?.cancel()
        safeAreaJob = appServices.taskExecutorService.scope.launch {
            // The emitted mode is ignored; each emission recomputes insets from the current
            // activity, and emissions are skipped once the activity has been garbage-collected.
            appServices.safeAreaService.safeAreaMode.collect { _ ->
                val activity = hostActivityRef?.get() ?: return@collect
                // The collector runs on the executor scope, so the view change is posted to the
                // main thread.
                appServices.taskExecutorService.executeTaskOnMainThread {
                    hostView.applySafeAreaInsets(appServices.getSafeAreaPositioningInsets(activity))
                }
            }
        }
    }

    override fun clean() {
        safeAreaJob?.cancel()
        safeAreaJob = null
        hostActivityRef = null
        // Local state is released first, so no collector is still updating the host while the base
        // class tears it down.
        super.clean()
    }

    fun setBannerAdContainer(container: BannerAdContainer) {
        // Replaces the container directly, bypassing the creation check in setHostView and the
        // isAdjustable value passed there.
        navidadAdContainer = container
    }

    override fun expireAdAfterHide(): Boolean {
        // Adjustable banners expire once hidden; fixed-size ones are kept.
        return isAdjustable
    }
}
