package com.privavia.app.media3

import android.view.View
import app.dispatch.RunnableTask
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows one caption for a TV action row: it follows the focused button, centred under it,
 * and shows that button's content description.
 *
 * [wire] takes a snapshot of the focusable children; buttons added later don't get the
 * caption until the next wire.
 */
class TvActionCaption(
    private val row: ViewGroup,
    private val caption: TextView,
) {
    private fun show(view: View) {
        val text = view.contentDescription?.toString().orEmpty()
        if (text.isEmpty()) { hide(); return }
        caption.text = text
        // Width comes from the text itself, so it is correct before the caption is laid out again.
        val width = caption.paint.measureText(text) + caption.paddingLeft + caption.paddingRight
        // This assumes the row and the caption share a parent, so row.left plus the child offset
        // is in the caption's coordinates.
        val centerInRow = row.left + view.left + view.width / 2f
        // clamp at the left edge
        val x = (centerInRow - width / 2f).coerceAtLeast(0f)
        // translationX is relative to the caption's layout position, hence the subtraction of
        // caption.left.
        caption.translationX = x - caption.left
        caption.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the caption's space, so surrounding layout does not jump.
     */
    fun hide() { caption.visibility = View.INVISIBLE }

    /** Repositions the caption on [view] if it still has focus. */
    fun refresh(view: View?) {
        if (view != null && view.isFocused) show(view)
    }

    fun wire() {
        for (i in 0 until row.childCount) {
            val child = row.getChildAt(i)
            if (!child.isFocusable) continue
            child.setOnFocusChangeListener { v, hasFocus ->
                // on focus loss, hide only if focus did not move to another view in the row
                if (hasFocus) {
                    show(v)
                } else {
                    // Posting waits until focus has landed. If another row child took it, its own
                    // listener has already shown the caption.
                    row.post(RunnableTask(this, 20))
                }
            }
        }
        // Calling wire again replaces the listeners rather than stacking them.
        hide()
    }

    companion object {
        /** The check that [wire] posts on focus loss: hides the caption once no row view has focus. */
        fun hideIfRowUnfocused(caption: TvActionCaption) {
            if (caption.row.findFocus() == null) caption.hide()
        }
    }
}
