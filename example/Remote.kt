// The host's part: the TV remote. Windows start out of touch mode, as on a TV, and an arrow key that
// no view consumes moves focus as the device's view root does.
package example

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry

object Remote {
    /** Call before the first activity is created. */
    fun tvMode() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    /** Presses and releases [code] on [activity]; true when the app consumed it or focus moved. */
    fun press(activity: Activity, code: Int): Boolean {
        var down = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        if (!down) down = moveFocus(activity.window.decorView, code)
        val up = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        return down || up
    }

    private fun moveFocus(root: View, code: Int): Boolean {
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            else -> return false
        }
        val focused = root.findFocus() ?: return root.restoreDefaultFocus()
        val next = focused.focusSearch(direction)
        return next != null && next != focused && next.requestFocus(direction)
    }

    /** The id name of the focused view, else the first text it shows. */
    fun focus(activity: Activity): String {
        val view = activity.window.decorView.findFocus() ?: return "none"
        if (view.id > 0 && view.id ushr 24 != 0) return activity.resources.getResourceEntryName(view.id)
        val text = find(view) { it is TextView && it.isShown && !it.text.isNullOrBlank() } as TextView?
        return text?.text?.toString() ?: view.javaClass.simpleName
    }

    /** The first view, depth first from [view], that passes [test]. */
    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
