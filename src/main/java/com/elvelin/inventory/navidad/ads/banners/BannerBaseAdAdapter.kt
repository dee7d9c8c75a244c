package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal abstract class BannerBaseAdAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
) : BaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), BannerAdAdapter {

    /**
     * Number of load calls made on this adapter
     */
    protected var numOfFetchCalls = AtomicInteger(0)

    /**
     * Counts every load call
     */
    override fun loadAd(activity: Activity) {
        // Subclasses must call super.loadAd to keep the count.
        numOfFetchCalls.incrementAndGet()
    }

    /**
     * New banner implementations return the view from the SDK.
     */
    abstract fun getAdView(): View?

    /**
     * Defaults to `BannerAdSizes.NORMAL`. New banner implementations should override
     * this with the ads min width x height.
     */
    override fun getBannerAdSize(activity: Activity): BannerAdSizes = BannerAdSizes.NORMAL

    /**
     * Defaults to `BannerAdSizes.NORMAL`. New banner implementations should override
     * this with the ads max width x height.
     */
    override fun getBannerMaxAdSize(activity: Activity): BannerAdSizes = BannerAdSizes.NORMAL

    override fun getProviderAdView(adAdapterShowCallback: AdAdapterShowCallback): View? {
        // Must run on the main thread, as the view is built and returned here.
        taskExecutorService.ensureMainThread()
        // Show callback is set before the view is created so events from it reach the callback.
        setAdAdapterShowCallback(adAdapterShowCallback)
        return getAdView()
    }

    /**
     * ENDED interval comes from the reload setting, e.g. 60 seconds gives 60000 ms.
     */
    private val endingTimeIntervalMillis = TimeUnit.SECONDS.toMillis(creationContext.bannerReloadIntervalSecs.toLong())
    override fun getEndingTimeIntervalMillis(): Long {
        return endingTimeIntervalMillis
    }

    /**
     * COMPLETED interval comes from the refresh setting, not the reload setting.
     */
    private val completedTimeIntervalMillis = TimeUnit.SECONDS.toMillis(creationContext.bannerRefreshIntervalSecs.toLong())
    override fun getCompletedTimeIntervalMillis(): Long {
        return completedTimeIntervalMillis
    }

    init {
        // Banner ads are not checked for an SDK dismissed callback
        callbackVerification.testVerifySdkDismissed = false
    }
}
