// Stand-in for a composition-local scope: the values that it provides, by key.
package state

class LocalScope(@JvmField val values: Map<Any, Any?>)
