// Renamed name of kotlinx.coroutines' SharedFlow; the served type is used.
package streams

typealias SharedStream = kotlinx.coroutines.flow.SharedFlow<Any?>
