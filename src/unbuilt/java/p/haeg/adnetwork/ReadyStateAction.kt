/*
 * Holds one playback state and, when invoked, calls onReady only if that state is STATE_READY.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.Player

class ReadyStateAction(
    private val playbackState: Int,
    private val onReady: () -> Unit
) : () -> Unit {

    override fun invoke() {
        invokeIfReady()
    }

    fun invokeIfReady() {
        if (playbackState == Player.STATE_READY) onReady()
    }
}
