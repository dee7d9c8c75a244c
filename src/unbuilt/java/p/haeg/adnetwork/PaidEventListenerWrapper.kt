/*
 * Intercepts paid-event callbacks. On construction it saves the listener that is already installed
 * and installs itself in its place. Each event becomes a revenue JSON object, which goes to the
 * syncer or the event bus. The event is then forwarded to the saved listener on the main
 * dispatcher.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch
import org.json.JSONObject

class PaidEventListenerWrapper(
    var getListener: (() -> OnPaidEventListener?)?,
    var setListener: ((OnPaidEventListener?) -> Unit)?,
    val coroutineScope: CoroutineScope?,
    var eventBus: EventBus?,
    var adNetworkAndRevenueSyncer: AdNetworkRevenueSyncer? = null
) : OnPaidEventListener {
    /**
     * This is read before init installs the wrapper, so it holds the previous listener and not the
     * wrapper itself.
     */
    private var listener: OnPaidEventListener? = getListener?.invoke()

    init {
        setListener?.invoke(this)
    }

    override fun onPaidEvent(adValue: AdValue) {
        ActionRunner.run {
            var handle: DisposableHandle? = null
            val io = JSONObject()
            // Micros are converted to whole units; for example, 2500000 micros gives 2.5.
            io.put("revenue", adValue.valueMicros / 1_000_000.0)
            io.put("currency", adValue.currencyCode)
            io.put("precision", adValue.precisionType.toString())
            val syncer = adNetworkAndRevenueSyncer
            // A syncer takes precedence. The bus receives the revenue only when no syncer is set.
            if (syncer != null) {
                syncer.sync(io)
            } else {
                eventBus?.post(AdEvent.ON_REVENUE_EXTRACTED, io)
            }
            // Without a scope, this method never notifies the saved listener and never restores
            // it.
            coroutineScope?.let {
                handle = coroutineScope.launch(Dispatchers.Main) {
                    listener?.onPaidEvent(adValue)
                }.invokeOnCompletion {
                    // Without a syncer, hand the original listener back once it has been notified.
                    if (adNetworkAndRevenueSyncer == null) {
                        setListener?.invoke(listener)
                        release()
                    }
                }
            }
            return@run handle
        }
    }

    fun notifyCreated(isCreated: Boolean) {
        adNetworkAndRevenueSyncer?.notifyCreated(isCreated)
    }

    /**
     * Drops every held reference. After this, events still build the revenue object but reach no
     * listener, bus or syncer.
     */
    fun release() {
        getListener = null
        setListener = null
        listener = null
        eventBus = null
        adNetworkAndRevenueSyncer?.release()
        adNetworkAndRevenueSyncer = null
    }

}
