// Stand-in for WorkManager's R8-renamed Logger: e() is the logger, a(tag, message) logs at debug level.
package Z2

import android.util.Log

class y_2 {
    fun a(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val logger = y_2()

        @JvmStatic
        fun e() = logger
    }
}
