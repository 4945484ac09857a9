// Stand-in for WorkManager's R8-renamed Data: a worker's input or output values by key.
package Z2

class i_2(@JvmField val values: Map<String, Any?>)
