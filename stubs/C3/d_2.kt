// Stand-in for Play Billing's R8-renamed BillingClientImpl. No Play Store is reachable: every
// feature answers BILLING_UNAVAILABLE, so nothing can be bought (unpaid).
package C3

import android.util.Log
import com.google.android.gms.internal.play_billing.zzjd

class d_2(listener: w_2?) : c_2() {
    /** Delivers purchase updates to [c], the listener given to the client. */
    class Updates(@JvmField var c: w_2?)

    @JvmField
    val f = Updates(listener)

    override fun isFeatureSupported(feature: String) = l(3, "Billing unavailable")

    override fun endConnection() {
        f.c = null
    }

    /** Logs a failed call ([reason]) with the result it gave. */
    fun K(call: Int, result: l, reason: zzjd) {
        Log.w("BillingClient", "Call $call failed ($reason): ${result.a} ${result.b}")
    }
}
