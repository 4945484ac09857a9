// Stand-in for Play Billing's R8-renamed product details result: the details found and the ids not fetched.
package C3

class A_2(@JvmField val a: List<Any?>, @JvmField val b: List<Any?>)
