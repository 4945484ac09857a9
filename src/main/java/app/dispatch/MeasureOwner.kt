package app.dispatch

import android.view.View
import android.view.View.MeasureSpec
import android.view.accessibility.AccessibilityEvent

/** A view tree whose measure and layout pass RunnableTask kind 2 runs once while [measurePending]. */
class MeasureOwner(@JvmField val root: Root) {
    @JvmField var measurePending = false

    /** Tells accessibility services that the tree's content may have changed. */
    fun checkForSemanticsChanges() {
        root.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    }

    class Root(@JvmField val view: View) {
        /** Measures and lays out the view at its current size; [force] does so even if no layout was requested. */
        fun measureAndLayout(force: Boolean) {
            if (!force && !view.isLayoutRequested) return
            view.measure(
                MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY),
            )
            view.layout(view.left, view.top, view.right, view.bottom)
        }
    }
}
