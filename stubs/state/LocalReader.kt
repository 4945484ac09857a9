// Stand-in for reading a composition local: the value that a scope provides for a key.
package state

object LocalReader {
    @JvmStatic
    fun read(scope: LocalScope, key: Any): Any? = scope.values[key]
}
