// Stand-in for Play Billing's R8-renamed table of BillingResult constants.
package C3

object c0_2 {
    /** The service did not answer in time (SERVICE_TIMEOUT, -3). */
    @JvmField
    val k = l(-3, "Service timeout")
}
