// Stand-in for WindowManager's sidecar (a device extension, not rebuilt): c registers an activity's
// window token, which the device's sidecar would report layout changes for.
package sidecar

import android.app.Activity
import android.os.IBinder
import java.util.WeakHashMap

class SidecarCompat {
    @JvmField val windowTokens = WeakHashMap<Activity, IBinder>()

    fun c(windowToken: IBinder, activity: Activity) {
        windowTokens[activity] = windowToken
    }
}
