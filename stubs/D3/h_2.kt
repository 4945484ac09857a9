// Stand-in for an R8-renamed API-28 helper (D3.h_2): sets a window's display-cutout mode.
package D3

import android.view.WindowManager

object h_2 {
    @JvmStatic
    fun u(params: WindowManager.LayoutParams, mode: Int) {
        params.layoutInDisplayCutoutMode = mode
    }
}
