// Stand-in for an R8-renamed API-29 helper (A0.l): lets the transparent navigation bar stay
// transparent (no enforced contrast scrim).
package A0

import android.view.Window

object l {
    @JvmStatic
    fun o(window: Window) {
        window.isNavigationBarContrastEnforced = false
    }
}
