// Stand-in for Play Billing's R8-renamed BillingResult: a response code ([a], 0 = OK) and a message.
package C3

class l(@JvmField val a: Int, @JvmField val b: String)
