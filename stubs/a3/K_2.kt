// Stand-in for WorkManager's R8-renamed WorkerWrapper: the running work's spec.
package a3

class K_2(@JvmField val a: h3.o_2)
