// Stand-in for kotlinx.coroutines' R8-renamed main-thread dispatcher: the served CoroutineDispatcher.
package R5

typealias e_2 = kotlinx.coroutines.CoroutineDispatcher
