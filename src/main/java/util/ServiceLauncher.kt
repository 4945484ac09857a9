package util

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

object ServiceLauncher {
    /**
     * From Android O a service started while the app may be in the background must be started as
     * a foreground service (and then call startForeground); older versions start it plainly.
     */
    @JvmStatic
    fun launch(context: Context, intent: Intent) {
        ContextCompat.startForegroundService(context, intent)
    }
}
