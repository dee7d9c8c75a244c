/*
 * Turns raw touch events into clicks, calling onClicked only when a press ends quickly and near
 * where it began. ACTION_DOWN records the start time and position. ACTION_UP compares both against
 * fixed limits. Subclasses supply onClicked.
 */
package com.elvelin.inventory.renderer.internal.vast.player.clicklistener

import android.content.Context
import android.view.MotionEvent
import android.view.View
import kotlin.math.sqrt

/**
 * A [View.OnTouchListener] that doesn't recognize swipes as valid clicks.
 */
internal abstract class OnClickNoSwipeListener : View.OnTouchListener {

    private var pressStartTime = 0L
    private var pressedX = 0f
    private var pressedY = 0f

    /**
     * Defines the action to execute when the clicked view qualifies as
     * non-swiped.
     */
    abstract fun onClicked()

    private fun isWithinClickTime(): Boolean {
        return System.currentTimeMillis() - pressStartTime < MAX_CLICK_DURATION
    }

    private fun isWithinClickDistance(event: MotionEvent, context: Context): Boolean {
        val x = pressedX - event.x
        val y = pressedY - event.y
        val distance = sqrt((x * x + y * y).toDouble()).toFloat()
        // Dividing pixels by density converts to dp; at density 2.0 a 20 px move is 10 dp, under
        // 15, so it still counts as a click.
        return distance / context.resources.displayMetrics.density < MAX_CLICK_DISTANCE
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Other actions, such as moves, are ignored, so only the end point counts: a swipe that
        // returns near its start still passes.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressStartTime = System.currentTimeMillis()
                pressedX = event.x
                pressedY = event.y
            }

            MotionEvent.ACTION_UP -> {
                if (isWithinClickTime() && isWithinClickDistance(event, view.context)) {
                    onClicked()
                }
            }
        }
        // Returning true even for ACTION_DOWN keeps the rest of the gesture, including ACTION_UP,
        // delivered here.
        return true
    }

    companion object {

        private const val MAX_CLICK_DURATION = 1_000

        private const val MAX_CLICK_DISTANCE = 15
    }
}
