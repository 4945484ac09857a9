// Stand-in for kotlinx.coroutines' R8-renamed CoroutineDispatcher: the served type itself.
package Q5

typealias w_2 = kotlinx.coroutines.CoroutineDispatcher
