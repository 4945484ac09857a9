// Stand-in for a view's access to the input method: the view, the input method manager (looked up
// when first used) and the soft keyboard controller.
package inputmethod

import android.view.View
import android.view.inputmethod.InputMethodManager
import support.KeyboardController

class InputMethodAccess(@JvmField val view: View) {
    @JvmField val manager = lazy { view.context.getSystemService(InputMethodManager::class.java) }
    @JvmField val keyboard = KeyboardController(view)
}
