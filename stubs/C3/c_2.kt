// Stand-in for Play Billing's R8-renamed BillingClient; the stand-in client (d_2) answers unpaid.
package C3

abstract class c_2 {
    /** Whether the Play Store supports [feature] on this device. */
    abstract fun isFeatureSupported(feature: String): l

    abstract fun endConnection()
}
