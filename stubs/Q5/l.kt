// Stand-in for kotlinx.coroutines' R8-renamed CancellableContinuation (resumed with Unit): the served type.
package Q5

typealias l = kotlinx.coroutines.CancellableContinuation<Unit>
