/*
 * Choreographer for one ad unit: setHostView attaches the app's host view and creates the
 * container once, and getProviderAdView fetches the view to show from the adapter.
 */
package com.elvelin.inventory.navidad.ads.mrec.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.ads.mrec.MrecAdAdapter
import com.elvelin.inventory.navidad.ads.util.adcontainer.BaseAdContainerChoreographer
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class MrecAdContainerChoreographer @AssistedInject constructor(@Assisted override val adUnit: AdUnits) : BaseAdContainerChoreographer<MrecAdAdapter>() {

    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits): MrecAdContainerChoreographer
    }

    override fun setHostView(activity: Activity, hostView: A11ModalHostView) {
        // Empties the previous host before switching, so it does not keep stale ad views.
        appAdContainer?.removeAllViews()
        appAdContainer = hostView as ViewGroup
        // The container is built on the first call only and reused for later host views.
        if (navidadAdContainer == null) navidadAdContainer = MrecAdContainer(activity)
    }

    override fun getProviderAdView(adAdapter: MrecAdAdapter, adAdapterShowCallback: AdAdapterShowCallback): View? {
        return adAdapter.getProviderAdView(adAdapterShowCallback)
    }

}
