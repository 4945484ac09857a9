// Stand-in for the firebase_core Flutter plugin. Firebase is not rebuilt: an app is "initialized"
// as its name and options, which complete the pending task.
package io.flutter.plugins.firebase.core

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCorePlugin {
    companion object {
        /** Initializes the app named [appName] and completes [task] with its description. */
        @JvmStatic
        fun c(context: Context, options: CoreFirebaseOptions, appName: String, task: TaskCompletionSource<Any>, plugin: FlutterFirebaseCorePlugin) {
            task.setResult(mapOf("name" to appName, "options" to options))
        }
    }
}
