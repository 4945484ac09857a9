// Stand-in for a view's text input service: the commands queued for the input method, the posted
// dispatch that applies them (RunnableTask kind 8) and the input method access that it uses.
package textinput

import android.view.View
import inputmethod.InputMethodAccess

class TextInputHost(@JvmField val view: View) {
    @JvmField var pendingDispatch: Runnable? = null
    @JvmField val commands = Commands()
    @JvmField val inputMethods = InputMethodAccess(view)

    /** The queued commands: content holds the first size entries. */
    class Commands {
        @JvmField var content = arrayOfNulls<Any>(16)
        @JvmField var size = 0

        fun add(command: InputCommand) {
            if (size == content.size) content = content.copyOf(size * 2)
            content[size++] = command
        }

        fun clear() {
            content.fill(null, 0, size)
            size = 0
        }
    }
}
