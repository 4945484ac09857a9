package app.dispatch

import android.view.MotionEvent
import android.view.View

/**
 * A view whose last hover event is kept; a hover exit is sent later by RunnableTask kind 0 unless a
 * new hover event clears [hoverExitPending] first.
 */
class HoverOwner(@JvmField val view: View) {
    @JvmField var hoverExitPending = false
    @JvmField var lastHoverEvent: MotionEvent? = null

    fun dispatchHover(event: MotionEvent) {
        view.dispatchGenericMotionEvent(event)
    }
}
