// Stand-in for a bundled library's disposable handle: dispose releases what it holds.
package state

fun interface Disposable {
    fun dispose()
}
