// Stand-in for kotlinx.coroutines' R8-renamed Job: the served type itself.
package Q5

typealias u0_2 = kotlinx.coroutines.Job
