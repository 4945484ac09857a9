// Stand-in for WorkManager's R8-renamed Constraints; j is the instance with no constraint (NONE).
package Z2

import android.net.NetworkRequest
import android.net.Uri

data class e_2(
    val requiredNetworkRequest: NetworkRequest?,
    val requiredNetworkType: z_2,
    val requiresCharging: Boolean,
    val requiresDeviceIdle: Boolean,
    val requiresBatteryNotLow: Boolean,
    val requiresStorageNotLow: Boolean,
    val contentTriggerUpdateDelayMillis: Long,
    val contentTriggerMaxDelayMillis: Long,
    val contentUriTriggers: Set<Pair<Uri, Boolean>>,
) {
    companion object {
        @JvmField
        val j = e_2(null, z_2.NOT_REQUIRED, false, false, false, false, -1, -1, emptySet())
    }
}
