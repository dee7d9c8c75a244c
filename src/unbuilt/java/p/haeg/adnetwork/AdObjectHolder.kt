/*
 * Lazily builds and caches three things for one ad through the abstract factory methods: a weak
 * reference to the ad object, an adapter and settings. getAdHandler and getSettings call
 * ensureAdObject first. That way the ad object is resolved and written into the network params
 * before createAdHandler or createSettings runs. release clears all three, so the next getter call
 * rebuilds them. Extras live in the companion object, so every holder shares them.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

abstract class AdObjectHolder {

    private var settings: AdResult3? = null
    private var adObjectRef: WeakReference<Any?>? = null
    private var adHandler: AdNetworkAdapter2? = null
    abstract fun getAdNetworkParams(): AdNetworkParams
    abstract fun createAdHandler(): AdNetworkAdapter2
    abstract fun createSettings(): AdResult3?
    abstract fun createAdObject(): Any?

    companion object {
        private var extras: Map<String, Any>? = null

        fun getExtras(): Map<String, Any>? {
            return extras
        }

        fun setExtras(value: Map<String, Any>?) {
            extras = value
        }
    }

    open fun release() {
        adObjectRef?.clear()
        adObjectRef = null
        adHandler?.release()
        adHandler = null
        setSettings(null)
    }

    open fun setSettings(value: AdResult3?) {
        settings = value
    }

    fun getAdHandler(): AdNetworkAdapter2? {
        if (adHandler == null) {
            ensureAdObject()
            adHandler = createAdHandler()
        }
        return adHandler
    }

    open fun getSettings(): AdResult3? {
        if (settings == null) {
            ensureAdObject()
            settings = createSettings()
        }
        return settings
    }

    fun getAdObjectRef(): WeakReference<Any?>? {
        if (adObjectRef == null) {
            // When createAdObject returns null, the params keep their existing adObject, and that
            // object is wrapped instead.
            createAdObject()?.let { adObject ->
                getAdNetworkParams().adObject = adObject
            }
            // The reference is weak, so its get can return null once the ad object is collected.
            adObjectRef = WeakReference(getAdNetworkParams().adObject)
        }
        return adObjectRef
    }

    fun ensureAdObject(): Any {
        // Falls back to a new Any when the reference is empty, so callers never receive null.
        return getAdObjectRef()?.get() ?: Any()
    }
}
