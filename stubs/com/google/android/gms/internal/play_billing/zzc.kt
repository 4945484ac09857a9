// Stand-in for Play Billing's internal logger; zzo logs a warning.
package com.google.android.gms.internal.play_billing

import android.util.Log

object zzc {
    @JvmStatic
    fun zzo(tag: String, message: String) {
        Log.w(tag, message)
    }
}
