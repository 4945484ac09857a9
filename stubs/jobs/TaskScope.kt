// Renamed name of kotlinx.coroutines' CoroutineScope; the served type is used.
package jobs

typealias TaskScope = kotlinx.coroutines.CoroutineScope
