// Stand-in for kotlinx.coroutines' R8-renamed executor dispatcher: the served ExecutorCoroutineDispatcher.
package Q5

typealias Y_2 = kotlinx.coroutines.ExecutorCoroutineDispatcher
