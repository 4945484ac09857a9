/*
 * Answers Flutter method calls about the device, with the kind value fixed at construction
 * deciding which set of methods responds. Kind 0 reports the TV feature flag, total memory and
 * core count. Kind 1 reports free bytes at a path. Other kinds report metered and
 * background-restricted network state. When a StatFs or ConnectivityManager query fails, the reply
 * is a success with null rather than an error.
 */
package app.bridge2

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.StatFs
import com.privavia.app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Serves one of three method channels, chosen by [kind]: device info, storage, or network constraints. */
class SystemChannelHandler(val activity: MainActivity, val kind: Int) :
    MethodChannel.MethodCallHandler {
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Any kind other than 0 or 1 serves the network-constraints channel.
    when (kind) {
      0 -> {
        when (call.method) {
          "isAndroidTV" ->
            result.success(activity.packageManager.hasSystemFeature("android.software.leanback"))
          "getTotalMemoryMB" -> {
            val mgr = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            mgr.getMemoryInfo(mi)
            // totalMem is in bytes, and two divisions by 1024 give whole megabytes, truncated; for
            // example, 3,221,225,472 bytes gives 3072.
            result.success((mi.totalMem / 1024 / 1024).toInt())
          }
          "getCpuCoreCount" -> result.success(Runtime.getRuntime().availableProcessors())
          else -> result.notImplemented()
        }
      }
      1 -> {
        when (call.method) {
          "freeBytes" -> {
            // Without a path argument, the app's private files directory is measured.
            val path = call.argument<String>("path") ?: activity.filesDir.absolutePath
            try {
              // StatFs can throw on a path it cannot stat, and the catch turns that into a null
              // reply.
              result.success(StatFs(path).availableBytes)
            } catch (e: Exception) {
              result.success(null)
            }
          }
          else -> result.notImplemented()
        }
      }
      else -> {
        when (call.method) {
          "constraints" -> {
            try {
              val cm =
                  activity.getSystemService(Context.CONNECTIVITY_SERVICE) as
                      ConnectivityManager
              // True only when background data restriction is enabled for this app; the
              // whitelisted and disabled statuses both give false.
              val restricted =
                  cm.restrictBackgroundStatus ==
                      ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
              result.success(
                  mapOf(
                      "metered" to cm.isActiveNetworkMetered,
                      "constrained" to restricted
                  )
              )
            } catch (e: Exception) {
              // A null reply means the constraints could not be read, unlike a map whose values
              // are false.
              result.success(null)
            }
          }
          else -> result.notImplemented()
        }
      }
    }
  }
}
