// Stand-in for kotlinx.coroutines' R8-renamed CompletableDeferred: the served type itself.
package Q5

typealias r_2 = kotlinx.coroutines.CompletableDeferred<Any?>
