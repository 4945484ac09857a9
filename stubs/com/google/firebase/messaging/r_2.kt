// Stand-in for an R8-renamed API-29 helper placed in com.google.firebase.messaging (r_2): lets the
// transparent status bar stay transparent (no enforced contrast scrim).
package com.google.firebase.messaging

import android.view.Window

object r_2 {
    @JvmStatic
    fun r(window: Window) {
        window.isStatusBarContrastEnforced = false
    }
}
