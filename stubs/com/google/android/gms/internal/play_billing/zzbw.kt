// Stand-in for Play Billing's internal immutable list; zzk() is the empty list.
package com.google.android.gms.internal.play_billing

object zzbw {
    @JvmStatic
    fun zzk(): List<Any?> = emptyList()
}
