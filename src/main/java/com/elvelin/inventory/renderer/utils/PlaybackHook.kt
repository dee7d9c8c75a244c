package com.elvelin.inventory.renderer.utils

/**
 * A hook to be triggered after a certain amount of time while video is playing.
 *
 * If durationMs is null, the action is run as soon as playback starts.
 */
class PlaybackHook(val durationMs: Long? = null, val action: () -> Unit)
