// Stand-in for an R8-renamed first-draw listener on view a: at the first draw it runs TwoArgRunnable kind 13,
// which marks the state drawn (b.b), removes the listener and clears the pending callbacks (b.a).
package W3

import android.view.View
import android.view.ViewTreeObserver
import com.google.common.util.concurrent.TwoArgRunnable

class d_2(@JvmField val a: View) : ViewTreeObserver.OnDrawListener {
    class State {
        @JvmField
        var b = false
        @JvmField
        val a = ArrayList<Runnable>()
    }

    @JvmField
    val b = State()

    override fun onDraw() {
        a.post(TwoArgRunnable(this, this, 13))
    }
}
