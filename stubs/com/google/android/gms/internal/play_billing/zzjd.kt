// Stand-in for Play Billing's internal enum of failure reasons.
package com.google.android.gms.internal.play_billing

enum class zzjd { EXECUTE_ASYNC_TIMEOUT }
