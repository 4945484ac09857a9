// Stand-in for the soft keyboard controller and its delegate (one object here): shows and hides the
// keyboard for a view through the platform's InputMethodManager.
package support

import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyboardController(private val view: View) {
    @JvmField val delegate: Any = this

    private val manager get() = view.context.getSystemService(InputMethodManager::class.java)

    fun show() {
        manager.showSoftInput(view, 0)
    }

    fun hide() {
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
